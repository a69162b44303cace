/*
 * Runs on a worker thread and posts a TrackPageRunnable carrying the same value to the book view's
 * handler.
 */
package jp.co.bellatix.bookcard;

class DelayedTrackRunnable implements Runnable {
  final BookCallbackImpl owner;
  private final int page;

  DelayedTrackRunnable(BookCallbackImpl callback, int pageValue) {
    owner = callback;
    page = pageValue;
  }

  public void run() {
   owner.owner.handler.post(new TrackPageRunnable(this, page));
  }
}
