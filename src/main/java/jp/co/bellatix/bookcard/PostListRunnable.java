/*
 * Runs on the handler's thread and passes the label list to GLBookView.setBookPages, which sends
 * the completion request.
 */
package jp.co.bellatix.bookcard;

import java.util.ArrayList;

class PostListRunnable implements Runnable {
  final DispatchListRunnable owner;
  private final ArrayList list;

  PostListRunnable(DispatchListRunnable runnable, ArrayList labels) {
    owner = runnable;
    list = labels;
  }

  public void run() {
    owner.owner.owner.setBookPages(list);
  }
}
