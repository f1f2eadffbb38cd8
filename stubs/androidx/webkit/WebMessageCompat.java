// Stand-in for androidx.webkit's WebMessageCompat (androidx.webkit is not served here): a web
// message; only a string payload is read here, since the stand-in WebView supports no array buffers.
package androidx.webkit;

import androidx.webkit.internal.WebMessagePortImpl;

public final class WebMessageCompat {
    private final String data;

    /**
     * Ports are dropped; androidx.webkit's message keeps them.
     */
    public WebMessageCompat(String data, WebMessagePortImpl[] ports) {
        this.data = data;
    }

    public WebMessageCompat(byte[] arrayBuffer, WebMessagePortImpl[] ports) {
        this.data = null;
    }

    public String getData() {
        return data;
    }
}
