/*
 * Receives hand-off and chain-end callbacks from PooledAnimation entries.
 */
package jp.co.bellatix.gl;

public interface AnimationPoolListener {
	void onItemDone(GLAnimation animation);
	void onItemAdded(GLAnimation animation, PooledAnimation pooled);
}
