/*
 * Told by issue id when rendering work for that issue begins and when it ends.
 */
package fi.selbenix.editions.reader.rendering

interface IssueRenderingLifecycleListener {
    fun issueRenderingContextDidBeginForIssue(issueID: String)

    fun issueRenderingContextDidEndForIssue(issueID: String)
}
