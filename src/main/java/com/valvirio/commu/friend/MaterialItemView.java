/*
 * Draws one material row: a window view from the layout table that holds the material picture,
 * name, count, description, a dim overlay and a trade icon. bindMaterial copies a Material's
 * fields into these views and decides whether the row is enabled. setEnabled shows the overlay and
 * removes the tap handler when the row is disabled. Taps on an enabled window go through
 * touchListener to itemClickListener. Detaching from the window recycles the row, after which its
 * child views are gone.
 */
package com.valvirio.commu.friend;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.valvirio.android_googleplay.guardiancrossE.APKExpansionFilesDownloaderActivitya;
import com.valvirio.battle.Material;
import com.valvirio.animation.ResourceUtil;
import com.valvirio.config.dialog.ButtonDelegate;
import com.valvirio.config.dialog.ImageSubView;
import com.valvirio.config.dialog.TouchButton;
import com.valvirio.config.dialog.TutorialLayout;

/**
 * アイテム
 *
 */
public class MaterialItemView extends TouchButton {

	private TextView nameView,numberView,sumView; //件数　
	
	private Material material; //マテリアル
	
	private TouchButton windowView;
	private MaterialView materialView; //素材
	private ImageSubView tradeIcon;
	
	private View dimOverlay; //上に重ねて表示するもの
	
	/**
	 * Read by MaterialClickListener on each tap; null makes taps do nothing.
	 */
	ButtonDelegate itemClickListener;
	private boolean leftAligned = false;

	static {
		APKExpansionFilesDownloaderActivitya.initialize();
	}
	
	public MaterialItemView(Context context, boolean left, Material material, TutorialLayout csvTable, Bitmap baseBitmap, Bitmap maskBitmap, Bitmap effectBitmap1 , Bitmap effectBitmap2 , ButtonDelegate listener)
	{
		super(context);
		itemClickListener = listener; //リスナー
		
		leftAligned  = left; 
		// This one entry's rect sets both the window size and the row's list layout size.
		windowView = (TouchButton)csvTable.createView("material_window"); 
		Rect frameBounds = windowView.getRect();
		windowView.setLayoutParams((ResourceUtil.createLayoutParams(0, 0, frameBounds.width(), frameBounds.height())));
			
		addView(windowView); 
		setLayoutParams(new AbsListView.LayoutParams(frameBounds.width(),frameBounds.height()));
		setPadding(0, 0, 0, 0);
		
		//素材　共通のBitmapを使いまわす
		Rect materialBounds = csvTable.getBounds("material_image"); 
				
		// The last argument is false because the bitmaps belong to the adapter, so releasing this
		// picture does not recycle them.
		materialView = new MaterialView(context ,materialBounds ,baseBitmap ,maskBitmap ,effectBitmap1 ,effectBitmap2 ,false); //描画生成
		windowView.addView(materialView);
		//名前
		nameView = (TextView)csvTable.createView("material_name");
		FrameLayout.LayoutParams nameParams = (FrameLayout.LayoutParams)nameView.getLayoutParams(); //パラメーターを取得する．
		// Makes the name box 20% taller and sets its right and bottom margins to its far edges.
		// For example, left 10, top 5, width 100 and height 10 give height 12, rightMargin 110 and
		// bottomMargin 17. The special heights -1 and -2 are kept, since (int)(-1.2) is -1 and
		// (int)(-2.4) is -2.
		if(nameParams  != null)
		{
			final int leftMargin = nameParams.leftMargin; //　位置
			final int topMargin = nameParams.topMargin;
			final int width = nameParams.width; //大きさ
			final int height = (int)(nameParams.height * 1.2);
			nameParams.rightMargin = leftMargin + width;
			nameParams.bottomMargin = topMargin + height;
			nameParams.width = width;
			nameParams.height = (int)(height);
			nameView.setLayoutParams(nameParams);
		}
		windowView.addView(nameView);
		//個数
		numberView = (TextView)csvTable.createView("material_number"); 
		// NO_GRAVITY is zero, so only the side matters: top-left on a left-aligned row, top-right
		// otherwise.
		final int gavity = Gravity.NO_GRAVITY | (
				this.leftAligned ? 
						(Gravity.LEFT | Gravity.TOP) : (Gravity.RIGHT | Gravity.TOP)
		);
		numberView.setGravity(gavity);
		windowView.addView(numberView);
		
		sumView = (TextView)csvTable.createView("material_sum");
		windowView.addView(sumView);
		
		// A half-transparent black layer over the whole window, shown only while the row is
		// disabled.
		dimOverlay = new View(getContext()); 
		dimOverlay.setBackgroundColor(Color.argb(127, 0, 0, 0));
		dimOverlay.setVisibility(View.INVISIBLE);
		windowView.addView(dimOverlay, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT));
		
