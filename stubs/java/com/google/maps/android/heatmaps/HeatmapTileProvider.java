/*
 * Stand-in for the heat map tile provider: keeps the points, gradient, opacity and radius of a heat map layer.
 */
package com.google.maps.android.heatmaps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.TileProvider;

import java.util.List;

public class HeatmapTileProvider implements TileProvider {
	private final List<LatLng> data;
	private final Gradient gradient;
	private final double opacity;
	private final int radius;

	private HeatmapTileProvider(Builder builder) {
		this.data = builder.data;
		this.gradient = builder.gradient;
		this.opacity = builder.opacity;
		this.radius = builder.radius;
	}

	public static class Builder {
		private List<LatLng> data;
		private Gradient gradient;
		private double opacity;
		private int radius;

		public Builder data(List<LatLng> data) {
			this.data = data;
			return this;
		}

		public Builder gradient(Gradient gradient) {
			this.gradient = gradient;
			return this;
		}

		public Builder opacity(double opacity) {
			this.opacity = opacity;
			return this;
		}

		public Builder radius(int radius) {
			this.radius = radius;
			return this;
		}

		public HeatmapTileProvider build() {
			return new HeatmapTileProvider(this);
		}
	}
}
