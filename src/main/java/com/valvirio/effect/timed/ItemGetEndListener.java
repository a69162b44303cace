/*
 * Animation listener that, when the set it is attached to ends, puts ItemGetEffect's
 * package-private window2Sprite back at APKExpansionFilesDownloaderActivityState.hiddenIndex; its
 * start and repeat callbacks do nothing.
 */
package com.valvirio.effect.timed;

import com.valvirio.android_googleplay.guardiancrossE.APKExpansionFilesDownloaderActivityState;

import jp.co.bellatix.gl.AnimationListener;
import jp.co.bellatix.gl.GLAnimation;

class ItemGetEndListener implements AnimationListener {

    final ItemGetEffect owner;
    
    ItemGetEndListener(ItemGetEffect owner) {
        this.owner = owner;
    }
    
    @Override
    public void onAnimationStart(GLAnimation animation) {
        
    }

    @Override
    public void onAnimationEnd(GLAnimation animation) {
        owner.window2Sprite.setIndex(APKExpansionFilesDownloaderActivityState.hiddenIndex);
        
        
    }

    @Override
    public void onAnimationRepeat(GLAnimation animation) {
        
    }
    
}
