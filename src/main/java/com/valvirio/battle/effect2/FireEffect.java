/*
 * Builds a fire hit effect from two randomly placed fire sprites, six additive-blended spark
 * sprites at the center and an eight-frame hit animation, all laid out in the constructor from the
 * rect's size. Only the frame animation is attached at construction. onFinished gives every sprite
 * an AnimationSet2, attaches the two batches, sets the frame rate and switches the view's index
 * from 4 to 0. timeScale is static, so all instances share one value, and every constructor call
 * with a non-null rect resets it to 1. onFinished and release depend on the fields that the
 * constructor built.
 */
package com.valvirio.battle.effect2;

import android.content.Context;
import android.graphics.Rect;
import android.opengl.GLES20;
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
 * 炎エフェクトのViewクラス
 */
public class FireEffect extends BattleEffectView {
    private SpriteBatch fireSprites;             // 炎のテクスチャ
    private SpriteBatch sparkSprites;            // 火花のテクスチャ
    private GLFrameAnimation atlas;           // HIT部分のテクスチャ
    public  long             startTime;          // 再生開始時刻
    /**
     * Public and static, so it is one value for every FireEffect. onFinished reads it at play
     * time, and any later construction puts it back to 1.
     */
    public  static float     timeScale;          // 再生速度（デフォルトは１）

    /**
     * コンストラクタ
     */
    public FireEffect(Context context, Rect rect, CacheEntry entry, ShaderHolder shader) {
        super(context, rect);

        if (rect != null) {
            // 描画サイズの設定
            final float density = RootViewController.getScale();
            setBoundsRect(rect);

            // 炎のテクスチャを作成
            fireSprites = new SpriteBatch("btl_eff1_3_1.png", 2, textureCache,shader);
			Rect r = new Rect(0, 0, rect.width(), rect.height());
			int i= 0;
			try { for (i= 0; i<2; i++) {
                // A remainder of 0..49 gives a scale of 0.75..1.24. Java's % keeps the dividend's
                // sign, so a negative random value can bring it down to 0.26.
                float scale = Math.abs(( ResourceUtil.randomInt()%50+75) / 100.0f);
                float rotate = Math.abs(ResourceUtil.randomInt() % 360);
                // This is integer arithmetic: a remainder of 10 on a 96-pixel-wide rect gives
                // 10*96/96 = 10 pixels.
                float length = Math.abs(ResourceUtil.randomInt() % 40 * rect.width()/96);

                float width  = (float) rect.width()  * scale;
                float halfWidth = width / 2.0f;
                float height = (float) rect.height() * scale;
                float halfHeight = height / 2.0f;

                // 炎の表示位置をランダムに設定
                r.left   = (int) ((rect.width()/2) + Math.cos(rotate) * length - halfWidth);
                r.top    = (int) ((rect.height()/2) + Math.sin(rotate) * length - halfHeight);
                r.right  = (int) (r.left + width);
                r.bottom = (int) (r.top + height);

                // -1 is the same int value as 0xFFFFFFFF.
                fireSprites.addSprite(r, -1);
                fireSprites.getSprite(i).setBounds(r);
                // The batch stays at index 4 until onFinished sets it to 0.
                fireSprites.setIndex(4);
			}
            }
			catch (Exception e) {
				// Any exception while building the fire sprites is reported through
				// GlUtils.throwRuntime with a fixed tag and message.
				GlUtils.throwRuntime("FireView", "FireView throw exception.");
			}
			
            // 火花のテクスチャを作成
            r.left   = (int) ((rect.width() / 2) - (2 * density));
            r.top    = (int) ((rect.height() / 2) - (2 * density));
            r.right  = (int) (r.left + (4 * density));
            r.bottom = (int) (r.top + (4 * density));
    		try {
                // The spark batch is created inside the try, so a failure in its constructor is
                // reported the same way as a failure in the loop.
                sparkSprites = new SpriteBatch(entry.handle, 6, entry.size,shader);
    	        for (int j=0; j<6; j++) {
                    int index = sparkSprites.addSprite(r, -1);
                    // GL_SRC_ALPHA with GL_ONE blends additively, so overlapping sparks add their
                    // brightness.
                    sparkSprites.setBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE);
                    sparkSprites.getSprite(index).setBounds(r);
                    sparkSprites.setIndex(4);
    	        }
    		}
    		catch (Exception e) {
    			GlUtils.throwRuntime("GLView", "GLView throw exception.");
    		}

            // Resets r to the full rect for the hit animation.
            r.left   = 0;
            r.top    = 0;
            r.right  = r.left + rect.width();
            r.bottom = r.top  + rect.height();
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
            atlas.setBoundsRect(r);
            // Only the frame animation is a child at this point; the batches are attached in
            // onFinished.
            addView2(atlas);

            // 再生速度を標準に戻す
            timeScale = 1.0f;
        }

