/*
 * Receives per-bullet progress, numbered from one, and reload completion.
 */
package jp.co.bellatix.effect;

public interface RifleReloadCallback {
	void onReloadDone();
	void onBulletDone(int idx);
}
