package com.braranex.kinlocate.common;

import android.app.Activity;
import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

/**
 * Shortens a link through the Google URL shortener web service. The listener gets the short link,
 * or false and null when it can't be had.
 */
public class AppUrlShortener {

	private static final String SHORTENER_URL = "https://www.googleapis.com/urlshortener/v1/url?key=YOUR_API_KEY";

	public interface OnResultListener {
		public void onData(boolean bResult, String shortUrl);
	}

	public void getShortUrl(Activity contextActivity, String longUrl, final OnResultListener listener) {
		AsyncHttpClient client = new AsyncHttpClient();
		try {
			StringEntity entity = new StringEntity(new JSONObject().put("longUrl", longUrl).toString(), "UTF-8");
			client.post(contextActivity, SHORTENER_URL, entity, "application/json", new AsyncHttpResponseHandler() {

				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] response) {
					String shortUrl = null;
					try {
						shortUrl = new JSONObject(new String(response, "UTF-8")).getString("id");
					} catch (Exception e) {
						Log.e("kinlocate", "AppUrlShortener - Error parsing response: " + e.getMessage());
					}
					listener.onData(shortUrl != null, shortUrl);
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] response, Throwable error) {
					Log.e("kinlocate", "AppUrlShortener - onFailure " + statusCode);
					listener.onData(false, null);
				}
			});
		} catch (Exception e) {
			Log.e("kinlocate", "AppUrlShortener - Error creating request: " + e.getMessage());
			listener.onData(false, null);
		}
	}
}
