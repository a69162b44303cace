/*
 * Holds the bytes loaded for one resource and whether loadCacheEntry decrypted them.
 */
package com.valvirio.config.dialog;

public class CacheEntry {
	final PatchManager owner;
	public byte[] data;
	public boolean decrypted;
	public CacheEntry(PatchManager owner){
		this.owner = owner;
		data = null;
		decrypted = false;
	}
}
