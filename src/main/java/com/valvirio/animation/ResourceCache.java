/*
 * Maps path keys to resolved path strings; get and contains read the map directly, while put
 * stores only when enabled is true.
 */
package com.valvirio.animation;

import java.util.HashMap;

public final class ResourceCache {
	//falseの間はキャッシュに保存しない
	private boolean enabled = false;
	private HashMap entries = new HashMap();

	ResourceCache() {}

	public String get(String key) {
		return (String) entries.get(key);
	}
	
	public void put(String key, String value) {
		if (this.enabled) {
			this.entries.put(key, value);
		}
	}
	
	public boolean contains(String key) {
		return this.entries.containsKey(key);
	}
}
