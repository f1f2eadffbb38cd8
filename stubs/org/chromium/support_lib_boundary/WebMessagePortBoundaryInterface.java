// Stand-in for the WebView support library boundary (not served here; the WebView behind it is a
// renderer): a message port's interface.
package org.chromium.support_lib_boundary;

/**
 * Empty here; the support library's interface declares postMessage and close.
 */
public interface WebMessagePortBoundaryInterface {
}
