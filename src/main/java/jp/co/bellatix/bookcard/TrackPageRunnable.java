/*
 * Runs on the handler's thread and stores the value from onPageSelected, which is model.total, as
 * the GABook save variable.
 */
package jp.co.bellatix.bookcard;

import com.valvirio.battle.SaveDataManager;

class TrackPageRunnable implements Runnable {
  final DelayedTrackRunnable owner;
  private final int page;

  TrackPageRunnable(DelayedTrackRunnable runnable, int pageValue) {
    owner = runnable;
    page = pageValue;
  }

  public void run() {
    SaveDataManager.getInstance().setIntVariable("GABook", page);
  }
}
