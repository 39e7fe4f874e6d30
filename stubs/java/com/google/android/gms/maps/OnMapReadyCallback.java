/*
 * Stand-in for the Play services map callback: SupportMapFragment.getMapAsync hands the ready map to it.
 */
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
	void onMapReady(GoogleMap map);
}
