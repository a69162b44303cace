/*
 * Owns a HuntResultScreen created in the constructor. pauseAll pauses this layout and the screen,
 * then adds the screen as a child. release releases the screen before the base layout and drops
 * it. setSize ignores its arguments and returns this.
 */
package com.valvirio.a.a.hunt;

import android.content.Context;

import com.valvirio.android_googleplay.guardiancrossE.APKExpansionFilesDownloaderActivitya;
import com.valvirio.animation.BaseLayout;

import jp.co.bellatix.hunt.HuntResultScreen;

public class OverlayView extends BaseLayout
{
	/** 子ビュー */
	private HuntResultScreen loader;

	static
	{
		APKExpansionFilesDownloaderActivitya.initialize();
	}

	/**
	 * コンストラクタ
	 *
	 * @param context
	 */
	public OverlayView(Context context)
	{
		super(context);

		this.loader = new HuntResultScreen(context);
	}

	/**
	 * サイズを指定。何もしない
	 */
	public OverlayView setSize(int w, int h)
	{
		return this;
	}

	/**
	 * 子ビューを準備して追加
	 */
	@Override
	public void pauseAll()
	{
		super.pauseAll();
		loader.pauseAll();
		this.addView(loader);
	}

	/**
	 * 解放
	 */
	@Override
	public void release()
	{
		loader.release();
		super.release();
		loader = null;
	}
}
