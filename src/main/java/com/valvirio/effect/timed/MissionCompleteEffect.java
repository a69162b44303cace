/*
 * Plays a timed letter effect. The constructor builds black and white full-screen colour layers,
 * fifteen letter sprites and a stamp sprite from i_effect.csv. start() adds them with the letters
 * at alpha 0, and onFinished advances the int phase once per call. Phase 0 darkens the black layer
 * to 0.6 over 600 ms. Phase 1 brings the letters in as two staggered groups, with the stamp and a
 * white pulse at 800 ms. Phase 2 slides the letters apart while fading them over 1500 ms, and
 * phase 3 schedules nothing more.
 */
package com.valvirio.effect.timed;

import android.graphics.Rect;

import com.valvirio.config.dialog.TutorialLayout;
import com.valvirio.effect.overlay.CompletionListener;
import com.valvirio.android_googleplay.guardiancrossE.APKExpansionFilesDownloaderActivityState;

import jp.co.bellatix.gl.AlphaAnimation2;
import jp.co.bellatix.gl.AnimationSet2;
import jp.co.bellatix.gl.GLScaleAnimation;
import jp.co.bellatix.gl.GLTexture;
import jp.co.bellatix.gl.TranslateSprite;
import jp.co.bellatix.view.GlUtils;

public class MissionCompleteEffect extends TimedEffectLayer{
    /**
     * Full-screen colour layers made from single-pixel bitmaps. Both start at hiddenIndex; phase 0
     * moves the black one and phase 1 the white one to index 0.
     */
    private GLTexture blackBackground = null;
    private GLTexture whiteBackground = null;
    /**
     * Fifteen letter sprites, one per layout key. Phase 1 animates them in two groups: M1, I1, S1,
     * S2, I2, O1 and N start at minus their height on translate arguments 3 and 4, while E2, T,
     * E1, L, P, M2, O2 and C start at plus their height.
     */
    private GLTexture letterM1 = null;
    private GLTexture letterI1 = null;
    private GLTexture letterS1 = null;
    private GLTexture letterS2 = null;
    private GLTexture letterI2= null;
    private GLTexture letterO1= null;
    private GLTexture letterN = null;
    private GLTexture letterC = null;
    private GLTexture letterO2 = null;
    private GLTexture letterM2 = null;
    private GLTexture letterP = null;
    private GLTexture letterL= null;
    private GLTexture letterE1 = null;
    private GLTexture letterT = null;
    private GLTexture letterE2 = null;
    /**
     * Animated at the end of phase 1; start() adds it after every letter.
     */
    private GLTexture stampSprite = null;

    public MissionCompleteEffect(Rect bounds, String title, CompletionListener completionListener) {
        super(bounds, title, completionListener);
        // If a colour layer throws while being built, the empty catch leaves it null, together
        // with any layer not yet made.
        try {
	        blackBackground = new GLTexture(GlUtils.createSinglePixelBitmap(0xff000000));
	        blackBackground.setBoundsRect(bounds);
	        blackBackground.setIndex(APKExpansionFilesDownloaderActivityState.hiddenIndex);
	        whiteBackground = new GLTexture(GlUtils.createSinglePixelBitmap(0xffffffff));
	        whiteBackground.setBoundsRect(bounds);
	        whiteBackground.setIndex(APKExpansionFilesDownloaderActivityState.hiddenIndex);
        } catch(Exception e) {}
    
        // Letters get no setIndex here, unlike the colour layers; start() sets their alpha to 0
        // instead.
        TutorialLayout tutorial = new TutorialLayout("i_effect.csv");
        letterM1 = tutorial.createGlImage("mission_comp_m1");
        letterI1 = tutorial.createGlImage("mission_comp_i1");
        letterS1 = tutorial.createGlImage("mission_comp_s1");
        letterS2 = tutorial.createGlImage("mission_comp_s2");
        letterI2= tutorial.createGlImage("mission_comp_i2");
        letterO1= tutorial.createGlImage("mission_comp_o1");
        letterN = tutorial.createGlImage("mission_comp_n");
        letterC = tutorial.createGlImage("mission_comp_c");
        letterO2 = tutorial.createGlImage("mission_comp_o2");
        letterM2 = tutorial.createGlImage("mission_comp_m2");
        letterP = tutorial.createGlImage("mission_comp_p");
        letterL= tutorial.createGlImage("mission_comp_l");
        letterE1 = tutorial.createGlImage("mission_comp_e1");
        letterT = tutorial.createGlImage("mission_comp_t");
        letterE2 = tutorial.createGlImage("mission_comp_e2");
        stampSprite = tutorial.createGlImage("mission_comp2");
        // An alpha of 0 here; start() sets 0 again and phase 1 sets timeSet1, so the phases choose
        // the value.
        stampSprite.setAlpha(0.0f);
        // The layout object is released once every image is created, while the textures stay in
        // fields until release().
        tutorial.release();
    }

