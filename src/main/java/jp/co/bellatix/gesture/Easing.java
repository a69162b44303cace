/*
 * Base curve that ignores its arguments and always returns 1.
 */
package jp.co.bellatix.gesture;

public class Easing {

    public float ease(float time, float start, float end, float duration) {
        return 1.0F;
    }
}
