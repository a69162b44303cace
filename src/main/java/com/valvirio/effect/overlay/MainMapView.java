/*
 * Plays a timed overlay: a dimmed backdrop, a base panel with a line, eight character images and
 * two picture layers, then a fade of the whole view. The constructor builds every part from the
 * "i_effect.csv" layout. start resets the stage and posts the first message to a MainMapHandler,
 * and each delivered message calls step, which runs one stage, posts the next message and advances
 * the counter. The timer field doubles as the running flag: finish and release null it, and step
 * ignores any message arriving afterwards. finish reports "comp" to the listener, and release
 * tears the view tree down.
 */
package com.valvirio.effect.overlay;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;

import com.valvirio.animation.AnimationChain;
import com.valvirio.animation.ResourceUtil;
import com.valvirio.config.dialog.DownloadManager;
import com.valvirio.config.dialog.ImageFrameView;
import com.valvirio.config.dialog.ImageSubView;
import com.valvirio.config.dialog.SoundManager;
import com.valvirio.config.dialog.TutorialLayout;
import com.valvirio.android_googleplay.guardiancrossE.APKExpansionFilesDownloaderActivityHelper;

import jp.co.fentevan.payment.RootViewController;

public class MainMapView extends FrameLayout {

	static { APKExpansionFilesDownloaderActivityHelper.ensureInitialized(); }

	/**
	 * Non-null while the sequence runs. Queued messages are never removed, so nulling this field
	 * is what stops the sequence.
	 */
	public MainMapHandler timer = null;
	public CompletionListener listener = null;
	/**
	 * Index of the next stage for step to run, 0 to 4. start resets it, and every step call that
	 * passes the timer check increments it, even past 4.
	 */
	private int stage = 0;
	public String name = null;

	/**
	 * Same value as View.VISIBLE. Each stage passes it to setVisibility to show its parts.
	 */
	private final int VISIBLE = 0x0;					// View.VISIBLE

	private ImageSubView background;
	private ImageSubView compBase;
	private ImageSubView compLine;
	private ImageSubView compC;
	private ImageSubView compO;
	private ImageSubView compM;
	private ImageSubView compP;
	private ImageSubView compL;
	private ImageSubView compE1;
	private ImageSubView compT;
	private ImageSubView compE2;
	private ImageSubView compSet;
	private ImageSubView compSet2;
	private ImageFrameView highlight;


	public MainMapView(Context context, CompletionListener l)
	{
		super( context );
		// Every layout-built part, the highlight included, starts with this visibility read from
		// the helper and keeps it until its stage sets VISIBLE.
		int initialVisibility = APKExpansionFilesDownloaderActivityHelper.viewVisibility;

		// メンバ変数の初期化
		listener = l;
		Rect layoutRect = RootViewController.getScreenRect();
		LayoutParams lp = new LayoutParams(layoutRect.width(), layoutRect.height());
		setLayoutParams(lp);

		// バックグランド
		background = new ImageSubView(context).withRect(layoutRect);
		background.setBackgroundColor(0xff000000);
		background.setAlpha(153);
		addView(background);

		// TutorialLayoutインスタンス作成
		TutorialLayout layout = new TutorialLayout("i_effect.csv");

		// 背景
		compBase = (ImageSubView) layout.createView("main_map_comp_base");
		addView(compBase);
		compBase.setVisibility(initialVisibility);
		compLine = (ImageSubView) layout.createView("main_map_comp_line");
		addView(compLine);
		compLine.setVisibility(initialVisibility);

		// 文字
		compC = (ImageSubView) layout.createView("main_map_comp_c");
		addView(compC);
		compC.setVisibility(initialVisibility);
		compO = (ImageSubView) layout.createView("main_map_comp_o");
		addView(compO);
		compO.setVisibility(initialVisibility);
		compM = (ImageSubView) layout.createView("main_map_comp_m");
		addView(compM);
		compM.setVisibility(initialVisibility);
		compP = (ImageSubView) layout.createView("main_map_comp_p");
		addView(compP);
		compP.setVisibility(initialVisibility);
		compL = (ImageSubView) layout.createView("main_map_comp_l");
		addView(compL);
		compL.setVisibility(initialVisibility);
		compE1 = (ImageSubView) layout.createView("main_map_comp_e1");
		addView(compE1);
		compE1.setVisibility(initialVisibility);
		compT = (ImageSubView) layout.createView("main_map_comp_t");
		addView(compT);
		compT.setVisibility(initialVisibility);
		compE2 = (ImageSubView) layout.createView("main_map_comp_e2");
		addView(compE2);
		compE2.setVisibility(initialVisibility);

		// 画像
		compSet = (ImageSubView) layout.createView("main_map_comp_set");
		addView(compSet);
		compSet.setVisibility(initialVisibility);
		compSet2 = (ImageSubView) layout.createView("main_map_comp_set2");
		addView(compSet2);
		compSet2.setVisibility(initialVisibility);

		// ハイライト
		highlight = (ImageFrameView) layout.createView("main_map_comp_hl");
		// The highlight is a child of compSet2, not of this view, so its stage-2 translation moves
		// it across compSet2's area.
		compSet2.addView(highlight);
		highlight.setVisibility(initialVisibility);


		// The layout object is used only in this constructor, so it is released once every part is
		// created.
		layout.release();
	}

