/*
 * Makes a new Handler on the main looper on each call, so work can be posted to the main thread.
 */
package fi.selbenix.common.utils

import android.os.Handler
import android.os.Looper

object AndroidVersionUtils {
    fun mainLooperHandler(): Handler = Handler(Looper.getMainLooper())
}
