/*
 * Implements BookCallback for GLBookView by wrapping each event in a Runnable that runs on the
 * view's Handler, so view updates happen on that handler's thread. Progress, scroll-stop and popup
 * events are posted directly. Page-selected and book-loaded events first start a new thread, which
 * then posts.
 */
package jp.co.bellatix.bookcard;

import com.valvirio.card.ui.Card;

import java.util.ArrayList;

import jp.co.fentevan.payment.RootViewController;

class BookCallbackImpl implements BookCallback {

  final GLBookView owner;

  BookCallbackImpl(GLBookView main) {
    owner = main;
  }

  public void onPageSelected(int pageCount) {
    // The loading layout is hidden right away, before the thread that stores the value is started.
    RootViewController.hideLoadingLayout();
    (new Thread(new DelayedTrackRunnable(this, 
        pageCount))).start();
  }

  public void onCardProgress(int pageIndex, int pageCount, int rowCount) {
    // GLBookView.release sets the handler to null, so events that arrive from the GL side after
    // release are dropped here.
    if(owner.handler == null) 
      return ;

    owner.handler.post(new UpdateCountRunnable(this, 
        pageIndex, 
        pageCount, 
        rowCount));
  }

  public void onScrollStopped() {
    if(owner.handler == null) 
      return ;

    owner.handler.post(new UpdateVisibilityRunnable(this));
  }

  public void onCardPopup(Card model) {
    if(owner.handler == null) 
      return ;

    owner.handler.post(new PopupRunnable(this, model));
  }

  @SuppressWarnings("rawtypes")
  public void onBookLoaded(ArrayList labelTexts) {
    if(owner.handler == null) 
      return ;

    (new Thread(new DispatchListRunnable(this, 
        labelTexts))).start();
  }
}
