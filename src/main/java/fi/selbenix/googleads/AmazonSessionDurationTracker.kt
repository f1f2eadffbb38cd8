/*
 * Measures whole seconds elapsed since startDate, which defaults to construction time. The value
 * is recomputed on every read and truncated toward zero.
 */
package fi.selbenix.googleads

import java.util.Date
import java.util.concurrent.TimeUnit

class AmazonSessionDurationTracker @JvmOverloads constructor(val startDate: Date = Date()) {
    val secondsSinceStart: Long
        get() = TimeUnit.MILLISECONDS.toSeconds(
            Date().time - startDate.time
        )

    val secondsSinceStartStringValue: String
        get() = secondsSinceStart.toString()
}
