/*
 * Stand-in for the Play services map circle: keeps its centre, radius, colours, border width and visibility;
 * remove() takes it off its map.
 */
package com.google.android.gms.maps.model;

import java.util.List;

public final class Circle {
	private final List<Circle> owner;
	private final LatLng center;
	private double radius;
	private int strokeColor;
	private float strokeWidth;
	private int fillColor;
	private boolean visible = true;

	/** Made by GoogleMap.addCircle; owner is the map's circle list. */
	public Circle(CircleOptions options, List<Circle> owner) {
		this.owner = owner;
		this.center = options.center;
		this.radius = options.radius;
		this.strokeColor = options.strokeColor;
		this.strokeWidth = options.strokeWidth;
		this.fillColor = options.fillColor;
	}

	/** Test accessor. */
	public LatLng getCenter() {
		return center;
	}

	/** Test accessor. */
	public double getRadius() {
		return radius;
	}

	public void setRadius(double radius) {
		this.radius = radius;
	}

	public void setStrokeColor(int color) {
		this.strokeColor = color;
	}

	public void setStrokeWidth(float width) {
		this.strokeWidth = width;
	}

	public void setFillColor(int color) {
		this.fillColor = color;
	}

	public boolean isVisible() {
		return visible;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public void remove() {
		owner.remove(this);
	}
}
