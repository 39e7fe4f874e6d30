/* Stand-in for the sponsored-data SDK's web view: wraps the app's WebViewClient in VideoWebViewClient. */
package com.lordatra.webview;

import android.content.Context;
import android.os.Build;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.HashSet;
import java.util.Set;

public class SmiWebView extends WebView {
	public static String TAG = "SmiWebView";
	public static boolean isAndroidKKBelow = Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT;
	/** Video URLs already held on the device */
	static final Set<String> cachedVideos = new HashSet<String>();
	WebViewClient viewClient;

	public SmiWebView(Context context) {
		super(context);
		super.setWebViewClient(new VideoWebViewClient(this));
	}

	@Override
	public void setWebViewClient(WebViewClient client) {
		viewClient = client;
	}

	boolean containsCachedVideo(String url) {
		return cachedVideos.contains(url);
	}

	/** Keeps the page's videos from streaming until the user plays them */
	void modifyVideoElements() {
		loadUrl("javascript:Array.prototype.forEach.call(document.getElementsByTagName('video'),function(v){v.preload='none';v.autoplay=false;});");
	}

	void modifyVideoElementsOnUIThread() {
		post(new Runnable() {
			@Override
			public void run() {
				modifyVideoElements();
			}
		});
	}
}
