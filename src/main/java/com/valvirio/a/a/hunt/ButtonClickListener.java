/*
 * Routes taps from the hunt modal's buttons. The rare button and the rare back button open or
 * close the rare panel, and taps on the rare overlay are ignored. Any other tap disables the close
 * button and base image, fades the modal out and shrinks the base over 300 ms. After 200 ms it
 * runs DelayedClickRunnable to notify the delegate.
 */
package com.valvirio.a.a.hunt;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.ScaleAnimation;

import com.valvirio.config.dialog.ButtonDelegate;

/**
 * クリックリスナー処理
 */
class ButtonClickListener implements ButtonDelegate
{
	/** 親 */
	final HuntModalView hunt;

	/**
	 * コンストラクタ
	 *
	 * @param huntView :
	 */
	ButtonClickListener(HuntModalView huntView)
	{
		hunt = huntView;
	}

	/**
	 * クリックされた
	 */
	@Override
	public void onTouched(View v)
	{
		if (v == hunt.rareButton)
		{
			//レア表示登場
			hunt.showRareHunt();
			return;
		}

		if (v == hunt.rareBackButton)
		{
			//隠す
			hunt.hideRareHunt();
			return;
		}

		if (v == hunt.rareOverlay)
		{
			//何もしない
			return;
		}

		hunt.closeButton.setEnabled(false);
		hunt.baseImage.setEnabled(false);

		//終了処理とアニメーション
		AlphaAnimation a = new AlphaAnimation(1.0F, 0.0F);
		// The pivot is the base image's centre in pixels, found by integer division; a 400x300
		// rect scales around (200, 150).
		ScaleAnimation b = new ScaleAnimation(1.0F, 0.5F, 1.0F, 0.5F, hunt.baseImage.getRect().width() / 2, hunt.baseImage.getRect().height() / 2);
		a.setDuration(300);
		a.setFillAfter(true);
		b.setDuration(300);
		b.setFillAfter(true);
		hunt.startAnimation(a);
		hunt.baseImage.startAnimation(b);

		//遅延クリックの実行
		hunt.postDelayed(new DelayedClickRunnable(this, v), 200);
	}
}
