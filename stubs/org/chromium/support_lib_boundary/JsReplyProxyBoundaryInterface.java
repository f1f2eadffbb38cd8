// Stand-in for the WebView support library boundary (not served here; the WebView behind it is a
// renderer): the reply proxy's interface.
package org.chromium.support_lib_boundary;

import java.util.concurrent.Callable;

/**
 * Lacks postMessage, which the support library's interface declares.
 */
public interface JsReplyProxyBoundaryInterface {
    Object getOrCreatePeer(Callable<Object> peerCreator);
}
