/*
 * Dims or lights the two arrow views as the card row scrolls.
 */
package com.valvirio.a.a.hunt;

import android.widget.LinearLayout;

import com.valvirio.android_googleplay.guardiancrossE.APKExpansionFilesDownloaderActivitya;

class ResultScrollListener implements TouchCallback {
   final HuntResultView resultView;

   ResultScrollListener(HuntResultView resultView) {
      this.resultView = resultView;
   }

   @Override
   public void onTouch(ExtendedScrollView scrollView, int scrollX, int scrollY, int scrollOffsetX, int scrollOffsetY) {

      int alphaOn = APKExpansionFilesDownloaderActivitya.alphaOn;
      int alphaOff = APKExpansionFilesDownloaderActivitya.alphaOff;

      // At scroll 0 the right arrow is dimmed.
      if (scrollX <= 0) {
         resultView.rightArrow.setAlpha(alphaOff);
      } else {
         resultView.rightArrow.setAlpha(alphaOn);
      }

      // At the end of the row, where scrollX equals the row's right edge minus the visible width,
      // the left arrow is dimmed; for example a 1500-wide row in a 500-wide view dims it at 1000.
      if (scrollX == ((LinearLayout) scrollView.getChildAt(0)).getRight() - scrollView.getWidth()) {
         resultView.leftArrow.setAlpha(alphaOff);
      } else {
         resultView.leftArrow.setAlpha(alphaOn);
      }
   }
}
