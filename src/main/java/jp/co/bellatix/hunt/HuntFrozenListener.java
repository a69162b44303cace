/*
 * Lets the frozen-break view drive the scene state: from play states 1 or 2 it enters frozen state
 * 3 with touch off, and at play end it restores 1 or 2 from scope mode with touch on.
 */
package jp.co.bellatix.hunt;

import jp.co.bellatix.view.GlUtils;

class HuntFrozenListener implements FrozenListener {
	final HuntScene owner;
	
	HuntFrozenListener( HuntScene owner ) {
		this.owner = owner;
	}

	@Override
	public void setFrozen( boolean isFrozen ) {
		GlUtils.logInfo("FROZEN", "onBeginFrozenBreak");
		owner.state = 3;
	}

	@Override
	public boolean isFrozen() {
		boolean isFrozen = false;
		
		if( owner.state == 1 || owner.state == 2 ) {
			isFrozen = true;
			owner.state = 3;
			owner.touchInput.setEnabled(false);
		}
		
		return isFrozen;
	}

	@Override
	public void onPlayEnd( boolean isSucceeded ) {
		if( owner.map.scopeMode ) owner.state = 1;
		else owner.state = 2;		
		
		owner.touchInput.setEnabled( true );
		if( !isSucceeded ) HuntTarget.setShowEffects( true );
	}

	@Override
	public void onFrozenTimeout( boolean isSucceeded ) {
		GlUtils.logInfo("FROZEN", "onEndFrozenBreak");
		// After a failed break, target effects are hidden at timeout and shown again at play end.
		if( !isSucceeded ) HuntTarget.setShowEffects( false );
	}

};
