/* Stand-in for the sponsored-data SDK's discovery state: what the last discovery gave, kept in memory. */
package com.lordatra.smi.discovery;

import android.content.SharedPreferences;

public final class DiscoveryState {
	public static SdkConfig sdkConfig;
	public static ServerConfig serverConfig;
	/** 1 once a discovery has succeeded, else 0 */
	public static int state;
	private static boolean storedRoaming;

	static void persist(SharedPreferences preferences) {
		preferences.edit().putInt("state", state).putBoolean("roaming", storedRoaming).apply();
	}

	static boolean getStoredRoaming() {
		return storedRoaming;
	}

	static void setStoredRoaming(boolean roaming) {
		storedRoaming = roaming;
	}

	public static boolean isDiscovered() {
		return state == 1;
	}
}
