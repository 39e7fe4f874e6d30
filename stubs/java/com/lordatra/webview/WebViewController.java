/* Stand-in for the sponsored-data SDK's web view controller: fetches a page's config, shows the page, follows connectivity. */
package com.lordatra.webview;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.lordatra.smi.internal.AnalyticsLogger;

import java.util.Timer;

import org.json.JSONObject;

public class WebViewController {
	public static boolean loading;
	public static boolean offline;
	static Intent serviceIntent;
	static int primaryEventCode;
	static int secondaryEventCode;
	final Context context;
	String pageUrl;
	String appId;
	JSONObject config;
	public Timer timer;
	/** Receives the video service's broadcasts; that service's stand-in sends none, so the filter lists none */
	final BroadcastReceiver receiver;
	final IntentFilter filter = new IntentFilter();
	public SmiWebView view;
	public boolean loaded;
	/** The sponsored config in force, null when none */
	public AnalyticsLogger applied;

	public WebViewController(Context context) {
		this.context = context;
		this.receiver = new IntentReceiver(this);
		context.registerReceiver(new ConnectivityReceiver(this), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	public void loadPage(String pageUrl, JSONObject config, String appId) {
		this.pageUrl = pageUrl;
		this.config = config;
		this.appId = appId;
		new FetchTask(this, appId, pageUrl).execute(pageUrl);
	}

	void resetState(Context context) {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		if (view != null) {
			view.destroy();
			view = null;
		}
		loaded = false;
		applied = null;
	}

	void applyConfig(Context context, AnalyticsLogger config) {
		applied = config;
	}

	void openUrl(String url) {
		if (view == null) {
			view = new SmiWebView(context);
		}
		view.loadUrl(url);
		loaded = true;
	}
}
