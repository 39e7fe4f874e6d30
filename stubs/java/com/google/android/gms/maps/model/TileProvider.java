/*
 * Stand-in for the Play services tile source of a tile overlay. The stand-in map draws no tiles, so it asks nothing
 * of a provider.
 */
package com.google.android.gms.maps.model;

public interface TileProvider {
}
