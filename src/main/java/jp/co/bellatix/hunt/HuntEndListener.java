/*
 * Ends the hunt when time runs out. It sets the end state and saves the id and hp of each target
 * that is not facing left and has a positive id, keyed by map frame. It adds the first event
 * guardian's first target to the result and hands the result to the listener once.
 */
package jp.co.bellatix.hunt;

import com.valvirio.battle.SaveDataManager;

class HuntEndListener implements TimeUpListener {
	final HuntScene owner;
	
	HuntEndListener( HuntScene owner ) {
		this.owner = owner;
	}

	@Override
	public void onTimeUp() {
		// State 4 ends play. onPreRender then stops the timer and the targets.
		this.owner.state = 4;
		
		if( this.owner.targets.isGiantPending() ) {
			HuntTarget[] targets = this.owner.targets.targets;
			int length = targets.length;
			for( int i = 0; i < length; i++ ) {
				HuntTarget target = targets[ i ];
				if( !target.facingLeft && target.targetId > 0 ) {
					int giantId = target.targetId;
					int hp = target.hp;
					
					if( hp == 0 ) giantId = 0;
					
					// Keys carry the map frame, so frame 3 writes GiantIdArea3 and GiantHpArea3.
					// If several targets qualify, the last one's values remain.
					SaveDataManager.getInstance().setIntVariable( String.format( "%s%d", "GiantIdArea", this.owner.map.frameIndex ), giantId );
					SaveDataManager.getInstance().setIntVariable( String.format( "%s%d", "GiantHpArea", this.owner.map.frameIndex ), hp );
				}
			}
		}
		
		if( this.owner.pendingEvents != null && this.owner.pendingEvents.guardians.size() > 0 ) {
			this.owner.result.addLayer( this.owner.pendingEvents.guardians.get( 0 ).targets.get( 0 ).id );
		}
		
		if( this.owner.listener != null ) {
			this.owner.result.rowCount = this.owner.map.frameIndex;
			this.owner.result.colCount = this.owner.map.scopeOffset;
			this.owner.listener.onShot( this.owner.result );
			// Clearing the listener makes any later time-up skip onShot.
			this.owner.listener = null;
		}
	}

}
