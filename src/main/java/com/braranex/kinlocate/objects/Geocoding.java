/*
 * Serializable pairing of a latitude and longitude with an address string, which is null until
 * set.
 */
package com.braranex.kinlocate.objects;

import java.io.Serializable;

public class Geocoding  implements Serializable
{
	
	private static final long serialVersionUID = 1L;

	public double latitude = 0.0;

	public double longitude = 0.0;
	
	public String address = null;
}
