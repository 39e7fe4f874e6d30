package com.braranex.kinlocate;

/**
 * Constants of this build target. Partner builds name their release package with a short name
 * ("chubb", "bemobi", "MKProductions"); this is the main app's.
 */
public class AppTarget {
	public static final String RELEASE_PACKAGE = "kinlocate";
	public static final boolean HAS_WEARABLE = true;
}
