/*
 * Shows the player's invite code with announcement text and lets them share it on Facebook or
 * Twitter together with a store link. pauseAll builds the whole screen from i_invite_feed.csv, so
 * setInviteCode has to be called before it or the code label stays empty. A share button disables
 * itself, shows the loading layout and starts login. The login callback opens a yes/no modal
 * tagged 1 for Facebook or 2 for Twitter; onViewShown posts for that tag and onViewHidden
 * re-enables the matching button. The remaining callbacks hide the loading layout, re-enable their
 * button and may show a timed notice.
 */
package com.valvirio.commu.friend;

import android.content.Context;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.valvirio.android_googleplay.guardiancrossE.APKExpansionFilesDownloaderActivitya;
import com.valvirio.animation.BaseLayout;
import com.valvirio.animation.ResourceUtil;
import com.valvirio.facebook.FacebookDelegate;
import com.valvirio.facebook.FacebookManager;
import com.valvirio.commu.twitter.TwitterListener;
import com.valvirio.commu.twitter.TwitterManager;
import com.valvirio.config.dialog.ButtonDelegate;
import com.valvirio.config.dialog.ImageSubView;
import com.valvirio.config.dialog.InfoView;
import com.valvirio.config.dialog.LocalizedStrings;
import com.valvirio.config.dialog.ModalView;
import com.valvirio.config.dialog.PurchaseDialogs;
import com.valvirio.config.dialog.TouchButton;
import com.valvirio.config.dialog.TutorialLayout;
import com.valvirio.config.dialog.ViewListener;

import jp.co.fentevan.payment.RootViewController;
import jp.co.fentevan.payment.StoreInfo;

/**
 * Set as delegate on FacebookManager or TwitterManager only when that button is tapped, and on
 * each share modal it opens.
 */
public class InviteView extends BaseLayout implements ViewListener, ButtonDelegate, FacebookDelegate, TwitterListener{
	private InfoView titleLabel;
	private TouchButton backButton;
	private TouchButton facebookButton;
	private TouchButton twitterButton;
	/**
	 * Set by setInviteCode; used for the code label and as the first argument of every invite
	 * message format.
	 */
	private String inviteCode;

	static {
		APKExpansionFilesDownloaderActivitya.init();
	}

	public InviteView(Context context) {
		super(context);
	}

	/**
	 * Returns this so the code can be set in the same expression that creates the view.
	 */
	public InviteView setInviteCode(String inviteCode) {
		this.inviteCode = inviteCode;
		return this;
	}

	/**
	 * Stores other than "SQMK" take their link from the portal; SQMK uses the localized Google
	 * Play URL.
	 */
	private String getMarketURL(){
		if(!StoreInfo.getStoreName().equals("SQMK")){
			return PurchaseDialogs.getPortal().getStoreUrl();
		}
		return LocalizedStrings.get("android_googleplay_url");
	}

