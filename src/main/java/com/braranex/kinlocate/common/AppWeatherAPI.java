package com.braranex.kinlocate.common;

import android.content.Context;
import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * Current weather at a position from the OpenWeatherMap web service. weather stays null until a
 * reply is read; the listener is told whether one was.
 */
public class AppWeatherAPI {

	private static final String WEATHER_URL = "http://api.openweathermap.org/data/2.5/weather?lat=";
	private static final String WEATHER_URL_TWO = "&units=metric&appid=YOUR_API_KEY";

	public Weather weather = null;
	private Context context;

	public class Weather {
		/** OpenWeatherMap icon code, e.g. "01d". */
		public String iconId;
		/** Whole degrees with the unit, e.g. "22°C" and "72°F". */
		public String tempC;
		public String tempF;
		public String description;
	}

	public interface OnResultListener {
		public void onData(boolean bResult);
	}

	public AppWeatherAPI(Context context) {
		this.context = context;
	}

	public void getWeatherByLocation(String lat, String lon, final OnResultListener listener) {
		AsyncHttpClient client = new AsyncHttpClient();
		client.get(context, WEATHER_URL + lat + "&lon=" + lon + WEATHER_URL_TWO, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] response) {
				try {
					JSONObject jo = new JSONObject(new String(response, "UTF-8"));
					JSONObject current = jo.getJSONArray("weather").getJSONObject(0);
					double celsius = jo.getJSONObject("main").getDouble("temp");
					Weather result = new Weather();
					result.iconId = current.getString("icon");
					result.description = current.getString("description");
					result.tempC = Math.round(celsius) + "°C";
					result.tempF = Math.round(celsius * 9 / 5 + 32) + "°F";
					weather = result;
				} catch (Exception e) {
					Log.e("kinlocate", "AppWeatherAPI - Error parsing response: " + e.getMessage());
					weather = null;
				}
				listener.onData(weather != null);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] response, Throwable error) {
				Log.e("kinlocate", "AppWeatherAPI - onFailure " + statusCode);
				listener.onData(false);
			}
		});
	}
}
