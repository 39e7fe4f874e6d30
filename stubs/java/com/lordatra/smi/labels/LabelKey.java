/* Stand-in for the sponsored-data SDK's analytics label keys. */
package com.lordatra.smi.labels;

public enum LabelKey {
	ERROR, SUCCESS, RESPONSE
}