	@Override
	public void pauseAll() {
		super.pauseAll();
		Context context = getContext();
		// Sizes the view to the root controller's clip rect without margins.
		Rect window = RootViewController.getClipRect();
		FrameLayout.LayoutParams fParams = new FrameLayout.LayoutParams(
				(int) window.width(), (int) window.height());
		fParams.gravity = Gravity.LEFT;
		this.setLayoutParams(fParams);

		// Children are created here on every call rather than on attach.
		TutorialLayout layout = new TutorialLayout("i_invite_feed.csv");
		ImageSubView background = (ImageSubView) layout
				.createView("bg");
		this.addView(background);

		// タイトル
		titleLabel = new InfoView(context);
		titleLabel.setText(LocalizedStrings.get("info_friendInvitation"));
		this.addView(titleLabel);

		// 戻るボタン
		backButton = (TouchButton) layout.createView("back");
		backButton.setDelegate(this);
		this.addView(backButton);
		
		// フレンドコード
		ImageSubView inviteCodeWindow = (ImageSubView) layout
				.createView("invitecode_window");
		this.addView(inviteCodeWindow);
		// コード
		TextView inviteCordLabel = (TextView) layout
				.createView("invitecode_label");
		// The code label goes inside the code window rather than directly into this view.
		inviteCordLabel.setGravity(APKExpansionFilesDownloaderActivitya.VIEW_GRAVITY);
		inviteCordLabel.setText(inviteCode);
		inviteCodeWindow.addView(inviteCordLabel);
		
		// 招待のアナウンス文
		TextView commuInvitationLabel = (TextView) layout.createView("label1");
		commuInvitationLabel.setText(LocalizedStrings.get("commuInvitation_label1"));
		this.addView(commuInvitationLabel);
		commuInvitationLabel = (TextView) layout.createView("label2");
		commuInvitationLabel.setText(LocalizedStrings.get("commuInvitation_label2"));
		this.addView(commuInvitationLabel);
		commuInvitationLabel = (TextView) layout.createView("label3");
		commuInvitationLabel.setText(LocalizedStrings.get("commuInvitation_label3"));
		this.addView(commuInvitationLabel);
		commuInvitationLabel = (TextView) layout.createView("label4");
		commuInvitationLabel.setText(LocalizedStrings.get("commuInvitation_label4"));
		this.addView(commuInvitationLabel);
		
		facebookButton = (TouchButton)layout.createView("facebook_button");
		facebookButton.setDelegate(this);
		this.addView(facebookButton);
		
		twitterButton = (TouchButton)layout.createView("twitter_button");
		twitterButton.setDelegate(this);
		this.addView(twitterButton);
		
		layout.release();
	}

	@Override
	public void release() {
		// Detaches all children before the fields are released, so the later release calls act on
		// views already out of the hierarchy.
		ResourceUtil.removeAllChildren(this);
		ResourceUtil.removeFromParent(this);

		if (titleLabel != null) {
			titleLabel.release();
			titleLabel = null;
		}
		if (backButton != null) {
			backButton.recycle();
			backButton = null;
		}
		if (facebookButton != null) {
			facebookButton.recycle();
			facebookButton = null;
		}
		if (twitterButton != null) {
			twitterButton.recycle();
			twitterButton = null;
		}
		// The manager teardown runs on every release, whether or not a share was started.
		FacebookManager.getInstance().release();
		TwitterManager.getInstance().release();
		FacebookManager.logout();
		TwitterManager.destroyInstance();
		inviteCode = null;
		super.release();
	}

	@Override
	public void onTouched(View view) {
		// 戻る
		if (view == backButton) {
			// Back swaps this screen for a new InvitePanel.
			InvitePanel panel = new InvitePanel(getContext());
			RootViewController.getInstance().onViewVisibilityChanged(panel, true);
		} else if(facebookButton == view){
			// The button stays disabled until a callback or onViewHidden re-enables it, so
			// repeated taps cannot start a second login while one is running.
			RootViewController.showLoadingLayout();
			FacebookManager.getInstance().setDelegate(this);
			facebookButton.setEnabled(false);
			FacebookManager.getInstance().checkLoginStatus();
		} else if(twitterButton == view){
			RootViewController.showLoadingLayout();
			TwitterManager.getInstance().setDelegate(this);
			twitterButton.setEnabled(false);
			TwitterManager.getInstance().login();
		}
	}

	@Override
	public void onViewTapped(View view) {

	}

	@Override
	public void onViewShown(View view) {
		// Tag 0, used when the modal carries no tag, matches no case and posts nothing.
		int tag = 0;
		if(view.getTag() != null){
			tag = (Integer)view.getTag();
		}
		// The URL is fetched before the switch, so it is read even when no case matches.
		final String url = getMarketURL();
		
		switch(tag){
		case 1:{
			// Format arguments are the invite code and then the store URL; the loading layout
			// shown next is hidden by onRequestSucceeded or onRequestFailed.
			FacebookManager.getInstance().postToFeed(String.format(LocalizedStrings.get("fb_invite_message"), inviteCode, url));
			RootViewController.showLoadingLayout();
			break;
		}
		case 2:{
			TwitterManager.getInstance().tweet(String.format(LocalizedStrings.get("tw_invite_message"), inviteCode, url));
			RootViewController.showLoadingLayout();
			break;
		}
		}
	}

