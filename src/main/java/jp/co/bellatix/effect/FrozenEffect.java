/*
 * Plays a three-stage frost overlay that follows the renderer's look-at point and reports its end
 * through a FinishCallback. The constructor loads every image from the i_effect.csv layout and
 * leaves the effect at index 8. setDamaged hides the child images, starts stage one (screen frost
 * and snowstorm) and shows the effect. After that, each updateAnimation counts delayMillis down;
 * whenever it reaches zero, step advances through stage two (the frozen image), stage three (break
 * or damage images, chosen by damaged) and one idle pass. The effect then sets itself to GONE,
 * resets step and calls the callback, so setCallback must be called before a sequence runs out.
 */
package jp.co.bellatix.effect;

import android.graphics.PointF;
import android.graphics.Rect;

import com.valvirio.card.ui.Card;
import com.valvirio.config.dialog.SoundManager;
import com.valvirio.config.dialog.TutorialLayout;
import com.valvirio.android_googleplay.guardiancrossE.APKExpansionFilesDownloaderActivitya;

import jp.co.bellatix.gl.AlphaAnimation2;
import jp.co.bellatix.gl.AnimationPool;
import jp.co.bellatix.gl.AnimationSet2;
import jp.co.bellatix.gl.GLRenderer;
import jp.co.bellatix.gl.GLScaleAnimation;
import jp.co.bellatix.gl.GLTexture;
import jp.co.bellatix.gl.GLView;
import jp.co.bellatix.gl.TranslateSprite;
import jp.co.bellatix.view.GlUtils;

/**
 * 凍結効果
 */
