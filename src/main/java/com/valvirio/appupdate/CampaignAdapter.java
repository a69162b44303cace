/*
 * Feeds campaign names to SupportCodeView's selection list and stores the chosen campaign's id in
 * the owner. Both are read from the owner's data map, whose campaigns list holds one map per
 * entry, indexed by the list's tag. Opening the list adds the owner's campaign layout and lifts
 * the list above it, and closing removes that layout again.
 */
package com.valvirio.appupdate;

import com.valvirio.animation.ResourceUtil;
import com.valvirio.config.dialog.LocalizedStrings;
import com.valvirio.config.dialog.SelectListView;
import com.valvirio.config.dialog.SelectViewDelegate;

import java.util.ArrayList;
import java.util.HashMap;

class CampaignAdapter implements SelectViewDelegate {
	final SupportCodeView owner;
	
	CampaignAdapter(SupportCodeView owner) {
		this.owner = owner;
	}
	
	@Override
	public void onOpened(SelectListView sender) {
		owner.addView(owner.campaignLayout);
		// The list is raised after the layout is added, because the new layout would otherwise sit
		// above it.
		owner.bringChildToFront(sender);
	}
	
	@Override
	public void onSelected(SelectListView sender, int selectedTag) {
		// 選択されたキャンペーンのIDを取得
		if (owner.data != null && owner.data.get("campaigns") != null && owner.data.get("num") != null) {
			ArrayList<Object> campaigns = (ArrayList<Object>)owner.data.get("campaigns");
			// A tag past the end of the campaigns list leaves campaignId unchanged.
			if (campaigns.size() > selectedTag) {
				HashMap<String, Object> campaign = (HashMap<String, Object>)campaigns.get(selectedTag);
				if (campaign.get("id") != null) {
					owner.campaignId = (String)campaign.get("id");
				}
			}
		}
	}
	
	@Override
	public String getLabel(SelectListView sender, int tag) {
		// 切り替えボタンのラベルを設定
		if (sender == owner.selectView && owner.data != null) {
			// A num of "0" means there are no campaigns, so the no-item text is returned whatever
			// the tag.
			if (owner.data.get("num") != null && Integer.parseInt((String)owner.data.get("num")) == 0) 
			{
				return LocalizedStrings.get("campaign_noitem");
			} 
			if (owner.data.get("campaigns") != null) {
				ArrayList<Object> campaigns = (ArrayList<Object>)owner.data.get("campaigns");
				if (campaigns.size() > tag) {
					HashMap<String, Object> campaign = (HashMap<String, Object>)campaigns.get(tag);
					if (campaign.get("name") != null) {
						return (String)campaign.get("name");
					}
				}
			}
		}
		// Labels for other lists, and for entries with no data or name, are empty.
		return "";
	}
	
	@Override
	public void onClosed(SelectListView sender) {
		// キャンペーン選択UI用のViewを削除
		ResourceUtil.removeFromParent(owner.campaignLayout);
	}
}
