/*
 * Routes replies to present-box requests back into PresentBoxView by requestType. On success,
 * types 41, 43, 44 and 45 replace the view's presentData with the response and redraw in the
 * current mode, and some of them also show a tagged notice or post a follow-up runnable. Type 38
 * only records pendingAction, and type 46 picks the current present and opens the select dialog.
 * Failures are only logged. A cancellation either removes the overlay or leaves the screen,
 * depending on the type and the view's state.
 */
package com.valvirio.commu.friend2;

import com.valvirio.battle.GameConnection;
import com.valvirio.battle.HuntListener;
import com.valvirio.battle.SaveDataManager;
import com.valvirio.config.dialog.LocalizedStrings;
import com.valvirio.animation.ResourceUtil;

import java.util.ArrayList;
import java.util.HashMap;

import jp.co.fentevan.payment.RootViewController;
import jp.co.bellatix.view.GlUtils;

class GiftResponseListener implements HuntListener {
	final PresentBoxView view;

	GiftResponseListener(PresentBoxView view) {
		this.view = view;
	}

	public void onSelected(GameConnection s) {
		if (s.isDataReady()) {
			switch (s.requestType) {
			case 38: {
				GlUtils.logInfo("DEBUG", String.format("mil210通信成功 %s", s.responseData
						.get("num")));
				// A result of "1" gives 2, and any other value gives 3. A missing key also gives
				// 3, because "1".equals(null) is false.
				view.pendingAction = "1".equals(s.responseData.get("result")) ? 2 : 3;
			}
				break;
			case 41: {
				GlUtils.logInfo("DEBUG", String.format("gft110通信成功 %s", s.responseData
						.get("num")));
				view.presentData = null;
				view.presentData = s.responseData;
				view.refreshBox(view.mode);
			}
				break;
			case 43: {
				GlUtils.logInfo("DEBUG", String.format("gft220通信成功 %s", s.responseData
						.get("num")));
				view.presentData = null;
				view.presentData = s.responseData;
				view.refreshBox(view.mode);
				// When presents are receivable, every item is fetched again; otherwise the notice
				// tagged 102 is shown. Both are queued with post, so they run after this callback
				// rather than inside it.
				if (view.receivable) {
					view.post(new ItemRefreshRunnable(this));
				} else {
					view.post(new NoticeGetRunnable(this));
				}
			}
				break;
			case 44: {
				GlUtils.logInfo("DEBUG", String.format("gft230通信成功 %s", s.responseData
						.get("num")));
				{
					HashMap<String, String> e = new HashMap<String, String>();
					e.put("text", LocalizedStrings.get("notice_reverse"));
					e.put("tag", String.format("%d", 104));
					view.showMessage(e);
				}
				view.presentData = null;
				view.presentData = s.responseData;
				view.refreshBox(view.mode);
			}
				break;
			case 45: {
				GlUtils.logInfo("DEBUG", String.format("gft240通信成功 %s", s.responseData
						.get("num")));
				{
					HashMap<String, String> e = new HashMap<String, String>();
					e.put("text", LocalizedStrings.get("notice_return"));
					e.put("tag", String.format("%d", 103));
					view.showMessage(e);
				}
				view.presentData = null;
				view.presentData = s.responseData;
				view.refreshBox(view.mode);
				// Unlike type 43, nothing is posted when presents are not receivable.
				if (view.receivable) {
					view.post(new ItemRefreshOnReturnRunnable(this));
				}
			}
				break;
			case 46: {
				GlUtils.logInfo("DEBUG", String.format("gft250通信成功 %s", s.responseData
						.get("num")));
				// Scans the reply's gift list for the entry whose numeric id equals view.count.
				// With duplicate ids the last match wins, and with no match currentPresent keeps
				// its old value. A non-numeric id throws NumberFormatException.
				for (HashMap<String, String> e : (ArrayList<HashMap<String, String>>) s.responseData
						.get("gift")) {
					if (Integer.parseInt((String) e.get("id")) == view.count) {
						view.currentPresent = null;
						view.currentPresent = e;
					}
				}
				// The reply's unread_num only decides whether the label updates. The number shown
				// comes from the saved GiftNumber variable and is followed by a trailing space.
				if (s.responseData.get("unread_num") != null) {
					view.unreadCountView.setText(String.format("%d ", SaveDataManager.getInstance().getIntVariable(
							"GiftNumber")));
					view.unreadCountView.invalidate();
				}
				view.showSelectDialog(view.mode, view.count);
			}
				break;
			}
		} else {
			// A failed reply is only logged and leaves the view's state unchanged, including for
			// type 42.
			switch (s.requestType) {
			case 38: {
				GlUtils.logInfo("DEBUG", String.format("mil210通信失敗 %s", s.responseData
						.get("num")));
			}
				break;
			case 42: {
				GlUtils.logInfo("DEBUG", String.format("gft210通信失敗 %s", s.responseData
						.get("num")));
			}
				break;
			case 41: {
				GlUtils.logInfo("DEBUG", String.format("gft110通信失敗 %s", s.responseData
						.get("num")));
			}
				break;
			case 43: {
				GlUtils.logInfo("DEBUG", String.format("gft220通信失敗 %s", s.responseData
						.get("num")));
			}
				break;
			case 44: {
				GlUtils.logInfo("DEBUG", String.format("gft230通信失敗 %s", s.responseData
						.get("num")));
			}
				break;
			case 45: {
				GlUtils.logInfo("DEBUG", String.format("gft240通信失敗 %s", s.responseData
						.get("num")));
			}
				break;
			case 46: {
				GlUtils.logInfo("DEBUG", String.format("gft250通信失敗 %s", s.responseData
						.get("num")));
			}
				break;
			}
		}
	}

	public void onCancelled(GameConnection s) {
		switch (s.requestType) {
		case 38:
		case 42:
		case 44:
		case 46:
		    // Types 38, 42, 44 and 46 remove the overlay unless state is 1, then fall back to mode
		    // 4 and redraw.
		    if (view.state != 1)
		    {
		        view.overlay.setEnabled(false);
		        ResourceUtil.removeFromParent(view.overlay);
		        view.state = 0;
		    }
		    view.mode = 4;
		    view.refreshBox(view.mode);
			break;
		// Cancelling type 43 changes nothing.
		case 43:
			break;
		default:
		    // Any other type hands a new MainView to onViewClosed when state is nonzero. When
		    // state is 0, the overlay is removed instead.
		    if (view.state != 0)
		    {
		        MainView v = new MainView(view.getContext());
		        RootViewController.getInstance().onViewClosed(v, true);
		    }
		    else if (view.state != 1)
		    {
		        view.overlay.setEnabled(false);
		        ResourceUtil.removeFromParent(view.overlay);
		        view.state = 0;
		    }
			break;
		}
	}
}
