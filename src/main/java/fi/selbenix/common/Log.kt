/*
 * Thin facade over android.util.Log with a single tag. The lambda form of debug calls message() on
 * every call, so the string is always built.
 */
package fi.selbenix.common

/**
 * The SDK's logging, written to android.util.Log under one tag.
 */
object Log {
    private const val TAG = "Selbenix"

    fun debug(message: String) {
        android.util.Log.d(TAG, message)
    }

    fun debug(message: () -> String) {
        debug(message())
    }

    fun info(message: String) {
        android.util.Log.i(TAG, message)
    }

    fun error(message: String, throwable: Throwable) {
        android.util.Log.e(TAG, message, throwable)
    }
}
