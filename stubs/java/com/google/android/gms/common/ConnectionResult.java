/*
 * Stand-in for the Play services connection result codes: only SUCCESS, the code the availability checks compare with.
 */
package com.google.android.gms.common;

public class ConnectionResult {
	public static final int SUCCESS = 0;
}
