/*
 * Stand-in for the Play services analytics hit builders: each builds a hit as a map of fields for Tracker.send.
 */
package com.google.android.gms.analytics;

import com.google.android.gms.analytics.ecommerce.Product;
import com.google.android.gms.analytics.ecommerce.ProductAction;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders {

	/** A screen hit. */
	public static class AppViewBuilder {
		public Map<String, String> build() {
			Map<String, String> hit = new HashMap<String, String>();
			hit.put("hitType", "appview");
			return hit;
		}
	}

	/** An event hit with category, action and label. */
	public static class EventBuilder {
		private final Map<String, String> hit = new HashMap<String, String>();

		public EventBuilder() {
			hit.put("hitType", "event");
		}

		public EventBuilder setCategory(String category) {
			hit.put("category", category);
			return this;
		}

		public EventBuilder setAction(String action) {
			hit.put("action", action);
			return this;
		}

		public EventBuilder setLabel(String label) {
			hit.put("label", label);
			return this;
		}

		public Map<String, String> build() {
			return new HashMap<String, String>(hit);
		}
	}

	/** A screen view hit with products, a product action and impressions. */
	public static class ScreenViewBuilder {
		private final Map<String, String> hit = new HashMap<String, String>();

		public ScreenViewBuilder() {
			hit.put("hitType", "screenview");
		}

		public ScreenViewBuilder addProduct(Product product) {
			append("products", String.valueOf(product));
			return this;
		}

		public ScreenViewBuilder setProductAction(ProductAction action) {
			hit.put("productAction", String.valueOf(action));
			return this;
		}

		public ScreenViewBuilder addImpression(Product product, String listName) {
			append("impressions", listName + "/" + product);
			return this;
		}

		public Map<String, String> build() {
			return new HashMap<String, String>(hit);
		}

		private void append(String key, String value) {
			String old = hit.get(key);
			hit.put(key, old == null ? value : old + "," + value);
		}
	}
}
