/* Stand-in for the sponsored-data SDK's page config: asks the SDK server stand-in whether a page is sponsored. */
package com.lordatra.smi.internal;

import android.content.Context;

import com.lordatra.smi.net.ServerClient;

import org.json.JSONObject;

public final class AnalyticsLogger {
	/** Minutes until the page is checked again */
	private static int refreshInterval = 15;
	private static boolean enabled;
	private final int status;

	private AnalyticsLogger(int status) {
		this.status = status;
	}

	/**
	 * The reply carries "status" (2: sponsored) and may carry "refresh" (minutes).
	 */
	public static AnalyticsLogger fetch(Context context, String url, String appId, JSONObject config, boolean secure) throws Exception {
		JSONObject body = new JSONObject().put("url", url).put("appId", appId).put("config", config);
		JSONObject reply = new JSONObject(ServerClient.request(context, url, body.toString(), false, secure));
		AnalyticsLogger result = new AnalyticsLogger(reply.optInt("status"));
		refreshInterval = reply.optInt("refresh", refreshInterval);
		enabled = result.status == 2;
		return result;
	}

	public int getStatus() {
		return status;
	}

	public static int getRefreshInterval() {
		return refreshInterval;
	}

	public static boolean isEnabled() {
		return enabled;
	}
}
