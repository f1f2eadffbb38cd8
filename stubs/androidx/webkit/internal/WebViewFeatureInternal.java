// Stand-in for androidx.webkit's WebViewFeatureInternal (androidx.webkit is not served here). No
// WebView renderer is here, so it supports no feature.
package androidx.webkit.internal;

public enum WebViewFeatureInternal {
    WEB_MESSAGE_ARRAY_BUFFER;

    public boolean isSupportedByWebView() {
        // Always false; androidx.webkit asks the installed WebView.
        return false;
    }
}
