/*
 * Builds a hit effect with a streak: two random fire sprites, six additive sparks, a nine-frame
 * hit animation and an eight-frame streak animation, all sized from the rect. The constructor
 * attaches both frame animations, with the streak at index 4. onFinished gives each fire and spark
 * sprite an AnimationSet2 with start offsets, attaches the two batches, then starts a
 * move-and-scale set on the streak and switches both the streak and the view to index 0. timeScale
 * is static and shared by every instance, and each constructor call with a non-null rect resets it
 * to 1. release frees the two batches.
 */
package com.valvirio.battle.effect2;

import android.content.Context;
import android.graphics.Rect;
import android.opengl.GLES20;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;

import com.valvirio.animation.ResourceUtil;
import com.valvirio.battle.effect.CacheEntry;
import jp.co.fentevan.payment.RootViewController;
import jp.co.bellatix.gl.AlphaAnimation2;
import jp.co.bellatix.gl.AnimationSet2;
import jp.co.bellatix.gl.GLFrameAnimation;
import jp.co.bellatix.gl.GLScaleAnimation;
import jp.co.bellatix.gl.ShaderHolder;
import jp.co.bellatix.gl.Sprite;
import jp.co.bellatix.gl.SpriteBatch;
import jp.co.bellatix.gl.TranslateSprite;
import jp.co.bellatix.view.GlUtils;

/**
 * 線上攻撃エフェクトViewクラス
 *
 */
public class TrailEffect2 extends BattleEffectView {
    private SpriteBatch fireSprites;                  // 炎のテクスチャ
    private SpriteBatch sparkSprites;               // 火花のテクスチャ
    private GLFrameAnimation atlas;             // HIT部分のテクスチャ
    private GLFrameAnimation streakAtlas;         // 線部分のテクスチャ
    /**
     * Public and static, so all instances share it; onFinished reads it at play time.
     */
    public  static float     timeScale;          // 再生速度（デフォルトは１）

