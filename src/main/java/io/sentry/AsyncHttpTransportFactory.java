/*
 * Bundles three unrelated operations that share no state. One resolves a MessageDigest for an
 * algorithm, with an optional provider. One deletes text around a collapsed cursor in an Editable,
 * widening the range so that any overlapping emoji span is removed whole. One builds a Sentry
 * AsyncHttpTransport from the options and request details. The deletion first finds a raw range,
 * by chars or by whole code points, and then grows it to the edges of each TypefaceEmojiSpan it
 * meets.
 */
package io.sentry;

import android.text.Editable;
import android.text.Selection;

import androidx.emoji2.text.TypefaceEmojiSpan;
import androidx.emoji2.viewsintegration.EmojiInputConnection;

import com.google.android.gms.internal.ads.zzgvi;

import io.sentry.transport.AsyncHttpTransport;
import io.sentry.transport.ITransport;
import io.sentry.transport.RateLimiter;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.Provider;

public final class AsyncHttpTransportFactory implements zzgvi, ITransportFactory {
    @Override // com.google.android.gms.internal.ads.zzgvi
    public Object zza(String algorithm, Provider provider) throws NoSuchAlgorithmException {
        // With no provider, the lookup falls back to the default provider search. Both calls throw
        // NoSuchAlgorithmException when the algorithm is unavailable.
        if (provider == null) {
            return MessageDigest.getInstance(algorithm);
        }
        return MessageDigest.getInstance(algorithm, provider);
    }

    /**
     * Returns true only after deleting text itself, and false with the Editable untouched. The
     * lengths count chars, or whole code points when inCodePoints is set.
     */
    public static boolean handleDeleteSurroundingText(EmojiInputConnection emojiInputConnection, Editable editable, int beforeLength, int afterLength, boolean inCodePoints) {
        int start;
        int end;
        if (editable == null) {
            return false;
        }
        if (beforeLength < 0 || afterLength < 0) {
            return false;
        }
        int selectionStart = Selection.getSelectionStart(editable);
        int selectionEnd = Selection.getSelectionEnd(editable);
        // Only a collapsed cursor is handled, so a missing selection or a ranged selection returns
        // false.
        if (selectionStart == -1 || selectionEnd == -1 || selectionStart != selectionEnd) {
            return false;
        }
        if (inCodePoints) {
            // Walk back over the requested number of code points; a broken surrogate pair yields -1
            int remainingBefore = Math.max(beforeLength, 0);
            int textLength = editable.length();
            boolean pendingLowSurrogate = false;
            if (selectionStart < 0 || textLength < selectionStart || remainingBefore < 0) {
                selectionStart = -1;
            } else {
                while (remainingBefore != 0) {
                    selectionStart--;
                    if (selectionStart < 0) {
                        // Running off the start clamps to 0, so fewer code points than asked are
                        // taken; a pending low surrogate at index 0 is a broken pair and gives -1.
                        // For example, with the cursor at 1 and beforeLength 3, start reaches -1
                        // and becomes 0.
                        selectionStart = pendingLowSurrogate ? -1 : 0;
                        break;
                    }
                    char charBefore = editable.charAt(selectionStart);
                    // The previous step saw a low surrogate, so this char must be its high
                    // surrogate, and the pair counts as one code point. For "x😀" with the cursor
                    // at 3 and beforeLength 1, index 2 sets the flag and index 1 completes the
                    // pair, giving start 1.
                    if (pendingLowSurrogate) {
                        if (!Character.isHighSurrogate(charBefore)) {
                            selectionStart = -1;
                            break;
                        }
                        remainingBefore--;
                        pendingLowSurrogate = false;
                    } else if (!Character.isSurrogate(charBefore)) {
                        remainingBefore--;
                    } else if (Character.isHighSurrogate(charBefore)) {
                        selectionStart = -1;
                        break;
                    } else {
                        pendingLowSurrogate = true;
                    }
                }
            }
            // Walk forward over the requested number of code points; a broken surrogate pair yields -1
            int remainingAfter = Math.max(afterLength, 0);
            int length = editable.length();
            boolean pendingHighSurrogate = false;
            if (selectionEnd < 0 || length < selectionEnd || remainingAfter < 0) {
                // length is reused to hold the computed end, with -1 meaning rejected.
                length = -1;
            } else {
                while (true) {
                    if (remainingAfter == 0) {
                        length = selectionEnd;
                        break;
                    }
                    // Reaching the text end stops early with end equal to the text length. A
                    // dangling high surrogate there counts as broken.
                    if (selectionEnd >= length) {
                        if (pendingHighSurrogate) {
                            length = -1;
                        }
                        break;
                    }
                    char charAfter = editable.charAt(selectionEnd);
                    if (pendingHighSurrogate) {
                        if (!Character.isLowSurrogate(charAfter)) {
                            length = -1;
                            break;
                        }
                        remainingAfter--;
                        selectionEnd++;
                        pendingHighSurrogate = false;
                    } else if (!Character.isSurrogate(charAfter)) {
                        remainingAfter--;
                        selectionEnd++;
                    } else if (Character.isLowSurrogate(charAfter)) {
                        length = -1;
                        break;
                    } else {
                        selectionEnd++;
                        pendingHighSurrogate = true;
                    }
                }
            }
            start = selectionStart;
            end = length;
            // A broken pair on either side cancels the whole deletion.
            if (start == -1 || end == -1) {
                return false;
            }
        } else {
            // Char mode clamps to the text bounds: with the cursor at 2, beforeLength 5 gives
            // start 0.
            start = Math.max(selectionStart - beforeLength, 0);
            end = Math.min(selectionEnd + afterLength, editable.length());
        }
        // Ranges that touch no emoji span are left alone and return false.
        TypefaceEmojiSpan[] typefaceEmojiSpans = editable.getSpans(start, end, TypefaceEmojiSpan.class);
        if (typefaceEmojiSpans == null || typefaceEmojiSpans.length <= 0) {
            return false;
        }
        // Each overlapping span stretches the range to its own edges. For example, a span of 3..5
        // with a range of 4..6 yields 3..6.
        for (TypefaceEmojiSpan typefaceEmojiSpan : typefaceEmojiSpans) {
            int spanStart = editable.getSpanStart(typefaceEmojiSpan);
            int spanEnd = editable.getSpanEnd(typefaceEmojiSpan);
            start = Math.min(spanStart, start);
            end = Math.max(spanEnd, end);
        }
        // Clamping again keeps the delete call within the text after span widening.
        start = Math.max(start, 0);
        end = Math.min(end, editable.length());
        // The batch edit wraps the delete so that it reaches the input connection as one grouped
        // change.
        emojiInputConnection.beginBatchEdit();
        editable.delete(start, end);
        emojiInputConnection.endBatchEdit();
        return true;
    }

    @Override // io.sentry.transport.ITransportFactory
    public ITransport create(SentryOptions sentryOptions, RequestDetails requestDetails) {
        // Each call builds a fresh RateLimiter from the same options and takes the transport gate
        // from them.
        return new AsyncHttpTransport(sentryOptions, new RateLimiter(sentryOptions), sentryOptions.getTransportGate(), requestDetails);
    }
}
