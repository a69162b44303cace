/*
 * Events the book layer reports: page progress, scroll stop, card popups, loaded label texts and
 * the selected total.
 */
package jp.co.bellatix.bookcard;

import com.valvirio.card.ui.Card;

import java.util.ArrayList;

interface BookCallback {

  void onPageSelected(int pageCount);

  void onCardProgress(int currentPage, int pageCount, int rowCount);

  void onScrollStopped();

  void onCardPopup(Card model);

  void onBookLoaded(ArrayList labelTexts);

}
