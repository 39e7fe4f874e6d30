/*
 * Stand-in for the Play services camera move: either a whole new camera position or a new centre that keeps the
 * current zoom. Built by CameraUpdateFactory and applied by GoogleMap.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {
	private final CameraPosition position;
	private final LatLng target;

	CameraUpdate(CameraPosition position, LatLng target) {
		this.position = position;
		this.target = target;
	}

	CameraPosition applyTo(CameraPosition current) {
		if (position != null) return position;
		return new CameraPosition.Builder().target(target).zoom(current.zoom).build();
	}
}
