/*
 * Passes reload-effect callbacks to the scene's scope controller: a finished reload resets energy,
 * and each bullet callback sets energy to that count.
 */
package jp.co.bellatix.hunt;

import jp.co.bellatix.effect.RifleReloadCallback;
import jp.co.bellatix.view.GlUtils;

class HuntReloadListener implements RifleReloadCallback {
	final HuntScene owner;
	
	HuntReloadListener( HuntScene owner ) {
		this.owner = owner;
	}

	@Override
	public void onReloadDone() {
		GlUtils.logTrace( "reload" );
		owner. shooter.resetEnergy();
	}

	@Override
	public void onBulletDone( int bullet ) {
		owner.shooter.setEnergy( bullet );
	}
}
