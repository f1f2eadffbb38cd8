/*
 * Checks AsyncHttpTransportFactory.handleDeleteSurroundingText on text that holds an emoji span.
 * Deleting one unit before the caret removes the whole span, counted in chars or in code points,
 * inside one batch edit. Deletes that cannot proceed return false and leave both the text and the
 * batch edits untouched.
 */
package io.sentry

import android.text.Selection
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.view.View
import android.view.inputmethod.BaseInputConnection
import androidx.emoji2.text.TypefaceEmojiSpan
import androidx.emoji2.viewsintegration.EmojiInputConnection
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class EmojiDeleteTest {
    private val batchEdits = mutableListOf<String>()
    /**
     * Records batch edit calls; add returns true, so each call reports success.
     */
    private val connection = EmojiInputConnection(object : BaseInputConnection(View(RuntimeEnvironment.getApplication()), false) {
        override fun beginBatchEdit(): Boolean = batchEdits.add("begin")

        override fun endBatchEdit(): Boolean = batchEdits.add("end")
    })

    // "a", an emoji (a surrogate pair) under a span, "b"; the caret after the emoji.
    private fun text(caret: Int = 3, selectionEnd: Int = caret) = SpannableStringBuilder("a\uD83D\uDE00b").apply {
        // The span covers indexes 1 to 3, both halves of the surrogate pair, so the text is 4
        // chars long.
        setSpan(TypefaceEmojiSpan(), 1, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        Selection.setSelection(this, caret, selectionEnd)
    }

    private fun delete(text: SpannableStringBuilder, before: Int, after: Int, inCodePoints: Boolean) =
        AsyncHttpTransportFactory.handleDeleteSurroundingText(connection, text, before, after, inCodePoints)

    @Test
    fun deletesWholeEmojiSpanInCharsAndCodePoints() {
        for (inCodePoints in listOf(false, true)) {
            val text = text()
            // One unit before caret 3 falls inside the span, so both chars of the pair are
            // removed, leaving "ab".
            assertTrue(delete(text, 1, 0, inCodePoints))
            assertEquals("ab", text.toString())
        }
        assertEquals(listOf("begin", "end", "begin", "end"), batchEdits)
    }

    @Test
    fun leavesTextUnchangedWhenItCannotDelete() {
        val brokenPair = SpannableStringBuilder("a\uDE00b").apply {
            setSpan(TypefaceEmojiSpan(), 0, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            Selection.setSelection(this, 2)
        }
        // The cases are: a nonempty selection from 1 to 3; a negative count; a lone low surrogate
        // under a span, read in code points; and a zero-length delete at the end of the text.
        val cases = listOf(
            text(1, 3) to { t: SpannableStringBuilder -> delete(t, 1, 0, false) },
            text() to { t: SpannableStringBuilder -> delete(t, -1, 0, false) },
            brokenPair to { t: SpannableStringBuilder -> delete(t, 1, 0, true) },
            text(4) to { t: SpannableStringBuilder -> delete(t, 0, 0, false) },
        )
        for ((text, deleteIn) in cases) {
            val before = text.toString()
            assertFalse(deleteIn(text))
            assertEquals(before, text.toString())
        }
        // No batch edit is opened when a delete is refused.
        assertEquals(emptyList<String>(), batchEdits)
    }
}
