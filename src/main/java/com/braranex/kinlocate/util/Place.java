package com.braranex.kinlocate.util;

import com.google.api.client.util.Key;

import java.io.Serializable;

/**
 * A place of a Places web-service reply: its name and position.
 */
public class Place implements Serializable {

	private static final long serialVersionUID = 1L;

	@Key
	public String name;

	@Key
	public Geometry geometry;

	public static class Geometry implements Serializable {
		private static final long serialVersionUID = 1L;

		@Key
		public Location location;
	}

	public static class Location implements Serializable {
		private static final long serialVersionUID = 1L;

		@Key
		public double lat;

		@Key
		public double lng;
	}

	@Override
	public String toString() {
		if (geometry != null && geometry.location != null) {
			return name + " (" + geometry.location.lat + ", " + geometry.location.lng + ")";
		}
		return name;
	}
}
