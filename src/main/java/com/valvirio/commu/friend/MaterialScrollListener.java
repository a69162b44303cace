/*
 * Sets the alpha of the list's top and bottom fade views as it scrolls, so each fade shows only
 * when more rows lie past that edge.
 */
package com.valvirio.commu.friend;

import android.view.View;
import android.widget.AbsListView;

import com.valvirio.android_googleplay.guardiancrossE.APKExpansionFilesDownloaderActivitya;

class MaterialScrollListener implements AbsListView.OnScrollListener
{
	final MaterialListView materialListView;
	
	MaterialScrollListener(final MaterialListView materialListView)
	{
		this.materialListView = materialListView;
	}
	
	@Override
	public void onScroll(final AbsListView view, final int firstVisibleItem, final int visibleItemCount, final int totalItemCount)
	{
		
		int viewVisibility = APKExpansionFilesDownloaderActivitya.visibleAlpha;
		int viewInvisibility = APKExpansionFilesDownloaderActivitya.hiddenAlpha;
		
		// With fewer than five rows, the first visible row is pinned flush to the top and both
		// fades are hidden.
		if(totalItemCount < 5) { //リストの個数が不足している場合の処理
			int start = materialListView.getFirstVisiblePosition();
			materialListView.setSelectionFromTop(start, 0);
			
			if(materialListView.topFade != null) materialListView.topFade.setAlpha(viewInvisibility);
			
			if(materialListView.bottomFade != null) materialListView.bottomFade.setAlpha(viewInvisibility);
		} else {
			//topFade
			if(materialListView.topFade != null) {
				// At the first row, the top fade shows only if that row is partly scrolled above
				// the top edge.
				if (firstVisibleItem == 0) {
					final View firstChild = view.getChildAt(0);
			
					if (firstChild != null && firstChild.getTop() < 0) {
						materialListView.topFade.setAlpha(viewVisibility);
					}
					else {
						materialListView.topFade.setAlpha(viewInvisibility);
					}
				}
				else {
					materialListView.topFade.setAlpha(viewVisibility);
				}
			}
			
			//bottomFade
			if(materialListView.bottomFade != null) {
				// True when the last row is visible, for example 10 rows with first visible 6 and
				// 4 visible. The fade hides only if that row's bottom meets the list height
				// exactly; any gap or overhang shows it.
				if (totalItemCount == firstVisibleItem + visibleItemCount) {
					final View lastChild = view.getChildAt(visibleItemCount - 1);
			
					if (lastChild.getBottom() == view.getHeight()) {
						materialListView.bottomFade.setAlpha(viewInvisibility);
					}
					else {
						materialListView.bottomFade.setAlpha(viewVisibility);
					}
				}
				else {
					materialListView.bottomFade.setAlpha(viewVisibility);
				}
			}
		}
	}
	/**
	 * Nothing happens on state changes; only positions matter.
	 */
	@Override
	public void onScrollStateChanged(final AbsListView view, final int scrollState)
	{
	}
}
