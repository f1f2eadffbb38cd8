package fi.selbenix.editions.reader.rendering

import android.os.Handler
import android.os.HandlerThread
import android.os.Process
import fi.selbenix.common.Assertions
import fi.selbenix.common.Log
import fi.selbenix.common.Orientation
import fi.selbenix.common.utils.AndroidVersionUtils
import java.lang.ref.WeakReference
import java.util.Arrays
import java.util.Collections
import kotlin.math.abs

/**
 * Scheduling state is confined to the internal queue thread. Operations run on a separate
 * background thread, and lifecycle listeners are called on the main thread.
 */
class RuleEngine {
    enum class ViewMode {
        UNKNOWN,
        PAGES,
        PAGES_ZOOMED,
        TOC_GRID,
    }

    abstract class Function<T> {
        abstract fun function(arg: T): T
    }

    private var mCurrentOrientation: Orientation? = null
    private var mCurrentlyReadingIssueID: String? = null
    private var mViewMode: ViewMode
    private var mVisiblePages: IntArray? = null

    private val mRenderingLifecycleListeners: MutableList<WeakReference<IssueRenderingLifecycleListener>>
    private val mOperationPriorityQueues: MutableMap<String, MutableList<Operation>?>
    private var mIssueIDPriorityList: MutableSet<String>
    private val mDownloadingIssues: MutableList<String>
    private val mIssuesWithMandatoryPagesProcessed: MutableList<String>
    private val mExecutingOperations: MutableList<Operation>

    private val mInternalQueue: Handler
    private val mOperationsBackgroundQueue: Handler
    private val mMainThreadHandler: Handler

    /**
     * With a value of 1, at most one operation runs at a time on the operations thread.
     */
    private val mMaxConcurrentOperations: Int

