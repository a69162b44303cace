/*
 * Runs a timed item-get animation over a full-screen black layer. The constructor builds every
 * texture from i_effect.csv layout entries. start() assembles them into a view tree, picks the
 * icon from the itemCounts map and schedules the first timeout. onFinished then advances the int
 * phase once per call: phase 0 darkens the background, phase 1 animates the base with its child
 * layers and both windows, phase 2 moves window1 away and slides set3Sprite inside maskSprite, and
 * phase 3 schedules nothing more. setItemCounts has to come before start, and release frees every
 * texture field.
 */
package com.valvirio.effect.timed;

import android.graphics.Rect;
import android.view.animation.DecelerateInterpolator;

import com.valvirio.config.dialog.TutorialLayout;
import com.valvirio.effect.overlay.CompletionListener;
import com.valvirio.android_googleplay.guardiancrossE.APKExpansionFilesDownloaderActivityState;
import com.valvirio.battle.Material;
import com.valvirio.battle.MaterialEffectView;

import java.util.HashMap;

import jp.co.bellatix.gl.AlphaAnimation2;
import jp.co.bellatix.gl.AnimationPool;
import jp.co.bellatix.gl.AnimationSet2;
import jp.co.bellatix.gl.GLRotateAnimation;
import jp.co.bellatix.gl.GLScaleAnimation;
import jp.co.bellatix.gl.GLTexture;
import jp.co.bellatix.gl.TranslateSprite;
import jp.co.bellatix.view.GlUtils;

public class ItemGetEffect extends TimedEffectLayer{
    private GLTexture background = null;
    private GLTexture baseSprite = null;
    private GLTexture set1Sprite = null;
    private GLTexture set2Sprite = null;
    private GLTexture set3Sprite = null;
    private GLTexture window1Sprite = null;
    /**
     * Package-private so ItemGetEndListener can set its index back when window2Set ends.
     */
    GLTexture window2Sprite = null;
    private GLTexture iconSprite = null;
    private GLTexture maskSprite = null;
    /**
     * Raw map from count keys to Integer values, read only in start(); it stays null until
     * setItemCounts is called.
     */
    private HashMap itemCounts = null;
    

    public ItemGetEffect(Rect bounds, String title, CompletionListener completionListener) {
        super(bounds, title, completionListener);
        TutorialLayout tutorial = null;
        // Read once here. Every sprite given this index in the constructor is switched to index 0
        // in the phase where it first animates.
        int hiddenIndex = APKExpansionFilesDownloaderActivityState.hiddenIndex;
        try {
        // A single opaque black pixel texture stretched to the layer bounds; if creating it
        // throws, the empty catch leaves background null.
        background = new GLTexture(GlUtils.createSinglePixelBitmap(0xff000000));
        background.setBoundsRect(bounds);
        background.setIndex(hiddenIndex);
        } catch (Exception e){
        }
        // Each createGlImage key names an entry of the i_effect.csv layout, and the layout object
        // is released once all images exist.
        tutorial = new TutorialLayout("i_effect.csv");
        baseSprite = tutorial.createGlImage("main_itemget_base");
        baseSprite.setIndex(hiddenIndex);
        // set1Sprite and iconSprite get no hiddenIndex; start() attaches them as children of
        // baseSprite and window1Sprite.
        set1Sprite = tutorial.createGlImage("main_itemget_set1");
        set2Sprite = tutorial.createGlImage("main_itemget_set2");
        set2Sprite.setIndex(hiddenIndex);
        set3Sprite = tutorial.createGlImage("main_itemget_hl");
        set3Sprite.setIndex(hiddenIndex);
        window1Sprite = tutorial.createGlImage("main_itemget_window1");
        window1Sprite.setIndex(hiddenIndex);
        window2Sprite = tutorial.createGlImage("main_itemget_window2");
        window2Sprite.setIndex(hiddenIndex);
        iconSprite = tutorial.createGlImage("main_itemget_image");
        // An empty texture sharing set1Sprite's bounds; phase 2 makes set3Sprite its child.
        maskSprite = new GLTexture(set1Sprite.getBoundsRect());
        maskSprite.setIndex(hiddenIndex);
        tutorial.release();
    }
    
