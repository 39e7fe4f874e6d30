/*
 * Formats how long ago a millisecond epoch timestamp was as a compact days, hours, minutes and
 * seconds string. It uses Spanish wording for the es or ca locale languages and English otherwise.
 */
package com.braranex.kinlocate.util;

import java.util.Date;
import java.util.Locale;

public class TimeUtils {
	public static final long	SECONDS			= 60;			// 60 seconds
	public static final long	MINUTES			= 60;			// 60 minutes
	public static final long	HOURS			= 24;			// 24 hours
	public static final long	ONE_SECOND		= 1000;			// 1 sec = 1.000 milisec
	public static final long	ONE_MINUTE		= SECONDS * ONE_SECOND;
	public static final long	ONE_HOUR		= MINUTES * ONE_MINUTE;
	public static final long	ONE_DAY			= HOURS * ONE_HOUR;

	private TimeUtils() {
	}

	// Converting Milliseconds to Time in Android
	public static String millisToLongDHMS(long duration) {
		// A positive argument is taken as an epoch time and turned into elapsed time. Zero is left
		// as is, and a negative value is clamped to 0 below, which yields the "just now" text.
		if (duration > 0) {
			duration = new Date().getTime() - duration;
		}

		if (duration < 0) {
			duration = 0;
		}

		String lang = Locale.getDefault().getLanguage();
		StringBuffer res = new StringBuffer();
		String s;

		// Example: 90061000 ms elapsed gives 1d and leaves 3661000, then 1h, 1m and 1s, so the
		// result is "1d 1h 1m 1s ago". Any remainder under a second is dropped.
		if (duration >= ONE_SECOND) {
			if (lang.equalsIgnoreCase("es") || lang.equalsIgnoreCase("ca")) {
				res.append("hace ");
			}

			long temp = 0;
			temp = duration / ONE_DAY;

			if (temp > 0) {
				duration -= (temp * ONE_DAY);
				// The trailing space is added only while at least a second remains, so "1d ago"
				// gets no double space before the suffix.
				res.append(temp).append("d").append(duration >= ONE_SECOND ? " " : "");
			}

			temp = duration / ONE_HOUR;
			if (temp > 0) {
				duration -= (temp * ONE_HOUR);
				res.append(temp).append("h").append(duration >= ONE_SECOND ? " " : "");
			}

			temp = duration / ONE_MINUTE;
			if (temp > 0) {
				duration -= (temp * ONE_MINUTE);
				res.append(temp).append("m").append(duration >= ONE_SECOND ? " " : "");
			}

			temp = duration / ONE_SECOND;
			if (temp > 0) {
				res.append(temp).append("s");
			}

			if (!lang.equalsIgnoreCase("es") && !lang.equalsIgnoreCase("ca")) {
				res.append(" ago");
			}

			s = res.toString();
		} else {
			if (lang.equalsIgnoreCase("es") || lang.equalsIgnoreCase("ca")) {
				s = "ahora mismo";
			} else {
				s = "just now";
			}
		}

		return s;
	}
}
