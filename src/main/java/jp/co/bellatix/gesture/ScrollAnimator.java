/*
 * Animates one scroll axis over a fixed duration and reports the movement of each step. start sets
 * the total distance, update advances time, and currentValue returns how far the eased position
 * moved between the previous time and the current time. Reaching the end while running fires
 * onFinished once. stop ends the run without it and fires onStopped.
 */
package jp.co.bellatix.gesture;

import jp.co.bellatix.gl.Updatable;
import jp.co.bellatix.view.GlUtils;

final class ScrollAnimator implements Updatable {

    private static final String TAG = ScrollAnimator.class.getSimpleName();
    /**
     * Total distance to cover across the whole duration.
     */
    private float distance;
    /**
     * Elapsed time before the latest update, used as the start of the step.
     */
    private long previousTime;
    private long duration;
    private long elapsed;
    private Easing interpolator = null;
    private boolean running = false;
    private ScrollListener scrollListener = null;

    public ScrollAnimator() {
        super();
        interpolator = new EaseInBack();
    }

    public void start(float targetValue, long _duration) {
        this.distance = targetValue;
        this.duration = _duration;
        this.elapsed = 0L;

        this.running = true;
    }

    public float currentValue() {
        if (this.duration == 0)
            return 0.0F;

        // The result is eased(elapsed) minus eased(previousTime), times distance. With EaseInBack,
        // distance 100 and duration 1000, a first step from 0 to 100 ms gives 100 × ((−0.9)³ + 1)
        // = 27.1.
        float resultgiven = ((float) this.previousTime / this.duration);
        float result = 0.0F;
        result = this.interpolator.ease(resultgiven, result, 1.0F, 1.0F) * -this.distance;

        resultgiven = ((float) this.elapsed / this.duration);
        float result2 = 0.0F;

        float result3 = this.interpolator.ease(resultgiven, result2, 1.0F, 1.0F);
        result3 *= this.distance;
        result3 += result;
        return result3;
    }

    public void update(long delta) {
        this.previousTime = this.elapsed;
        this.elapsed += delta;
        if (this.elapsed >= this.duration) {
            // Clamped so the last step ends exactly at the full distance.
            this.elapsed = this.duration;

            if (this.scrollListener != null && this.running) {
                GlUtils.logInfo(TAG, "myScrollListener.finished()");
                this.running = false;
                this.scrollListener.onFinished();
            }
        }
    }

    public void onTimeChanged(long timespan) {

    }

    public void setInterpolator(Easing interp) {
        this.interpolator = interp;
    }

    public void setListener(ScrollListener lst) {
        this.scrollListener = lst;
    }

    public void stop() {
        // Cleared before the final step, so update does not fire onFinished as well as onStopped.
        this.running = false;
        // a huge step moves the animation to its end
        update(0x3fffffffffffffffL);

        if (this.scrollListener != null) {
            this.scrollListener.onStopped();
        }
    }

    @Override
    public void release() {
        this.scrollListener = null;
        this.interpolator = null;
    }
}
