/* Stand-in for the sponsored-data SDK's time helper: minutes to milliseconds. */
package com.lordatra.smi.internal;

public final class TimeUtils {
	public static long toMillis(int minutes) {
		return minutes * 60000L;
	}
}
