/* Stand-in for the sponsored-data SDK's preferences: one private preferences file. */
package com.lordatra.smi.util;

import android.content.Context;
import android.content.SharedPreferences;

public final class PreferencesProvider {
	public static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences("smi", Context.MODE_PRIVATE);
	}
}
