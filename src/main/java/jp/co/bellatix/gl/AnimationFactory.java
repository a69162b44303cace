package jp.co.bellatix.gl;

import android.graphics.PointF;
import android.graphics.Rect;

/**
 * Static helpers that build animations from a texture's current animation state, each lasting
 * about one second and keeping its final state.
 */
public class AnimationFactory extends GLAnimation {

    /**
     * 移動アニメーションを作成します
     *
     * @param from       元のテクスチャ
     * @param offsetTime 時間のオフセット
     * @param toX        ターゲット先X
     * @param toY        ターゲット先Y
     * @return 移動アニメーションが返されます
     */
    public static TranslateSprite createTranslateAnimation(final GLTexture from, final float offsetTime, final float toX, final float toY) {

        final PointF fromMkPoint = getStartPoint(from);
        TranslateSprite aRet = new TranslateSprite(fromMkPoint.x, toX, fromMkPoint.y, toY);
        // The offset is the duration in seconds: an offset of 0.25 gives 250 ms.
        long dur = (long) (1000.0F * offsetTime);
        aRet.setDuration(dur);
        aRet.setFillAfter(true);
        return aRet;

    }

    /**
     * フェードアニメーションを作成します
     *
     * @param from 元のテクスチャ
     * @return アニメーションセットが返されます
     */
    public static AnimationSet2 createFadeAnimation(final GLTexture from) {
        AnimationSet2 animSet = new AnimationSet2();

        if (from != null && from.getAnimation() != null) {
            GLAnimation parent = from.getAnimation();
            // The texture's own animation is shortened to 1 ms and reused, so it is changed for
            // every other holder too.
            parent.setDuration(1L);
            animSet.addAnimation(parent);
            animSet.setFillAfter(true);
        }

        // With no texture or no animation, an empty set is returned.
        return animSet;
    }

    /**
     * ズームアニメーションを作成します
     *
     * @param from    テクスチャ
     * @param offsetT 時間のオフセット
     * @param toX     ターゲット先X
     * @param toY     ターゲット先Y
     * @param offsetX 幅に掛ける係数
     * @param offsetY 高さに掛ける係数
     * @return ズームアニメーションが返されます
     */
    public static GLScaleAnimation createZoomAnimation(final GLTexture from, final float offsetT, final float toX, final float toY, final float offsetX, final float offsetY) {
        // Falls back to (1, 1) when there is no texture or animation.
        PointF fPoint = getEndPoint(from);

        float preWidth = 0;
        float preHeight = 0;
        if (from != null) {
            Rect preSize = from.getBoundsRect();
            if (preSize != null) {
                // Scales the bounds by the factors; for example, a 200×100 rect with factors 0.5
                // gives 100×50.
                preWidth = (float) preSize.width() * offsetX;
                preHeight = (float) preSize.height() * offsetY;
            }
        }

        GLScaleAnimation aRet = new GLScaleAnimation(fPoint.x, toX, fPoint.y, toY, preWidth, preHeight);
        // The offset is the duration in seconds: an offset of 0.25 gives 250 ms.
        long dur = (long) (1000.0F * offsetT);
        aRet.setDuration(dur);
        aRet.setFillAfter(true);
        return aRet;

    }

    /**
     * アニメーションを作成します
     *
     * @param from    テクスチャオブジェクト
     * @param offsetR 時間のオフセット
     * @param offsetS 終了値
     * @return アニメーションが返されます
     */
    public static AlphaAnimation2 createRotateAnimation(GLView from, float offsetR, float offsetS) {
        final float fromValue = getAnimationValue(from);
        AlphaAnimation2 aRet = new AlphaAnimation2(fromValue, offsetS);
        long dur = (long) (1000.0F * offsetR);
        aRet.setDuration(dur);
        aRet.setFillAfter(true);
        return aRet;

    }

    /**
     * アニメーション値を返す
     *
     * @param from このパーツ
     * @return 現在のアニメーション値をかえします
     */
    public static float getAnimationValue(final GLView from) {
        float p = 0;
        if (from != null) {
            GLAnimation anim = from.getAnimation();
            if (anim != null) {
                // Returns 0 when there is no view or animation.
                p = anim.getScale();
            }
        }
        return p;
    }

    /**
     * 開始地点を算出する
     *
     * @param from フロムのテクスチャ
     * @return 起点の位置を返す
     */
    public static PointF getStartPoint(GLTexture from) {
        // Falls back to the origin when there is no texture or animation.
        PointF fromMkPoint = new PointF(0, 0);

        if (from != null) {
            GLAnimation animation = from.getAnimation();
            if (animation != null) {
                fromMkPoint = animation.getOffset(from);
            }
        }
        return fromMkPoint;
    }

    /**
     * シンプルアニメーションの作成
     *
     * @param from      元のテクスチャオブジェクト
     * @param offsetAlp 時間のオフセット
     * @param toX       ターゲット先X
     * @param toY       ターゲット先Y
     * @return アニメーションが返される
     */
    public static GLScaleAnimation createSimpleAnimation(GLTexture from, float offsetAlp, float toX, float toY) {
        // Uses half the texture's width and height as the starting size.
        return createZoomAnimation(from, offsetAlp, toX, toY, 0.5f, 0.5f);
    }

    /**
     * 終了地点を計算する
     *
     * @param from 対象のテクスチャ
     * @return 算出された点が返される
     */
    public static PointF getEndPoint(GLTexture from) {
        PointF fPoint = new PointF(1.0f, 1.0f);
        if (from != null) {
            GLAnimation animation = from.getAnimation();
            if (animation != null) {
                // The returned point comes straight from the animation, so changing it may change
                // the animation's pivot.
                fPoint = animation.getPivot();
            }
        }
        return fPoint;
    }
}
