/* Stand-in for the sponsored-data SDK's analytics label categories. */
package com.lordatra.smi.labels;

public enum LabelCategory {
	DISCOVERY
}