    /**
     * コンストラクタ
     */
    public TrailEffect2(Context context, Rect rect, CacheEntry entry, ShaderHolder shader) {
        super(context, rect);

        if (rect != null) {
            // 描画サイズ設定
            setBoundsRect(rect);

            // 炎のテクスチャ作成
            fireSprites = new SpriteBatch("btl_eff1_3_1.png", 2, textureCache,shader);
			Rect r = new Rect(0, 0, rect.width(), rect.height());
			try {
				for (int i= 0; i<2; i++) {
	                // A remainder of 0..49 gives a scale of 0.75..1.24; because Java's % keeps the
	                // sign, a negative random value can give as little as 0.26.
	                float scale = Math.abs(( ResourceUtil.randomInt()%50+75) / 100.0f);
	                float rotate = Math.abs(ResourceUtil.randomInt() % 360);
	                // This is integer arithmetic: a remainder of 20 on a 192-pixel-wide rect gives
	                // 20*192/96 = 40 pixels.
	                float length = Math.abs(ResourceUtil.randomInt() % 40 * rect.width()/96);
	
	                // 炎の表示位置をランダムで設定
	                r.left   = (int) ((rect.width()/4) + Math.cos(rotate) * length);
	                r.top    = (int) ((rect.height()/4) + Math.sin(rotate) * length);
	                r.right  = (int) (r.left + rect.width() * scale);
	                r.bottom = (int) (r.top  + rect.height() * scale);
	
	                fireSprites.addSprite(r, 0xFFFFFFFF);
	                fireSprites.getSprite(i).setBounds(r);
	                // The batch stays at index 4 until onFinished sets it to 0.
	                fireSprites.setIndex(4);
	            }
			} catch (Exception e) {
				// Any exception while building the fire sprites is reported through
				// GlUtils.throwRuntime with a fixed tag and message.
				GlUtils.throwRuntime("GLView", "GLView throw exception.");
			}
            // 火花のテクスチャを作成
            sparkSprites = new SpriteBatch(entry.handle, 6, entry.size,shader);

            // The spark square sits at the origin, 4*density on a side, for example 0,0,8,8 at
            // density 2. The translate in onFinished places it relative to the center.
            r.left   = 0;
            r.top    = 0;
            r.right  = (int) (4.0f * RootViewController.getScale());
            r.bottom = (int) (4.0f * RootViewController.getScale());

			try {
				for (int j=0; j<6; j++) {
				    int index = sparkSprites.addSprite(r, 0xFFFFFFFF);
				    // GL_SRC_ALPHA with GL_ONE blends additively, so overlapping sparks brighten.
				    sparkSprites.setBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE);
				    sparkSprites.getSprite(index).setBounds(r);
				    sparkSprites.setIndex(4);
			    }
			} catch (Exception e) {
				GlUtils.throwRuntime("GLView", "GLView throw exception.");
			}

            // Resets r to the full rect; both frame animations take these bounds.
            r.left   = 0;
            r.top    = 0;
            r.right  = rect.width();
            r.bottom = rect.height();

            // HIT部分のアニメーションを作成
            atlas = new GLFrameAnimation();
            atlas.addFrameByName("btl_eff1_1_1.png");
            atlas.addFrameByName("btl_eff1_1_2.png");
            atlas.addFrameByName("btl_eff1_1_3.png");
            atlas.addFrameByName("btl_eff1_1_4.png");
            atlas.addFrameByName("btl_eff1_1_5.png");
            atlas.addFrameByName("btl_eff1_1_6.png");
            atlas.addFrameByName("btl_eff1_1_7.png");
            atlas.addFrameByName("btl_eff1_1_8.png");
            // The hit animation has nine frames, and the ninth repeats the first, so the sequence
            // ends back on frame 1.
            atlas.addFrameByName("btl_eff1_1_1.png");
            atlas.setBoundsRect(r);

            // 線のアニメーションを作成
            streakAtlas = new GLFrameAnimation();
            // The streak has eight frames, cycling frames 1 to 4 twice.
            streakAtlas.addFrameByName("btl_eff1_5_1.png");
            streakAtlas.addFrameByName("btl_eff1_5_2.png");
            streakAtlas.addFrameByName("btl_eff1_5_3.png");
            streakAtlas.addFrameByName("btl_eff1_5_4.png");
            streakAtlas.addFrameByName("btl_eff1_5_1.png");
            streakAtlas.addFrameByName("btl_eff1_5_2.png");
            streakAtlas.addFrameByName("btl_eff1_5_3.png");
            streakAtlas.addFrameByName("btl_eff1_5_4.png");
            streakAtlas.setBoundsRect(r);
            // The streak starts at index 4 and is set to 0 only in onFinished.
            streakAtlas.setIndex(4);

            // Both frame animations are attached here; the two batches wait for onFinished.
            addView2(atlas);
            addView2(streakAtlas);

            timeScale = 1.0f;
        }
        // 非表示に設定
        setIndex(4);
    }

    /**
     * エフェクト再生
     */
    @Override
    public void onFinished() {
    	Rect disp = getBoundsRect();
    	
		// A time in seconds that goes into the start offsets and the streak timing, turned into
		// milliseconds by the factors of 1000.
		final float settingSec = 0.25f;
        // 炎再生
        DecelerateInterpolator inter = new DecelerateInterpolator();
        // Skips null slots; each remaining fire sprite gets a translate, a scale and an alpha
        // pulse.
        for (int i = 0; i < fireSprites.getSpriteCount(); i++) {
            Sprite sprite = fireSprites.getSprite(i);
            if (sprite == null) {
                continue;
            }

            Rect rect = sprite.getRect();

            AnimationSet2 anim = new AnimationSet2();
            // The last argument is rect.width()/96 in integer division, for example 2 for a
            // 192-pixel sprite.
            TranslateSprite trans = new TranslateSprite(
                0, 0, 0,(0+ rect.width())/96
            );
            trans.setStartOffset((long) (0.2f+settingSec-timeScale) * 1000);
            // The translate lasts 1000 ms at timeScale 1.
            trans.setDuration((long) (1000.0f * timeScale));
            trans.setInterpolator(inter);
            anim.addAnimation(trans);

            GLScaleAnimation scale = new GLScaleAnimation(
                1.0f, 2.0f, 1.0f, 2.0f, rect.width() / 2, rect.height() / 2
            );
            // The scale starts 0.2*0.25*timeScale*1000 ms into the set, which is 50 ms at
            // timeScale 1.
            scale.setStartOffset((long) (0.2f*settingSec*timeScale*1000));
            scale.setDuration((long) ((1000.0f - timeScale)));
            scale.setInterpolator(inter);
            anim.addAnimation(scale);

            // Alpha goes from 0 to 0.4, then back to 0 through one REVERSE repeat.
            AlphaAnimation2 alpha = new AlphaAnimation2(0.0f, 0.4f);
            alpha.setStartOffset((long) (0.2f*settingSec - timeScale)+1000);
            alpha.setDuration((long) (500.0f + timeScale));
            alpha.setRepeatCount(1.0f);
            alpha.setInterpolator(inter);
            alpha.setRepeatMode(Animation.REVERSE);
            anim.addAnimation(alpha);
            anim.setFillAfter(true);
            fireSprites.startAnimation(
            		anim,
                System.currentTimeMillis() + (long) ((0.2f+settingSec)*timeScale + 1000),
                i
            );
        }
        fireSprites.setIndex(0);
        addView2(fireSprites);

        // 火花再生
        float centerX = disp.width()/2;
        float centerY = disp.height()/2;
        for (int i = 0; i < sparkSprites.getSpriteCount(); i++) {
            if (sparkSprites.getSprite(i) == null) {
                continue;
            }

            float rotate = Math.abs(ResourceUtil.randomInt() % 360);
            // Each spark picks its own direction and a distance of up to 99*width/96 pixels.
            float length = Math.abs(ResourceUtil.randomInt() % 100 * disp.width()/96);

            AnimationSet2 anim = new AnimationSet2();
            TranslateSprite trans = new TranslateSprite(
                centerX, (float) (centerX - Math.cos(rotate) * length),
                centerY, (float) (centerY + Math.sin(rotate) * length - (0+disp.width()/96))
            );
            trans.setStartOffset((long) (0.3f*settingSec*timeScale)*1000);
            trans.setDuration((long) ((1000.0f - timeScale)));
            trans.setInterpolator(inter);
            anim.addAnimation(trans);

            // A horizontal jitter from width/96 to -width/96, for example 2 to -2 at width 192.
            TranslateSprite trans2 = new TranslateSprite(
                (0+disp.width())/96, (0-disp.width())/96, 0.0f, 0.0f
            );
            // Staggers the jitter per spark. At timeScale 1 this is about 1050 ms for the first
            // spark and 20 ms later for each next one.
            trans2.setStartOffset((long) ((0.3f + (0.02f*i) - settingSec + timeScale) * 1000));
            trans2.setDuration((long) (400.0f * timeScale));
            trans2.setRepeatCount(3.0f);
            trans2.setRepeatMode(Animation.REVERSE);
            trans2.setInterpolator(new AccelerateDecelerateInterpolator());
            anim.addAnimation(trans2);

            AlphaAnimation2 alpha = new AlphaAnimation2(0.0f, 1.0f);
            // At timeScale 1 the fade starts about 1550 ms into the set.
            alpha.setStartOffset((long) ((0.3f + settingSec+ timeScale) * 1000));
            alpha.setDuration((long) ((500.0f + timeScale)));
            alpha.setRepeatCount(1.0f);
            alpha.setRepeatMode(Animation.REVERSE);
            alpha.setInterpolator(inter);
            anim.addAnimation(alpha);
            anim.setFillAfter(true);
            // Starts at the current time; i chooses the sprite.
            sparkSprites.startAnimation(
                anim,
                System.currentTimeMillis(),i
            );
        }
        sparkSprites.setIndex(0);
        addView2(sparkSprites);

        // Scales the hit animation's frame rate with timeScale; it is 0.5 at the default of 1.
        atlas.setFrameRate((0.5f*timeScale),false);


        // 線再生
        Rect rect = atlas.getBoundsRect();
        AnimationSet2 anim = new AnimationSet2();
        TranslateSprite trans = new TranslateSprite(
            disp.width()*0/96 - rect.left, disp.width()*0/96 * rect.left,
            (0-disp.width())/96  * rect.top,(0-disp.width())/96  * rect.top
        );
        trans.setDuration((long) ((settingSec + timeScale) * 1000.0f));
        trans.setInterpolator(inter);
        anim.addAnimation(trans);

        // Grows the streak from 1 to 1.5 around half of those bounds.
        GLScaleAnimation scale = new GLScaleAnimation(
            1.0f, 1.5f, 1.0f, 1.5f, rect.width() / 2, rect.height() / 2
        );
        scale.setDuration((long) ((settingSec + timeScale) * 1000.0f));
        anim.addAnimation(scale);
        anim.setFillAfter(true);

        // Unlike the batches, the streak's set is started with no start time or sprite index.
        streakAtlas.startAnimation(anim);
        streakAtlas.setFrameRate((settingSec + timeScale),false);
        // The streak becomes visible at index 0 only after its set has started.
        streakAtlas.setIndex(0);


        // Set last, after every layer has been started.
        setIndex(0);
    }

    /**
     * 解放
     */
    @Override
    public void release() {
    	// The null checks make a repeated release, or one after a null-rect construction, skip the
    	// batches.
    	if (null != fireSprites) {
            fireSprites.release();
            fireSprites = null;
    	}
    	if (null != sparkSprites) {
            sparkSprites.release();
            sparkSprites = null;
    	}
        // Both frame animations are only dropped here; the superclass release runs after.
        atlas = null;
        streakAtlas = null;

        super.release();
    }
}
