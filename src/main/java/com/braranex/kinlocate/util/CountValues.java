/*
 * A map that counts how often each key is added, storing each count as an Integer cast to V.
 */
package com.braranex.kinlocate.util;

import android.annotation.SuppressLint;

import java.util.HashMap;

/**
 * HashMap with own increment method
 */
public class CountValues<K, V> extends HashMap<K, V> {

	@SuppressLint("UseValueOf")
	public void add(K key) {
		int count = 1;
		if (this.containsKey(key)) {
			// V must be Integer in practice, or this cast throws ClassCastException.
			count = (Integer) this.get(key);
			count++;
		}
		super.put(key, (V) new Integer(count));
	}

}
