package com.braranex.kinlocate.util;

import com.google.api.client.http.GenericUrl;
import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpRequestFactory;
import com.google.api.client.http.HttpRequestInitializer;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.JsonObjectParser;
import com.google.api.client.json.gson.GsonFactory;

/**
 * Client of the Google Places web service. search runs on the caller's thread.
 */
public class GooglePlaces {

	private static final String PLACES_SEARCH_URL = "https://maps.googleapis.com/maps/api/place/nearbysearch/json";
	private static final String API_KEY = "YOUR_API_KEY";

	/**
	 * Places of the given types ("a|b") within radius metres of the point.
	 */
	public PlacesList search(double latitude, double longitude, float radius, String types) throws Exception {
		HttpRequestFactory factory = new NetHttpTransport().createRequestFactory(new HttpRequestInitializer() {
			@Override
			public void initialize(HttpRequest request) {
				request.setParser(new JsonObjectParser(GsonFactory.getDefaultInstance()));
			}
		});
		GenericUrl url = new GenericUrl(PLACES_SEARCH_URL);
		url.put("location", latitude + "," + longitude);
		url.put("radius", Math.round(radius));
		url.put("types", types);
		url.put("sensor", "false");
		url.put("key", API_KEY);
		return factory.buildGetRequest(url).execute().parseAs(PlacesList.class);
	}
}
