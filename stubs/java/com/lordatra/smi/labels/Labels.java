/* Stand-in for the sponsored-data SDK's analytics labels: a label is the constant's name. */
package com.lordatra.smi.labels;

public final class Labels {
	public static String get(LabelCategory category) {
		return category.name();
	}

	public static String get(LabelKey key) {
		return key.name();
	}
}
