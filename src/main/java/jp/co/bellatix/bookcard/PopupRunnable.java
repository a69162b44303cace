/*
 * Posted to the book view's handler by onCardPopup. It shows or rebinds the card status popup,
 * with log calls before and after.
 */
package jp.co.bellatix.bookcard;

import com.valvirio.card.ui.Card;

import jp.co.bellatix.view.GlUtils;

class PopupRunnable implements Runnable {

  final BookCallbackImpl owner;

  private final Card card;

  PopupRunnable(BookCallbackImpl callback, Card cardModel) {
    owner = callback;
    card = cardModel;
  }
  public void run() {
    GlUtils.logFatal("GLBookView_onPopup");
    owner.owner.showCardPopup(card);
    GlUtils.logFatal("GLBookView_onPopup");
  }
}
