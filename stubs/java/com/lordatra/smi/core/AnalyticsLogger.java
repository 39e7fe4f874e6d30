/* Stand-in for the sponsored-data SDK's core logger: the SDK's scheduler and the roaming state it was told. */
package com.lordatra.smi.core;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;

public final class AnalyticsLogger {
	public static ScheduledExecutorService executor = new ScheduledThreadPoolExecutor(1);
	public static boolean roaming;

	public static void startRoaming() {
		roaming = true;
	}

	public static void stopRoaming() {
		roaming = false;
	}
}