        // Runs even when rect is null, in which case no layers are built.
        setIndex(4);
    }

    /**
     * エフェクト再生
     */
    @Override
    public void onFinished() {
    	Rect disp = getBoundsRect();
    	
        // Read again on each play, to size the fire's rise.
        final float density = RootViewController.getScale();

        // 炎再生
        DecelerateInterpolator inter = new DecelerateInterpolator();
        // Skips null slots; each remaining fire sprite gets its own set. The single
        // DecelerateInterpolator is shared by every animation in this method.
        for (int i = 0; i < fireSprites.getSpriteCount(); i++) {
            Sprite sprite = fireSprites.getSprite(i);
            if (sprite == null) {
                continue;
            }

            Rect rect = sprite.getRect();

            AnimationSet2 anim = new AnimationSet2();
            // The last argument is -(20*density), for example 40 pixels of rise at density 2.
            TranslateSprite trans = new TranslateSprite(
                0, 0,
                0, -((20.0f) * density)
            );
            trans.setDuration((long) ((1000.0f - timeScale)));
            trans.setInterpolator(inter);
            anim.addAnimation(trans);
            // Doubles the sprite around a pivot at half its own width and height.
            GLScaleAnimation scale = new GLScaleAnimation(
                1.0f, 2.0f, 1.0f, 2.0f, rect.width() / 2, rect.height() / 2
            );
            scale.setDuration((long) ((1000.0f    * timeScale)));
            scale.setInterpolator(inter);
            anim.addAnimation(scale);
            // Alpha goes from 0 to 0.4 over 500*timeScale ms, then back to 0 through one REVERSE
            // repeat.
            AlphaAnimation2 alpha = new AlphaAnimation2(0.0f, 0.4f);
            alpha.setRepeatCount(1.0f);
            alpha.setRepeatMode(Animation.REVERSE);
            alpha.setDuration((long)      (500.0f * timeScale));
            alpha.setInterpolator(inter);
            anim.addAnimation(alpha);
            anim.setFillAfter(true);
            // Passes a start time 200*timeScale ms before now; i chooses the sprite.
            fireSprites.startAnimation(
                anim,
                System.currentTimeMillis() - (long) ((200.0f * timeScale)),
                i
            );
        }
        fireSprites.setIndex(0);
        addView2(fireSprites);

        // 火花再生
        for (int i = 0; i != sparkSprites.getSpriteCount(); i++) {
            if (sparkSprites.getSprite(i) != null) {
                // Each spark gets its own direction and a distance of up to 99*width/96 pixels,
                // for example 0..99 on a 96-wide view.
                float rotate = Math.abs(ResourceUtil.randomInt() % 360);
                float length = Math.abs(ResourceUtil.randomInt() % 100 * disp.width()/96);

                AnimationSet2 anim = new AnimationSet2();
                // Moves the spark from where it starts by cos*length on x and sin*length on y.
                TranslateSprite trans = new TranslateSprite(
                    0.0f,
                    (float) (Math.cos(rotate) * length),
                    0.0f,
                    (float) (Math.sin(rotate) * length)
                );
                trans.setDuration((long) ((1000.0f - timeScale)));
                trans.setInterpolator(inter);
                anim.addAnimation(trans);
                // Each spark fades fully in over 500*timeScale ms, then back out.
                AlphaAnimation2 alpha = new AlphaAnimation2(0.0f, 1.0f);
                alpha.setDuration((long) ((500.0f * timeScale)));
                alpha.setRepeatCount(1.0f);
                alpha.setRepeatMode(Animation.REVERSE);
                alpha.setInterpolator(inter);
                anim.addAnimation(alpha);
                anim.setFillAfter(true);
                sparkSprites.startAnimation(
                    anim,
                    System.currentTimeMillis() - (long) ((300.0f * timeScale)),
                    i
                );
            }
        }
        // The batch is switched to index 0 and attached only after every spark has its set.
        sparkSprites.setIndex(0);
        addView2(sparkSprites);

        // Scales the frame rate with timeScale; it is 0.5 at the default of 1.
        atlas.setFrameRate((0.5f*timeScale),false);
        // Public record of the wall-clock milliseconds at which play began.
        startTime = System.currentTimeMillis();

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
        // atlas is only dropped here; the superclass release follows.
        atlas = null;
        super.release();

    }
}
