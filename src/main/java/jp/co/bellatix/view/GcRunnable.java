/*
 * Runnable that requests garbage collection, logging the requesting object's class name when one
 * is given.
 */
package jp.co.bellatix.view;

class GcRunnable implements Runnable {
    private final Object target;

    GcRunnable(Object target) {
        this.target = target;
    }

    @Override
    public void run() {
        if (target != null) {
            GlUtils.logVerboseWith("Utils", "System.gc called from " + target.getClass().getSimpleName());
        }
        System.gc();
    }
}
