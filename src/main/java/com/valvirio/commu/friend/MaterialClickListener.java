/*
 * Turns a tap on a row's inner window into a call on that row's itemClickListener, passing the row
 * itself. With no listener set, the tap is ignored.
 */
package com.valvirio.commu.friend;

import android.view.View;

import com.valvirio.config.dialog.ButtonDelegate;

class MaterialClickListener implements ButtonDelegate {
	final MaterialItemView item;
	
	MaterialClickListener(MaterialItemView item) {
		this.item = item;
	}
	
	@Override
	public void onTouched(View view) {
		if(item.itemClickListener != null) {
			item.itemClickListener.onTouched(item); //タッチ
		}
	}
	
}
