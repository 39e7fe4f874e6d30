/* Stand-in for the sponsored-data SDK's web view host: a Context that shows the SDK's pages implements it. */
package com.lordatra.webview;

public interface WebViewHost {
}
