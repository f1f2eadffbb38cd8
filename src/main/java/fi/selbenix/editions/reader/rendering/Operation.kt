/*
 * Wraps the render work for one page together with the issue, page, orientation, page index and
 * priority that a scheduler uses to order it, plus a cancel flag.
 */
package fi.selbenix.editions.reader.rendering

import fi.selbenix.common.Orientation
import fi.selbenix.editions.reader.model.PageModel
import fi.selbenix.editions.reader.model.view.IssueViewModel

/**
 * A piece of render work for one page of an issue, scheduled by [RuleEngine]. A cancelled
 * operation that is still queued never runs.
 */
class Operation(
    val issueID: String,
    val issue: IssueViewModel,
    val page: PageModel,
    val orientation: Orientation,
    val pageIndex: Int,
    val intraPagePriority: Int = 0,
    private val work: Runnable
) {
    /**
     * Volatile because cancel can be called on one thread while the thread that runs operations
     * checks the flag.
     */
    @Volatile
    private var cancelled = false

    fun cancel() {
        cancelled = true
    }

    fun isCancelled() = cancelled

    fun run() {
        work.run()
    }
}
