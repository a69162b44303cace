/*
 * Fades between two alpha values: getScale returns alphaStart plus the interpolated fraction of
 * the span, so 1 to 0 at fraction 0.25 gives 0.75.
 */
package jp.co.bellatix.gl;

////////////////////////////////////////////
// アルファアニメーション
public class AlphaAnimation2 extends GLAnimation {

	protected float alphaStart = 1.0f;
	protected float alphaEnd = 1.0f;

	public AlphaAnimation2(float alphaStart, float alphaEnd) {
		this.alphaStart = alphaStart;
		this.alphaEnd = alphaEnd;
		this.started = true;
		this.type = AnimationType.GLAlphaAnimation;
	}

	// アルファ値だけ返す
	@Override
	public float getScale() {
	 return alphaStart + (getInterpolatedValue() * (alphaEnd-alphaStart));
	}
}
