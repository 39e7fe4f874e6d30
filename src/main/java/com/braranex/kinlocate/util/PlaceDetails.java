/*
 * Serializable model that the Google API client fills from JSON fields named status and result,
 * whose toString shows the result when there is one.
 */
package com.braranex.kinlocate.util;

import com.google.api.client.util.Key;

import java.io.Serializable;

public class PlaceDetails implements Serializable {

	private static final long serialVersionUID = 563111260772184700L;

	@Key 
	public String status;

    @Key
    public Place result;
    
    @Override
    public String toString() {
        if (result!=null) {
            return result.toString();
        }
        return super.toString();
    }
}
