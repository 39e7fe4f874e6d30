package com.braranex.kinlocate;

/**
 * Build constants, as the build tools would generate them for the main app.
 */
public final class BuildConfig {
	public static final String APPLICATION_ID = "com.braranex.kinlocate";
	public static final boolean DEBUG = false;
}