    /**
     * Selects the onFinished branch. It is incremented after every call, so once phase 3 has run,
     * no branch matches.
     */
    private int phase = 0;

    @Override
    protected void onFinished() {
        // The background goes from alpha 0 to 0.6 over 600 ms and fillAfter holds that value; the
        // 600 ms timeout lets the fade finish before phase 1.
        if(phase == 0) {
        	//表示０．６秒暗転
        	AlphaAnimation2 alpha  = new AlphaAnimation2(0f, 0.6f);
        	alpha.setDuration(600);
        	alpha.setFillAfter(true);
        	background.startAnimation(alpha);
        	background.setIndex(0);
        	
        	//０．６秒待つ
        	scheduleTimeout(600);
        } else if(phase == 1) {
        	AnimationSet2 baseSet = new AnimationSet2();
        	//フェードインと回転アニメーションを並列で
        	// alpha
        	AlphaAnimation2 alpha2  = new AlphaAnimation2(0f, 1.0f);
        	alpha2.setDuration(500);
        	alpha2.setFillAfter(true);
        	baseSprite.setIndex(0);

        	// The pool holds four base items in the order added: the entry set, a 1200 ms rotation
        	// held at 360, the exit set, and a 1500 ms rotation held at -180. setMode(1) and
        	// startFirst set the pool going.
        	AnimationPool base = new AnimationPool(baseSprite);

        	
        	// 投げ輪が回転し、最後パタパタ
        	// Rotate
        	GLRotateAnimation rotateAnimation1 = 
        		new GLRotateAnimation(
        			180, 0,
        			baseSprite.getBoundsRect().width()/2,
        			baseSprite.getBoundsRect().height()/2);
        	rotateAnimation1.setDuration(200);
        	baseSet.addAnimation(alpha2);
        	baseSet.addAnimation(rotateAnimation1);
        	
        	// パタパタ
        	GLRotateAnimation rotateFlip = 
        		new GLRotateAnimation( 0,3.6f,
        			baseSprite.getBoundsRect().width()/2,
        			baseSprite.getBoundsRect().height()/2);
        	rotateFlip.setDuration(80);
        	rotateFlip.setRepeatMode(2);
        	rotateFlip.setRepeatCount(1.0f);
        	rotateFlip.setFillAfter(true);
        	// The 200 ms offset starts the flip when rotateAnimation1's 200 ms turn from 180 to 0
        	// ends.
        	rotateFlip.setStartOffset(200);
        	baseSet.addAnimation(rotateFlip);        	
        	
        	base.addItem(baseSet, 0);
        	
        	//回り続ける回転
            //Rotate
        	GLRotateAnimation rotate = 
        		new GLRotateAnimation(360, 360,
        			baseSprite.getBoundsRect().width()/2,
        			baseSprite.getBoundsRect().height()/2);
        	rotate.setDuration(1200);
        	rotate.setFillAfter(true);
        	
        	base.addItem(rotate, 0);
        	
	        AnimationSet2 baseOut = new AnimationSet2();
	        //消えて行くアニメーション(baseOut)
	        //飛び出るときはパタパタ後180ど、逆回転する
	          //alpha
	        AlphaAnimation2 alphaOut = new AlphaAnimation2(1.0f, 0f);
	        alphaOut.setDuration(200);
	        alphaOut.setFillAfter(true);

	          //Rotate
	        GLRotateAnimation rotateOut = 
	                new GLRotateAnimation(3.6f, -180,baseSprite.getBoundsRect().width()/2, baseSprite.getBoundsRect().height()/2);
	        rotateOut.setDuration(400);
	        rotateOut.setFillAfter(true);

	        baseOut.addAnimation(alphaOut);
	        baseOut.addAnimation(rotateOut);
	        
	        base.addItem(baseOut, 0);
	        
	        //Rotate
	        GLRotateAnimation rotateOutEnd = 
	                new GLRotateAnimation(-180, -180,
	                    baseSprite.getBoundsRect().width()/2, 
	                    baseSprite.getBoundsRect().height()/2);
	        rotateOutEnd.setDuration(1500);
	        rotateOutEnd.setFillAfter(true);
	        base.addItem(rotateOutEnd, 0);

	        base.setMode(1);
	        base.startFirst();
	        
	        //window1
	        GLScaleAnimation scaleAnimation2 = 
            new GLScaleAnimation(
                0.1f, 1.0f,
                0.1f, 1.0f,
                1, 0.5f,
                1, 0.5f
             );
	        scaleAnimation2.setDuration(200);
	        scaleAnimation2.setFillAfter(true);
	        
	        AlphaAnimation2 alpha3 = new AlphaAnimation2(0f, 1.0f);
	        alpha3.setDuration(200);
	        alpha3.setFillAfter(true);
	        
	        AnimationSet2 window1Set = new AnimationSet2();
	        window1Set.addAnimation(scaleAnimation2);
	        window1Set.addAnimation(alpha3);        
	        
	        // The 500 passed here equals alpha2's 500 ms fade of the base.
	        window1Sprite.startAnimation(window1Set, 500);
	        window1Sprite.setIndex(0);
	        
	        //投げ輪消えるときに点滅するs
	        AlphaAnimation2 window2 = new AlphaAnimation2(0f, 1.0f);
	        window2.setDuration(100);
	        window2.setRepeatMode(2);
	        window2.setRepeatCount(1.0f);
	        window2.setFillAfter(true);
	        window2.setStartOffset(500);
	        set2Sprite.startAnimation(window2);
	        set2Sprite.setIndex(0);
	        //宝箱オープン
	        AnimationSet2 window2Set = new AnimationSet2();
	        
	        //scale
	        GLScaleAnimation scaleAnimation3 = 
	                new GLScaleAnimation(0.1f, 1.5f, 0.1f, 1.5f,
	                        window2Sprite.getBoundsRect().width()/2,
	                        window2Sprite.getBoundsRect().height()/2);
	        scaleAnimation3.setDuration(500);
	        scaleAnimation3.setInterpolator(new DecelerateInterpolator());
	        window2Set.addAnimation(scaleAnimation3);
	        
	        //alpha
	        AlphaAnimation2 alpha = new AlphaAnimation2(0f, 0.6f);
	        // With one repeat, two 250 ms runs cover the 500 ms of scaleAnimation3.
	        alpha.setDuration(250);
	        alpha.setFillAfter(true);
	        alpha.setRepeatCount(1.0f);
	        alpha.setRepeatMode(2);
	        
	        window2Set.addAnimation(alpha);
	        window2Set.setListener(new ItemGetEndListener(this));
	        window2Sprite.startAnimation(window2Set);
	        
	        window2Sprite.setIndex(0);
	        
	        // The delay before the next onFinished call equals the 1200 ms duration of the held
	        // 360 rotation in the pool.
	        scheduleTimeout(1200);
        } else if(phase == 2) {
            AnimationPool window1Arnim = new AnimationPool(window1Sprite);
            //アイコンが飛び出る
            //scale
            GLScaleAnimation scaleAnimation2 = 
                  new GLScaleAnimation(0.1f, 1.0f, 0.1f, 1.0f,
                      window1Sprite.getBoundsRect().width()/2,
                      window1Sprite.getBoundsRect().height()/2);
            scaleAnimation2.setDuration(200);

            window1Arnim.addItem(scaleAnimation2, 0);

            //枠が消える
            AnimationSet2 alphaAnimation = new AnimationSet2();
            AlphaAnimation2 window1AlphaOut = new AlphaAnimation2(1f, 0f);
            window1AlphaOut.setDuration(200);
            window1AlphaOut.setFillAfter(true);
            alphaAnimation.addAnimation(window1AlphaOut);
            
            // Arguments 3 and 4 move window1Sprite from 0 to minus its own height while it fades
            // over the same 200 ms. For a 120 px tall window that is 0 to -120.
            TranslateSprite tr = new TranslateSprite(0,0,0,-window1Sprite.getBoundsRect().height());
            tr.setDuration(200);
            tr.setFillAfter(true);
            alphaAnimation.addAnimation(tr);
            
            // Started with a second argument of 1000, half of this phase's 2000 ms timeout.
            window1Sprite.startAnimation(alphaAnimation,1000);

            // set3Sprite is reparented under maskSprite before both indices go to 0. Its slide by
            // its own width therefore runs inside the layer that has set1Sprite's bounds.
            maskSprite.addView2(set3Sprite);
            maskSprite.setIndex(0);
            set3Sprite.setIndex(0);
            
            
            TranslateSprite translateAnimation = 
                new TranslateSprite(0, set3Sprite.getBoundsRect().width(), 0, 0);
            translateAnimation.setDuration(1000);
            translateAnimation.setFillAfter(true);
            
            set3Sprite.startAnimation(translateAnimation);                                    
                                    
            scheduleTimeout(2000);
        } else if(phase == 3) {
            // Last branch: it calls getBgmName and then GlUtils.requestGc with this layer, and
            // schedules no timeout.
            getBgmName();
            GlUtils.requestGc(this);
        }
        phase++;
    }
    
