/*
 * Full-screen login form with three pages built from the "i_title_login.csv" layout: new account
 * (mode 0), transfer (mode 1) and password mail (mode 2). A page method sets mode, adds the child
 * views, and wires the buttons to LoginClickListener and the text fields to NicknameFieldListener.
 * LoginClickListener reads the fields and mode and sends requests through the shared
 * GameConnection; LoginResponseListener receives the replies and calls FormCallbacks or shows
 * modals. Each page method adds its views to whatever is already present, so call only one per
 * instance. release tears everything down.
 */
package com.valvirio.appupdate;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.valvirio.android_googleplay.guardiancrossE.APKExpansionFilesDownloaderActivitya;
import com.valvirio.animation.ResourceUtil;
import com.valvirio.battle.GameConnection;
import com.valvirio.battle.HuntListener;
import com.valvirio.battle.SaveDataManager;
import com.valvirio.battle.StoragePaths;
import com.valvirio.config.dialog.ButtonDelegate;
import com.valvirio.config.dialog.ImageSubView;
import com.valvirio.config.dialog.InfoView;
import com.valvirio.config.dialog.LocalizedStrings;
import com.valvirio.config.dialog.SessionStore;
import com.valvirio.config.dialog.TextField;
import com.valvirio.config.dialog.TextFieldDelegate;
import com.valvirio.config.dialog.TouchButton;
import com.valvirio.config.dialog.TutorialLayout;

import jp.co.fentevan.payment.RootViewController;
import jp.co.bellatix.gl.Updatable;

public class LoginView extends FrameLayout implements Updatable {
					        
	private InfoView titleLabel;
	
	/**
	 * Null on the password page; the listeners test it before use.
	 */
	TextField nameField;
	TextField codeField;
	TouchButton transferButton;
	TouchButton startButton;
	TouchButton backButton;
	
	/**
	 * 0 new account, 1 transfer, 2 password; set by the page method and read by both listeners and
	 * updateStartButton.
	 */
	int mode;
	
	/**
	 * Must be true, along with a non-empty name, for the start button to be enabled in mode 0.
	 */
	boolean inputValid = false;
	
	private HuntListener responseListener = new LoginResponseListener(this);
	
	/**
	 * May be null; every caller checks it before notifying.
	 */
	FormCallbacks titleDelegate;

	private ButtonDelegate clickListener = new LoginClickListener(this);
	
	private TextFieldDelegate textFieldDelegate = new NicknameFieldListener(this);
	
	/**
	 * Shared by every request this view makes; release detaches its listener and clears its state.
	 */
	GameConnection request;
	
	public LoginView(final Context context) {
		super(context);
				        
		this.request = new GameConnection();
		// Every reply to a request made by this view arrives in LoginResponseListener.
		this.request.listener = responseListener;
	}

	/**
	 * Uses the RootViewController instance as the context and builds the password page in one
	 * call.
	 */
	public static LoginView createPasswordView() {
		return new LoginView(RootViewController.getInstance()).showPasswordPage();
	}
	
	public LoginView showNewAccount() {
		return showNewAccountPage();
	}
	
	/**
	 * Mode 0 needs a non-empty name and inputValid, and mode 1 also needs a non-empty code.
	 */
	final void updateStartButton() {
		// 開始ボタンの有効／無効をトグル
		this.startButton.setEnabled(false);
		// Only the mode 0 and mode 1 checks below can re-enable the button; any other mode leaves
		// it disabled.
		switch (mode) {
		case 0: // 新規
			if (null != this.nameField) {
				if (null != this.nameField.getText()
						&& 0 < this.nameField.getText().length()
						&& inputValid) {
					this.startButton.setEnabled(true);
				}
			}
			break;
		// Unlike mode 0, inputValid is not consulted here; both name and code must be non-empty.
		case 1: // 引き継ぎ
			if (null != this.nameField
				&& null != this.nameField.getText()
				&& 0 < this.nameField.getText().length()
				&& null != this.codeField.getText()
				&& 0 != this.codeField.getText().length()) {
				this.startButton.setEnabled(true);
			}
			break;
		}
	}

