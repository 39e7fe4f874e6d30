/*
 * Stand-in for the heat map colour gradient: colours and the intensities (0..1, ascending) where each starts.
 */
package com.google.maps.android.heatmaps;

public class Gradient {
	final int[] colors;
	final float[] startPoints;

	public Gradient(int[] colors, float[] startPoints) {
		this.colors = colors;
		this.startPoints = startPoints;
	}
}