    init {
        mRenderingLifecycleListeners = ArrayList()

        mOperationPriorityQueues = HashMap()
        mIssueIDPriorityList = LinkedHashSet()
        mDownloadingIssues = ArrayList()
        mIssuesWithMandatoryPagesProcessed = ArrayList()
        mExecutingOperations = ArrayList()

        mInternalQueue = run {
            val thread = HandlerThread("$this.internal")
            thread.start()
            Handler(thread.looper)
        }
        mOperationsBackgroundQueue = run {
            val thread = HandlerThread("$this.operations")
            thread.start()
            Handler(thread.looper)
        }
        mMainThreadHandler = AndroidVersionUtils.mainLooperHandler()
        mMaxConcurrentOperations = 1
        mViewMode = ViewMode.UNKNOWN

        // setThreadPriority without a thread id applies to the calling thread, so each lowering
        // has to run on its own thread.
        mInternalQueue.post { Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND) }
        mOperationsBackgroundQueue.post { Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND) }
    }

    private fun compare(a: Int, b: Int): Int {
        return a - b
    }

    private fun addOperationInternal(operation: Operation) {
        Assertions.assertTrue(mInternalQueue.looper.thread === Thread.currentThread())
        val issueID = operation.issueID
        var operationQueue = mOperationPriorityQueues[issueID]
        if (operationQueue == null) {
            operationQueue = ArrayList()
            mOperationPriorityQueues[issueID] = operationQueue
        }
        operationQueue.add(operation)
        if (issueID == mCurrentlyReadingIssueID) {
            reprioritizeOperationsForCurrentlyReadingIssue()
        } else {
            reprioritizeOperationsForProcessingOrPreparingIssue(issueID)
        }
        startNextOperation()
    }

    /**
     * End events are fired before begin events.
     */
    private fun notifyLifecycleListeners(beganIssueIDs: MutableSet<String>, endedIssueIDs: MutableSet<String>) {
        for (issueID in endedIssueIDs) {
            notifyLifecycleListenersRenderingContextDidEndForIssue(issueID)
        }
        for (issueID in beganIssueIDs) {
            notifyLifecycleListenersRenderingContextDidBeginForIssue(issueID)
        }
    }

    private fun notifyLifecycleListenersRenderingContextDidBeginForIssue(issueID: String) {
        Assertions.assertMainThread()
        for (reference in mRenderingLifecycleListeners) {
            val listener = reference.get()
            listener?.issueRenderingContextDidBeginForIssue(issueID)
        }
    }

    private fun notifyLifecycleListenersRenderingContextDidEndForIssue(issueID: String) {
        Assertions.assertMainThread()
        for (reference in mRenderingLifecycleListeners) {
            val listener = reference.get()
            listener?.issueRenderingContextDidEndForIssue(issueID)
        }
    }

    /**
     * This only cancels operations still queued. An executing operation has already left its queue
     * and runs to completion.
     */
    private fun removeIssue(issueID: String) {
        val operationQueue = mOperationPriorityQueues[issueID]
        operationQueue?.let { queue ->
            for (operation in queue) {
                operation.cancel()
            }
        }
        mOperationPriorityQueues.remove(issueID)
        mIssuesWithMandatoryPagesProcessed.remove(issueID)
    }

    private fun reprioritizeIssues() {
        Assertions.assertTrue(mInternalQueue.looper.thread === Thread.currentThread())
        val issueIDPriorityList: MutableSet<String> = LinkedHashSet()

        run {
            /* Add the currently reading issue issueID first at highest priority. */
            val issueID = mCurrentlyReadingIssueID
            if (issueID != null) {
                issueIDPriorityList.add(issueID)
            }
        }

        run {
            /* Downloading issues whose mandatory pages are not processed yet come first, followed by the remaining downloading issues. */
            for (issueID in mDownloadingIssues) {
                if (!mIssuesWithMandatoryPagesProcessed.contains(issueID)) {
                    issueIDPriorityList.add(issueID)
                }
            }
            // LinkedHashSet keeps an element at its first insertion, so issues added above keep
            // their earlier place. For example, with downloads [A, B] where A is processed, the
            // order is B, A.
            issueIDPriorityList.addAll(mDownloadingIssues)
        }

        /* Fire lifecycle events from main thread. */
        run {
            // For example, going from [A, B] to [B, C] gives {C} added and {A} removed.
            val addedIssueIDs: MutableSet<String> = LinkedHashSet(issueIDPriorityList)
            addedIssueIDs.removeAll(mIssueIDPriorityList)

            val removedIssueIDs: MutableSet<String> = LinkedHashSet(mIssueIDPriorityList)
            removedIssueIDs.removeAll(issueIDPriorityList)

            if (addedIssueIDs.size > 0 || removedIssueIDs.size > 0) {
                mMainThreadHandler.post { notifyLifecycleListeners(addedIssueIDs, removedIssueIDs) }
            }
        }

        mIssueIDPriorityList = issueIDPriorityList
    }

    private fun reprioritizeOperationsForCurrentlyReadingIssue() {
        Assertions.assertTrue(mInternalQueue.looper.thread === Thread.currentThread())
        val queue = mOperationPriorityQueues[mCurrentlyReadingIssueID]
        if (queue == null || queue.size == 0) {
            return
        }
        val visiblePages = mVisiblePages
        if (visiblePages == null || visiblePages.size == 0) {
            return
        }
        val helper: Function<Int> = if (mViewMode == ViewMode.TOC_GRID) {
            object : Function<Int>() {
                override fun function(pageIndex: Int): Int {
                    /*
					 * We want to start with the visible index from the front. If the specified index is not currently visible, we need to pad the index so any
					 * index below gets closer priority with index zero having the highest priority.
					 */
                    var visibleIndex = -1
                    for (i in visiblePages.indices) {
                        if (pageIndex == visiblePages[i]) {
                            visibleIndex = i
                            break
                        }
                    }
                    // Visible pages rank by their position in the visible array, from 0 to n-1.
                    // Any other page ranks as pageIndex + n, which puts it after every visible
                    // page. For example, with visible [4, 5, 6], page 5 gives 1 and page 2 gives
                    // 5.
                    return if (visibleIndex != -1) visibleIndex else pageIndex + visiblePages.size
                }
            }
        } else {
            object : Function<Int>() {
                override fun function(pageIndex: Int): Int {

                    /*
					 * The priority is the distance to the nearest visible page, with visible pages having the highest priority.
					 */
                    var shortestDistance = Int.MAX_VALUE
                    for (visibleIndex in visiblePages) {
                        if (pageIndex == visibleIndex) {
                            return 0
                        }
                        val distance = abs(visibleIndex - pageIndex)
                        if (distance < shortestDistance) {
                            shortestDistance = distance
                        }
                    }
                    // For example, with visible pages [4, 5], page 8 gives 3. The value cannot
                    // stay Int.MAX_VALUE, because an empty visible array returned earlier.
                    return shortestDistance
                }
            }
        }
        Collections.sort(queue) { lhs: Operation, rhs: Operation ->
            val isSpreadAd = lhs.issue.usesSpreadLayout() && (lhs.page.adID != null || rhs.page.adID != null)
            if ((lhs.orientation !== rhs.orientation) && !isSpreadAd && mCurrentOrientation != null) {
                /*
				 * If the operations are for different orientations, prioritize the one matching the current orientation.
				 * Without a current orientation neither is preferred, and page distance decides.
				 */
                return@sort if ((lhs.orientation === mCurrentOrientation)) -1 else 1
            }
            // This applies only when both operations are on the same page. Otherwise spread ads
            // fall through to page distance regardless of orientation.
            if (isSpreadAd && lhs.pageIndex == rhs.pageIndex) {
                /* For ads in a spread layout, landscape is preferred over portrait on the same page. */
                return@sort if (lhs.orientation === rhs.orientation) {
                    0
                } else if ((lhs.orientation === Orientation.LANDSCAPE)) {
                    -1
                } else {
                    1
                }
            }
            val lhsPriority = helper.function(lhs.pageIndex)
            val rhsPriority = helper.function(rhs.pageIndex)
            val priorityDifference = compare(lhsPriority, rhsPriority)
            if (priorityDifference != 0) {
                /*
				 * When viewing pages, a visible page and a page right next to it in priority are ordered by their intra page priority instead.
				 */
                val isVisiblePageAndNeighbour = mViewMode == ViewMode.PAGES && (lhs.pageIndex != rhs.pageIndex)
                        && abs(lhsPriority - rhsPriority) == 1 && (lhsPriority == 0 || rhsPriority == 0)
                if (!isVisiblePageAndNeighbour) {
                    return@sort priorityDifference
                }
            }

            /* Handle intra page priority last (such as the bitmap loading operation priority). */
            compare(lhs.intraPagePriority, rhs.intraPagePriority)
        }
    }

    private fun reprioritizeOperationsForProcessingOrPreparingIssue(issueID: String) {
        Assertions.assertTrue(mInternalQueue.looper.thread === Thread.currentThread())
        val queue = mOperationPriorityQueues[issueID]
        if (queue == null || queue.size == 0) {
            return
        }

        val helper: Function<Int> = object : Function<Int>() {
            override fun function(pageIndex: Int): Int {
                // The priority is the page index itself for non-negative indices. Collections.sort
                // is stable, so operations on the same page keep their insertion order.
                return if (pageIndex == 0) 0 else abs(0 - pageIndex)
            }
        }
        Collections.sort(queue) { lhs: Operation, rhs: Operation -> compare(helper.function(lhs.pageIndex), helper.function(rhs.pageIndex)) }
    }

    private fun startNextOperation() {
        Assertions.assertTrue(mInternalQueue.looper.thread === Thread.currentThread())
        if (mExecutingOperations.size < mMaxConcurrentOperations) {

            /*
			 * Only execute operations for the currently reading issue when there is one.
			 */
            val issueID = mCurrentlyReadingIssueID
            // While an issue is being read, operations of other issues never start, even if its
            // own queue is empty.
            if (issueID != null) {
                startNextOperationForIssue(issueID)
            } else {

                /*
				 * Otherwise start the next operation of the highest priority issue that has queued operations.
				 */
                for (issueIDInList in mIssueIDPriorityList) {
                    if (startNextOperationForIssue(issueIDInList)) {
                        break
                    }
                }
            }
        }
    }

    private fun startNextOperationForIssue(issueID: String): Boolean {
        Assertions.assertTrue(mInternalQueue.looper.thread === Thread.currentThread())
        val operationQueue = mOperationPriorityQueues[issueID]
        if (operationQueue == null || operationQueue.size == 0) {
            return false
        }
        // tryStartingNextOperation returns false only after discarding a cancelled head. Each pass
        // shrinks the queue, so the loop ends when an operation starts or the queue is emptied.
        while (!tryStartingNextOperation(issueID)) {
            /* Keep trying in case cancelled operations are hit. */
        }
        return true
    }

    private fun startOperation(operation: Operation) {
        mOperationsBackgroundQueue.post {
            // Exceptions are caught so that completion is always posted back. Without this, the
            // executing slot would never be freed and no further operation would start.
            try {
                if (!operation.isCancelled()) {
                    operation.run()
                }
            } catch (e: Exception) {
                Log.error("Operation failed", e)
            }
            // mExecutingOperations is only touched on the internal queue. Completion therefore
            // hops back there before the next operation is started.
            mInternalQueue.post {
                mExecutingOperations.remove(operation)
                startNextOperation()
            }
        }
    }

    private fun tryStartingNextOperation(issueID: String): Boolean {
        Assertions.assertTrue(mInternalQueue.looper.thread === Thread.currentThread())
        val operationQueue: MutableList<Operation>? = mOperationPriorityQueues[issueID]
        if (operationQueue == null || operationQueue.size == 0) {
            return true
        }
        // The head is removed before the cancel check, so cancelled operations are dropped without
        // running. The issue's map entry goes once its queue is empty.
        val nextOperation = operationQueue[0]
        operationQueue.removeAt(0)
        if (nextOperation.isCancelled()) {
            return false
        }
        mExecutingOperations.add(nextOperation)
        if (operationQueue.size == 0) {
            mOperationPriorityQueues.remove(issueID)
        }
        startOperation(nextOperation)
        return true
    }

    fun addOperation(operation: Operation) {
        mInternalQueue.post { addOperationInternal(operation) }
    }

    fun addRenderingLifecycleListener(listener: IssueRenderingLifecycleListener) {
        Assertions.assertMainThread()
        mRenderingLifecycleListeners.add(WeakReference(listener))
    }

    fun downloadBegan(issueID: String) {
        mInternalQueue.post {
            Log.info("issueID '" + issueID + "'.")
            // Removing and then re-adding moves the issue to the end, so the latest download ranks
            // last among downloads and the issue never appears twice.
            mDownloadingIssues.remove(issueID)
            mDownloadingIssues.add(issueID)
            reprioritizeIssues()
        }
    }

    fun downloadDidEnd(issueID: String) {
        mInternalQueue.post {
            Log.info("issueID '" + issueID + "'.")
            mDownloadingIssues.remove(issueID)
            // The operations of the issue being read are kept after its download ends, because
            // reading still needs them.
            if (mCurrentlyReadingIssueID != issueID) {
                removeIssue(issueID)
            }
            reprioritizeIssues()
            startNextOperation()
        }
    }

    fun mandatoryPagesProcessed(issueID: String) {
        mInternalQueue.post {
            Log.info("issueID '" + issueID + "'.")
            mIssuesWithMandatoryPagesProcessed.add(issueID)
            reprioritizeIssues()
        }
    }

    fun processingBegan(issueID: String) {
        // This notifies directly and does not go through the issue priority list.
        mMainThreadHandler.post { notifyLifecycleListenersRenderingContextDidBeginForIssue(issueID) }
    }

    /**
     * Removes a listener so that it will no longer be notified of issue lifecycle updates.
     *
     * @param listener An implementation of [IssueRenderingLifecycleListener].
     */
    fun removeRenderingLifecycleListener(listener: IssueRenderingLifecycleListener) {
        Assertions.assertMainThread()
        var lifecycleListenerToBeRemoved: WeakReference<IssueRenderingLifecycleListener>? = null
        for (currentReference in mRenderingLifecycleListeners) {
            val nextListener = currentReference.get()
            if (listener === nextListener) {
                lifecycleListenerToBeRemoved = currentReference
                break
            }
        }
        // The reference is cleared as well as removed, so a notification loop already holding it
        // gets null.
        lifecycleListenerToBeRemoved?.let { reference ->
            reference.clear()
            mRenderingLifecycleListeners.remove(reference)
        }
    }

    fun setCurrentOrientation(orientation: Orientation?) {
        mInternalQueue.post  {
            Log.info("orientation '" + orientation + "'.")
            // The same orientation leaves the current order unchanged and skips the re-sort.
            if (mCurrentOrientation === orientation) {
                return@post
            }
            mCurrentOrientation = orientation
            reprioritizeOperationsForCurrentlyReadingIssue()
        }
    }

    fun setCurrentlyReadingIssue(issueID: String?) {
        mInternalQueue.post {
            Log.info("issueID '" + issueID + "'.")

            if (issueID != null) {

                /*
				 * Mark the opened issue as having its mandatory pages processed.
				 */
                mIssuesWithMandatoryPagesProcessed.add(issueID)

                /*
				 * Make sure there is a queue for the issue even if it does not have any operations yet.
				 */
                if (mOperationPriorityQueues[issueID] == null) {
                    val operationQueue = ArrayList<Operation>()
                    mOperationPriorityQueues[issueID] = operationQueue
                }
            } else {
                val oldIssueID = mCurrentlyReadingIssueID

                /* Purge operations for the current issue if there was one open, and it is not downloading. */
                if (oldIssueID != null && !mDownloadingIssues.contains(oldIssueID)) {
                    removeIssue(oldIssueID)
                }
            }
            mCurrentlyReadingIssueID = issueID
            reprioritizeIssues()
            // This reorders using the visible pages last set, which are not cleared when the
            // reading issue changes.
            reprioritizeOperationsForCurrentlyReadingIssue()
            startNextOperation()
        }
    }

    fun setViewMode(viewMode: ViewMode) {
        // This is posted like the other setters, so a sort on the internal thread never sees it
        // change. It takes effect only at the next reordering, since setting it does not reorder
        // by itself.
        mInternalQueue.post { mViewMode = viewMode }
    }

    /**
     * Sets the pages of the currently reading issue that are visible.
     *
     * @param pages An array of all visible page indices.
     */
    fun setVisiblePages(pages: IntArray) {
        // The copy is taken on the caller's thread so that later changes to the caller's array
        // cannot reach the posted task.
        val visiblePages = Arrays.copyOf(pages, pages.size)
        mInternalQueue.post {

            /*
			 * There needs to be a currently reading issue when the visible pages are set.
			 */
            Assertions.assertTrue(mCurrentlyReadingIssueID != null)

            val sb = StringBuilder("[ ")
            for (i in visiblePages.indices) {
                if (i > 0) {
                    sb.append(", ")
                }
                sb.append(visiblePages[i])
            }
            sb.append(" ]")
            Log.info("setVisiblePages '" + sb + "'.")
            mVisiblePages = visiblePages
            reprioritizeOperationsForCurrentlyReadingIssue()
        }
    }
}
