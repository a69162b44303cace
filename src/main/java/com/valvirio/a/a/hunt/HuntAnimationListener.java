/*
 * Re-enables the modal's close button and base image when the watched animation ends; the start
 * and repeat callbacks do nothing.
 */
package com.valvirio.a.a.hunt;

import android.view.animation.Animation;

/**
 * アニメーションリスナ
 */
class HuntAnimationListener implements Animation.AnimationListener
{
	/** 親 */
	final HuntModalView hunt;

	/**
	 *	コンストラクタ
	 */
	HuntAnimationListener(HuntModalView huntView)
	{
		hunt = huntView;
	}

	/**
	 *アニメーション開始
	 */
	@Override
	public void onAnimationStart(Animation animation)
	{

	}

	/**
	 * アニメーション 繰り返し
	 */
	@Override
	public void onAnimationRepeat(Animation animation)
	{

	}

	/**
	 * アニメーション終了
	 */
	@Override
	public void onAnimationEnd(Animation animation)
	{
		//ボタンを有効にする
		if (hunt.closeButton != null)
			hunt.closeButton.setEnabled(true);

		// The null checks cover a modal whose release() cleared these fields before the animation
		// finished.
		if (hunt.baseImage != null)
			hunt.baseImage.setEnabled(true);
	}
}
