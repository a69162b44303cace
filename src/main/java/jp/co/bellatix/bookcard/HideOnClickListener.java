/*
 * Button delegate that, when touched, stops the touched view's animation, hides and disables the
 * book view's popup card, and enables its tracker again.
 */
package jp.co.bellatix.bookcard;

import android.view.View;

import com.valvirio.config.dialog.ButtonDelegate;

class HideOnClickListener implements ButtonDelegate {

	final GLBookView bookView;

	HideOnClickListener(GLBookView glBookView) {
		bookView = glBookView;
	}

	@Override
	public void onTouched(View v) {
		v.clearAnimation();
		bookView.popupCard.setVisibility(View.INVISIBLE);
		bookView.popupCard.setEnabled(false);
		bookView.tracker.setEnabled(true);
	}
}
