/*
 * Quadratic curve −end·t·(t−2) + start; with end 1 and start 0, t = 0.5 gives 0.75.
 */
package jp.co.bellatix.gesture;

public final class EaseOutPower extends Easing {

    @Override
    public float ease(float time, float start, float end, float duration) {
        time = time / duration * 1.0F;
        return -end * time * (time - 2.0F) + start;
    }
}
