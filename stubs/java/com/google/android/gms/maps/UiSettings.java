/*
 * Stand-in for the Play services map UI settings: keeps the zoom-controls switch the app sets.
 */
package com.google.android.gms.maps;

public class UiSettings {
	private boolean zoomControlsEnabled = false;

	UiSettings() {
	}

	public void setZoomControlsEnabled(boolean enabled) {
		zoomControlsEnabled = enabled;
	}
}
