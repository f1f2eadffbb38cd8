/*
 * Gives a consent platform the activity's fragment manager and lets it lay full-size views over
 * the activity's content view.
 */
package fi.selbenix.common.privacypolicy

import android.app.Activity
import android.app.FragmentManager
import android.view.View
import android.view.ViewGroup

/**
 * Shows a consent platform's screens over the app's activity.
 */
class CmpPresentationHelper(private val activity: Activity) {
    /**
     * This is the deprecated platform FragmentManager, not the support library one.
     */
    @Suppress("DEPRECATION")
    val fragmentManager: FragmentManager?
        get() = activity.fragmentManager

    /**
     * Looked up on every use; when it is null, showView and removeView do nothing.
     */
    private val content: ViewGroup?
        get() = activity.findViewById<ViewGroup>(android.R.id.content)

    fun showView(view: View) {
        // Added as the last child, so the view is drawn above the app's own content and fills it.
        content?.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    }

    fun removeView(view: View) {
        content?.removeView(view)
    }
}
