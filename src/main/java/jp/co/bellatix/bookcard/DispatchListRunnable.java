/*
 * Runs on the worker thread started by onBookLoaded and posts the label list back to the book
 * view's handler.
 */
package jp.co.bellatix.bookcard;

import java.util.ArrayList;

class DispatchListRunnable implements Runnable {
  
  final BookCallbackImpl owner;
  private final ArrayList list;

  DispatchListRunnable(BookCallbackImpl callback, ArrayList labels) {
    owner = callback;
    list = labels;
  }

  public void run() {
    owner.owner.handler.post(new PostListRunnable(this, list));
  }
}
