/*
 * Stand-in for the Play services tile overlay (the heat map layer): keeps its tile provider; remove() takes it off
 * its map.
 */
package com.google.android.gms.maps.model;

import java.util.List;

public final class TileOverlay {
	private final List<TileOverlay> owner;
	private final TileProvider tileProvider;

	/** Made by GoogleMap.addTileOverlay; owner is the map's overlay list. */
	public TileOverlay(TileOverlayOptions options, List<TileOverlay> owner) {
		this.owner = owner;
		this.tileProvider = options.tileProvider;
	}

	public void remove() {
		owner.remove(this);
	}
}
