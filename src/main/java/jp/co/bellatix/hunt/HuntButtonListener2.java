package jp.co.bellatix.hunt;

import android.view.View;

/**
 * Click handler shared by the shot button and the map button, told apart by comparing the view
 * reference.
 */
class HuntButtonListener2 implements HuntClickListener {
	final HuntScene owner;
	
	HuntButtonListener2( HuntScene owner ) {
		this.owner = owner;
	}

	@Override
	public void onTouched(View view) {
		if( this.owner.shotButton == view ) {
			this.owner.shooter.fire( this.owner.shooter.getCursorPoint() );
		}
		
		if( this.owner.mapButton == view ) {
			// Toggles the scope mode, then maps it to a state: scope mode gives 1, map mode
			// gives 2.
			this.owner.map.updateScopeMode( !this.owner.map.scopeMode );
			if( this.owner.map.scopeMode ) this.owner.state = 1;
			else                      this.owner.state = 2;
		}
	}
	
}
