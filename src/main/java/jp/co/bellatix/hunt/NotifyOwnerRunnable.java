/*
 * Calls onUp on the controller's listener when run, and skips the call if no listener is set at
 * that moment.
 */
package jp.co.bellatix.hunt;

class NotifyOwnerRunnable implements Runnable {
  final ControllerPostRunnable owner;

  NotifyOwnerRunnable(ControllerPostRunnable owner) {
    this.owner = owner;
  }

  @Override
  public void run() {
    if (owner.controller.listener != null) {
    	owner.controller.listener.onUp();
    }
  }
}
