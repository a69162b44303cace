/*
 * Maps string keys to HashMaps. get returns null both for a missing key and for a key stored with
 * null, and contains tells the two apart.
 */
package com.valvirio.config.dialog;

import java.util.HashMap;

final class NestedMapCache {
	HashMap entries = new HashMap();

	HashMap get(String key) {
		return (HashMap)this.entries.get(key);
	}

	void put(String key, HashMap data) {
		this.entries.put(key, data);
	}

	boolean contains(String key) {
		return this.entries.containsKey(key);
	}
}
