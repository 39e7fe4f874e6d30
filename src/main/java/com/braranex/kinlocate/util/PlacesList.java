/*
 * Serializable model that the Google API client parses from a response holding a status and a list
 * of results.
 */
package com.braranex.kinlocate.util;

import com.google.api.client.util.Key;

import java.io.Serializable;
import java.util.List;

public class PlacesList implements Serializable {

	private static final long		serialVersionUID	= -307892287456939279L;

	@Key
	public String				status;

	@Key
	public List<Place>			results;

}
