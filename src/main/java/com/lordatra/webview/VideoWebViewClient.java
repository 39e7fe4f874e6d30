package com.lordatra.webview;

import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lordatra.smi.internal.AnalyticsLogger;

import java.net.URL;

final class VideoWebViewClient extends WebViewClient {
	final SmiWebView webView;
	VideoWebViewClient(SmiWebView webView) {
		this.webView = webView;
	}
	@Override
	public void onPageFinished(WebView webView, String url) {
		// Video elements are modified only when a wrapped client exists, after that client's
		// onPageFinished has run.
		if (this.webView.viewClient != null) {
			this.webView.viewClient.onPageFinished(webView, url);
			this.webView.modifyVideoElementsOnUIThread();
			String tag = SmiWebView.TAG;
			decodeText(encodedBytes[14], encodedBytes[11], encodedBytes[29]-1);
		}
	}

	@Override
	public WebResourceResponse shouldInterceptRequest(
			WebView view, String url  ) {
		if (AnalyticsLogger.isEnabled()) {
			try {
				String host;
				// A malformed url throws inside this try and is ignored, so the request still
				// falls through to the wrapped client.
				if ( (host = (new URL(url)).getHost()).contains(
						decodeText(encodedBytes[5], encodedBytes[14], encodedBytes[14])) ) {
					// The elements are modified only under the isAndroidKKBelow flag and for urls
					// not already cached.
					if (SmiWebView.isAndroidKKBelow &&
							url.contains(decodeText(encodedBytes[11], 20,
									encodedBytes[12])) && !this.webView.containsCachedVideo(url)) {
						this.webView.modifyVideoElements();
					}
				}
			} catch (Exception e) {
				;
			}
		}

		// Returning null lets the WebView load the request itself.
		return this.webView.viewClient != null ?
				this.webView.viewClient.shouldInterceptRequest(view, url) : null;
	}
	private static final byte[] encodedBytes

			= new byte[]{73, -95, 44, 50, -7, 1, 7, 16, -73,

			73, 11, 3, 4, 14, 0, 5, -61, 14, -5, 9, 5, -4,

			12, 5, 7, -13, 9, -49, 59, 18, 4
	};
	private static int decodeSeed = 165;

	// Rebuilds an obfuscated string from encodedBytes.
	private static String decodeText(int offset,
									 int encodeKeyComponent, int
											 encodeKeyComponent2) {
		byte[] source = VideoWebViewClient.encodedBytes;
		// Length is 14 - 3 * offset, and reading starts at 21 - encodeKeyComponent2.
		int length = 14 - offset * 3;
		int index = 21 - encodeKeyComponent2;
		int encodeKey = 121 - encodeKeyComponent;
		byte[] buf = new byte[length];
		int j = length - 1;
		int i;
		int pos;
		if (source == null)
		{
			i = index;
			i++;
			encodeKey = j + index - 6;
			pos = 0;
		}
		else
		{
			i = index;
			pos = 0;
		}
		while (true)
		{
			buf[pos] = (byte) encodeKey;
			int next = pos + 1;
			if (pos == j)
			{
				return new String(buf, 0);
			}
			byte value = source[i];
			i++;
			// Each byte is the previous one plus the table entry minus 6, truncated to a byte when
			// stored.
			encodeKey = value + encodeKey - 6;
			pos = next;
		}

	}
}
