/*
 * Builds the serial-code panel from the i_serial_code.csv layout, wires each control's delegate to
 * this view or to a helper that holds it, and starts the campaign-list request in the constructor.
 * GameConnection answers through onSelected, which tells replies apart by requestType. The OK
 * button guards against repeat sends: submit disables it and every reply path re-enables it.
 * release detaches the connection and frees each control once, nulling the fields so a second call
 * does nothing.
 */
package com.valvirio.appupdate;

import android.content.Context;
import android.view.View;
import android.view.animation.AlphaAnimation;

import com.valvirio.animation.BaseLayout;
import com.valvirio.animation.ResourceUtil;
import com.valvirio.battle.GameConnection;
import com.valvirio.battle.HuntListener;
import com.valvirio.android_googleplay.guardiancrossE.AppInitializer;
import com.valvirio.config.dialog.ButtonDelegate;
import com.valvirio.config.dialog.ImageSubView;
import com.valvirio.config.dialog.LocalizedStrings;
import com.valvirio.config.dialog.ModalView;
import com.valvirio.config.dialog.SelectListView;
import com.valvirio.config.dialog.TextField;
import com.valvirio.config.dialog.TouchButton;
import com.valvirio.config.dialog.TutorialLayout;

import java.util.ArrayList;
import java.util.HashMap;

import jp.co.fentevan.payment.RootViewController;
import jp.co.bellatix.view.GlUtils;

/**
 * Serial code entry: the campaign list comes from the server (slc110), the player picks a
 * campaign, types the code and sends it (slc210). Closing fades the panel out.
 */
public class SupportCodeView extends BaseLayout implements ButtonDelegate, HuntListener {
	static final String LOG_TAG = SupportCodeView.class.getSimpleName();

	/**
	 * The last campaign-list response; null before it arrives and again after release.
	 */
	HashMap data;
	/**
	 * submit refuses to send while this is null.
	 */
	String campaignId;
	View campaignLayout;
	SelectListView selectView;
	private TextField codeField;
	private TouchButton okButton;
	private TouchButton closeButton;
	private GameConnection request;

	public SupportCodeView(Context context) {
		super(context);
		TutorialLayout layout = new TutorialLayout("i_serial_code.csv");
		this.setLayoutParams(ResourceUtil.createLayoutParamsFromRect(RootViewController.getScreenRect()));
		this.addView((ImageSubView)layout.createView("bg"));

		this.campaignLayout = (View)layout.createView("campaign_layout");
		this.selectView = new SelectListView(context, layout.getBounds("campaign_select"));
		this.selectView.setSelectViewDelegate(new CampaignAdapter(this));
		this.addView(this.selectView);

		this.codeField = (TextField)layout.createView("code_field");
		this.codeField.setTextFieldDelegate(new InputFieldListener(this));
		this.addView(this.codeField);

		this.okButton = (TouchButton)layout.createView("ok");
		this.okButton.setDelegate(this);
		this.addView(this.okButton);

		this.closeButton = (TouchButton)layout.createView("close");
		this.closeButton.setDelegate(this);
		this.addView(this.closeButton);
		// Released once every control has been created from it; the layout is not used after this
		// line.
		layout.release();

		// The listener is set before the request so that its reply reaches onSelected.
		this.request = new GameConnection();
		this.request.listener = this;
		this.request.requestSlipList();
		this.request.retryOrSave();
	}

	/**
	 * Sends the code for the chosen campaign; a code of the wrong length or no campaign sends
	 * nothing.
	 */
	void submit() {
		String code = this.codeField.getTextString();
		// codeLength is 16, so a 15-character code or an unset campaign shows
		// serialcode_input_error and returns with the OK button still enabled.
		if (this.campaignId == null || code == null || code.length() != AppInitializer.codeLength) {
			this.addView(ModalView.showOk(LocalizedStrings.get("serialcode_input_error")));
			return;
		}
		// Disabled until a reply or a cancel arrives, so a second tap cannot send the code twice.
		this.okButton.setEnabled(false);
		this.request.requestSlipCode(this.campaignId, code);
		this.request.retryOrSave();
	}

	/**
	 * Frees the controls first and then detaches this view from its parent.
	 */
	void finishAnimation() {
		this.release();
		ResourceUtil.removeFromParent(this);
	}

	@Override
	public void onTouched(View view) {
		if (view == this.okButton) {
			// Both buttons hide the keyboard before acting, so it never stays over a fading or
			// reporting panel.
			this.codeField.hideKeyboard(true);
			this.submit();
		} else if (view == this.closeButton) {
			this.codeField.hideKeyboard(true);
			// Fades from opaque to transparent over 200 ms; fillAfter keeps the end state, so the
			// panel stays invisible until the listener acts instead of flashing back.
			AlphaAnimation animation = new AlphaAnimation(1.0f, 0.0f);
			animation.setDuration(200);
			animation.setFillAfter(true);
			animation.setAnimationListener(new AnimationEndListener(this));
			this.startAnimation(animation);
		}
	}

	@Override
	public void onSelected(GameConnection connection) {
		GlUtils.logTrace(LOG_TAG);
		// 56 is the campaign list: a missing or empty list still lays out 1 row, and 3 campaigns
		// lay out 3 rows.
		if (connection.requestType == 56) {
			// キャンペーン一覧
			this.data = connection.responseData;
			int count = 1;
			if (this.data != null && this.data.get("campaigns") != null) {
				count = Math.max(1, ((ArrayList)this.data.get("campaigns")).size());
			}
			this.selectView.layoutItems(count, 0);
		} else if (connection.requestType == 57) {
			// 交換結果
			this.okButton.setEnabled(true);
			// isDataReady alone chooses between the success message and the error message.
			String key = connection.isDataReady() ? "serialcode_success" : "serialcode_error";
			this.addView(ModalView.showOk(LocalizedStrings.get(key)));
		}
	}

	@Override
	public void onCancelled(GameConnection connection) {
		// A cancelled send re-enables OK so the player can try again.
		this.okButton.setEnabled(true);
	}

	@Override
	public void release() {
		// Clearing the listener first means the connection no longer calls back into this view
		// once it is released.
		if (this.request != null) {
			this.request.listener = null;
			this.request.clearState();
			this.request = null;
		}
		if (this.selectView != null) {
			this.selectView.release();
			this.selectView = null;
		}
		if (this.okButton != null) {
			this.okButton.recycle();
			this.okButton = null;
		}
		if (this.closeButton != null) {
			this.closeButton.recycle();
			this.closeButton = null;
		}
		if (this.codeField != null) {
			this.codeField.release();
			this.codeField = null;
		}
		this.data = null;
		// The superclass releases last, after the fields this class owns.
		super.release();
	}
}
