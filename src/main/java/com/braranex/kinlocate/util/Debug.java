/*
 * Holds a single boolean compile-time constant set to false.
 */
package com.braranex.kinlocate.util;

public class Debug {
	
	public static final boolean ESTAT = false;
	
}