    /**
     * Must be called before start(). The map needs Integer values under the keys that start()
     * reads.
     */
    public void setItemCounts(HashMap itemCounts) {
    	this.itemCounts = itemCounts;
    }

    @Override
    public void release() {
        // Views are detached before the textures are released. Each field is nulled afterwards, so
        // a later call skips it.
        removeAllViews();
        if(maskSprite!=null) {
            maskSprite.release();
            maskSprite = null;
        }
        if(window1Sprite!=null) {
            window1Sprite.release();
            window1Sprite = null;
        }
        if(iconSprite!=null) {
            iconSprite.release();
            iconSprite = null;
        }
        if(background!=null) {
            background.release();
            background = null;
        }
        if(baseSprite!=null) {
            baseSprite.release();
            baseSprite = null;
        }
        if(set1Sprite!=null) {
            set1Sprite.release();
            set1Sprite = null;
        }
        if(set2Sprite!=null) {
            set2Sprite.release();
            set2Sprite = null;
        }
        if(set3Sprite!=null) {
            set3Sprite.release();
            set3Sprite = null;
        }
        if(window2Sprite!=null) {
            window2Sprite.release();
            window2Sprite = null;
        }
        super.release();
    }

    /**
     * Builds the view tree in this order: background, baseSprite with children set1Sprite and
     * set2Sprite, maskSprite, window1Sprite with iconSprite, then window2Sprite.
     */
    public void start() {
        super.addView2(background);

        super.addView2(baseSprite);
        

        baseSprite.addView2(set1Sprite);
        
        baseSprite.addView2(set2Sprite);
        
        //別レイヤーにする
        GlUtils.logInfo("", "itemGetMask = " + maskSprite.getBoundsRect().toString());
        
        super.addView2(maskSprite);
        
        super.addView2(window1Sprite);
        
        // The checks run in order, and the first match wins: hunt count above 0, colosseum count
        // nonzero, gp above 0, else material.
        try{if(itemCounts.get("item_hunt")!=null && ((Integer)itemCounts.get("item_hunt")).intValue()>0) {
            iconSprite.loadFile("ticket1.png", iconSprite.getBoundsRect());
        } else if(itemCounts.get("item_colosseum")!=null && ((Integer)itemCounts.get("item_colosseum")).intValue()!=0) {
            iconSprite.loadFile("ticket3.png", iconSprite.getBoundsRect());
        } else if(itemCounts.get("item_gp")!=null && ((Integer)itemCounts.get("item_gp")).intValue()>0) {
            iconSprite.loadFile("main_icon1.png", iconSprite.getBoundsRect());
        } else {;
	        // The fallback unboxes item_material. If itemCounts is null, the key is missing, or a
	        // value is not an Integer, the exception reaches the empty catch and iconSprite is
	        // never added to window1Sprite.
	        MaterialEffectView view=Material.createWithCount(((Integer)itemCounts.get("item_material")).intValue(),1).createView(iconSprite.getBoundsRect());
	        iconSprite.addView2(view);
        }
        
        window1Sprite.addView2(iconSprite);
        }catch(Exception e){}
        
        super.addView2(window2Sprite);
        
        // Resetting phase makes the 1 ms timeout enter the phase 0 branch.
        phase = 0;
        scheduleTimeout(1);
    }
    
}
