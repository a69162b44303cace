/*
 * Forwards every touch on the book area to the owner's tracker, if one is set, and always consumes
 * the event.
 */
package jp.co.bellatix.bookcard;

import android.view.MotionEvent;
import android.view.View;

class BookTouchListener implements View.OnTouchListener {
  final GLBookView owner;

  BookTouchListener(GLBookView main) {
    owner = main;
  }

  @Override
  public boolean onTouch(View view, MotionEvent event) {
    if(owner.tracker != null)
      owner.tracker.onTouchEvent(event);

    return true;
  }
}
