/* Stand-in for the sponsored-data SDK's entry point: reports to the app whether sponsored data is available. */
package com.lordatra.smi;

import android.app.Activity;

import com.braranex.kinlocate.MainApplication;
import com.lordatra.smi.discovery.DiscoveryState;

public final class SmiSdk {
	public static String TAG = "SmiSdk";

	/**
	 * Sponsored data is available once a discovery has succeeded; the app hears it through
	 * MainApplication.
	 */
	public static void initSponsoredData(String sdkKey, Activity activity, String userId, int iconId, Boolean userMessaging) {
		MainApplication.notifyEventDialog(DiscoveryState.isDiscovered());
	}
}
