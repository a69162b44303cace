/*
 * Plays a short banner effect made of three images from the i_effect.csv layout. Two copies of one
 * image shrink from five times their size to normal, then are translated by opposite amounts while
 * fading out. A second image, nested under one copy, gets its own alpha steps. The effect stays
 * hidden until start() makes it visible, queues animations on one pool per view and sets an expiry
 * 1400 ms ahead. Each animation update then keeps the effect at the renderer's look-at point and
 * hides it again once the wall clock passes that expiry.
 */
package jp.co.bellatix.effect;

import android.content.Context;
import android.graphics.PointF;
import android.view.animation.AccelerateInterpolator;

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

public class Hunt10SecEffect extends GLView {

	/**
	 * Wall-clock time, in System.currentTimeMillis terms, after which updateAnimation hides the
	 * effect. It is 0 until start() runs.
	 */
	private long expireTime = 0;
	
	public Hunt10SecEffect(Context context) {
		TutorialLayout layout = new TutorialLayout("i_effect.csv");

		// The same image is created twice as two separate views. hunt_10sec2 is added before
		// hunt_10sec1.
		GLTexture gl = layout.createGlImage("hunt_10sec");
		addNamedView(gl, "hunt_10sec2");
		gl = layout.createGlImage("hunt_10sec");
		addNamedView(gl, "hunt_10sec1");
		gl = layout.createGlImage("hunt_10sec_2");
		// hunt_10sec3 is nested under hunt_10sec2 rather than added to this view directly.
		getNamedView("hunt_10sec2").addNamedView(gl, "hunt_10sec3");
		
		// The layout is needed only to create the textures, so it is released once all three
		// exist.
		layout.release();
		// The effect starts hidden and stays so until start() is called.
		setIndex(APKExpansionFilesDownloaderActivitya.HIDDEN);
	}
	
	public void start(){
		// Index 0 makes the effect visible, and updateAnimation treats any index other than HIDDEN
		// as running.
		setIndex(0);
		GLView p1 = (GLView)getNamedView("hunt_10sec1");
		GLView p2 = (GLView)getNamedView("hunt_10sec2");
		GLView p3 = (GLView)getNamedView("hunt_10sec3");
		AnimationPool pool1 = new AnimationPool(p1);
		AnimationPool pool2 = new AnimationPool(p2);
		AnimationPool pool3 = new AnimationPool(p3);
		
		// Scales from 5x down to 1x about the view's centre, which is half its bounds width and
		// height. The scale takes 100 ms and accelerates.
		GLScaleAnimation scale1 = new GLScaleAnimation(5f, 1f, 5f, 1f, p1.getBoundsRect().width()/2, p1.getBoundsRect().height()/2);
		GLScaleAnimation scale2 = new GLScaleAnimation(5f, 1f, 5f, 1f, p2.getBoundsRect().width()/2, p2.getBoundsRect().height()/2);
		scale1.setDuration(100);
		scale1.setInterpolator(new AccelerateInterpolator());
		scale2.setDuration(100);
		scale2.setInterpolator(new AccelerateInterpolator());
		pool1.addItem(scale1, 0);
		pool2.addItem(scale2, 0);
		
		AlphaAnimation2 alpha1 = new AlphaAnimation2(0f, 0f); 
		alpha1.setDuration(100);
		alpha1.setFillAfter(true);
		AlphaAnimation2 alpha2 = new AlphaAnimation2(0.5f, 0.5f); 
		alpha2.setDuration(100);
		alpha2.setFillAfter(true);
		AlphaAnimation2 alpha3 = new AlphaAnimation2(0.5f, 0.0f); 
		alpha3.setDuration(400);
		alpha3.setFillAfter(true);
		AlphaAnimation2 alpha4 = new AlphaAnimation2(0.0f, 0.0f); 
		alpha4.setDuration(1000);
		alpha4.setFillAfter(true);
		// All four steps are queued with a 0 argument in this order: alpha 0 for 100 ms, 0.5 for
		// 100 ms, 0.5 fading to 0 over 400 ms, then 0 held for 1000 ms.
		pool3.addItem(alpha1, 0);
		pool3.addItem(alpha2, 0);
		pool3.addItem(alpha3, 0);
		pool3.addItem(alpha4, 0);
		
		AnimationSet2 set1 = new AnimationSet2();
		AnimationSet2 set2 = new AnimationSet2();
		// The offsets are 30% of each view's width, negative for hunt_10sec1 and positive for
		// hunt_10sec2. For example, a 200-pixel-wide image gives -60 and +60.
		TranslateSprite translate1 = new TranslateSprite(0, (float) (0-p1.getBoundsRect().width() * 0.3), 0, 0);
		TranslateSprite translate2 = new TranslateSprite(0, (float) (p2.getBoundsRect().width() * 0.3), 0, 0);

		// Each set pairs a 400 ms translate with a 400 ms fade from 1 to 0, and both accelerate.
		AlphaAnimation2 alpha5 = new AlphaAnimation2(1.0f, 0.0f); 
		AlphaAnimation2 alpha6 = new AlphaAnimation2(1.0f, 0.0f); 
		AlphaAnimation2 alpha7 = new AlphaAnimation2(0.0f, 0.0f); 
		alpha7.setDuration(1000);
		alpha7.setFillAfter(true);
		AlphaAnimation2 alpha8 = new AlphaAnimation2(0.0f, 0.0f); 
		alpha8.setDuration(1000);
		alpha8.setFillAfter(true);
		translate1.setDuration(400);
		translate1.setInterpolator(new AccelerateInterpolator());
		set1.addAnimation(translate1);
		translate2.setDuration(400);
		translate2.setInterpolator(new AccelerateInterpolator());
		set2.addAnimation(translate2);
		
		alpha5.setDuration(400);
		alpha5.setInterpolator(new AccelerateInterpolator());
		set1.addAnimation(alpha5);
		alpha6.setDuration(400);
		alpha6.setInterpolator(new AccelerateInterpolator());
		set2.addAnimation(alpha6);
		
		// Each slide-and-fade set is queued with 200 after that pool's scale. A 1000 ms fill-after
		// alpha of 0 then keeps each copy invisible.
		pool1.addItem(set1, 200);
		pool2.addItem(set2, 200);
		pool1.addItem(alpha7, 0);
		pool2.addItem(alpha8, 0);
		
		// All three pools use mode 0 and start from their first item in the same call, so their
		// timelines begin together.
		pool1.setMode(0);
		pool1.startFirst();
		pool2.setMode(0);
		pool2.startFirst();
		pool3.setMode(0);
		pool3.startFirst();
		
		// The first update more than 1400 ms after start hides the effect.
		expireTime = System.currentTimeMillis() + 1400;
	}
	@Override
	protected void updateAnimation(long uptimeMillis) {		
		int hidden = APKExpansionFilesDownloaderActivitya.HIDDEN;
		// The superclass advances the animations first. Position and expiry are then handled only
		// while the effect is visible.
		super.updateAnimation(uptimeMillis);
		if (getIndex() != hidden) {
			PointF lookAt = GLRenderer.getLookAtPoint();
			// Re-reads the look-at point every frame, so the effect follows it as it moves.
			setPositionXY(lookAt.x, lookAt.y);
			// The expiry is checked against wall-clock time rather than the uptimeMillis argument,
			// matching how start() sets expireTime.
			long uptime = System.currentTimeMillis();
			if (expireTime < uptime) {
				setIndex(hidden);
			}
		}
	}

	@Override
	public void release() {
		GlUtils.logVerbose("GLEffectPlus10Sec");
		super.release();
	}
}
