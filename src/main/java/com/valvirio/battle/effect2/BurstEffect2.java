/*
 * Builds a fire hit effect from three GL layers sized to the given rect: a batch of two randomly
 * scaled and offset fire sprites, a batch of six small additive-blended spark sprites at the
 * center, and an eight-frame hit animation. The constructor lays out all three but attaches only
 * the frame animation as a child. onFinished starts the play: it gives each fire and spark sprite
 * its own AnimationSet2, attaches both batches, sets the frame rate and switches the view's index
 * from 4 to 0. release frees the two batches. onFinished and release use the fields without null
 * checks, so the constructor must have run with a non-null rect and release must not have run
 * before onFinished.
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

public class BurstEffect2 extends BattleEffectView {
    private SpriteBatch fireSprites;                  // 炎のテクスチャ
    private SpriteBatch sparkSprites;               // 火花のテクスチャ
    private GLFrameAnimation atlas;             // HIT部分のテクスチャ
    public  long         startTime;          // システム時間
    /**
     * Feeds the durations, start times and frame rate in onFinished; it is set to 1 only by the
     * constructor when rect is non-null, and otherwise keeps the field default of 0.
     */
    private float        timeScale;
    /**
     * Keeps the constructor's rect; all layout in the constructor is computed from its width and
     * height, with (0,0) as the origin.
     */
    private Rect bounds3;

    /**
     * コンストラクタ
     */
    public BurstEffect2(Context context, Rect rect, CacheEntry entry, ShaderHolder shader) {
        super(context, rect);

        if (rect != null) {
            bounds3 = rect;
            // 描画サイズを設定
            setBoundsRect(bounds3);

            // 炎のテクスチャを作成
            fireSprites = new SpriteBatch("btl_eff1_3_1.png", 2, textureCache,shader);
            // One scratch Rect, reused for every fire sprite and then for the spark square and the
            // frame animation bounds.
            Rect r = new Rect(0, 0, bounds3.width(), bounds3.height());
    		try {
                for (int i = 0; i<2; i++) {
                    // Java's % keeps the dividend's sign. A remainder of 0..49 gives a scale of
                    // 0.75..1.24, and a negative random value can bring it as low as 0.26.
                    float scale = Math.abs(( ResourceUtil.randomInt()%50+75) / 100.0f);
                    // A whole number from 0 to 359, passed straight to Math.cos and Math.sin to
                    // pick the direction of the offset.
                    float rotate = Math.abs(ResourceUtil.randomInt() % 360);
                    // The product is integer arithmetic before it is widened to float. A remainder
                    // of 30 on a 192-pixel-wide rect gives 30*192/96 = 60 pixels.
                    float length = Math.abs(ResourceUtil.randomInt() % 40 * bounds3.width()/96);

                    float width  = (float) bounds3.width()  * scale;
                    float halfWidth = width / 2.0f;
                    float height = (float) bounds3.height() * scale;
                    float halfHeight = height / 2.0f;

                    // 炎の表示位置をランダムに設定
                    r.left   = (int) ((bounds3.width()/2) + Math.cos(rotate) * length - halfWidth);
                    r.top    = (int) ((bounds3.height()/2) + Math.sin(rotate) * length - halfHeight);
                    r.right  = (int) (r.left + width);
                    r.bottom = (int) (r.top  + height);

                    fireSprites.addSprite(r, 0xFFFFFFFF);
                    fireSprites.getSprite(i).setBounds(r);
                    // The batch stays at index 4 from here until onFinished sets it to 0.
                    fireSprites.setIndex(4);
                }
    	    }
    		catch (Exception e) {
    			// Any exception while building the fire sprites is reported through
    			// GlUtils.throwRuntime under a fixed tag and message.
    			GlUtils.throwRuntime("GLView", "GLView throw exception.");
    		}

            // 火花のテクスチャを作成
            sparkSprites = new SpriteBatch(entry.handle, 6, entry.size,shader);

            // 火花の表示位置を設定（炎の中央）
            final float density = RootViewController.getScale();
            // Builds a square 4*density on a side, centered on the rect. At density 2.0 and width
            // 192, left is 96-4 = 92 and right is 100.
            r.left   = (int) ((bounds3.width() / 2) - (2 * density));
            r.top    = (int) ((bounds3.height() / 2) - (2 * density));
            r.right  = (int) (r.left + (4 * density));
            r.bottom = (int) (r.top + (4 * density));

    		try {
                for (int j=0; j < 6; j++) {
                    int index = sparkSprites.addSprite(r, 0xFFFFFFFF);
                    // GL_SRC_ALPHA with GL_ONE is additive blending, so overlapping sparks
                    // brighten instead of covering each other; each pass of the loop sets the same
                    // state.
                    sparkSprites.setBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE);
                    sparkSprites.getSprite(index).setBounds(r);
                    sparkSprites.setIndex(4);
                }
    	    }
    		catch (Exception e) {
    			GlUtils.throwRuntime("GLView", "GLView throw exception.");
    		}

            // Resets r to the full rect, 0,0,width,height, for the hit animation.
            r.left   = 0;
            r.top    = 0;
            r.right  = (int) bounds3.width();
            r.bottom = (int) bounds3.height();

            // HIT部分のアニメーションを作成
            atlas = new GLFrameAnimation();
            atlas.addFrameByName("btl_eff1_2_1.png");
            atlas.addFrameByName("btl_eff1_2_2.png");
            atlas.addFrameByName("btl_eff1_2_3.png");
            atlas.addFrameByName("btl_eff1_2_4.png");
            atlas.addFrameByName("btl_eff1_2_5.png");
            atlas.addFrameByName("btl_eff1_2_6.png");
            atlas.addFrameByName("btl_eff1_2_7.png");
            atlas.addFrameByName("btl_eff1_2_8.png");
            atlas.setBoundsRect(r);
            // Only the frame animation becomes a child here; the fire and spark batches are
            // attached in onFinished.
            addView2(atlas);

            r.left   = 0;
            r.top    = 0;
            r.right  = r.left + bounds3.width();
            r.bottom = r.top  + bounds3.height();

            // 再生速度を標準に戻す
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
    	// Spark travel below is measured from the view's current bounds rather than from bounds3.
    	Rect disp = getBoundsRect();

        // 炎再生
        DecelerateInterpolator inter = new DecelerateInterpolator();
        // Skips null slots; every remaining fire sprite gets a translate, a 1-to-2 scale and an
        // alpha pulse.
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
                0,0,0,(0+ rect.width())/96
            );
            trans.setDuration((long) ((1000.0f * timeScale)));
            trans.setInterpolator(inter);
            anim.addAnimation(trans);

            // The pivot is half the sprite's own width and height.
            GLScaleAnimation scale = new GLScaleAnimation(
                1.0f, 2.0f, 1.0f, 2.0f, rect.width() / 2, rect.height() / 2
            );
            scale.setDuration((long) ((1000.0f    + timeScale)));
            scale.setInterpolator(inter);

            anim.addAnimation(scale);

            // Alpha rises from 0 to 0.4 over 500*timeScale ms, then the single REVERSE repeat
            // takes it back to 0, about one second in all at timeScale 1.
            AlphaAnimation2 alpha = new AlphaAnimation2(0.0f, 0.4f);
            alpha.setDuration((long) ((500.0f * timeScale)));
            alpha.setRepeatCount(1.0f);
            alpha.setInterpolator(new DecelerateInterpolator());
            alpha.setRepeatMode(Animation.REVERSE);
            anim.addAnimation(alpha);
            anim.setFillAfter(true);
            // Passes a start time 200*timeScale ms before now; i selects which sprite in the batch
            // receives the set.
            fireSprites.startAnimation(
                anim,
                System.currentTimeMillis() - (long) ((200.0f * timeScale)),
                i
            );
        }
        // The index switch and attachment come only after every fire sprite has its set.
        fireSprites.setIndex(0);
        addView2(fireSprites);

        // 火花再生
        float centerX = disp.width() / 2;
        float centerY = disp.height() / 2;
        for (int i = 0; i < sparkSprites.getSpriteCount(); i++) {
            if (sparkSprites.getSprite(i) == null) {
                continue;
            }

            // Each spark picks its own direction and a distance of up to 99*width/96 pixels, which
            // is 0..198 for a 192-wide view.
            float rotate = Math.abs(ResourceUtil.randomInt() % 360);
            float length = Math.abs(ResourceUtil.randomInt() % 100 * disp.width()/96);

            AnimationSet2 anim = new AnimationSet2();
            // Moves from the center to a point length away, with x mirrored by the negated cosine
            // and y further offset by width/96.
            TranslateSprite trans = new TranslateSprite(
                centerX, (float) (centerX - Math.cos(rotate) * length),
                centerY, (float) (centerY + Math.sin(rotate) * length - (0+disp.width())/96)
            );
            trans.setDuration((long) ((1000.0f * timeScale)));
            trans.setInterpolator(new DecelerateInterpolator());
            anim.addAnimation(trans);

            // A horizontal jitter from width/96 to 0 (2 to 0 on a 192-wide view), swung back and
            // forth by three REVERSE repeats.
            TranslateSprite trans2 = new TranslateSprite(
            		(0 + disp.width())/96, disp.width() * 0/96, 0.0f, 0.0f
            );
            trans2.setDuration((long) (400.0f + timeScale));
            trans2.setRepeatCount(3.0f);
            trans2.setRepeatMode(Animation.REVERSE);
            trans2.setInterpolator(new AccelerateDecelerateInterpolator());
            anim.addAnimation(trans2);

            // Sparks fade fully in and back out, taking 500*timeScale ms each way.
            AlphaAnimation2 alpha = new AlphaAnimation2(0.0f, 1.0f);
            alpha.setDuration((long) ((500.0f * timeScale)));
            alpha.setRepeatCount(1.0f);
            alpha.setRepeatMode(Animation.REVERSE);
            alpha.setInterpolator(new DecelerateInterpolator());
            anim.addAnimation(alpha);
            anim.setFillAfter(true);
            sparkSprites.startAnimation(
                anim,
                System.currentTimeMillis() - (long) ((300.0f - timeScale)),
                i
            );

        }
        sparkSprites.setIndex(0);
        addView2(sparkSprites);

        // The frame rate follows timeScale and is 0.5 at the default of 1.
        atlas.setFrameRate(0.5f*timeScale,false);
        // Public record of the wall-clock milliseconds at which play began.
        startTime = System.currentTimeMillis();

        // Set last, so the view switches to index 0 only after both batches are attached.
        setIndex(0);
    }

    /**
     * 解放
     */
    @Override
    public void release() {
    	// The null checks make a second release, or a release after a construction with a null
    	// rect, skip the batches.
    	if (null != fireSprites) {
            fireSprites.release();
            fireSprites = null;
    	}
    	if (null != sparkSprites) {
            sparkSprites.release();
            sparkSprites = null;
    	}
        // atlas is only dropped here; the superclass release runs after it.
        atlas = null;
        super.release();
    }

}
