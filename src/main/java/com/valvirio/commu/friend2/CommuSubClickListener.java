/*
 * Routes touches on the present box screen to the owning PresentBoxView, and ignores them while
 * receivable is true or a CardStatusView is on top. Fixed buttons close the screen or overlay,
 * receive everything, accept, receive or return the current present, or load the next page. Any
 * other view is either an appendix status button, which opens a CardStatusView for a card, or a
 * present row, which selects the present keyed by the view's tag and shows it in an overlay.
 */
package com.valvirio.commu.friend2;

import android.view.View;

import com.valvirio.animation.ResourceUtil;
import com.valvirio.card.ui.Card;
import com.valvirio.card.ui.CardStatusView;
import com.valvirio.config.dialog.ButtonDelegate;
import com.valvirio.config.dialog.TouchButton;

import java.util.ArrayList;
import java.util.HashMap;

import jp.co.fentevan.payment.RootViewController;
import jp.co.bellatix.view.GlUtils;

class CommuSubClickListener implements ButtonDelegate {
	final PresentBoxView owner;

	CommuSubClickListener(PresentBoxView owner) {
		this.owner = owner;
	}

	@Override
	public void onTouched(View v) {

		// Assumes the last child is the topmost. The handler runs only when it is not a
		// CardStatusView and receivable is false.
		View cardStatus = owner.getChildAt(owner.getChildCount() - 1);

		if (!owner.receivable
				&& !cardStatus.getClass().equals(CardStatusView.class)) {
			v.setClickable(false);
			if (v == owner.backButton) {
				// State 0 leaves the screen for a new MainView and returns early, which skips the
				// re-enable at the end; state 1 only removes the overlay.
				if (owner.state == 0) {
					v.setEnabled(false);
					MainView mainView=new MainView(owner.getContext());
					RootViewController.getInstance().onViewClosed(mainView, true);
					return;

				} else if (owner.state == 1) {
					owner.overlay.setEnabled(false);
					ResourceUtil.removeFromParent(owner.overlay);
					owner.state = 0;

				}

			} else if (v == owner.receiveAllButton) {
				owner.getAllItem();
			} else if (v == owner.overlay) {
				if (owner.state == 1) {
					owner.overlay.setEnabled(false);
					ResourceUtil.removeFromParent(owner.overlay);
					owner.state = 0;
				}
			} else if (v == owner.receiveButton) {

				// Accept and receive go ahead only when canReceiveAll accepts the current
				// present's appendix list; otherwise the tap does nothing.
				if (owner.canReceiveAll((ArrayList<HashMap<String, Object>>) owner.currentPresent
						.get("appendix"))) {
					owner.requestAccept(owner.mode, owner.count);
				}

			} else if (v == owner.receiveCenterButton) {
				if (owner.canReceiveAll((ArrayList<HashMap<String, Object>>) owner.currentPresent
						.get("appendix"))) {
					owner.requestReceive(owner.mode, owner.count);
				}

			} else if (v == owner.returnButton) {

				owner.requestReturn(owner.mode, owner.count);

			} else if (v == owner.moreButton) {

				owner.mode = 4;
				// Switches to mode 4 and moves selectedIndex on to the next page before rebuilding
				// the presents.
				owner.selectedIndex = owner.selectedIndex + 1;
				owner.dispatchEvent(owner.mode);

			} else {
				boolean statusFlag = false;

				for (int i = 0; i < owner.statusButtons.size(); i++) {
					TouchButton itemView = (TouchButton) owner.statusButtons
							.get(i);
					if (v != itemView) {

					} else {

						GlUtils.logInfo(this.getClass().getSimpleName(),
								"appendix = " + owner.currentPresent.get("appendix"));
						// The status button's Integer tag is the index into the current present's
						// appendix list; an entry without a card key opens nothing but still
						// counts as handled.
						ArrayList<?> itemsdata = (ArrayList<?>) owner.currentPresent
								.get("appendix");
						HashMap<String, Object> item = (HashMap<String, Object>) itemsdata
								.get(((Integer) itemView.getTag()).intValue());

						if (item.containsKey("card")) {
							Card card = new Card()
									.fromMap((HashMap<String, Object>) item
											.get("card"));
							owner.addView(CardStatusView.create(
									owner.getContext(), card));
						}
						statusFlag = true;
						break;
					}

				}
				if (!statusFlag) {

					// Only mode 4 handles row taps; in any other mode a non-status tap does
					// nothing.
					switch (owner.mode) {
					case 4:
						if (owner.presentsById.get(String.format("%d",
								v.getTag())) != null) {

							owner.currentPresent = null;
							owner.currentPresent = (HashMap<String, Object>) owner.presentsById
									.get(String.format("%d", v.getTag()));

							// count keeps the row tag, so later accept, receive and return
							// requests act on this present.
							owner.count = ((Integer) (v.getTag())).intValue();
							owner.showOverlay(owner.mode, owner.currentPresent);
						}

						break;

					default:
						break;

					}

				}

			}
			v.setEnabled(true);

		}

	}

}