	// タイマー開始
	public void start()
	{
		 // Resetting the stage lets start replay the sequence from the backdrop stage.
		 stage = 0;

		// SE再生
		SoundManager.getInstance().playSe("SE12");

		// A message still queued on an earlier handler also reaches step, because step only checks
		// that timer is non-null. Calling start while a run is in progress lets both message
		// streams advance the same stage counter.
		timer = null;
		timer = new MainMapHandler(this);
		// The first stage runs 20 ms later. With the delays posted by stages 0 to 3 (1700, 300,
		// 500 and 500 ms), finish is called about 3020 ms after start.
		timer.sendEmptyMessageDelayed(1, 20);
	}


	// タイマー処理
	public void step()
	{

		// Once finish or release has nulled the timer, late messages end here without touching the
		// views or the stage.
		if(timer == null) {
			return;
		}

		// Stage 0 starts every chain at once, and each chain then times its own steps. The next
		// message is posted 1700 ms later.
		if(stage == 0) // background
		{
			// 背景の半透明表示とフェードアウト
			{
				AnimationChain fadeinchain = new AnimationChain(background);

				// Holds the backdrop at 0.6 for 200 ms, and the next step then fades it from 0.6
				// to 0 over 400 ms.
				AlphaAnimation fadein1 = new AlphaAnimation(0.6f, 0.6f);
				fadein1.setDuration(200);
				fadein1.setFillAfter(true);
				fadeinchain.addStep(fadein1, 0);

				AlphaAnimation fadein2 = new AlphaAnimation(0.6f, 0.0f);
				fadein2.setDuration(400);
				fadein2.setFillAfter(true);
				fadeinchain.addStep(fadein2, 2500);

				fadeinchain.setRepeatCount(1);
				fadeinchain.start();
			}
			// 台紙と付加物のfade inとslide in
			{
				AnimationChain compBaseChain = new AnimationChain(compBase);
				AnimationChain compLineChain = new AnimationChain(compLine);

				AnimationSet set1 = new AnimationSet(true);
				AnimationSet set2 = new AnimationSet(true);
				{
					AlphaAnimation in1 = new AlphaAnimation(0.0f, 1.0f);
					in1.setDuration(500);
					AlphaAnimation in2 = new AlphaAnimation(0.0f, 1.0f);
					in2.setDuration(500);

					// getWidth returns 0 until the view is laid out, in which case the slide
					// distance is 0 and only the fade remains.
					TranslateAnimation in3 = new TranslateAnimation(-compBase.getWidth(), 0, 0, 0);
					in3.setDuration(500);
					TranslateAnimation in4 = new TranslateAnimation(-compLine.getWidth(), 0, 0, 0);
					in4.setDuration(500);

					// 複合する
					set1.addAnimation(in1);
					set1.addAnimation(in3);
					set2.addAnimation(in2);
					set2.addAnimation(in4);

					// コンテントを表示
					compBase.setVisibility(VISIBLE);
					compLine.setVisibility(VISIBLE);

					// Base and line both get 300 as the step argument, so they slide in together
					// over 500 ms.
					compBaseChain.addStep(set1, 300);
					compLineChain.addStep(set2, 300);
					// 台紙のフェードアウト
					{
						AlphaAnimation out = new AlphaAnimation(1.0f, 0.0f);
						out.setDuration(500);
						out.setFillAfter( true );
						// The base fades from 1 to 0 over 500 ms and fillAfter holds it at 0. Its
						// step argument, 2500, is the same one used by the backdrop, line and
						// character fade-outs.
						compBaseChain.addStep(out, 2500);
					}
					// 台紙の付加物のフェードアウト
					{
						AnimationSet set3 = new AnimationSet(true);

						AlphaAnimation out = new AlphaAnimation(1.0f, 0.0f);
						out.setDuration(500);
						out.setFillAfter( true );

						// The line slides left by its own width while fading, leaving the way it
						// came in.
						TranslateAnimation out2 = new TranslateAnimation(0, -compLine.getRect().width(), 0, 0);
						out2.setDuration(500);
						out2.setFillAfter( true );

						set3.addAnimation(out2);
						set3.addAnimation(out);

						compLineChain.addStep(set3, 2500);

					}
					compBaseChain.setRepeatCount(1);
					compBaseChain.start();
					compLineChain.setRepeatCount(1);
					compLineChain.start();
				}
			}
			//　文字のfade inとslide in
			{
				AnimationChain cchain = new AnimationChain(compC);
				AnimationChain ochain = new AnimationChain(compO);
				AnimationChain mchain = new AnimationChain(compM);
				AnimationChain pchain = new AnimationChain(compP);
				AnimationChain lchain = new AnimationChain(compL);
				AnimationChain e1chain = new AnimationChain(compE1);
				AnimationChain tchain = new AnimationChain(compT);
				AnimationChain e2chain = new AnimationChain(compE2);

				// An alpha animation from 0 to 0 with fillAfter holds each character transparent
				// from its first step until its slide-in step.
				AlphaAnimation cIn = new AlphaAnimation(0.0f, 0.0f);
				cIn.setFillAfter( true );
				AlphaAnimation oIn = new AlphaAnimation(0.0f, 0.0f);
				oIn.setFillAfter( true );
				AlphaAnimation mIn = new AlphaAnimation(0.0f, 0.0f);
				mIn.setFillAfter( true );
				AlphaAnimation pIn = new AlphaAnimation(0.0f, 0.0f);
				pIn.setFillAfter( true );
				AlphaAnimation lIn = new AlphaAnimation(0.0f, 0.0f);
				lIn.setFillAfter( true );
				AlphaAnimation e1In = new AlphaAnimation(0.0f, 0.0f);
				e1In.setFillAfter( true );
				AlphaAnimation tIn = new AlphaAnimation(0.0f, 0.0f);
				tIn.setFillAfter( true );
				AlphaAnimation e2In = new AlphaAnimation(0.0f, 0.0f);
				e2In.setFillAfter( true );

				AnimationSet cInSet = new AnimationSet(true);
				{
					AlphaAnimation cAlpha = new AlphaAnimation(0.0f, 1.0f);
					// 0-(-width) equals +width, so C starts one own width to its right and slides
					// left into place over 500 ms. O, E1 and T use the same sign.
					TranslateAnimation cTrans = new TranslateAnimation(0-(-compC.getWidth()), 0, 0, 0);
					cTrans.setDuration(500);
					cInSet.addAnimation(cAlpha);
					cInSet.addAnimation(cTrans);
				}
				AnimationSet oInSet = new AnimationSet(true);
				{
					AlphaAnimation oAlpha = new AlphaAnimation(0.0f, 1.0f);
					TranslateAnimation oTrans = new TranslateAnimation(0-(-compO.getWidth()), 0, 0, 0);
					oTrans.setDuration(500);
					oInSet.addAnimation(oAlpha);
					oInSet.addAnimation(oTrans);
				}
										AnimationSet mInSet = new AnimationSet(true);
										{
											AlphaAnimation mAlpha = new AlphaAnimation(0.0f, 1.0f);
											// 0 + -width equals -width, so M starts one own width
											// to its left and slides right. P, L and E2 use this
											// sign.
											TranslateAnimation mTrans = new TranslateAnimation(0 + -compM.getWidth(), 0, 0, 0);
											mTrans.setDuration(500);
											mInSet.addAnimation(mAlpha);
											mInSet.addAnimation(mTrans);
										}
										AnimationSet pInSet = new AnimationSet(true);
										{
											AlphaAnimation pAlpha = new AlphaAnimation(0.0f, 1.0f);
											TranslateAnimation pTrans = new TranslateAnimation(0+(-compP.getWidth()), 0, 0, 0);
											pTrans.setDuration(500);
											pInSet.addAnimation(pAlpha);
											pInSet.addAnimation(pTrans);
										}
										AnimationSet lInSet = new AnimationSet(true);
										{
											AlphaAnimation lAlpha = new AlphaAnimation(0.0f, 1.0f);
											TranslateAnimation lTrans = new TranslateAnimation(0 + -compL.getWidth(), 0, 0, 0);
											lTrans.setDuration(500);
											lInSet.addAnimation(lAlpha);
											lInSet.addAnimation(lTrans);
										}
									AnimationSet e1InSet = new AnimationSet(true);
									{
										AlphaAnimation e1Alpha = new AlphaAnimation(0.0f, 1.0f);
										TranslateAnimation e1Trans = new TranslateAnimation(0 - -compE1.getWidth(), 0, 0, 0);
										e1Trans.setDuration(500);
										e1InSet.addAnimation(e1Alpha);
										e1InSet.addAnimation(e1Trans);
									}
								AnimationSet tInSet = new AnimationSet(true);
								{
									AlphaAnimation tAlpha = new AlphaAnimation(0.0f, 1.0f);
									TranslateAnimation tTrans = new TranslateAnimation(0 - -compT.getWidth(), 0, 0, 0);
									tTrans.setDuration(500);
									tInSet.addAnimation(tAlpha);
									tInSet.addAnimation(tTrans);
								}
							AnimationSet e2InSet = new AnimationSet(true);
							{
								AlphaAnimation e2Alpha = new AlphaAnimation(0.0f, 1.0f);
								TranslateAnimation e2Trans = new TranslateAnimation(0 +  -compE2.getWidth(), 0, 0, 0);
								e2Trans.setDuration(500);
								e2InSet.addAnimation(e2Alpha);
								e2InSet.addAnimation(e2Trans);
							}

				cchain.addStep(cIn, 0);
				ochain.addStep(oIn, 0);
				mchain.addStep(mIn, 0);
				pchain.addStep(pIn, 0);
				lchain.addStep(lIn, 0);
				e1chain.addStep(e1In, 0);
				tchain.addStep(tIn, 0);
				e2chain.addStep(e2In, 0);

				// The step arguments rise by 50 per character, from 400 for C to 750 for E2,
				// staggering them in the order C, O, M, P, L, E1, T, E2.
				cchain.addStep(cInSet, 400);
				ochain.addStep(oInSet, 450);
				mchain.addStep(mInSet, 500);
				pchain.addStep(pInSet, 550);
				lchain.addStep(lInSet, 600);
				e1chain.addStep(e1InSet, 650);
				tchain.addStep(tInSet, 700);
				e2chain.addStep(e2InSet, 750);

				AlphaAnimation cOut = new AlphaAnimation(1.0f, 0.0f);
				cOut.setDuration(500);
				cOut.setFillAfter(true);
				AlphaAnimation oOut = new AlphaAnimation(1.0f, 0.0f);
				oOut.setDuration(500);
				oOut.setFillAfter(true);
				AlphaAnimation mOut = new AlphaAnimation(1.0f, 0.0f);
				mOut.setDuration(500);
				mOut.setFillAfter(true);
				AlphaAnimation pOut = new AlphaAnimation(1.0f, 0.0f);
				pOut.setDuration(500);
				pOut.setFillAfter(true);
				AlphaAnimation lOut = new AlphaAnimation(1.0f, 0.0f);
				lOut.setDuration(500);
				lOut.setFillAfter(true);
				AlphaAnimation e1Out = new AlphaAnimation(1.0f, 0.0f);
				e1Out.setDuration(500);
				e1Out.setFillAfter(true);
				AlphaAnimation tOut = new AlphaAnimation(1.0f, 0.0f);
				tOut.setDuration(500);
				tOut.setFillAfter(true);
				AlphaAnimation e2Out = new AlphaAnimation(1.0f, 0.0f);
				e2Out.setDuration(500);
				e2Out.setFillAfter(true);

				// All eight fade-outs share the argument 2500, so the characters leave together,
				// each fading from 1 to 0 over 500 ms.
				cchain.addStep(cOut, 2500);
				ochain.addStep(oOut, 2500);
				mchain.addStep(mOut, 2500);
				pchain.addStep(pOut, 2500);
				lchain.addStep(lOut, 2500);
				e1chain.addStep(e1Out, 2500);
				tchain.addStep(tOut, 2500);
				e2chain.addStep(e2Out, 2500);


				cchain.setRepeatCount(1);
				cchain.start();
				ochain.setRepeatCount(1);
				ochain.start();
				mchain.setRepeatCount(1);
				mchain.start();
				pchain.setRepeatCount(1);
				pchain.start();
				lchain.setRepeatCount(1);
				lchain.start();
				e1chain.setRepeatCount(1);
				e1chain.start();
				tchain.setRepeatCount(1);
				tchain.start();
				e2chain.setRepeatCount(1);
				e2chain.start();

				// The characters are shown only after their chains have started, and each chain's
				// first step holds them at alpha 0.
				compC.setVisibility(VISIBLE);
				compO.setVisibility(VISIBLE);
				compM.setVisibility(VISIBLE);
				compP.setVisibility(VISIBLE);
				compL.setVisibility(VISIBLE);
				compE1.setVisibility(VISIBLE);
				compT.setVisibility(VISIBLE);
				compE2.setVisibility(VISIBLE);

			}

			if(timer != null) {
				timer.sendEmptyMessageDelayed(1, 1700);
			}
		}
		else if(stage == 1) // set
		{
			// Stage 1 runs about 1720 ms after start.
			compSet.setVisibility(VISIBLE);

			AnimationSet set = new AnimationSet(true);
			// 大きくディゾルブ
			{
				AlphaAnimation dissolve = new AlphaAnimation(1.0f, 0.0f);
				// The pivot is half the layout-params width and height, which is the part's centre
				// when those params hold pixel sizes. For example, params of 200 by 100 put the
				// pivot at (100, 50), and the part grows to 280 by 140 around it.
				ScaleAnimation big = new ScaleAnimation(1.0f, 1.4f, 1.0f, 1.4f, compSet.getLayoutParams().width / 2, compSet.getLayoutParams().height / 2);
				dissolve.setDuration(500);
				dissolve.setFillAfter(true);
				big.setDuration(500);
				big.setFillAfter(true);

				set.addAnimation(dissolve);
				set.addAnimation(big);
			}
			// The part grows to 1.4 times its size while fading out over 500 ms, held by
			// fillAfter. The next message comes after 300 ms, so stage 2 begins while this
			// animation is still running.
			compSet.startAnimation(set);

			if(timer != null) {
				timer.sendEmptyMessageDelayed(1, 300);
			}
		}
		else if(stage == 2) // set2
		{
			compSet2.setVisibility(VISIBLE);

			// TutorialLayout以下の個所の追加
			ImageFrameView temp = new ImageFrameView (getContext());
			Bitmap   bmp1;
			// Each stage-2 run loads the bitmap again and adds a new child to compSet2, so every
			// replay through start adds another child.
			bmp1  = DownloadManager.loadBitmap ("main_map_comp_set2.png");
			temp.setImageBitmap (bmp1);
			compSet2.addView(temp);
			highlight.setVisibility(VISIBLE);

			// ハイライトアニメーション
			{
				// Slides the highlight right by its layout-params width over 1000 ms. The next
				// stage arrives 500 ms later, so the whole-view fade starts halfway through the
				// slide.
				TranslateAnimation highlight_anim = new TranslateAnimation(0.0f, (highlight.getLayoutParams().width), 0f, 0f);
				highlight_anim.setDuration(1000);
				highlight_anim.setFillAfter(true);

				highlight.startAnimation(highlight_anim);
			}

			if(timer != null) {
				timer.sendEmptyMessageDelayed(1, 500);
			}
		}
		else if(stage == 3) // fadeout
		{
			// Fades this view, and with it every child, from 1 to 0 over 500 ms. fillAfter keeps
			// it at 0 until finish runs 500 ms later.
			AlphaAnimation fadeout = new AlphaAnimation(1.0f, 0.0f);
			fadeout.setDuration(500);
			fadeout.setFillAfter( true );

			this.startAnimation(fadeout);

			if(timer != null) {
				timer.sendEmptyMessageDelayed(1, 500);
			}
		}
		else if(stage == 4) // end
		{
			// Stage 4 posts no message, so the sequence ends here. The stage still increments to 5
			// afterwards, and no branch handles that value.
			finish();
		}
		stage++;
	}

