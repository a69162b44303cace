/*
 * A modal potion shop shown over a half-transparent black backdrop, with buy, use and close
 * buttons. create() builds the layout and sets a fixed price of 100. Taps open tagged confirm
 * dialogs that PotionModalHandler acts on, and purchase replies come back through onSelected.
 * While the view is attached, SaveDataManager pushes BattlePotion changes to onPair. Closing fades
 * and shrinks the frame for 200 ms, then ShopCloseRunnable calls dismiss, which notifies the modal
 * delegate, detaches the view and releases its children and request.
 */
package com.valvirio.commu.friend2;

import android.content.Context;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.valvirio.animation.ResourceUtil;
import com.valvirio.battle.GameConnection;
import com.valvirio.battle.HuntListener;
import com.valvirio.battle.KeyValueSink;
import com.valvirio.battle.SaveDataManager;
import com.valvirio.config.dialog.ButtonDelegate;
import com.valvirio.config.dialog.ImageSubView;
import com.valvirio.config.dialog.LocalizedStrings;
import com.valvirio.config.dialog.ModalView;
import com.valvirio.config.dialog.PurchaseDialogs;
import com.valvirio.config.dialog.TouchButton;
import com.valvirio.config.dialog.TutorialLayout;
import com.valvirio.config.dialog.ViewListener;
import com.valvirio.android_googleplay.guardiancrossE.APKExpansionFilesDownloaderActivitya;

import jp.co.fentevan.payment.RootViewController;
import jp.co.fentevan.payment.StoreInfo;

