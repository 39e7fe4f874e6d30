/*
 * Serializable location fix with coordinates, an accuracy value and a timestamp kept as a string.
 */
package com.braranex.kinlocate.objects;

import java.io.Serializable;

public class Position implements Serializable
{
	private static final long serialVersionUID = 1L;
	
	public double longitude = 0.0;
	public double latitude = 0.0;
	public double accuracy = 0.0;
	public String datetime;
}
