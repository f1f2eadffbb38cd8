/*
 * Soft assertions: a false condition is only logged as an error, and the main-thread check
 * compares the current looper with the main looper.
 */
package fi.selbenix.common

import android.os.Looper

/**
 * A failed assertion is logged with an AssertionError for its stack and does not throw, so a
 * wrong call cannot kill the thread it runs on.
 */
object Assertions {
    fun assertTrue(condition: Boolean) {
        if (!condition) {
            Log.error("Assertion failed", AssertionError())
        }
    }

    fun assertMainThread() {
        assertTrue(Looper.myLooper() == Looper.getMainLooper())
    }
}
