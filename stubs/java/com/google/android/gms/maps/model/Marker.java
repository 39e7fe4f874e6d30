/*
 * Stand-in for the Play services map marker: keeps its position, title, image and whether its info window is open
 * (one at a time per map); remove() takes it off its map.
 */
package com.google.android.gms.maps.model;

import java.util.List;

public final class Marker {
	private final String id;
	private final List<Marker> owner;
	private final LatLng position;
	private String title;
	private BitmapDescriptor icon;
	private boolean infoWindowShown = false;

	/** Made by GoogleMap.addMarker; owner is the map's marker list. */
	public Marker(MarkerOptions options, String id, List<Marker> owner) {
		this.id = id;
		this.owner = owner;
		this.position = options.position;
		this.title = options.title;
		this.icon = options.icon;
	}

	public String getId() {
		return id;
	}

	public LatLng getPosition() {
		return position;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setIcon(BitmapDescriptor icon) {
		this.icon = icon;
	}

	public void showInfoWindow() {
		for (Marker other : owner) other.infoWindowShown = false;
		infoWindowShown = owner.contains(this);
	}

	public void hideInfoWindow() {
		infoWindowShown = false;
	}

	public boolean isInfoWindowShown() {
		return infoWindowShown;
	}

	public void remove() {
		infoWindowShown = false;
		owner.remove(this);
	}
}
