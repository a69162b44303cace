/*
 * Handler task for onScrollStopped, which notifyPageState(false) triggers when a scroll starts or
 * a page jump happens. It sets all four completion views back to defaultVisibility, undoing the
 * visibility 0 that UpdateCountRunnable set. It does nothing once release has nulled any of them.
 */
package jp.co.bellatix.bookcard;

import com.valvirio.android_googleplay.guardiancrossE.APKExpansionFilesDownloaderActivitya;

class UpdateVisibilityRunnable implements Runnable {
  final BookCallbackImpl owner;

  UpdateVisibilityRunnable(BookCallbackImpl callback) {
    owner = callback;
  }
  
  public void run() {
    final int VISIBLE = APKExpansionFilesDownloaderActivitya.defaultVisibility;
    if(!(owner.owner.congratulationsView != null 
        && owner.owner.incompleteView != null 
        && owner.owner.completeImageView != null 
        && owner.owner.incompleteNumber != null)) 
      return;
    
    owner.owner.congratulationsView.setVisibility(VISIBLE);
    owner.owner.incompleteView.setVisibility(VISIBLE);
    owner.owner.completeImageView.setVisibility(VISIBLE);
    owner.owner.incompleteNumber.setVisibility(VISIBLE);
  }
}
