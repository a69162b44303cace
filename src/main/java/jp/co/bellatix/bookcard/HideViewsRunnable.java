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
		// One shared visibility value is applied to every panel and to the view itself.
		int visibility = APKExpansionFilesDownloaderActivitya.hiddenVisibility;
		this.view.leftPanel.setVisibility(visibility);
		this.view.rightPanel.setVisibility(visibility);
		this.view.lowerLeft.setVisibility(visibility);
		this.view.lowerRight.setVisibility(visibility);

		// Clearing the animations drops any fill-after state so the new visibility shows at once.
		this.view.leftPanel.clearAnimation();
		this.view.rightPanel.clearAnimation();
		this.view.lowerLeft.clearAnimation();
		this.view.lowerRight.clearAnimation();
		this.view.setVisibility(visibility);
	}

}