	public LoginView showNewAccountPage() {
		this.mode = 0;
		
		final Context con = this.getContext();
		// Without a screen rect the page builds nothing and returns an empty view that still has
		// its mode set.
		final Rect screenFrame = RootViewController.getScreenRect();
		if (null != screenFrame) {
			this.setLayoutParams(ResourceUtil.createLayoutParamsFromRect(screenFrame));
	
			final TutorialLayout dict = new TutorialLayout("i_title_login.csv");
	
			// background
			this.addView((ImageSubView)dict.createView("bg"));
			this.addView((ImageSubView)dict.createView("chara"));
	
			// title
			titleLabel = new InfoView(con);
			titleLabel.setText(LocalizedStrings
					.get("info_title"));
			this.addView(titleLabel);
	
			// back button
			backButton = (TouchButton)dict.createView("back");
			backButton.setDelegate(clickListener);
			this.addView(backButton);
	
			// nickname textfield
			final ImageSubView newBase = (ImageSubView)dict.createView("new_base");
			newBase.setEnabled(true);
			this.addView(newBase);
	
			// TextField
			nameField = (TextField)dict.createView("new_name_field");
			nameField.setBorderStyle(3);
			nameField.setTextFieldDelegate(this.textFieldDelegate);
			nameField.setKeyboardType(0);
			newBase.addView(nameField);
	
			// code field
			codeField = (TextField)dict.createView("new_code_field");
			codeField.setBorderStyle(3);
			codeField.setTextFieldDelegate(this.textFieldDelegate);
			codeField.setKeyboardType(1);
			newBase.addView(codeField);
	
			// start button
			startButton = (TouchButton)dict.createView("new_start_button");
			startButton.setDelegate(clickListener);
			this.addView(startButton);
			// The name field is still empty at this point, so the start button begins disabled.
			updateStartButton();
	
			// transfer button
			transferButton = (TouchButton)dict.createView("new_transfer_button");
			transferButton.setDelegate(clickListener);
			this.addView(transferButton);
		}
		return this;
	}

	public void showInheritDialog(String sid) {
		final String title = LocalizedStrings.get("android_inherit_title");
		String body = LocalizedStrings.get("android_inherit_body");
		if (null != body) {
			// format
			final String team = new String(Base64.decode(SaveDataManager.getInstance()
					.getVariable("CorpsName"), Base64.DEFAULT));
			// The template takes the team name, then the session id; "%s / %s" with team "A" and
			// sid "42" gives "A / 42".
			body = String.format(body, team, sid);
			// Literal backslash-n pairs in the localized text become real "\n\r" line breaks.
			body = body.replace("\\n", "\n\r");
		}
		// With no localized body, the mail is sent with a null body.
		sendMail(title, body);
	}

	public void sendMail(final String title, final String body) {
		RootViewController.getInstance().setKeepAlive(true);

		Uri uri = Uri.parse("mailto:");
		// ACTION_SENDTO with a bare mailto: URI targets mail apps and leaves the recipient empty.
		Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
		intent.putExtra(Intent.EXTRA_SUBJECT, title);
		intent.putExtra(Intent.EXTRA_TEXT, body);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		RootViewController.getInstance().startActivity(intent);
	}

	public LoginView showTransfer() {
		return showTransferPage();
	}
	
	public LoginView showTransferPage() {
		this.mode = 1;
		
		final Context con = this.getContext();
		final Rect screenFrame = RootViewController.getScreenRect();
		if (null != screenFrame) {
			this.setLayoutParams(ResourceUtil.createLayoutParamsFromRect(screenFrame));
	
			final TutorialLayout dict = new TutorialLayout("i_title_login.csv");
	
			// background
			this.addView((ImageSubView)dict.createView("bg"));
			this.addView((ImageSubView)dict.createView("chara"));
	
			// title
			this.titleLabel = new InfoView(con);
			titleLabel.setText(LocalizedStrings
					.get("info_title2"));
			this.addView(titleLabel);
	
			// back button
			backButton = (TouchButton)dict.createView("back");
			backButton.setDelegate(clickListener);
			this.addView(backButton);
	
			final ImageSubView transferBase = (ImageSubView)dict.createView("transfer_base");
			transferBase.setEnabled(true);
			this.addView(transferBase);
	
			// TextField
			nameField = (TextField)dict.createView("transfer_name_field");
			nameField.setBorderStyle(3);
			nameField.setTextFieldDelegate(this.textFieldDelegate);
			nameField.setKeyboardType(0);
			transferBase.addView(nameField);
	
			// code field
			codeField = (TextField)dict.createView("transfer_code_field");
			codeField.setBorderStyle(3);
			codeField.setTextFieldDelegate(this.textFieldDelegate);
			codeField.setKeyboardType(1);
			transferBase.addView(codeField);
	
			// start button
			startButton = (TouchButton)dict.createView("transfer_start_button");
			startButton.setDelegate(clickListener);
			this.addView(startButton);
			updateStartButton();
	
			// new button
			if (StoragePaths.hasSavedFiles(getContext())) {
				transferButton = (TouchButton)dict.createView("transfer_new_button");
				transferButton.setDelegate(clickListener);
				this.addView(transferButton);
			}
		}
		return this;
	}
	
