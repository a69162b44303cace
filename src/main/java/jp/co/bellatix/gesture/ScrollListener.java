/*
 * Callbacks a ScrollAnimator sends when a run completes or is stopped.
 */
package jp.co.bellatix.gesture;

interface ScrollListener {
    void onFinished();

    void onStopped();
}
