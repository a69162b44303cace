/*
 * Reacts to LoginView's server replies by request type. Some outcomes notify FormCallbacks and
 * release the view; others put an OK modal with a localized message over the view and leave it
 * open. A null connection, and any request type other than 4, 5 and 6, is ignored.
 */
package com.valvirio.appupdate;

import com.valvirio.animation.AnalyticsTracker;
import com.valvirio.animation.EventType;
import com.valvirio.battle.GameConnection;
import com.valvirio.battle.HuntListener;
import com.valvirio.config.dialog.LocalizedStrings;
import com.valvirio.config.dialog.ModalView;

import jp.co.fentevan.payment.RootViewController;

class LoginResponseListener implements HuntListener {
	final LoginView view;

	LoginResponseListener(final LoginView v) {
		this.view = v;
	}

	@Override
	public void onSelected(final GameConnection connection) {
		Integer loginStatus = null;
		if (connection != null) {
			switch(connection.requestType) {
			case 5:
				if (connection.isDataReady()) {
					if (null != connection.responseData && null != connection.responseData.get("login")) {
						// The "login" value must be a numeric string, or parseInt throws. A value
						// of 1 calls onFormClosed, any other number calls onFormOpened, and both
						// then release the view. A ready reply without "login" does nothing.
						if (1 == Integer.parseInt((String) connection.responseData.get("login"))) {
							if (null != view.titleDelegate) {
								view.titleDelegate.onFormClosed(view);
							}
						} else if (null != view.titleDelegate) {
							view.titleDelegate.onFormOpened(view);
						}

						view.release();
					}
				} else {
					view.addView(
							ModalView.showOk(LocalizedStrings
									.get("login_modal2")));
				}
				break;
			case 4:
				// A ready reply is tracked as a signup for analytics before the form is opened and
				// released.
				if (connection.isDataReady()) {
					
					//アナリティクス
					AnalyticsTracker.trackEvent(RootViewController.getInstance(), EventType.Signup);
					
					if (null != view.titleDelegate) {
						view.titleDelegate.onFormOpened(view);
					}

					view.release();
				} else {
					if (null != connection.responseData && null != connection.responseData.get("result")) {
						loginStatus = Integer.parseInt((String) connection.responseData.get("result"));
					}
					
					// A missing result or result 3 shows login_modal1; any other code, such as 2,
					// shows login_modal3.
					if (null == loginStatus
							|| 3 == loginStatus) {
						view.addView(ModalView.showOk(LocalizedStrings
								.get("login_modal1")));
					} else {
						view.addView(ModalView.showOk(LocalizedStrings
								.get("login_modal3")));
					}
				}
				break;
			case 6:
				// Type 6 never closes the view; it only shows a failure or a success modal.
				if (!connection.isDataReady()) {
					view.addView(ModalView.showOk(LocalizedStrings
							.get("login_modal4")));
				} else {
					view.addView(ModalView.showOk(LocalizedStrings
							.get("login_modal5")));
				}
				break;
			}
		}
	}

	@Override
	public void onCancelled(final GameConnection connection) {
	}
}
