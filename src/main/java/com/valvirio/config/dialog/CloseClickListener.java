/*
 * Handles taps on the config dialog's close button and both scope toggles, telling them apart by
 * identity against ConfigView's fields. Closing saves the settings, animates the dialog out and
 * leaves teardown to CloseRunnable.
 */
package com.valvirio.config.dialog;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.ScaleAnimation;

import com.valvirio.battle.SaveDataManager;

class CloseClickListener implements ButtonDelegate {
    final ConfigView owner;
    
    CloseClickListener(ConfigView view)
    {
        this.owner = view;
    }

	@Override
	public void onTouched(View view) {
		if(owner.closeButton == view){
			// Both are disabled first, so more taps cannot start a second save-and-close while the
			// animation runs.
			owner.closeButton.setEnabled(false);
			owner.basepanel.setEnabled(false);
			SaveDataManager.getInstance().saveConfig(owner.getContext());
			ScaleAnimation zoomOut = new ScaleAnimation(1.0f, 0.5f, 1.0f, 0.5f, owner.basepanel.getRect().width()/2, owner.basepanel.getRect().height()/2);
			zoomOut.setDuration(300);
			zoomOut.setFillAfter(true);

			owner.basepanel.startAnimation(zoomOut);

			AlphaAnimation fadeOut = new AlphaAnimation(1.0f, 0.0f);
			fadeOut.setDuration(300);
			fadeOut.setFillAfter(true);

			owner.startAnimation(fadeOut);

            // The 300 ms delay equals both animation durations. setFillAfter keeps the panel
            // shrunk and the view transparent until detachDelegate removes it.
            owner.postDelayed(new CloseRunnable(this), 300);
		}
		else if(owner.normalToggle == view){
			if(owner.normalToggle.isSelected()){
				owner.normalToggle.animateScaleUp();
				owner.reverseToggle.animateScaleDown();
			}
			
			// The flag is written whether or not the toggle ended up selected: normal writes false
			// and reverse writes true.
			SaveDataManager.getInstance().setScopeEnabled(false);
		}
		else if(owner.reverseToggle == view){
			if(owner.reverseToggle.isSelected()){
				owner.reverseToggle.animateScaleUp();
				owner.normalToggle.animateScaleDown();
			}
			
			SaveDataManager.getInstance().setScopeEnabled(true);
		}

	}
}
