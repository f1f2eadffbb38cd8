package fi.selbenix.editions.reader.rendering

import android.os.Looper
import fi.selbenix.common.Orientation
import fi.selbenix.editions.reader.model.PageModel
import fi.selbenix.editions.reader.model.view.IssueViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.util.Collections
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/**
 * Checks how RuleEngine orders queued render operations: nearest visible page first, TOC grid
 * order, current orientation first, and cancelled or dropped operations skipped. It also checks
 * the begin and end events for issues. runQueued makes sure every operation under test is queued
 * before any of them runs.
 */
@RunWith(RobolectricTestRunner::class)
class RuleEngineTest {
    private val issue = IssueViewModel(emptyList())
    /**
     * Synchronized because operations run on the engine's worker thread while the test thread
     * reads the list.
     */
    private val ran: MutableList<String> = Collections.synchronizedList(mutableListOf())

    private fun operation(
        issueID: String,
        pageIndex: Int,
        orientation: Orientation = Orientation.PORTRAIT,
        done: CountDownLatch? = null
    ) = Operation(issueID, issue, PageModel(), orientation, pageIndex) {
        // Records issue id and page, so page 5 of issue A is recorded as A5.
        ran.add("$issueID$pageIndex")
        done?.countDown()
    }

    /**
     * Runs a blocking operation on page 0 of issue A first, so the given operations are all
     * queued and ordered before any of them runs.
     */
    private fun runQueued(engine: RuleEngine, vararg operations: Operation, beforeRelease: () -> Unit = {}): List<String> {
        val release = CountDownLatch(1)
        val done = CountDownLatch(1)
        // Built without the operation helper, so it records nothing; it holds the worker until
        // release is counted down.
        engine.addOperation(Operation("A", issue, PageModel(), Orientation.PORTRAIT, 0) { release.await() })
        operations.forEach { engine.addOperation(it) }
        beforeRelease()
        // Page 1000 is far from every visible page in these tests, so it is expected to run last,
        // and its latch shows when the queue has drained.
        engine.addOperation(operation("A", 1000, done = done))
        release.countDown()
        assertTrue(done.await(5, TimeUnit.SECONDS))
        // Drops the marker, leaving only the operations under test, in the order they ran.
        return ran.filter { it != "A1000" }
    }

    private fun readingEngine(vararg visiblePages: Int) = RuleEngine().apply {
        setCurrentlyReadingIssue("A")
        setVisiblePages(visiblePages)
    }

    @Test
    fun runsNearestVisiblePagesFirstAndSkipsCancelled() {
        val cancelled = operation("A", 5)
        // With page 5 visible, the distances are 0 for A5, 1 for A6, 3 for A2 and 4 for A9.
        val order = runQueued(readingEngine(5), operation("A", 9), operation("A", 2), cancelled, operation("A", 6), operation("A", 5)) {
            // Cancelled after it is queued, so the engine has to skip it when its turn comes.
            cancelled.cancel()
        }
        assertEquals(listOf("A5", "A6", "A2", "A9"), order)
    }

    @Test
    fun ordersByTocGridPositionAndPutsOtherOrientationLast() {
        val tocEngine = readingEngine(4, 5, 6).apply { setViewMode(RuleEngine.ViewMode.TOC_GRID) }
        assertEquals(listOf("A5", "A6", "A2"), runQueued(tocEngine, operation("A", 2), operation("A", 6), operation("A", 5)))

        ran.clear()
        val landscapeEngine = readingEngine(5).apply { setCurrentOrientation(Orientation.LANDSCAPE) }
        // A landscape page at distance 3 is expected to run before the visible portrait page.
        val order = runQueued(landscapeEngine, operation("A", 5, Orientation.PORTRAIT), operation("A", 8, Orientation.LANDSCAPE))
        assertEquals(listOf("A8", "A5"), order)

        // Before any orientation is set, neither orientation goes first: pages keep their distance order.
        ran.clear()
        val mixed = runQueued(readingEngine(5), operation("A", 9), operation("A", 6, Orientation.LANDSCAPE), operation("A", 5))
        assertEquals(listOf("A5", "A6", "A9"), mixed)
    }

    @Test
    fun tellsListenersWhenIssuesBeginAndEnd() {
        val events = mutableListOf<String>()
        val listener = object : IssueRenderingLifecycleListener {
            override fun issueRenderingContextDidBeginForIssue(issueID: String) {
                events.add("begin $issueID")
            }

            override fun issueRenderingContextDidEndForIssue(issueID: String) {
                events.add("end $issueID")
            }
        }
        // Reading A begins A, B's download begins B, and leaving A ends A; B's download never
        // ends, so B gets no end event.
        val engine = RuleEngine()
        engine.addRenderingLifecycleListener(listener)
        engine.setCurrentlyReadingIssue("A")
        engine.downloadBegan("B")
        engine.setCurrentlyReadingIssue(null)

        val expected = listOf("begin A", "begin B", "end A")
        val deadline = System.currentTimeMillis() + 5000
        // Idles the main looper and polls for up to 5 seconds, since the events can arrive after
        // other threads post work to it.
        while (events.size < expected.size && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        assertEquals(expected, events)
    }

    @Test
    fun downloadDidEndDropsOtherIssuesOperationsAndKeepsReadingIssues() {
        val engine = readingEngine(0)
        engine.downloadBegan("A")
        engine.downloadBegan("B")
        val otherIssue = operation("B", 1)
        val readingIssue = operation("A", 3)
        val order = runQueued(engine, otherIssue, readingIssue) {
            engine.downloadDidEnd("B")
            engine.downloadDidEnd("A")
        }
        // Ending B's download cancels B's queued operation, while A's survives because A is the
        // issue being read.
        assertTrue(otherIssue.isCancelled())
        assertFalse(readingIssue.isCancelled())
        assertEquals(listOf("A3"), order)
    }
}
