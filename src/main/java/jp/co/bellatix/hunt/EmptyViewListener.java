/*
 * Click delegate for the hunt-shot button whose onTouched does nothing when touched.
 */
package jp.co.bellatix.hunt;

import android.view.View;

class EmptyViewListener implements HuntClickListener {
	final FrozenHuntEffect owner;

	EmptyViewListener(FrozenHuntEffect owner) {
		this.owner = owner;
	}

	@Override
	public void onTouched(View v) {
	};
}
