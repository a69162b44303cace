/*
 * Timer task that hides a ScrollIndicator's bars: when run, it sets alpha 0 on the views named
 * vertical and horizontal, except for any direction whose pinned flag is set.
 */
package jp.co.bellatix.gl;

import java.util.TimerTask;

// ---------------------------------------------------
// class ScrollFadeTask
// 機能 ：スクロールバーのフェードアウト制御用タイマー処理
// ---------------------------------------------------
final class ScrollFadeTask extends TimerTask {

	final ScrollIndicator outer;

	ScrollFadeTask(ScrollIndicator outer) {
		this.outer = outer;
	}

	@Override
	public void run() {
		// 垂直方向の設定
		if (!outer.verticalPinned) {
			// A missing named view returns null and is skipped.
			GLTexture vTexture = (GLTexture) outer.getNamedView("vertical");
			if (vTexture != null) {
				vTexture.setAlpha(0.0f);
			}
		}
		// 水平方向の設定
		if (!outer.horizontalPinned) {
			GLTexture hTexture = (GLTexture) outer.getNamedView("horizontal");
			if (hTexture != null) {
				hTexture.setAlpha(0.0f);
			}
		}
	}
}
