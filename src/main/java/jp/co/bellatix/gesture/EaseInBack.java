/*
 * Easing curve; with start 0, end 1 and duration 1, a time of 0.5 gives (−0.5)³ + 1 = 0.875.
 */
package jp.co.bellatix.gesture;

public final class EaseInBack extends Easing {

    @Override
    public float ease(float time, float start, float end, float duration) {
        time /= duration;
        time -= 1;
        return end * (time * time * time + 1.0F) + start;
    }
}
