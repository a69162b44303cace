/*
 * Supplies the rows of a material list, each a MaterialItemView bound to one Material from the
 * item list. The four bitmaps and the layout table are loaded once here, and every row is handed
 * these same objects instead of loading its own. release recycles them, so it must come only after
 * no row still draws them.
 */
package com.valvirio.commu.friend;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.valvirio.android_googleplay.guardiancrossE.APKExpansionFilesDownloaderActivitya;
import com.valvirio.card.ui.Card;
import com.valvirio.battle.Material;
import com.valvirio.config.dialog.ButtonDelegate;
import com.valvirio.config.dialog.DownloadManager;
import com.valvirio.config.dialog.TutorialLayout;

import java.util.List;

/**
 * 素材
 *
 */
public class MaterialAdapter extends ArrayAdapter {

	private ButtonDelegate listener; //動作
	private boolean touchSpread = true; //タッチ　拡大/縮小
	/**
	 * Passed to each new row, where it puts the count text top-left instead of top-right and
	 * allows the trade icon.
	 */
	private boolean leftAligned = false;
	
	//共通のBitmapを生成しリサイクルさせるためのオブジェクト
	private Bitmap baseBitmap;
	private Bitmap maskBitmap;
	private Bitmap effectBitmap1;
	private Bitmap effectBitmap2;
	
	/**
	 * Rows look up their child views and bounds in this by key, such as "material_window" and
	 * "material_image".
	 */
	private TutorialLayout csvTable; //CSVの表現するマップ

	static {
		APKExpansionFilesDownloaderActivitya.initialize();
	}
	
	public MaterialAdapter(Context context, boolean leftAligned, List items, ButtonDelegate clickListener) {
		super(context,0,items);
		// Rows get these with ownership off, so MaterialView.release leaves them alone and only
		// release here recycles them.
		baseBitmap = DownloadManager.loadBitmap("material.png");
		maskBitmap = DownloadManager.loadBitmap("material_mask.png");
		effectBitmap1 = DownloadManager.loadBitmap("material_effect1.png");
		effectBitmap2 = DownloadManager.loadBitmap("material_effect2.png");
		csvTable = new TutorialLayout("i_input_material.csv");
		listener = clickListener;
		this.leftAligned = leftAligned;
		this.enableFilter = null;
	}

	/**
	 * Each field is nulled after it is freed, so a second call does nothing.
	 */
	public void release() {
		if (baseBitmap != null) {
			baseBitmap.recycle();
			baseBitmap = null;
		}
		
		if (maskBitmap != null) {
			maskBitmap.recycle();
			maskBitmap = null;
		}
		if (effectBitmap1 != null) {
			effectBitmap1.recycle();
			effectBitmap1 = null;
		}

		if (effectBitmap2 != null) {
			effectBitmap2.recycle();
			effectBitmap2 = null;
		}
		
		if (csvTable != null) {
			csvTable.release();
			csvTable = null;
		}
		
		listener = null;
		this.enableFilter = null;
		
	}
	
	/**
	 * フィルター
	 */
	private Card enableFilter = null;
	/**
	 * Takes effect only for rows bound after this call. A null filter leaves each row's enabled
	 * state to bindMaterial.
	 */
	public void setFilter(Card newFilter) {
		enableFilter = newFilter;
	}
	
	/**
	 * タッチでのスプレッドを有効にする
	 * @param newFlag
	 */
	public void setTouchSpread(boolean newFlag) {
		touchSpread = newFlag;
	}
	
	/**
	 * When a filter is set, its accept result replaces the enabled state that bindMaterial chose.
	 * For example, a material with count 0 that the filter accepts ends up enabled.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Material material = (Material)(getItem(position)) ; 
		View materialView = null;
		
		// A recycled convertView is reused for the new material; setMaterial binds its text, tint
		// and touch state.
		if (convertView == null) {
			// A new row still goes through the binding below, just as a reused one does.
			materialView = new MaterialItemView(getContext(), leftAligned, material, csvTable, baseBitmap, maskBitmap, effectBitmap1, effectBitmap2, listener);
		} else {
			materialView = convertView;
		}
		
		//ビューの情報を更新
		((MaterialItemView)materialView).setMaterial(material, false);
		((MaterialItemView)materialView).setIsTouchSpread(touchSpread); //タッチ
		
		//カードフィルター
		if(enableFilter != null) {
			((MaterialItemView)materialView).setEnabled(enableFilter.accepts(material)); //フィルターを設定し、バインドを変化させる。
		}
		
		return materialView;
	}

}
