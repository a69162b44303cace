/*
 * Builds modal dialogs from the i_modal.csv layout: a translucent black backdrop holding a panel
 * with a label and one or two buttons. Static factories create the view on the app context and
 * call one setup method. That method rebuilds the children and leaves the buttons disabled, and
 * most variants bind a button to the layout's "back" entry. When attached, the panel fades and
 * grows in over 200 ms and ActionHandler message 3 is queued. A button tap queues message 1, 2 or
 * 4 and plays a 200 ms exit. finishLayout, reached through show and hide, detaches the view,
 * notifies the listener and releases everything.
 */
package com.valvirio.config.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.valvirio.android_googleplay.guardiancrossE.APKExpansionFilesDownloaderActivitya;
import com.valvirio.animation.ResourceUtil;

import jp.co.fentevan.payment.RootViewController;
import jp.co.bellatix.gl.Updatable;
import jp.co.bellatix.view.GlUtils;

public class ModalView extends FrameLayout implements ButtonDelegate,
		Updatable {

	static {
		APKExpansionFilesDownloaderActivitya.ensureLoaded();
	}

	private ImageSubView baseView;
	private TextView messageLabel;
	private TouchButton okButton;
	private TouchButton cancelButton;
	private ImageSubView tutorialImage;
	private ViewListener delegate;
	/**
	 * Receives the delayed messages: 1 from OK or the timed setup, 2 from other buttons, 3 after
	 * the entry animation, 4 from the hidden back button. Once release sets it to null, no further
	 * messages are queued.
	 */
	ActionHandler handler = new ActionHandler(this);
	/**
	 * Holds the delay given to setupOkTimed; it stays 0 otherwise.
	 */
	long timeoutMs;

	public ModalView(Context context) {
		super(context);
	}

	public static ModalView showWithTimeout(String text, long seconds) {
		// Each factory builds a new view on the application context from RootViewController and
		// returns it set up but not attached to any parent.
		return new ModalView(RootViewController.getAppContext()).setupOkTimed(text, seconds);
	}

	/**
	 * Tells the listener the view was shown, then runs finishLayout, which detaches the view,
	 * calls onViewTapped and releases it.
	 */
	final void show() {
		if (delegate != null) {
			delegate.onViewShown(this);
		}
		finishLayout();
	}

	public static ModalView showOk(String text) {
		return new ModalView(RootViewController.getAppContext()).setupOk(text);
	}

	public static ModalView showChoice(String text, String btn1, String btn2) {
		return new ModalView(RootViewController.getAppContext()).setupChoice(text, btn1,
				btn2);
	}

	public static ModalView showYesNo(String text) {
		return new ModalView(RootViewController.getAppContext()).setupChoice(text, "yes",
				"no");
	}

	final void hide() {
		if (delegate != null) {
			delegate.onViewHidden(this);
		}
		finishLayout();
	}

	public static ModalView showLargeYesNo(String text) {
		return new ModalView(RootViewController.getAppContext()).setupLargeChoice(text,
				"large_yes", "large_no");
	}

	/**
	 * release must stay last, since it nulls delegate and handler; the buttons are enabled and the
	 * listener told before that.
	 */
	final void finishLayout() {
		ResourceUtil.removeFromParent(this);
		updateButtons();
		if (delegate != null) {
			delegate.onViewTapped(this);
		}
		release();
	}

	public static ModalView showTutorial(String text) {
		ModalView v = new ModalView(RootViewController.getAppContext());
		// setupTutorial returns void, so the view is kept in a local and returned after setup.
		v.setupTutorial(text);
		return v;
	}

	/**
	 * The panel shrinks to half size around its centre while the whole view fades to 0.1, both
	 * over 200 ms, the same delay onTouched uses for its message. Without fillAfter, the view is
	 * drawn unchanged again once the animation ends.
	 */
	private void animateOut() {
		AlphaAnimation alphaAnim = new AlphaAnimation(1.0f, 0.1f);
		ScaleAnimation sizeAnim = new ScaleAnimation(1.0f, 0.5f, 1.0f, 0.5f,
				baseView.getWidth() / 2, baseView.getHeight() / 2);
		alphaAnim.setDuration(200);
		sizeAnim.setDuration(200);
		this.startAnimation(alphaAnim);
		baseView.startAnimation(sizeAnim);

	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		// The entry runs only when the view is actually attached; any leftover animation is
		// cleared first so the new one starts from the beginning.
		if (this.getParent() != null) {
			this.clearAnimation();
			baseView.clearAnimation();
			Rect baseViewFrame = baseView.getRect();
			// The set shares one interpolator; its alpha part keeps the end value through
			// fillAfter.
			AnimationSet set = new AnimationSet(true);
			AlphaAnimation alphaAnim = new AlphaAnimation(0.0f, 1.0f);
			ScaleAnimation sizeAnim = new ScaleAnimation(0.5f, 1.0f, 0.5f,
					1.0f, baseViewFrame.width() / 2,
					baseViewFrame.height() / 2);
			alphaAnim.setDuration(200);
			alphaAnim.setFillAfter(true);
			sizeAnim.setDuration(200);
			set.addAnimation(alphaAnim);
			set.addAnimation(sizeAnim);
			baseView.startAnimation(set);
			if (handler != null) {
				// Message 3 is queued 200 ms later, when the entry animation is done.
				handler.sendEmptyMessageDelayed(3, 200);
			}
		}
	}

	public ModalView setupOk(String text) {
		ResourceUtil.removeAllChildren(this);
		this.clearAnimation();

		TutorialLayout layoutFile = new TutorialLayout("i_modal.csv");
		// Alpha 76 of 255 gives about 30% black behind the panel.
		this.setBackgroundColor(Color.argb(76, 0, 0, 0));

		baseView = (ImageSubView) layoutFile.createView("base");
		baseView.setEnabled(true);
		this.addView(this.baseView);

		messageLabel = (TextView) layoutFile.createView("message");
		messageLabel.setGravity(Gravity.CENTER);
		messageLabel.setText(text);
		baseView.addView(messageLabel);

		okButton = (TouchButton) layoutFile.createView("ok");
		okButton.delegate = this;
		// Buttons start disabled; updateButtons enables them.
		okButton.setEnabled(false);
		baseView.addView(okButton);
		// Here the layout's "back" entry is bound to OK, so back acts like OK and leads to message
		// 1.
		layoutFile.attachButton("back", okButton);
		layoutFile.release();
		return this;
	}

	public ModalView setupOkTimed(String text, long seconds) {
		ResourceUtil.removeAllChildren(this);
		this.clearAnimation();

		TutorialLayout layoutFile = new TutorialLayout("i_modal.csv");
		this.setBackgroundColor(Color.argb(76, 0, 0, 0));

		baseView = (ImageSubView) layoutFile.createView("base");
		baseView.setEnabled(true);
		this.addView(baseView);

		messageLabel = (TextView) layoutFile.createView("message");
		messageLabel.setGravity(Gravity.CENTER);
		messageLabel.setText(text);
		baseView.addView(messageLabel);

		okButton = (TouchButton) layoutFile.createView("ok");
		okButton.delegate = this;
		okButton.setEnabled(false);
		baseView.addView(okButton);
		layoutFile.attachButton("back", okButton);

		// Zero or a negative value sets no timeout: the dialog stays until OK.
		if (seconds > 0 && handler != null) {
			// The value is used as a delay in milliseconds for message 1, the same message OK
			// sends: for 3000, message 1 is queued after 3000 ms.
			timeoutMs = seconds;
			handler.sendEmptyMessageDelayed(1, seconds);
		}

		layoutFile.release();
		return this;
	}

	public ModalView setupChoice(String text, String btn1, String btn2) {
		GlUtils.logFatal("ModalView.initWithText.text+button1+button2");
		ResourceUtil.removeAllChildren(this);
		TutorialLayout layoutFile = new TutorialLayout("i_modal.csv");

		// Alpha 178 of 255 gives about 70% black, darker than the OK-only dialogs.
		this.setBackgroundColor(Color.argb(178, 0, 0, 0));

		baseView = (ImageSubView) layoutFile.createView("base");
		baseView.setAlpha(255);
		baseView.setBackgroundColor(Color.BLACK);
		baseView.setEnabled(true);
		this.addView(baseView);

		messageLabel = (TextView) layoutFile.createView("message");
		messageLabel.setGravity(Gravity.CENTER);
		messageLabel.setText(text);
		baseView.addView(messageLabel);

		// btn1 and btn2 name layout entries; showYesNo passes "yes" and "no". btn1 becomes
		// okButton and so leads to message 1, while btn2 leads to message 2.
		okButton = (TouchButton) layoutFile.createView(btn1);
		okButton.setDelegate(this);
		okButton.setEnabled(false);
		cancelButton = (TouchButton) layoutFile.createView(btn2);
		cancelButton.setDelegate(this);
		cancelButton.setEnabled(false);

		// A 4x4 transparent button at 100,100 inside the panel, tagged "invisible", takes the back
		// binding; onTouched recognises the tag and sends message 4 instead of 1 or 2.
		TouchButton backButton = new TouchButton(this.getContext());
		backButton.setTag("invisible");
		backButton.setBackgroundColor(Color.TRANSPARENT);
		backButton.setDelegate(this);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(4, 4);
		params.leftMargin = 100;
		params.topMargin = 100;
		backButton.setLayoutParams(params);
		layoutFile.attachButton("back", backButton);
		baseView.addView(backButton);
		// Added after the hidden button, so the visible buttons are drawn over it.
		baseView.addView(okButton);
		baseView.addView(cancelButton);
		layoutFile.release();

		return this;
	}

	public void updateButtons()
    {
		// Buttons a variant lacks are skipped; the view is then redrawn and raised above its
		// siblings.
		if(okButton != null){
			okButton.setEnabled(true);
		}
		
		if(cancelButton != null){
			cancelButton.setEnabled(true);
		}
		
		invalidate();
		bringToFront();
    }
	
	@Override
	public void onTouched(View sender) {
		// OK maps to message 1, a sender tagged "invisible" to 4, and any other sender to 2; each
		// is delayed 200 ms, matching animateOut.
		if (sender == okButton) {
			if (handler != null) {
				handler.sendEmptyMessageDelayed(1, 200);
			}
		} else if (sender != null && sender.getTag() != null
				&& TextUtils.equals("invisible", sender.getTag()
						.toString())) {
			if (handler != null) {
				handler.sendEmptyMessageDelayed(4, 200);
			}
		} else if (handler != null) {
			handler.sendEmptyMessageDelayed(2, 200);
		}

		// Both buttons are disabled at once and stay so until updateButtons runs.
		if(okButton != null){
			okButton.setEnabled(false);
		}
		
		if (cancelButton != null) {
			cancelButton.setEnabled(false);
		}
		
		animateOut();
	}

	public ModalView setupLargeChoice(String text, String btn1, String btn2) {
		ResourceUtil.removeAllChildren(this);
		TutorialLayout layoutFile = new TutorialLayout("i_modal.csv");

		this.setBackgroundColor(Color.argb(178, 0, 0, 0));

		baseView = (ImageSubView) layoutFile.createView("large_modal");
		baseView.setEnabled(true);
		this.addView(baseView);

		messageLabel = (TextView) layoutFile.createView("large_label");
		messageLabel.setText(text);
		baseView.addView(messageLabel);

		okButton = (TouchButton) layoutFile.createView(btn1);
		okButton.delegate = this;
		okButton.setEnabled(false);
		cancelButton = (TouchButton) layoutFile.createView(btn2);
		cancelButton.delegate = this;
		cancelButton.setEnabled(false);

		baseView.addView(okButton);
		baseView.addView(cancelButton);

		// Here back is bound to the cancel button, so it leads to message 2.
		layoutFile.attachButton("back", cancelButton);
		layoutFile.release();

		return this;
	}

	/**
	 * Tutorial variant: one OK button and an extra image, with no cancel button and no back
	 * binding.
	 */
	public void setupTutorial(String text) {
		ResourceUtil.removeAllChildren(this);
		this.clearAnimation();

		TutorialLayout layoutFile = new TutorialLayout("i_modal.csv");
		this.setBackgroundColor(Color.argb(76, 0, 0, 0));

		baseView = (ImageSubView) layoutFile.createView("tutorial_base");
		baseView.setEnabled(true);
		this.addView(baseView);

		messageLabel = (TextView) layoutFile.createView("tutorial_message");
		messageLabel.setText(text);
		baseView.addView(messageLabel);

		tutorialImage = (ImageSubView) layoutFile.createView("tutorial_hunt_image");
		baseView.addView(tutorialImage);

		okButton = (TouchButton) layoutFile.createView("tutorial_ok");
		okButton.delegate = this;
		okButton.setEnabled(false);
		baseView.addView(okButton);
		layoutFile.release();
	}

	@Override
	public void release() {
		// delegate and handler are cleared first, so calls arriving during or after teardown
		// neither notify the listener nor queue messages.
		delegate = null;
		handler = null;
		ResourceUtil.recycleViewTree(this);
		ResourceUtil.removeFromParent(this);
		if (baseView != null) {
			baseView.release();
			baseView = null;
		}
		
		if(okButton != null){
			okButton.recycle();
			okButton = null;
		}
		
		if(cancelButton != null){
			cancelButton.recycle();
			cancelButton = null;
		}
		
		if(tutorialImage != null){
			tutorialImage.release();
			tutorialImage = null;
		}
		
		if(messageLabel != null){
			messageLabel = null;
		}
	}

	public void setModalViewDelegate(ViewListener viewListener) {
		this.delegate = viewListener;
	}

	public ImageSubView getBaseView() {
		return baseView;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {

		// Consumes every touch reaching the view, so nothing behind the modal receives it.
		return true;
	}
}