public class FrozenEffect extends GLView {
	private FinishCallback callback = null;
	private boolean damaged = false;	/* ダメージと吹雪どちらかのフラグ。setDamaged時に指定 */
	/**
	 * Stage counter: 1 and 2 once stages two and three start, 3 for the idle pass; any higher
	 * value ends the sequence.
	 */
	private int step = 0;
	/**
	 * Milliseconds left before the next stage; each stage sets it to 1500.
	 */
	private long delayMillis = 0;

/**
 * 凍結効果クラスの初期化
 */
public FrozenEffect() {

	TutorialLayout csv = new TutorialLayout("i_effect.csv");
	try
	{
		Rect rc;
		// Both full-screen overlays take the bounds of the hunt_screen_frozen entry, so the
		// snowstorm covers the same area as the frost.
		rc = csv.getBounds("hunt_screen_frozen");
		addNamedView(new GLTexture("hunt_screen_frozen.png"), "hunt_screen_frozen.png");
		((GLView)getNamedView("hunt_screen_frozen.png")).setBoundsRect(rc);
		((GLView)getNamedView("hunt_screen_frozen.png")).setBlendMode(770, 1);
		addNamedView(new GLTexture("hunt_snowstorm.png"), "hunt_snowstorm.png");
		((GLView)getNamedView("hunt_snowstorm.png")).setBoundsRect(rc);
		((GLView)getNamedView("hunt_snowstorm.png")).setBlendMode(770, 1);
		addNamedView(csv.createGlImage("hunt_frozen"), "hunt_frozen");
		// The same image is built twice under two names so that in stage three one copy can hold
		// and fade while the other scales; the damage pair works the same way.
		addNamedView(csv.createGlImage("hunt_frozen_break"), "hunt_frozen_break1");
		addNamedView(csv.createGlImage("hunt_frozen_break"), "hunt_frozen_break2");
		addNamedView(csv.createGlImage("hunt_frozen_damage"), "hunt_frozen_damage1");
		addNamedView(csv.createGlImage("hunt_frozen_damage"), "hunt_frozen_damage2");
	}
	catch(Exception e)
	{}
	
	csv.release();

	// Index 8 is also the value setDamaged gives the child images to hide them; setDamaged sets 0
	// to show the effect.
	setIndex(8);
}

/**
 * Stage one, run from setDamaged: plays SE49 and fades in the frost overlay and the snowstorm
 * while they drift, then queues their fade-out; if either view is missing, its part is skipped.
 */
private void onFinished() {
	// 1回目
	GlUtils.logInfo("FROZEN", "playStep1");
	
	SoundManager.getInstance().playSe("SE49");

	GLView view_1 = (GLView)getNamedView("hunt_screen_frozen.png");
	GLView view_2 = (GLView)getNamedView("hunt_snowstorm.png");
	if (view_1 != null) {
		AnimationPool apool = new AnimationPool(view_1);
		AnimationSet2 asset = new AnimationSet2();

		AlphaAnimation2 aa1 = new AlphaAnimation2(0.f, 1.f);
		aa1.setDuration(1000);
		aa1.setFillAfter(true);

		AlphaAnimation2 aa2 = new AlphaAnimation2(1.f, 0.f);
		aa2.setDuration(500);
		aa2.setFillAfter(true);

		
		// The drift spans a quarter of the size reported by pauseAll; a 400-pixel-wide view, for
		// example, gives offsets of 100 and -100.
		int width = view_1.pauseAll().width() / 4;
		int height = view_1.pauseAll().height() / 4;
		TranslateSprite ts = new TranslateSprite(width, -width, -height, height);
		ts.setDuration(3000);
		ts.setFillAfter(true);
		

		asset.addAnimation(aa1);
		asset.addAnimation(ts);
		// The fade-in set is queued with 0 and the 500 ms fade-out with 4000; every pool in this
		// document is then run with setMode(1) and startFirst.
		apool.addItem(asset, 0);
		apool.addItem(aa2, 4000);
		apool.setMode(1);
		apool.startFirst();
	}

	if (view_2 != null) {
		AnimationPool apool = new AnimationPool(view_2);
		AnimationSet2 asset = new AnimationSet2();

		AlphaAnimation2 aa1 = new AlphaAnimation2(0.f, 1.f);
		aa1.setDuration(1000);
		aa1.setFillAfter(true);

		AlphaAnimation2 aa2 = new AlphaAnimation2(1.f, 0.f);
		aa2.setDuration(500);
		aa2.setFillAfter(true);

		
		int width = view_2.pauseAll().width() / 4;
		int height = view_2.pauseAll().height() / 4;
		TranslateSprite ts = new TranslateSprite(width, -width, -height, height);
		// The snowstorm drifts over 1500 ms with a repeat count of 1, while the frost overlay
		// drifts once over 3000 ms.
		ts.setDuration(1500);
		ts.setFillAfter(true);
		ts.setRepeatCount(1.f);
		

		asset.addAnimation(aa1);
		asset.addAnimation(ts);
		apool.addItem(asset, 0);
		apool.addItem(aa2, 4000);
		apool.setMode(1);
		apool.startFirst();
	}
	delayMillis = 1500;
}

/**
 * Stage two: the frozen image fades in while shrinking from double size to its own size, then
 * fades out while sliding left by half its width.
 */
private void playStep2() {
	// 2回目
	GlUtils.logInfo("FROZEN", "playStep2");

	GLView view = (GLView)getNamedView("hunt_frozen");

	AnimationPool apool = new AnimationPool(view);
	// A zero-length 0-to-0 fade with fill-after keeps the image invisible until the first queued
	// set starts.
	AlphaAnimation2 aa0 = new AlphaAnimation2(0.f, 0.f);
	aa0.setDuration(0);
	aa0.setFillAfter(true);
	apool.addItem(aa0, 0);

	AnimationSet2 asset1 = new AnimationSet2();

	AlphaAnimation2 aa1 = new AlphaAnimation2(0.0f, 1.f);
	aa1.setDuration(500);
	aa1.setFillAfter(true);
	
	// Scales from 2 to 1 on both axes around the point at 0.5 of the view's own size.
	GLScaleAnimation ga = new GLScaleAnimation(2f, 1f, 2f, 1f, GLScaleAnimation.relativeToSelf, .5f, GLScaleAnimation.relativeToSelf, .5f);
	ga.setDuration(500);
	
	asset1.addAnimation(aa1);
	asset1.addAnimation(ga);

	apool.addItem(asset1, 0);

	AnimationSet2 asset2 = new AnimationSet2();
	AlphaAnimation2 aa2 = new AlphaAnimation2(1.f, 0.f);
	aa2.setDuration(400);
	aa2.setFillAfter(true);

	int width = view.pauseAll().width() / 2;
	TranslateSprite ts = new TranslateSprite(0, -width, 0, 0);
	ts.setDuration(400);
	ts.setFillAfter(true);
	
	asset2.addAnimation(aa2);
	asset2.addAnimation(ts);

	// Queued with 700, against 0 for the fade-in set, which lasts 500 ms.
	apool.addItem(asset2, 700);

	apool.setMode(1);
	apool.startFirst();
	// Undoes the index 8 that setDamaged gave this image.
	view.setIndex(0);
	
	delayMillis = 1500;
}


/**
 * Stage three plays SE16 and uses the break images when damaged is false, or the damage images
 * otherwise; both branches run the same animations.
 */
private void playStep3() {
	// 3回目
	GlUtils.logInfo("FROZEN", "playStep3");
	SoundManager.getInstance().playSe("SE16");

	
	if (damaged == false) {

		// 吹雪
		GLView view1 = (GLView)getNamedView("hunt_frozen_break1");
		GLView view2 = (GLView)getNamedView("hunt_frozen_break2");
		
		// フェードアウト
		AnimationPool apool = new AnimationPool(view1);
		// A 1-to-1 fade for 1000 ms holds the image fully opaque ahead of the 500 ms fade-out
		// queued after it.
		AlphaAnimation2 aa1 = new AlphaAnimation2(1f, 1f);
		aa1.setDuration(1000);
		aa1.setFillAfter(true);

		AlphaAnimation2 aa2 = new AlphaAnimation2(1f, 0f);
		aa2.setDuration(500);
		aa2.setFillAfter(true);
		
		apool.addItem(aa1, 0);
		apool.addItem(aa2, 0);
		apool.setMode(1);
		apool.startFirst();
		view1.setIndex(0);
		
		// 拡大
		AnimationSet2 aset = new AnimationSet2();
		AlphaAnimation2 aa3 = new AlphaAnimation2(.5f, 0f);
		aa3.setDuration(500);
		aa3.setFillAfter(true);
		// The second copy starts at half alpha and grows to 1.5 times its size around the point at
		// half its pauseAll width and height, fading out over the same 500 ms.
		GLScaleAnimation sa = new GLScaleAnimation(1f, 1.5f, 1f, 1.5f, view2.pauseAll().width()/2, view2.pauseAll().height()/2);		
		sa.setDuration(500);
		sa.setFillAfter(true);
		
		aset.addAnimation(aa3);
		aset.addAnimation(sa);
		
		view2.startAnimation(aset);
		view2.setIndex(0);
		
	} else {
		
		// ダメージ
		
		GLView view1 = (GLView)getNamedView("hunt_frozen_damage1");
		GLView view2 = (GLView)getNamedView("hunt_frozen_damage2");
		
		// フェードアウト
		AnimationPool apool = new AnimationPool(view1);
		AlphaAnimation2 aa1 = new AlphaAnimation2(1f, 1f);
		aa1.setDuration(1000);
		aa1.setFillAfter(true);

		AlphaAnimation2 aa2 = new AlphaAnimation2(1f, 0f);
		aa2.setDuration(500);
		aa2.setFillAfter(true);
		
		apool.addItem(aa1, 0);
		apool.addItem(aa2, 0);
		apool.setMode(1);
		apool.startFirst();
		view1.setIndex(0);
		
		// 拡大
		AnimationSet2 aset = new AnimationSet2();
		AlphaAnimation2 aa3 = new AlphaAnimation2(.5f, 0f);
		aa3.setDuration(500);
		aa3.setFillAfter(true);
		GLScaleAnimation sa = new GLScaleAnimation(1f, 1.5f, 1f, 1.5f, view2.pauseAll().width()/2, view2.pauseAll().height()/2);		
		sa.setDuration(500);
		sa.setFillAfter(true);
		
		aset.addAnimation(aa3);
		aset.addAnimation(sa);
		
		view2.startAnimation(aset);
		view2.setIndex(0);		
	}
	
	
	delayMillis = 1500;
}

@Override
protected void updateAnimation(long curTime) {
final int GONE = APKExpansionFilesDownloaderActivitya.GONE;
	
	super.updateAnimation(curTime);

	if (getIndex() != GONE) {
		PointF pt = GLRenderer.getLookAtPoint();
		// Moved to the look-at point every frame, so the effect keeps following it.
		setPositionXY(pt.x, pt.y);


		// Counts down by curTime; a result of zero or below runs the next stage.
		delayMillis -= curTime;
		if (delayMillis <= 0) {
		
			step++;
			switch (step) {
			case 1:
				playStep2();
				break;
			case 2:
				playStep3();
				break;
			// Case 3 leaves delayMillis at zero or below, so the very next update moves step to 4
			// and reaches the default branch.
			case 3:
				break;
			default:
				// Resetting step lets the next setDamaged start again from stage two's count.
				step = 0;
				setIndex(GONE);
				
				callback.onFinish();
			}
	
		}
	}
}

/**
* コールバック用のリスナー設定
* @param callback リスナに登録している FinishCallback 型のインターフェース
 */
public void setCallback(FinishCallback callback) {
	this.callback = callback;

}

/**
 * Starts the sequence. It records which stage-three images to use, stops running animations, hides
 * the five stage-two and stage-three images, plays stage one and then shows the effect.
 */
public void setDamaged(boolean a)
{
	this.damaged = a;

	// すべての画像を非表示にする
	stopAnimation();
	getNamedView("hunt_frozen").setIndex(8);
	getNamedView("hunt_frozen_break1").setIndex(8);
	getNamedView("hunt_frozen_break2").setIndex(8);
	getNamedView("hunt_frozen_damage1").setIndex(8);
	getNamedView("hunt_frozen_damage2").setIndex(8);
	
	onFinished();
	setIndex(0);
}	
@Override
public void release() {
	// The callback is dropped before the parent releases its views.
	callback = null;
	super.release();
}

}