    /**
     * Chooses the onFinished branch. start() resets it to 0 and every call increments it, so after
     * phase 3 no branch matches.
     */
    private int phase = 0;
    
    @Override
    protected void onFinished() {
        // The black layer goes from alpha 0 to 0.6 over 600 ms, kept by fillAfter; the 600 ms
        // timeout waits for it before phase 1.
        if(phase == 0) {
        	//表示０．６秒暗転
        	AlphaAnimation2 alpha  = new AlphaAnimation2(0f, 0.6f);
        	alpha.setDuration(600);
        	alpha.setFillAfter(true);
        	blackBackground.startAnimation(alpha);
        	blackBackground.setIndex(0);
        	
        	//０．６秒待つ
        	scheduleTimeout(600);
            
        } else if(phase == 1) {
        	//文字表示
        	final float timeSet1 = 1.0f;
        	
        	// Group one entry: arguments 1 and 2 go from a share of the width to 0, and arguments
        	// 3 and 4 go from minus the height to 0. From M1 to N the width shares run -w, -w/2,
        	// -w/3, 0, +w/3, +w/2, +w, so the outer letters travel farthest. A 90 px wide, 40 px
        	// tall M1 moves -90 to 0 and -40 to 0.
        	TranslateSprite translateM1 = new TranslateSprite(
        			-letterM1.getBoundsRect().width(), 0,
        			-letterM1.getBoundsRect().height(), 0);
        	TranslateSprite translateI1= new TranslateSprite(
          			-letterI1.getBoundsRect().width()/2, 0,
          			-letterI1.getBoundsRect().height(), 0);
        	TranslateSprite translateS1= new TranslateSprite(
          			-letterS1.getBoundsRect().width()/3, 0,
          			-letterS1.getBoundsRect().height(), 0);
        	TranslateSprite translateS2= new TranslateSprite(
          			0, 0,
          			-letterS2.getBoundsRect().height(), 0);        	
        	TranslateSprite translateI2= new TranslateSprite(
          			letterI2.getBoundsRect().width()/3, 0,
          			-letterI2.getBoundsRect().height(), 0);
        	TranslateSprite translateO1= new TranslateSprite(
          			letterO1.getBoundsRect().width()/2, 0,
          			-letterO1.getBoundsRect().height(), 0);
        	TranslateSprite translateN= new TranslateSprite(
          			letterN.getBoundsRect().width(), 0,
          			-letterN.getBoundsRect().height(), 0);
        	
        	// Group two mirrors group one, with positive heights. The width shares run +w, +w/2,
        	// +w/3, 0, 0, -w/3, -w/2, -w from E2 through T, E1, L, P, M2 and O2 to C. With integer
        	// division, a 100 px wide E1 gets 33.
        	TranslateSprite translateE2 = new TranslateSprite(
        			letterE2.getBoundsRect().width(), 0,
        			letterE2.getBoundsRect().height(), 0);
        	TranslateSprite translateT = new TranslateSprite(
        			letterT.getBoundsRect().width()/2, 0,
        			letterT.getBoundsRect().height(), 0);
        	TranslateSprite translateE1= new TranslateSprite(
          			letterE1.getBoundsRect().width()/3, 0,
          			letterE1.getBoundsRect().height(), 0);
        	TranslateSprite translateL= new TranslateSprite(
          			0, 0,
          			letterL.getBoundsRect().height(), 0);        	
        	TranslateSprite translateP= new TranslateSprite(
          			0, 0,
          			letterP.getBoundsRect().height(), 0);
        	
        	TranslateSprite translateM2= new TranslateSprite(
          			-letterM2.getBoundsRect().width()/3, 0,
          			letterM2.getBoundsRect().height(), 0);
        	TranslateSprite translateO2= new TranslateSprite(
          			-letterO2.getBoundsRect().width()/2, 0,
          			letterO2.getBoundsRect().height(), 0);
        	TranslateSprite translateC= new TranslateSprite(
          			-letterC.getBoundsRect().width(), 0,
          			letterC.getBoundsRect().height(), 0);
        	
        	
        	//M
        	AnimationSet2 setM1 = new AnimationSet2();
        	
        	AlphaAnimation2 alphaM1  = new AlphaAnimation2(0f, 1f);
            GLScaleAnimation scaleM1 = new GLScaleAnimation(
                1.2f, 1.0f,
                1.2f, 1.0f,
                letterM1.getBoundsRect().width()/2,
                letterM1.getBoundsRect().height()/2 
             );

        	setM1.addAnimation(alphaM1);
        	setM1.addAnimation(translateM1);        	
        	setM1.addAnimation(scaleM1);
        	setM1.setDuration(200);
        	// M1 has no start offset, so it begins with the phase.
        	letterM1.startAnimation(setM1);
 
        	// setAlpha is called after startAnimation, matching the other letters; keep that order
        	// unless setAlpha is known to be order independent.
        	letterM1.setAlpha(timeSet1);        	
        	
        	//I1
        	AnimationSet2 setI1 = new AnimationSet2();
        	AlphaAnimation2 alphaI1  = new AlphaAnimation2(0f, 1f);
            GLScaleAnimation scaleI1 = new GLScaleAnimation(
                1.2f, 1.0f,
                1.2f, 1.0f,
                letterI1.getBoundsRect().width()/2,
                letterI1.getBoundsRect().height()/2 
             );
            setI1.addAnimation(alphaI1);
            setI1.addAnimation(translateI1);        	
            setI1.addAnimation(scaleI1);
            // Start offsets step by 100 ms per letter, from 0 for M1 up to 600 for N, so group
            // one's last letter ends at 600 + 200 = 800 ms.
            setI1.setStartOffset(100);
            setI1.setDuration(200);
            letterI1.startAnimation(setI1);
     
            letterI1.setAlpha(timeSet1);        	
            
            //S1
            AnimationSet2 setS1 = new AnimationSet2();
            AlphaAnimation2 alphaS1  = new AlphaAnimation2(0f, 1f);
            GLScaleAnimation scaleS1 = new GLScaleAnimation(
                1.2f, 1.0f,
                1.2f, 1.0f,
                letterS1.getBoundsRect().width()/2,
                letterS1.getBoundsRect().height()/2 
             );
            setS1.addAnimation(alphaS1);
            setS1.addAnimation(translateS1);        	
            setS1.addAnimation(scaleS1);
            setS1.setStartOffset(200);
            setS1.setDuration(200);
            letterS1.startAnimation(setS1);
     
            letterS1.setAlpha(timeSet1);              	
            
            //S2
            AnimationSet2 setS2 = new AnimationSet2();
            AlphaAnimation2 alphaS2  = new AlphaAnimation2(0f, 1f);
            GLScaleAnimation scaleS2 = new GLScaleAnimation(
                1.2f, 1.0f,
                1.2f, 1.0f,
                letterS2.getBoundsRect().width()/2,
                letterS2.getBoundsRect().height()/2 
             );
            setS2.addAnimation(alphaS2);
            setS2.addAnimation(translateS2);        	
            setS2.addAnimation(scaleS2);
            setS2.setStartOffset(300);
            setS2.setDuration(200);
            letterS2.startAnimation(setS2);
     
            letterS2.setAlpha(timeSet1);              	
             
            //I2
            AnimationSet2 setI2 = new AnimationSet2();
            AlphaAnimation2 alphaI2  = new AlphaAnimation2(0f, 1f);
            GLScaleAnimation scaleI2 = new GLScaleAnimation(
                1.2f, 1.0f,
                1.2f, 1.0f,
                letterI2.getBoundsRect().width()/2,
                letterI2.getBoundsRect().height()/2 
             );
            setI2.addAnimation(alphaI2);
            setI2.addAnimation(translateI2);        	
            setI2.addAnimation(scaleI2);
            setI2.setStartOffset(400);
            setI2.setDuration(200);
            letterI2.startAnimation(setI2);
     
            letterI2.setAlpha(timeSet1);              	
            
            //O1
            AnimationSet2 setO1 = new AnimationSet2();
            AlphaAnimation2 alphaO1  = new AlphaAnimation2(0f, 1f);
            GLScaleAnimation scaleO1 = new GLScaleAnimation(
                1.2f, 1.0f,
                1.2f, 1.0f,
                letterO1.getBoundsRect().width()/2,
                letterO1.getBoundsRect().height()/2 
             );
            setO1.addAnimation(alphaO1);
            setO1.addAnimation(translateO1);        	
            setO1.addAnimation(scaleO1);
            setO1.setStartOffset(500);
            setO1.setDuration(200);
            letterO1.startAnimation(setO1);
     
            letterO1.setAlpha(timeSet1);
             
            //N
            AnimationSet2 setN = new AnimationSet2();
            AlphaAnimation2 alphaN  = new AlphaAnimation2(0f, 1f);
            GLScaleAnimation scaleN = new GLScaleAnimation(
                1.2f, 1.0f,
                1.2f, 1.0f,
                letterN.getBoundsRect().width()/2,
                letterN.getBoundsRect().height()/2 
             );
            setN.addAnimation(alphaN);
            setN.addAnimation(translateN);        	
            setN.addAnimation(scaleN);
            setN.setStartOffset(600);
            setN.setDuration(200);
            letterN.startAnimation(setN);
     
            letterN.setAlpha(timeSet1);             
            
            //E2
            AnimationSet2 setE2 = new AnimationSet2();
            AlphaAnimation2 alphaE2  = new AlphaAnimation2(0f, 1f);
            GLScaleAnimation scaleE2 = new GLScaleAnimation(
                1.2f, 1.0f,
                1.2f, 1.0f,
                letterE2.getBoundsRect().width()/2,
                letterE2.getBoundsRect().height()/2 
             );
            setE2.addAnimation(alphaE2);
            setE2.addAnimation(translateE2);        	
            setE2.addAnimation(scaleE2);
            // Group two restarts at offset 0 with E2 and runs alongside group one. L and P share
            // 300 ms, so C at 600 ms also ends at 800 ms.
            setE2.setDuration(200);
            letterE2.startAnimation(setE2);
     
            letterE2.setAlpha(timeSet1);      
          
            //T
            AnimationSet2 setT = new AnimationSet2();
            AlphaAnimation2 alphaT  = new AlphaAnimation2(0f, 1f);
            GLScaleAnimation scaleT = new GLScaleAnimation(
                1.2f, 1.0f,
                1.2f, 1.0f,
                letterT.getBoundsRect().width()/2,
                letterT.getBoundsRect().height()/2 
             );
            setT.addAnimation(alphaT);
            setT.addAnimation(translateT);        	
            setT.addAnimation(scaleT);
            setT.setStartOffset(100);
            setT.setDuration(200);
            letterT.startAnimation(setT);
     
            letterT.setAlpha(timeSet1);         
            
            //E1
            AnimationSet2 setE1 = new AnimationSet2();
            AlphaAnimation2 alphaE1  = new AlphaAnimation2(0f, 1f);
            GLScaleAnimation scaleE1 = new GLScaleAnimation(
                1.2f, 1.0f,
                1.2f, 1.0f,
                letterE1.getBoundsRect().width()/2,
                letterE1.getBoundsRect().height()/2 
             );
            setE1.addAnimation(alphaE1);
            setE1.addAnimation(translateE1);        	
            setE1.addAnimation(scaleE1);
            setE1.setStartOffset(200);
            setE1.setDuration(200);
            letterE1.startAnimation(setE1);
     
            letterE1.setAlpha(timeSet1);             
              
            //L
            AnimationSet2 setL = new AnimationSet2();
            AlphaAnimation2 alphaL  = new AlphaAnimation2(0f, 1f);
            GLScaleAnimation scaleL = new GLScaleAnimation(
                1.2f, 1.0f,
                1.2f, 1.0f,
                letterL.getBoundsRect().width()/2,
                letterL.getBoundsRect().height()/2 
             );
            setL.addAnimation(alphaL);
            setL.addAnimation(translateL);        	
            setL.addAnimation(scaleL);
            setL.setStartOffset(300);
            setL.setDuration(200);
            letterL.startAnimation(setL);
     
            letterL.setAlpha(timeSet1);              	

            //p
            AnimationSet2 setP = new AnimationSet2();
            AlphaAnimation2 alphaP  = new AlphaAnimation2(0f, 1f);
            GLScaleAnimation scaleP = new GLScaleAnimation(
                1.2f, 1.0f,
                1.2f, 1.0f,
                letterP.getBoundsRect().width()/2,
                letterP.getBoundsRect().height()/2 
             );
            setP.addAnimation(alphaP);
            setP.addAnimation(translateP);        	
            setP.addAnimation(scaleP);
            setP.setStartOffset(300);
            setP.setDuration(200);
            letterP.startAnimation(setP);
     
            letterP.setAlpha(timeSet1);              	            
            
            //M2
            AnimationSet2 setM2 = new AnimationSet2();
            AlphaAnimation2 alphaM2  = new AlphaAnimation2(0f, 1f);
            GLScaleAnimation scaleM2 = new GLScaleAnimation(
                1.2f, 1.0f,
                1.2f, 1.0f,
                letterM2.getBoundsRect().width()/2,
                letterM2.getBoundsRect().height()/2 
             );
            setM2.addAnimation(alphaM2);
            setM2.addAnimation(translateM2);        	
            setM2.addAnimation(scaleM2);
            setM2.setStartOffset(400);
            setM2.setDuration(200);
            letterM2.startAnimation(setM2);
     
            letterM2.setAlpha(timeSet1);              	
            
            //O2
            AnimationSet2 setO2 = new AnimationSet2();
            AlphaAnimation2 alphaO2  = new AlphaAnimation2(0f, 1f);
            GLScaleAnimation scaleO2 = new GLScaleAnimation(
                1.2f, 1.0f,
                1.2f, 1.0f,
                letterO2.getBoundsRect().width()/2,
                letterO2.getBoundsRect().height()/2 
             );
            setO2.addAnimation(alphaO2);
            setO2.addAnimation(translateO2);        	
            setO2.addAnimation(scaleO2);
            setO2.setStartOffset(500);
            setO2.setDuration(200);
            letterO2.startAnimation(setO2);
     
            letterO2.setAlpha(timeSet1);               	
            
            //C
            AnimationSet2 setC = new AnimationSet2();
            AlphaAnimation2 alphaC  = new AlphaAnimation2(0f, 1f);
            GLScaleAnimation scaleC = new GLScaleAnimation(
                1.2f, 1.0f,
                1.2f, 1.0f,
                letterC.getBoundsRect().width()/2,
                letterC.getBoundsRect().height()/2 
             );
            setC.addAnimation(alphaC);
            setC.addAnimation(translateC);        	
            setC.addAnimation(scaleC);
            setC.setStartOffset(600);
            setC.setDuration(200);
            letterC.startAnimation(setC);
     
            letterC.setAlpha(timeSet1);              	
             
            //判子
            Rect rect = stampSprite.getBoundsRect();
            
	        AnimationSet2 stampSet = new AnimationSet2();
	        //alpha
	        AlphaAnimation2 alpha = new AlphaAnimation2(0f, 1.0f);
	        // Fades 0 to 1 in 100 ms, repeated once with mode 2; the scale below uses the same
	        // timing.
	        alpha.setDuration(100);
	        alpha.setRepeatCount(1.0f);
	        alpha.setRepeatMode(2);
	        stampSet.addAnimation(alpha);
	        
	        GLScaleAnimation scaleAnimation2 = 
	            new GLScaleAnimation(
	                    1.5f, 1.0f, 1.5f, 1.0f,
	                    rect.width()/2, rect.height()/2);
	        
	        scaleAnimation2.setDuration(100);
	        scaleAnimation2.setRepeatCount(1.0f);
	        scaleAnimation2.setRepeatMode(2);
	        stampSet.addAnimation(scaleAnimation2);
	        
	        // fillAfter is set on the set rather than on its two children.
	        stampSet.setFillAfter(true);
	        
	        stampSprite.startAnimation(stampSet);
            stampSprite.setAlpha(timeSet1); 
            
            // 800 ms matches the end of both letter groups, 600 ms last offset plus 200 ms
            // duration.
            stampSet.setStartOffset(800);
            
	        //alpha
	        AlphaAnimation2 whiteAlpha = new AlphaAnimation2(0f, 0.2f);
	        whiteAlpha.setDuration(100);
	        whiteAlpha.setRepeatCount(1.0f);
	        whiteAlpha.setRepeatMode(2);
	        whiteAlpha.setFillAfter(true);
	        
	        whiteBackground.startAnimation(whiteAlpha);
	        whiteBackground.setIndex(0);

	        // whiteBackground is added only here, not in start(), so it joins the view list after
	        // the stamp.
	        addView2(whiteBackground);
	        whiteAlpha.setStartOffset(800);
	        
        	
        	// The delay before the next call is 1000 ms, 200 ms after the stamp and white layer
        	// begin at 800 ms.
        	scheduleTimeout(1000);
        } else if(phase == 2) {
        	//全ての文字が左右へ開きつつ消える（１．５秒）
            //テキスト
        	AnimationSet2 mSet1 = new AnimationSet2();
        	AnimationSet2 iSet1 = new AnimationSet2();
        	AnimationSet2 sSet1 = new AnimationSet2();
        	AnimationSet2 s2Set1 = new AnimationSet2();
        	AnimationSet2 i2Set1 = new AnimationSet2();
        	AnimationSet2 o1Set1 = new AnimationSet2();
        	AnimationSet2 nSet1 = new AnimationSet2();
        	AnimationSet2 cSet1 = new AnimationSet2();
        	AnimationSet2 o2Set1 = new AnimationSet2();
        	AnimationSet2 m2Set1 = new AnimationSet2();
        	AnimationSet2 pSet1 = new AnimationSet2();
        	AnimationSet2 lSet1 = new AnimationSet2();
        	AnimationSet2 e1Set1 = new AnimationSet2();
        	AnimationSet2 tSet1 = new AnimationSet2();
        	AnimationSet2 e2Set1 = new AnimationSet2();
        	
        	
        	// Each exit translate reverses the letter's phase 1 width share: arguments 1 and 2 go
        	// from 0 to the offset the letter entered from, while arguments 3 and 4 stay 0. For
        	// example, M1 goes 0 to -w and N goes 0 to +w.
        	TranslateSprite mSetTranslateF = new TranslateSprite(
        	    0,-letterM1.getBoundsRect().width(),
        	    0,0);
        	mSetTranslateF.setDuration(1500);
        	
        	TranslateSprite mSetTranslateI= new TranslateSprite(
            	    0,-letterI1.getBoundsRect().width()/2,
            	    0,0);
          	mSetTranslateI.setDuration(1500);
        	
          	TranslateSprite mSetTranslateS= new TranslateSprite(
            	    0,-letterS1.getBoundsRect().width()/3,
            	    0,0);
        	mSetTranslateS.setDuration(1500);          	
          	
        	TranslateSprite i2SetTranslateF = new TranslateSprite(
            	    0, letterI2.getBoundsRect().width()/3,
            	    0,0);
            i2SetTranslateF.setDuration(1500);

            TranslateSprite o1SetTranslateF = new TranslateSprite(
            	    0, letterO1.getBoundsRect().width()/2,
            	    0,0);
            o1SetTranslateF.setDuration(1500);
            
            TranslateSprite nSetTranslateF = new TranslateSprite(
            	    0, letterN.getBoundsRect().width(),
            	    0,0);
            nSetTranslateF.setDuration(1500);
            
            TranslateSprite cSetTranslateF = new TranslateSprite(
            	    0,-letterC.getBoundsRect().width(),
            	    0,0);
            cSetTranslateF.setDuration(1500);
            
            TranslateSprite o2SetTranslateF = new TranslateSprite(
            	    0,-letterO2.getBoundsRect().width()/2,
            	    0,0);
            o2SetTranslateF.setDuration(1500);
            
            TranslateSprite m2SetTranslateF = new TranslateSprite(
            	    0,-letterM2.getBoundsRect().width()/3,
            	    0,0);
            m2SetTranslateF.setDuration(1500);  
          
            TranslateSprite e1SetTranslateF = new TranslateSprite(
            	    0,letterE1.getBoundsRect().width()/3,
            	    0,0);
            e1SetTranslateF.setDuration(1500);              	
          	
            TranslateSprite tSetTranslateF = new TranslateSprite(
            	    0, letterT.getBoundsRect().width()/2,
            	    0,0);
            tSetTranslateF.setDuration(1500);
            
            // width()/1 equals width(), the same full share E2 entered from.
            TranslateSprite e2SetTranslateF = new TranslateSprite(
            	    0, letterE2.getBoundsRect().width()/1,
            	    0,0);
            e2SetTranslateF.setDuration(1500);
            
            AlphaAnimation2 alphaF = new AlphaAnimation2(1f, 0f);
        	alphaF.setDuration(1500);
        	alphaF.setFillAfter(true);
        	
        	mSet1.addAnimation(alphaF);
        	mSet1.addAnimation(mSetTranslateF);
        	iSet1.addAnimation(alphaF);
        	iSet1.addAnimation(mSetTranslateI);
        	sSet1.addAnimation(alphaF);
        	sSet1.addAnimation(mSetTranslateS);
        	// S2, P and L get only the fade, because their phase 1 width share was 0 and there is
        	// no sideways move to reverse.
        	s2Set1.addAnimation(alphaF);
        	
        	i2Set1.addAnimation(alphaF);
        	i2Set1.addAnimation(i2SetTranslateF);
        	o1Set1.addAnimation(alphaF);
        	o1Set1.addAnimation(o1SetTranslateF);
        	nSet1.addAnimation(alphaF);        	
        	nSet1.addAnimation(nSetTranslateF);
        	cSet1.addAnimation(alphaF);  
        	cSet1.addAnimation(cSetTranslateF);
        	o2Set1.addAnimation(alphaF);
        	o2Set1.addAnimation(o2SetTranslateF); 
        	m2Set1.addAnimation(alphaF);
        	m2Set1.addAnimation(m2SetTranslateF); 
        	pSet1.addAnimation(alphaF);  
        	lSet1.addAnimation(alphaF);       	
        	e1Set1.addAnimation(alphaF);
        	e1Set1.addAnimation(e1SetTranslateF);        	
        	tSet1.addAnimation(alphaF);
        	tSet1.addAnimation(tSetTranslateF);
        	e2Set1.addAnimation(alphaF);
        	e2Set1.addAnimation(e2SetTranslateF);
        	
        	// All fifteen sets start together with no offsets, unlike the staggered entry.
        	letterM1.startAnimation(mSet1);
   
        	letterI1.startAnimation(iSet1);        	
        	letterS1.startAnimation(sSet1);
        	letterS2.startAnimation(s2Set1);
        	letterI2.startAnimation(i2Set1);
        	letterO1.startAnimation(o1Set1);
        	letterN.startAnimation(nSet1);
        	letterC.startAnimation(cSet1);
        	letterO2.startAnimation(o2Set1);
        	letterM2.startAnimation(m2Set1);
        	letterP.startAnimation(pSet1);
        	letterL.startAnimation(lSet1);
        	letterE1.startAnimation(e1Set1);
        	letterT.startAnimation(tSet1);
        	letterE2.startAnimation(e2Set1);
        	
        	// The timeout equals the 1500 ms fade, so phase 3 runs as the letters finish.
        	scheduleTimeout(1500);
        } else if(phase == 3) {
        	// Ends the sequence: calls getBgmName and then GlUtils.requestGc with this layer, and
        	// schedules no further timeout.
        	getBgmName();
        	GlUtils.requestGc(this);
        }
        phase++;
    }