	public LoginView showPasswordPage() {
		this.mode = 2;
		
		final Context con = this.getContext();
		final Rect screenFrame = RootViewController.getScreenRect();
		if (null != screenFrame) {
			this.setLayoutParams(ResourceUtil.createLayoutParamsFromRect(screenFrame));
	
			final TutorialLayout dict = new TutorialLayout("i_title_login.csv");
	
			// background
			this.addView((ImageSubView)dict.createView("password_bg"));
	
			// title
			titleLabel = new InfoView(con);
			titleLabel.setText(LocalizedStrings
					.get("info_title2"));
			this.addView(titleLabel);
			
			// back button
			backButton = (TouchButton)dict.createView("back");
			backButton.setDelegate(clickListener);
			this.addView(backButton);
	
			final TextView titleView = (TextView) dict.createView("password_title");
			titleView.setText(LocalizedStrings
					.get("title3_password"));
			this.addView(titleView);
			
			final TextView textArea = (TextView) dict.createView("password_help");
			textArea.setText(LocalizedStrings
					.get("title3_help"));
			// Unit 0 is pixels, matching getTextSize, so 20 px text becomes 17 px.
			textArea.setTextSize(0,
					textArea.getTextSize() * 0.85f);

			// The scroll view takes over the help text's layout slot, so long help text scrolls
			// inside it.
			final ScrollView scrollLayout = new ScrollView(con);
			scrollLayout.setLayoutParams(textArea.getLayoutParams());
			scrollLayout.setScrollbarFadingEnabled(false);
			scrollLayout.setFillViewport(true);
			scrollLayout.setMinimumHeight(textArea.getHeight());
			scrollLayout.addView(textArea);
			this.addView(scrollLayout);
			{// keep the text width, wrap the height
				// The old params were already copied to the scroll view; the new ones keep the
				// width but let the height wrap, so the text can grow taller than the scroll view.
				ViewGroup.LayoutParams btnLayout = textArea.getLayoutParams();
				FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(btnLayout);
				lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
				textArea.setLayoutParams(lp);
			}
			
			//チーム名表示
			final ImageSubView teamBase = (ImageSubView)dict.createView("password_team_base");
			teamBase.setEnabled(true);
			this.addView(teamBase);
			// codeField first holds the disabled team name field and is reassigned below, so
			// afterwards it refers only to the SID field.
			this.codeField = (TextField) dict.createView("password_team_field");
			this.codeField.setBorderStyle(3);
			this.codeField.setEnabled(false);
			this.codeField.setText(new String(Base64.decode(
					SaveDataManager.getInstance().getVariable("CorpsName"), Base64.DEFAULT)));
			teamBase.addView(this.codeField);
			
			//ＳＩＤ（パスワード）の枠とフィールド
			final ImageSubView passwordBase = (ImageSubView)dict.createView("password_base");
			passwordBase.setEnabled(true);
			this.addView(passwordBase);
			this.codeField = (TextField) dict.createView("password_code_field");
			this.codeField.setBorderStyle(3);
			this.codeField.setTextFieldDelegate(this.textFieldDelegate);
			this.codeField.setKeyboardType(1);
			this.codeField.setEnabled(false);
			// Shows the current session id read-only; the start button then mails it through
			// showInheritDialog.
			this.codeField.setText(SessionStore.INSTANCE.getSid());
			passwordBase.addView(this.codeField);

			// run button
			this.startButton = (TouchButton)dict.createView("password_ok");
			this.startButton.setDelegate(clickListener);
			this.addView(startButton);
		}
		return this;
	}
	
	@Override
	public void release() {
		// Children are removed and the view is detached before the fields are released.
		ResourceUtil.removeAllChildren(this);
		ResourceUtil.removeFromParent(this);

		if (null != this.titleLabel) {
			this.titleLabel.release();
		}
		
		if (null != nameField) {
			nameField.release();
		}
		if (null != codeField) {
			codeField.release();
		}
		if (null != this.transferButton) {
			this.transferButton.recycle();
		}
		if (null != this.startButton) {
			this.startButton.recycle();
		}
		if (null != this.backButton) {
			this.backButton.recycle();
		}
		// Clearing the listener stops late replies from reaching the released view.
		if (null != this.request) {
			this.request.listener = null;
			this.request.clearState();
		}
		
		// Nulling the references lets the checks above skip them if release runs again.
		this.titleLabel = null;
		this.nameField = null;
		this.codeField = null;
		this.transferButton = null;
		this.startButton = null;
		this.backButton = null;
	}
	
	@Override
	public boolean onTouchEvent(final MotionEvent e) {
		// Returning true keeps touches from falling through to views beneath the form.
		return true;	// consume every touch
	}
	
	public void setTitleViewDelegate(final FormCallbacks callbacks) {
		this.titleDelegate = callbacks;
	}
	
	static {
		APKExpansionFilesDownloaderActivitya.initialize();
	}
}