		// Hidden until bindMaterial meets a disabled material on a left-aligned row.
		tradeIcon = (ImageSubView)csvTable.createView("material_trade_icon");
		tradeIcon.setVisibility(View.INVISIBLE);
		windowView.addView(tradeIcon);
	}
	
	/**
	 * Needs the child views made by the constructor, so it must not run after recycle. The tint is
	 * applied on every bind, and applyTint rebuilds the tinted bitmaps each time.
	 */
	public void bindMaterial(final Material material)
	{
		// enabled is true while some are held, and always false while the trade icon is shown.
		boolean enabled = false;
		nameView.setText(material.name);
		numberView.setText(String.format("%d", material.count));
		sumView.setText(material.description);
		
		//素材が無効の時はトレードアイコンを出す.
		if (leftAligned && !material.enabled) {
			tradeIcon.setVisibility(View.VISIBLE);
			enabled = false;
		} else {
			tradeIcon.setVisibility(View.INVISIBLE);
			enabled = (material.count != 0);
		}
		setEnabled(enabled); //フラグ
		materialView.applyTint(material.red, material.green, material.blue);
	}
	
	/**
	 * ビュー更新
	 * @param newMaterial
	 * @param skipBindForListener
	 */
	public void setMaterial(final Material newMaterial, final boolean skipBindForListener)
	{
		material = newMaterial;
		// With true, only the stored material changes; the views keep showing the previous one
		// until bindMaterial runs.
		if (!skipBindForListener) {
			bindMaterial(material);
		}
	}
	
	@Override
	public void recycle() {
		// Children are removed first, then the window is recycled and the picture frees its
		// animation views and tinted bitmap. The shared bitmaps survive because the picture does
		// not own them.
		ResourceUtil.removeAllChildren(this);
		if(windowView != null) {
			windowView.recycle();
			windowView = null;
		}
		if (materialView != null) {
			materialView.release();
			materialView = null;
		}
		if (tradeIcon != null) {
			tradeIcon.release();
			tradeIcon = null;
		}
		nameView = null;
		numberView = null;
		sumView = null;
		dimOverlay = null;
		material = null;
	}
	
	public Material getMaterial() {
		return material;
	}
	
	
	@Override
	public void setEnabled(boolean newFlag) {
		super.setEnabled(newFlag);
		if (newFlag) {
			dimOverlay.setVisibility(View.INVISIBLE);
			windowView.setDelegate(touchListener);
			windowView.setEnabled(true);
		}
		else {
			dimOverlay.setVisibility(View.VISIBLE);
			windowView.setDelegate(null);
			windowView.setEnabled(false);
		}
	}
	
	public void setIsTouchSpread(boolean newFlag) {
		// Does nothing once recycle has nulled windowView.
		if (windowView != null) {
			windowView.pressedScale = newFlag ? 1.2f : 1.0f;
		}
	}
	
	/**
	 * Built by the field initializer before the constructor body runs. It is installed on the
	 * window each time the row is enabled.
	 */
	ButtonDelegate touchListener = new MaterialClickListener(this); //画像をタッチ

	@Override
	protected void onDetachedFromWindow()
	{
		super.onDetachedFromWindow();
		// Tears the row down as it leaves the window, so afterwards it holds no views or bitmaps.
		recycle();
	}
	
	
	
}
