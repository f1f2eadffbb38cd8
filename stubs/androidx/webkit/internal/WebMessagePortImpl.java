// Stand-in for androidx.webkit's WebMessagePortImpl (androidx.webkit is not served here): a
// message port over the WebView's boundary interface.
package androidx.webkit.internal;

import org.chromium.support_lib_boundary.WebMessagePortBoundaryInterface;

/**
 * No postMessage or close here, unlike androidx.webkit's port.
 */
public final class WebMessagePortImpl {
    public WebMessagePortBoundaryInterface mBoundaryInterface;
}
