/*
 * Callback for the hunt layer that handles the "huntget" result. It fades the get effect out over
 * 300 ms, shows the stored card, resets the card view index and records the reveal time.
 */
package jp.co.bellatix.effect;

import com.valvirio.config.dialog.ResultCallback;

import jp.co.bellatix.gl.AlphaAnimation2;
import jp.co.bellatix.gl.GLView;
import jp.co.bellatix.view.GlUtils;

import java.io.IOException;

/** 値が返る */
class EffectHuntListener implements ResultCallback {

	/** オーナー */
	final EffectHuntLayer owner;

	EffectHuntListener(EffectHuntLayer owner) {
		super();
		this.owner = owner;
	}

	@Override
	public void onResult(String arg0) {

		// Any other result string is ignored.
		if(arg0.equals("huntget")){

			AlphaAnimation2 animation = new AlphaAnimation2(1f, 0f);
			animation.setDuration(300L);
			animation.setFillAfter(true);
			((GLView)owner.getNamedView("EffectHuntGet")).startAnimation(animation);
			if(owner.getNamedView("GLEffectHuntCardView") != null){
				owner.getNamedView("GLEffectHuntCardView").setIndex(0);
				try {
					((HuntCardEffect)owner.getNamedView("GLEffectHuntCardView")).showCard(owner.card,false,0);
				} catch (Exception e) {
					// A failed showCard is only logged, so the timestamp below is still set and
					// onFinished can still complete.
					GlUtils.logError(getClass().getSimpleName(),e);
				}
				// Starts the 1200 ms wait that onFinished checks.
				owner.lastHuntTime = System.currentTimeMillis();
			}
		}
	}

}
