/*
 * Handler task for onCardProgress. It writes current/total into the page label, shows either the
 * incomplete banner with the count or the congratulations images, and sets each arrow's alpha.
 */
package jp.co.bellatix.bookcard;

import com.valvirio.android_googleplay.guardiancrossE.APKExpansionFilesDownloaderActivitya;

class UpdateCountRunnable implements Runnable {
  final BookCallbackImpl owner;
  private final int currentPage;
  private final int totalPages;
  private final int cardCount;

  UpdateCountRunnable(BookCallbackImpl callback, int currPage, int totaPage, int cardCnt) {
    owner = callback;
    currentPage = currPage;
    totalPages = totaPage;
    cardCount = cardCnt;
  }

  public void run() {
    final int INVISIBLE = APKExpansionFilesDownloaderActivitya.inactiveAlpha;
    final int VISIBLE = APKExpansionFilesDownloaderActivitya.activeAlpha;
    // Does nothing once release has nulled any of the banner views.
    if(!(owner.owner.congratulationsView != null 
        && owner.owner.incompleteView != null 
        && owner.owner.completeImageView != null 
        && owner.owner.incompleteNumber != null)) 
      return;

    owner.owner.pageLabel.setText(String.format("%d/%d", currentPage, totalPages));
    // A non-zero count shows the incomplete banner and number; zero shows the congratulations and
    // complete images. The views of the other branch keep their current visibility.
    if(cardCount != 0){
      owner.owner.incompleteView.setVisibility(0);
      owner.owner.incompleteNumber.setVisibility(0);
      owner.owner.incompleteNumber.setNumber(cardCount);
    }else{
      owner.owner.congratulationsView.setVisibility(0);
      owner.owner.completeImageView.setVisibility(0);
    }

    // The left arrow is active from page 2 onward, and the right arrow is active on every page but
    // the last. Example: page 1 of 3 dims the left arrow and activates the right.
    if(currentPage > 1)
      owner.owner.leftArrow.setAlpha(VISIBLE);
    else{
      owner.owner.leftArrow.setAlpha(INVISIBLE);
    }
    if(totalPages != currentPage)
      owner.owner.rightArrow.setAlpha(VISIBLE);
    else{
      owner.owner.rightArrow.setAlpha(INVISIBLE);
    }
  }
}
