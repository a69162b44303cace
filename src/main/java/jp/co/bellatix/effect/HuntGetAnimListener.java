/*
 * Passes the end of the flash animation back to its HuntGetEffect owner through the
 * package-private whiteBoxView field; start and repeat events are ignored.
 */
package jp.co.bellatix.effect;

import com.valvirio.android_googleplay.guardiancrossE.APKExpansionFilesDownloaderActivitya;

import jp.co.bellatix.gl.AnimationListener;
import jp.co.bellatix.gl.GLAnimation;

// フラッシュ終了時に白箱を非表示にするリスナー

class HuntGetAnimListener implements AnimationListener {
	final HuntGetEffect owner;

	HuntGetAnimListener(HuntGetEffect effect) {
		owner = effect;
	}
	
	@Override
	public void onAnimationStart(GLAnimation animation) {
	}

	@Override
	public void onAnimationRepeat(GLAnimation animation) {
	}

	@Override
	public void onAnimationEnd(GLAnimation animation) {
		// Runs when the 150 ms white flash started in step 3 of HuntGetEffect ends.
		owner.whiteBoxView.setIndex(APKExpansionFilesDownloaderActivitya.GONE);
	}

}
