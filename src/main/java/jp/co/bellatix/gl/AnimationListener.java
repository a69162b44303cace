package jp.co.bellatix.gl;

/**
 * Callbacks a GLAnimation sends to whoever is set as its listener through setListener.
 */
public interface AnimationListener {
	/**
	 * Notifies the start of the animation.
	 *
	 * @param animation The started animation.
	 */
	void onAnimationStart(GLAnimation animation);

	/**
	 * Notifies the end of the animation.
	 *
	 * @param animation The animation which reached its end.
	 */
	void onAnimationEnd(GLAnimation animation);

	/**
	 * Notifies the repetition of the animation.
	 *
	 * @param animation The animation which was repeated.
	 */
	void onAnimationRepeat(GLAnimation animation);
}
