// Stand-in for emoji2's EmojiInputConnection (not public in the served library): an input
// connection whose batch edits go to the connection it wraps.
package androidx.emoji2.viewsintegration;

import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;

/**
 * Overrides nothing; emoji2's deleteSurroundingText removes whole emoji.
 */
public final class EmojiInputConnection extends InputConnectionWrapper {
    public EmojiInputConnection(InputConnection target) {
        super(target, false);
    }
}
