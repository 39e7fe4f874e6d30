/* Stand-in for the sponsored-data SDK's page reload: loads the page again on the main thread. */
package com.lordatra.webview;

import android.content.Context;
import android.os.Handler;

import java.util.TimerTask;

final class ReloadTask extends TimerTask {
	final WebViewController webView;
	final Context context;
	final String pageUrl;

	ReloadTask(WebViewController webView, Context context, String pageUrl) {
		this.webView = webView;
		this.context = context;
		this.pageUrl = pageUrl;
	}

	@Override
	public void run() {
		new Handler(context.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				webView.resetState(context);
				webView.loadPage(pageUrl, webView.config, webView.appId);
			}
		});
	}
}