public class PotionShopView extends FrameLayout implements ButtonDelegate, HuntListener,
		KeyValueSink {
	private ImageSubView frame;

	private TextView possessionLabel;

	private TouchButton buyButton;

	private TouchButton useButton;

	private TouchButton closeButton;

	/**
	 * Handles the confirm dialogs tagged 1, 2 and 3 that onTouched opens, and the tag 3 dialog
	 * from the failure path in onSelected.
	 */
	private ViewListener modalHandler = new PotionModalHandler(this);

	/**
	 * Belongs to this view: its replies go to onSelected and onCancelled, and release clears it
	 * and drops it.
	 */
	GameConnection request = new GameConnection();

	/**
	 * Coin price of one potion. It is set only in buildLayout, compared against GameCoin when
	 * buying, and passed to requestPointUse by PotionModalHandler.
	 */
	int price;

	/**
	 * Notified by dismiss, with this view as the sender.
	 */
	private ViewListener modalDelegate;

	/**
	 * Receives the SQMKPoint balance after a successful point purchase.
	 */
	private KeyValueSink userDataDelegate;

	// Shared setup that must run before this view is used.
	static {
		APKExpansionFilesDownloaderActivitya.initialize();
	}

	public PotionShopView(Context context) {
		super(context);
		// Sends this request's replies to this view's onSelected and onCancelled.
		this.request.listener = this;
	}

	/**
	 * Use this instead of the bare constructor, because onAttachedToWindow reads frame and only
	 * buildLayout sets it.
	 */
	public static PotionShopView create() {
		return new PotionShopView(RootViewController.getAppContext()).buildLayout();
	}

	private PotionShopView buildLayout() {
		setBackgroundColor(Color.argb(127, 0, 0, 0));
		setClipChildren(false);
		TutorialLayout layout = new TutorialLayout("i_main_potion.csv");
		this.frame = ((ImageSubView) layout.createView("base"));
		this.frame.setClipChildren(false);
		this.frame.setEnabled(true);
		addView(this.frame);
		this.buyButton = ((TouchButton) layout.createView("buy_potion_button"));
		this.buyButton.setDelegate(this);
		this.frame.addView(this.buyButton);
		ImageSubView buyPotionImage = (ImageSubView) layout.createView("buy_potion_image");
		this.buyButton.addView(buyPotionImage);
		this.useButton = ((TouchButton) layout.createView("use_potion_button"));
		this.useButton.setDelegate(this);
		this.frame.addView(this.useButton);
		ImageSubView usePotionImage = (ImageSubView) layout.createView("use_potion_image");
		this.useButton.addView(usePotionImage);
		ImageSubView potionIcon = (ImageSubView) layout.createView("potion_icon");
		this.useButton.addView(potionIcon);
		this.possessionLabel = ((TextView) layout.createView("possession_label"));
		this.possessionLabel.setGravity(5);
		this.possessionLabel.setText(String.format("%d ", new Object[] { Integer.valueOf(SaveDataManager
				.getInstance().getIntVariable("BattlePotion")) }));
		this.useButton.addView(this.possessionLabel);
		this.closeButton = ((TouchButton) layout.createView("close_button"));
		this.closeButton.setDelegate(this);
		addView(this.closeButton);
		this.price = 100;
		return this;
	}

	public void onCancelled(GameConnection s) {
	}

	public void onSelected(GameConnection s) {
		// Request types 34 and 1010 count as a completed potion purchase. BattlePotion is adjusted
		// by 1, shop request 2 starts and shop_modal5 is shown; any other type is ignored.
		if (s.isDataReady()) {
			switch (s.requestType) {
			case 34:
			case 1010:
				if (!s.isDataReady())
				{
				}
				else {
					SaveDataManager.getInstance().spendResource("BattlePotion", 1);
					SaveDataManager.getInstance().startShopRequest(2);
					ModalView h = ModalView.showWithTimeout(LocalizedStrings.get("shop_modal5"), 4000L);
					addView((View) h);
					// The point balance is forwarded only for point purchases, and only when a
					// user-data delegate is set.
					if ((!StoreInfo.isPointPurchase()) || (this.userDataDelegate == null))
					{
					}
					else {
						this.userDataDelegate.onPair("SQMKPoint", String
								.valueOf(PurchaseDialogs.getPointBalance()));
					}
				}
				break;
			}
		} else {
			// A failed reply must carry a numeric result in responseData. A missing key throws
			// NullPointerException, and a non-numeric value throws NumberFormatException.
			int code = Integer.valueOf(s.responseData.get("result").toString()).intValue();
			switch (code) {
			// Code 7 shows the short-of-points message for point purchases; otherwise it shows the
			// tag 3 choice, which PotionModalHandler turns into the store. Code 11 reports
			// maintenance. Any other code, for example 5, is formatted into
			// android_buy_potion_error.
			case 7:
				if (StoreInfo.isPointPurchase()) {
					PurchaseDialogs.showModalMessage(getContext(), this, LocalizedStrings.get("android_short_of_point_potion"));
				}else{
					ModalView h1 = ModalView.showChoice(LocalizedStrings.get("shop_modal3"), "yes", "no");
					h1.setTag(Integer.valueOf(3));
					h1.setModalViewDelegate(this.modalHandler);
					addView((View) h1);
				}
				break;
			case 11:
				addView((View) ModalView.showOk(LocalizedStrings.get("android_potion_sqmk_api_maintenance")));
				break;
			default:
				addView(
						(View) ModalView.showOk(String.format(LocalizedStrings.get("android_buy_potion_error"),
								new Object[] { Integer.valueOf(code) })));
			}
		}
	}

	/**
	 * Only the BattlePotion key updates the label. The value is shown as given, without the
	 * trailing space that buildLayout adds.
	 */
	public void onPair(String k, String v) {
		if (k.equals("BattlePotion"))
			this.possessionLabel.setText(v);
	}

	public void onTouched(View sender) {
		// Taps are ignored while a ModalView is the topmost child, so the buttons under an open
		// dialog do not act.
		if (getChildAt(getChildCount() - 1).getClass() == ModalView.class)
			return;
		if (this.closeButton == sender) {
			this.closeButton.setEnabled(false);
			this.frame.setEnabled(false);
			// The close button and frame are disabled before the 200 ms fade and the shrink to
			// half size about the frame's centre. dismiss runs after the same delay.
			AlphaAnimation shopFadeOutAnimation = new AlphaAnimation(1.0F, 0.0F);
			shopFadeOutAnimation.setDuration(200L);
			ScaleAnimation popupClosingAnimation = new ScaleAnimation(1.0F, 0.5F, 1.0F, 0.5F, this.frame.getRect()
					.width() / 2, this.frame.getRect().height() / 2);
			popupClosingAnimation.setDuration(200L);
			startAnimation(shopFadeOutAnimation);
			this.frame.startAnimation(popupClosingAnimation);
			postDelayed(new ShopCloseRunnable(this), 200L);
		} else if (this.buyButton == sender) {
			if (StoreInfo.isPointPurchase()) {
				PurchaseDialogs.startPotionPurchase(getContext(), this, this);
			} else {
				ModalView h;
				// For example, with a price of 100, a balance of 100 coins opens the tag 1 buy
				// confirm, and 99 coins opens the tag 3 store offer.
				if (this.price <= SaveDataManager.getInstance().getIntVariable("GameCoin")) {
					h = ModalView.showChoice(LocalizedStrings.get("shop_modal1"), "yes", "no");
					h.setTag(Integer.valueOf(1));
				} else {
					h = ModalView.showChoice(LocalizedStrings.get("shop_modal3"), "yes", "no");
					h.setTag(Integer.valueOf(3));
				}
				h.setModalViewDelegate(this.modalHandler);
				addView((View) h);
			}
		} else if (this.useButton == sender) {
			ModalView h;
			// With at least one potion, the tag 2 use confirm opens; with none, a notice is shown
			// for 3 seconds.
			if (1 <= SaveDataManager.getInstance().getIntVariable("BattlePotion")) {
				h = ModalView.showChoice(LocalizedStrings.get("shop_modal2"), "yes", "no");
				h.setTag(Integer.valueOf(2));
				h.setModalViewDelegate(this.modalHandler);
				addView((View) h);
			} else {
				addView((View) ModalView.showWithTimeout(LocalizedStrings.get("shop_modal4"), 3000L));
			}
		}
	}

	/**
	 * Unregisters from SaveDataManager before nulling the label that onPair writes. The null
	 * checks make a repeat call skip fields that are already cleared.
	 */
	public void release() {
		SaveDataManager.getInstance().removeListener(this);
		if (this.frame != null)
			this.frame.release();
		if (this.buyButton != null)
			this.buyButton.recycle();
		if (this.useButton != null)
			this.useButton.recycle();
		if (this.closeButton != null)
			this.closeButton.recycle();
		this.frame = null;
		this.possessionLabel = null;
		this.buyButton = null;
		this.useButton = null;
		this.closeButton = null;
		if (this.request != null) {
			this.request.clearState();
			this.request = null;
		}
	}

	/**
	 * The delegate receives onViewShown and then onViewTapped, with this view as sender, before
	 * the view detaches and releases.
	 */
	public void dismiss() {
		if (this.modalDelegate != null) {
			this.modalDelegate.onViewShown(this);
			this.modalDelegate.onViewTapped(this);
		}
		ResourceUtil.removeFromParent(this);
		release();
	}

	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		// On attach, this plays the 200 ms fade-in and the grow from half size about the frame's
		// centre, then registers for SaveDataManager updates. onDetachedFromWindow unregisters.
		if (getRootView() != null) {
			AlphaAnimation shopFadeInAnimation = new AlphaAnimation(0.0F, 1.0F);
			shopFadeInAnimation.setDuration(200L);
			ScaleAnimation popupDisplayAnimation = new ScaleAnimation(0.5F, 1.0F, 0.5F, 1.0F, this.frame.getRect().width() / 2,
					this.frame.getRect().height() / 2);
			popupDisplayAnimation.setDuration(200L);
			startAnimation(shopFadeInAnimation);
			this.frame.startAnimation(popupDisplayAnimation);
			SaveDataManager.getInstance().addListener(this);
		} else {
			SaveDataManager.getInstance().removeListener(this);
		}
	}

	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		SaveDataManager.getInstance().removeListener(this);
	}

	/**
	 * Returning true consumes every touch, so taps do not reach the views behind the shop.
	 */
	public boolean onTouchEvent(MotionEvent event) {
		return true;
	}

	public void setModalViewDelegate(ViewListener listener) {
		this.modalDelegate = listener;
	}

	public void setUserDataDelegate(KeyValueSink delegate) {
		this.userDataDelegate = delegate;
	}
}
