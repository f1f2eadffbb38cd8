// Stand-in for androidx.webkit's JavaScriptReplyProxyImpl (androidx.webkit is not served here):
// the reply proxy over the WebView's boundary interface.
package androidx.webkit.internal;

import org.chromium.support_lib_boundary.JsReplyProxyBoundaryInterface;

/**
 * Has no postMessage, unlike androidx.webkit's reply proxy.
 */
public final class JavaScriptReplyProxyImpl {
    final JsReplyProxyBoundaryInterface mBoundaryInterface;

    public JavaScriptReplyProxyImpl(JsReplyProxyBoundaryInterface boundaryInterface) {
        this.mBoundaryInterface = boundaryInterface;
    }
}
