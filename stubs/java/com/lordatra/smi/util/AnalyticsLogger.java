/* Stand-in for the sponsored-data SDK's event logger: there is no analytics server, so events stay in memory. */
package com.lordatra.smi.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

public final class AnalyticsLogger {
	/** Whether events may be sent; this stand-in sends none */
	public static boolean enabled;
	public static final List<String> events = Collections.synchronizedList(new ArrayList<String>());

	public static void log(String category, Properties properties) {
		events.add(category + properties);
	}
}
