// Stand-in for androidx.webkit's WebMessageCompat (androidx.webkit is not served here): a web
// message with a string or array buffer payload and its ports.
package androidx.webkit;

import androidx.webkit.internal.WebMessagePortImpl;

public final class WebMessageCompat {
    private final String data;
    private final byte[] arrayBuffer;

    public WebMessageCompat(String data, WebMessagePortImpl[] ports) {
        this.data = data;
        this.arrayBuffer = null;
    }

    public WebMessageCompat(byte[] arrayBuffer, WebMessagePortImpl[] ports) {
        this.data = null;
        this.arrayBuffer = arrayBuffer;
    }

    /** The string payload; an array buffer message has none. */
    public String getData() {
        if (arrayBuffer != null) {
            throw new IllegalStateException("The message holds an array buffer, not a string");
        }
        return data;
    }
}
