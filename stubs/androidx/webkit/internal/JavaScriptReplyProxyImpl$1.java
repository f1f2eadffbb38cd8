// Stand-in for androidx.webkit's JavaScriptReplyProxyImpl$1 (androidx.webkit is not served here):
// the Callable that makes the reply proxy peer for a boundary interface.
package androidx.webkit.internal;

import java.util.concurrent.Callable;

import org.chromium.support_lib_boundary.JsReplyProxyBoundaryInterface;

public final class JavaScriptReplyProxyImpl$1 implements Callable<Object> {
    private final JsReplyProxyBoundaryInterface boundaryInterface;

    public JavaScriptReplyProxyImpl$1(JsReplyProxyBoundaryInterface boundaryInterface) {
        this.boundaryInterface = boundaryInterface;
    }

    @Override
    public Object call() {
        return new JavaScriptReplyProxyImpl(boundaryInterface);
    }
}
