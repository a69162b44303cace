/*
 * Writes slider moves from the config dialog straight into SaveDataManager, matching the slider by
 * identity against ConfigView's fields.
 */
package com.valvirio.config.dialog;

import android.widget.SeekBar;

import com.valvirio.battle.SaveDataManager;

class SeekChangeListener implements SeekBar.OnSeekBarChangeListener {
	final ConfigView owner;
	
	SeekChangeListener(ConfigView view)
	{
		this.owner = view;
	}
	
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// For example, progress 70 on the message slider is stored as 30.
		if(owner.messageSlider == seekBar){
			// Saved as 100 minus the progress, which mirrors ConfigView.buildLayout.
			SaveDataManager.getInstance().setMessageVolume(100-seekBar.getProgress());
		}
		else if(owner.bgmSlider == seekBar){
			SaveDataManager.getInstance().setBgmVolume(seekBar.getProgress());
		}
		else if(owner.seSlider == seekBar){
			SaveDataManager.getInstance().setSeVolume(seekBar.getProgress());
		}
	}
	
	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {}
	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {}
}