    @Override
    public void release() {
        // Views are detached first, then each texture is released and nulled so that a repeated
        // call skips it.
        removeAllViews();
        // The two colour layers are released here in the same way as the rest.
        if(blackBackground!=null) {
            blackBackground.release();
            blackBackground = null;
        }
        if(whiteBackground!=null) {
            whiteBackground.release();
            whiteBackground = null;
        }
        if(letterM1 != null) {
        	letterM1.release();
        	letterM1 = null;
        }
        if(letterI1 != null) {
        	letterI1.release();
        	letterI1 = null;
        }
        if(letterS1 != null) {
        	letterS1.release();
        	letterS1 = null;
        }
        if(letterS2 != null) {
        	letterS2.release();
        	letterS2 = null;
        }
        if(letterI2!= null) {
        	letterI2.release();
        	letterI2= null;
        }
        if(letterO1!= null) {
        	letterO1.release();
        	letterO1= null;
        }
        if(letterN != null) {
        	letterN.release();
        	letterN = null;
        }
        if(letterC != null) {
        	letterC.release();
        	letterC = null;
        }
        if(letterO2 != null) {
        	letterO2.release();
        	letterO2 = null;
        }
        if(letterM2 != null) {
        	letterM2.release();
        	letterM2 = null;
        }
        if(letterP != null) {
        	letterP.release();
        	letterP = null;
        }
        if(letterL!= null) {
        	letterL.release();
        	letterL = null;
        }
        if(letterE1 != null) {
        	letterE1.release();
        	letterE1 = null;
        }
        if(letterT != null) {
        	letterT.release();
        	letterT = null;
        }
        if(letterE2 != null) {
        	letterE2.release();
        	letterE2 = null;
        }
        if(stampSprite != null) {
        	stampSprite.release();
        	stampSprite = null;
        }
        
        // super.release runs last, after every field texture has been handled.
        super.release();
    }
    
