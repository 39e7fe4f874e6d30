/*
 * Holds a single server token string as a public constant.
 */
package com.braranex.kinlocate.targetsSrc;

public class Credential {
	
	public static final String SERVERTOKEN = "YOUR_SERVER_TOKEN";
}