	public void finish()
	{
		// Clearing the timer first makes any later message return early from step.
		if(timer != null) {
			timer = null;
		}
		if(listener != null) {
			// No message is posted after stage 4, so within one run the listener receives "comp"
			// once.
			listener.onComplete("comp");		}
	}


	public void release()
	{

		// Timer and listener are cleared first, so a message still queued afterwards neither
		// touches the released parts nor reaches the listener.
		if(timer != null) {
			timer = null;
		}

		if(listener != null) {
			listener = null;
		}

		// The tree is recycled and this view is detached before each part's own release. Nulling
		// every field afterwards makes a second call skip the per-part releases.
		ResourceUtil.recycleViewTree(this);
		ResourceUtil.removeFromParent(this);

		if(background != null) {
			background.release();
			background = null;
		}
		if(compBase != null) {
			compBase.release();
			compBase = null;
		}
		if(compLine != null) {
			compLine.release();
			compLine = null;
		}
		if(compC != null) {
			compC.release();
			compC = null;
		}
		if(compO != null) {
			compO.release();
			compO = null;
		}
		if(compM != null) {
			compM.release();
			compM = null;
		}
		if(compP != null) {
			compP.release();
			compP = null;
		}
		if(compL != null) {
			compL.release();
			compL = null;
		}
		if(compE1 != null) {
			compE1.release();
			compE1 = null;
		}
		if(compT != null) {
			compT.release();
			compT = null;
		}
		if(compE2 != null) {
			compE2.release();
			compE2 = null;
		}
		if(compSet != null) {
			compSet.release();
			compSet = null;
		}
		if(compSet2 != null) {
			compSet2.release();
			compSet2 = null;
		}
		// The highlight is an ImageFrameView, so it is cleaned up with recycleImage rather than
		// release.
		if(highlight != null) {
			highlight.recycleImage();
			highlight = null;
		}
	}
}
