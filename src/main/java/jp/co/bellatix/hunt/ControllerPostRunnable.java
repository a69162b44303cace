/*
 * Posts a NotifyOwnerRunnable to the controller's handler, so the listener's onUp runs on that
 * handler's thread.
 */
package jp.co.bellatix.hunt;

class ControllerPostRunnable implements Runnable {
  final HuntView controller;

  ControllerPostRunnable(HuntView controller) {
    this.controller = controller;
  }

  @Override
  public void run() {
    controller.handler.post(new NotifyOwnerRunnable(this));
  }
}
