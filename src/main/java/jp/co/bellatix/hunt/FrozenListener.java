package jp.co.bellatix.hunt;

/**
 * Callbacks the frozen effect uses to read and set freezing and report its end.
 */
interface FrozenListener {
	void setFrozen(boolean flag);
	boolean isFrozen();
	void onPlayEnd(boolean rare);

	void onFrozenTimeout(boolean rareFrozen);

}
