/*
 * Hides the completion screen at once: the four child views get the configured hidden visibility,
 * their running animations are cleared, and the container view itself is hidden last.
 */
package jp.co.bellatix.bookcard;

import com.valvirio.android_googleplay.guardiancrossE.APKExpansionFilesDownloaderActivitya;

class HideViewsRunnable implements Runnable
{
    final BookCompleteView view;
    HideViewsRunnable(BookCompleteView view) {
        this.view = view;
    }
    
	@Override
	public void run() {
		int visibility = APKExpansionFilesDownloaderActivitya.hiddenVisibility;
		this.view.charView.setVisibility(visibility);
		this.view.prizeWindow.setVisibility(visibility);
		this.view.completeView1.setVisibility(visibility);
		this.view.completeView2.setVisibility(visibility);

		this.view.charView.clearAnimation();
		this.view.prizeWindow.clearAnimation();
		this.view.completeView1.clearAnimation();
		this.view.completeView2.clearAnimation();
		this.view.setVisibility(visibility);
	}

}
