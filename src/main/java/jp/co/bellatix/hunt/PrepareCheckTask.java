/*
 * Runs on HuntView's handler thread after onShot and shows the common effect, unless release has
 * already set mapView to null.
 */
package jp.co.bellatix.hunt;

class PrepareCheckTask implements Runnable {
    final PrepareTask owner;

    PrepareCheckTask(PrepareTask owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void run() {
        if(this.owner.owner.mapView != null) {
            this.owner.owner.mapView.showCommonEffect();
        }
    }
}