    public void start() {
        // Resetting phase means the timeout below enters the phase 0 branch.
        phase = 0;

        // Adds the black layer first, then the letters in field order, each set to alpha 0 right
        // after it is added, then the stamp; the white layer waits for phase 1.
        addView2(blackBackground);
          
        addView2(letterM1);
        letterM1.setAlpha(0.0f);
        addView2(letterI1);
        letterI1.setAlpha(0.0f);
        addView2(letterS1);
        letterS1.setAlpha(0.0f);
        addView2(letterS2);
        letterS2.setAlpha(0.0f);
        addView2(letterI2);
        letterI2.setAlpha(0.0f);
        addView2(letterO1);
        letterO1.setAlpha(0.0f);
        addView2(letterN);
        letterN.setAlpha(0.0f);
        addView2(letterC);
        letterC.setAlpha(0.0f);
        addView2(letterO2);
        letterO2.setAlpha(0.0f);
        addView2(letterM2);
        letterM2.setAlpha(0.0f);
        addView2(letterP);
        letterP.setAlpha(0.0f);
        addView2(letterL);
        letterL.setAlpha(0.0f);
        addView2(letterE1);
        letterE1.setAlpha(0.0f);
        addView2(letterT);
        letterT.setAlpha(0.0f);
        addView2(letterE2);
        letterE2.setAlpha(0.0f);
        
        addView2(stampSprite);        
        
        // A 0 ms delay starts phase 0.
        scheduleTimeout(0);
    }
    
    
}