	@Override
	public void onViewHidden(View view) {
		// Re-enables only the button for the modal's tag; an untagged modal changes nothing.
		int tag = 0;
		if(view.getTag() != null){
			tag = (int)view.getTag();
		}
		
		switch(tag){
		case 1:{
			if(facebookButton != null){
				facebookButton.setEnabled(true);
			}
			break;
		}
		case 2:{
			if(twitterButton != null){
				twitterButton.setEnabled(true);
			}
			break;
		}
		}
	}

	@Override
	public void onLoginDialogError(){
		// A login error re-enables the Facebook button and shows a notice with the same 2500
		// timeout as the other notices.
		RootViewController.hideLoadingLayout();
		facebookButton.setEnabled(true);
		ModalView modalView = ModalView.showWithTimeout(LocalizedStrings.get("fb_notice_login_error"), 2500);
		this.addView(modalView);
	}

	@Override
	public void onLoginCancelled() {
		// Cancelling only clears the loading layout and the disabled state, with no notice.
		RootViewController.hideLoadingLayout();
	
		if(facebookButton != null){
			facebookButton.setEnabled(true);
		}
	}

	@Override
	public void onRequestSucceeded() {
		RootViewController.hideLoadingLayout();
	
		if(facebookButton != null){
			facebookButton.setEnabled(true);
		}

		ModalView modalView = ModalView.showWithTimeout(LocalizedStrings.get("fb_notice_feed_success"), 2500);
		this.addView(modalView);
	}

	@Override
	public void onRequestFailed() {
		RootViewController.hideLoadingLayout();		

		if(facebookButton != null){
			facebookButton.setEnabled(true);
		}

		ModalView modalView = ModalView.showWithTimeout(LocalizedStrings.get("fb_notice_feed_error"), 2500);
		this.addView(modalView);
	}

	@Override
	public void onLoggedIn() {
		// Login success leaves the button disabled; onViewHidden or a request callback re-enables
		// it after the modal.
		RootViewController.hideLoadingLayout();
		final String url = getMarketURL();
		
		ModalView modalView = ModalView.showLargeYesNo(String.format(LocalizedStrings.get("fb_invite_modal"), inviteCode, url));
		modalView.setModalViewDelegate(this);
		modalView.setTag(1);
		this.addView(modalView);
	}

	@Override
	public void onTwitterLoginError() {
		RootViewController.hideLoadingLayout();

		if(twitterButton != null){
			twitterButton.setEnabled(true);
		}

		ModalView modalView = ModalView.showWithTimeout(LocalizedStrings.get("tw_notice_login_error"), 2500);
		this.addView(modalView);
	}

	@Override
	public void onTwitterLoginDone() {
		// Twitter login completion re-enables the button without showing a notice.
		RootViewController.hideLoadingLayout();	
		
		if(twitterButton != null){
			twitterButton.setEnabled(true);
		}
	}

	@Override
	public void onTweetSuccess() {
		// Tweet success and tweet error differ only in the notice text.
		RootViewController.hideLoadingLayout();

		if(twitterButton != null){
			twitterButton.setEnabled(true);
		}
		
		ModalView modalView = ModalView.showWithTimeout(LocalizedStrings.get("tw_notice_tweet_success"), 2500);
		this.addView(modalView);
	}

	@Override
	public void onTweetError() {
		RootViewController.hideLoadingLayout();	

		if(twitterButton != null){
			twitterButton.setEnabled(true);
		}
		
		ModalView modalView = ModalView.showWithTimeout(LocalizedStrings.get("tw_notice_tweet_error"), 2500);
		this.addView(modalView);
	}

	/**
	 * Twitter counterpart of onLoggedIn. Tag 2 selects the tweet branch.
	 */
	@Override
	public void showTwitterModal() {
		RootViewController.hideLoadingLayout();
		final String url = getMarketURL();
		
		ModalView modalView = ModalView.showLargeYesNo(String.format(LocalizedStrings.get("tw_invite_modal"), inviteCode, url));
		modalView.setModalViewDelegate(this);
		modalView.setTag(2);
		this.addView(modalView);
	}
}
