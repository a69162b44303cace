/*
 * Shows a scrollable list of the player's materials inside a frame and closes as soon as one is
 * picked or back is tapped. buildView runs on attach, copies the saved material list and hands it
 * to a MaterialListView with this view as its button delegate. A picked material is reported to
 * the MaterialListener through onMaterialRemoved before the screen is released, and release tells
 * that listener onDismiss first. The title depends on the public mode field, which has to be set
 * before attach.
 */
package com.valvirio.commu.friend;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.widget.FrameLayout;

import com.valvirio.android_googleplay.guardiancrossE.APKExpansionFilesDownloaderActivitya;
import com.valvirio.animation.BaseLayout;
import com.valvirio.animation.ResourceUtil;
import com.valvirio.battle.Material;
import com.valvirio.battle.SaveDataManager;
import com.valvirio.config.dialog.ButtonDelegate;
import com.valvirio.config.dialog.CsvLoader;
import com.valvirio.config.dialog.ImageSubView;
import com.valvirio.config.dialog.InfoView;
import com.valvirio.config.dialog.LocalizedStrings;
import com.valvirio.config.dialog.TouchButton;
import com.valvirio.config.dialog.TutorialLayout;

import java.util.ArrayList;

import jp.co.fentevan.payment.RootViewController;
import jp.co.bellatix.view.GlUtils;

public class MaterialTradeView extends BaseLayout implements
		ButtonDelegate {
	private InfoView titleLabel;
	private TouchButton backButton;
	private MaterialListView materialScroll;
	private ImageSubView materialFrame;
	private ImageSubView background;
	private ImageSubView selectUpButton;
	private ImageSubView selectDownButton;
	private ArrayList materials;
	private MaterialListener materialArrayDelegate;
	/**
	 * Read by buildView: 0 and 1 give the trade title, 6 the present title, and any other value
	 * leaves the title without text.
	 */
	public int mode;

	static {
		APKExpansionFilesDownloaderActivitya.init();
	}

	public MaterialTradeView(Context context) {
		super(context);
	}

	public MaterialTradeView setMode(int mode) {
		return this;
	}

	private void buildView() {
		TutorialLayout layout = new TutorialLayout("i_input_material.csv");
		background = (ImageSubView) layout.createView("bg");
		this.addView(background);
		// タイトル
		titleLabel = new InfoView(getContext());
		// タイトル設定
		switch (mode) {
		case 0:
		case 1:
			titleLabel.setText(LocalizedStrings.get("info_materialTrade"));
			break;
		case 6:
			titleLabel.setText(LocalizedStrings.get("info_materialPresent"));
			break;
		}
		this.addView(titleLabel);
		// 戻るボタン
		backButton = (TouchButton) layout.createView("back");
		backButton.setDelegate(this);
		this.addView(backButton);

		// マテリアルフレーム
		materialFrame = (ImageSubView) layout
				.createView("material_frame");
		materialFrame.setEnabled(true);
		this.addView(materialFrame);
		// マテリアルリスト
		materials = (ArrayList) SaveDataManager.getInstance().materials.clone();
		Rect r = layout.getClipRect("material_scroll");

		selectUpButton = (ImageSubView) layout
				.createView("material_selectup");
		selectDownButton = (ImageSubView) layout
				.createView("material_selectdown");
		// The list gets the clip rect of material_scroll and this view as delegate; onTouched
		// handles taps on MaterialItemView instances.
		materialScroll = new MaterialListView(this.getContext(),
				true, r, materials, this, selectUpButton,
				selectDownButton);
		materialFrame.addView(materialScroll);
		materialFrame.addView(selectUpButton);
		materialFrame.addView(selectDownButton);
		layout.release();
	}

	@Override
	public void pauseAll() {
		super.pauseAll();
		Rect window = RootViewController.getClipRect();
		FrameLayout.LayoutParams fParams = new FrameLayout.LayoutParams(
				(int)window.width(), (int)window.height());
		// Sizes the view to the root controller's clip rect and positions it with VIEW_GRAVITY
		// instead of margins.
		fParams.gravity = APKExpansionFilesDownloaderActivitya.VIEW_GRAVITY;
		this.setLayoutParams(fParams);
	}

	@Override
	public void release() {
		GlUtils.logFatal("CommuMaterialView");
		// The listener hears onDismiss before any view is torn down, and only once, since the
		// field is cleared right after.
		if(materialArrayDelegate != null){
			materialArrayDelegate.onDismiss();
			materialArrayDelegate = null;
		}
		ResourceUtil.recycleViewTree(this);
		ResourceUtil.removeFromParent(this);
				
		if(titleLabel != null){
			titleLabel.release();
			titleLabel = null;
		}
		if(backButton != null){
			backButton.recycle();
			backButton = null;
		}
		if (materialScroll != null) {
			materialScroll.reset();
			materialScroll = null;
		}
		if (materialFrame != null) {
			materialFrame.release();
			materialFrame = null;
		}
		if (background != null) {
			background.release();
			background = null;
		}
		if (selectUpButton != null) {
			selectUpButton.release();
			selectUpButton = null;
		}
		if (selectDownButton != null) {
			selectDownButton.release();
			selectDownButton = null;
		}
		if (materials != null) {
			materials.clear();
			materials = null;
		}
		// Releases the CSV entry named like the layout file that buildView opens.
		CsvLoader.releaseFile("i_input_material.csv");
		super.release();
		System.gc();
	}

	@Override
	public void onAttachedToWindow() {
		if (this.getRootView() != null) {
			buildView();
		}
	}

	@Override
	public void onTouched(View view) {
		// 戻る
		if (backButton == view) {
			RootViewController.getInstance().onViewFocusChanged(this, true);
			this.release();
		} else if (view.getClass().equals(MaterialItemView.class)) {
			Material material = ((MaterialItemView) view).getMaterial();
			if(materialArrayDelegate != null){
				materialArrayDelegate.onMaterialRemoved(material);
			}
			RootViewController.getInstance().onViewFocusChanged(this, true);
			this.release();
		}
	}

	/**
	 * May be left unset; the removal report and the dismiss call are both skipped while it is
	 * null.
	 */
	public void setMaterialArrayViewDelegate(MaterialListener materialArrayDelegate) {
		this.materialArrayDelegate = materialArrayDelegate;
	}
}
