/*
 * Stand-in for the Play services map: draws nothing, but keeps the markers, circles, tile overlays, camera, map
 * type and padding the app gives it and calls the app's listeners. A test plays the user's touches through
 * fireMapLongClick, fireMarkerClick and fireInfoWindowClick and reads the map through getMarkers and getCircles.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.TileOverlay;
import com.google.android.gms.maps.model.TileOverlayOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {
	public static final int MAP_TYPE_NORMAL = 1;
	public static final int MAP_TYPE_HYBRID = 4;

	public interface OnMapLongClickListener {
		void onMapLongClick(LatLng point);
	}

	public interface OnInfoWindowClickListener {
		void onInfoWindowClick(Marker marker);
	}

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	public interface OnCameraChangeListener {
		void onCameraChange(CameraPosition position);
	}

	private final List<Marker> markers = new ArrayList<Marker>();
	private final List<Circle> circles = new ArrayList<Circle>();
	private final List<TileOverlay> tileOverlays = new ArrayList<TileOverlay>();
	private final UiSettings uiSettings = new UiSettings();
	private CameraPosition cameraPosition = new CameraPosition.Builder().target(new LatLng(0, 0)).zoom(2).build();
	private int mapType = MAP_TYPE_NORMAL;
	private final int[] padding = new int[4];
	private int nextMarkerId = 0;
	private OnMapLongClickListener mapLongClickListener;
	private OnInfoWindowClickListener infoWindowClickListener;
	private OnMarkerClickListener markerClickListener;
	private OnCameraChangeListener cameraChangeListener;

	GoogleMap() {
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(options, "m" + (nextMarkerId++), markers);
		markers.add(marker);
		return marker;
	}

	public Circle addCircle(CircleOptions options) {
		Circle circle = new Circle(options, circles);
		circles.add(circle);
		return circle;
	}

	public TileOverlay addTileOverlay(TileOverlayOptions options) {
		TileOverlay overlay = new TileOverlay(options, tileOverlays);
		tileOverlays.add(overlay);
		return overlay;
	}

	/** Removes every marker, circle and tile overlay. */
	public void clear() {
		markers.clear();
		circles.clear();
		tileOverlays.clear();
	}

	public void moveCamera(CameraUpdate update) {
		cameraPosition = update.applyTo(cameraPosition);
		if (cameraChangeListener != null) cameraChangeListener.onCameraChange(cameraPosition);
	}

	/** Nothing is drawn, so the camera gets there at once. */
	public void animateCamera(CameraUpdate update) {
		moveCamera(update);
	}

	/** As animateCamera(update); then runs onFinish, if given. */
	public void animateCamera(CameraUpdate update, int durationMs, Runnable onFinish) {
		moveCamera(update);
		if (onFinish != null) onFinish.run();
	}

	public CameraPosition getCameraPosition() {
		return cameraPosition;
	}

	public UiSettings getUiSettings() {
		return uiSettings;
	}

	public void setMapType(int type) {
		mapType = type;
	}

	public int getMapType() {
		return mapType;
	}

	public void setPadding(int left, int top, int right, int bottom) {
		padding[0] = left;
		padding[1] = top;
		padding[2] = right;
		padding[3] = bottom;
	}

	public void setOnMapLongClickListener(OnMapLongClickListener listener) {
		mapLongClickListener = listener;
	}

	public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
		infoWindowClickListener = listener;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		markerClickListener = listener;
	}

	public void setOnCameraChangeListener(OnCameraChangeListener listener) {
		cameraChangeListener = listener;
	}

	/** Test accessor: the markers now on the map, oldest first. */
	public List<Marker> getMarkers() {
		return new ArrayList<Marker>(markers);
	}

	/** Test accessor: the circles now on the map, oldest first. */
	public List<Circle> getCircles() {
		return new ArrayList<Circle>(circles);
	}

	/** Test accessor: a long press on the map at point. */
	public void fireMapLongClick(LatLng point) {
		if (mapLongClickListener != null) mapLongClickListener.onMapLongClick(point);
	}

	/** Test accessor: a tap on a marker. Unless the listener takes the tap (returns true), the marker's info window opens. */
	public boolean fireMarkerClick(Marker marker) {
		if (markerClickListener != null && markerClickListener.onMarkerClick(marker)) return true;
		marker.showInfoWindow();
		return false;
	}

	/** Test accessor: a tap on a marker's info window. */
	public void fireInfoWindowClick(Marker marker) {
		if (infoWindowClickListener != null) infoWindowClickListener.onInfoWindowClick(marker);
	}
}
