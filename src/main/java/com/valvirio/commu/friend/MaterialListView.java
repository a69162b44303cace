/*
 * A scrollable list of the materials whose count is above zero, drawn by a MaterialAdapter.
 * configure stores the listener, bounds and fade views and fills the adapter through setMaterials.
 * It then sets fixed layout and scrolling options and installs a MaterialScrollListener, which
 * drives the two fade views. The adapter is built with the listener on the first setMaterials and
 * keeps it, so the listener must be set before then. reset releases the adapter; a later
 * setMaterials builds a new one.
 */
package com.valvirio.commu.friend;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.widget.ListView;

import com.valvirio.android_googleplay.guardiancrossE.APKExpansionFilesDownloaderActivitya;
import com.valvirio.card.ui.Card;
import com.valvirio.battle.Material;
import com.valvirio.animation.ResourceUtil;
import com.valvirio.config.dialog.ButtonDelegate;
import com.valvirio.config.dialog.ImageSubView;

import java.util.ArrayList;

/**
 * リスト
 *
 */
public class MaterialListView extends ListView
{

	private MaterialAdapter adapter;

	private ButtonDelegate listener; //タッチリスナー.
	
	/**
	 * Read by MaterialScrollListener; a null view means that edge gets no fade.
	 */
	ImageSubView topFade;//トップフェード
	ImageSubView bottomFade;//フェードビュー
	
	private Rect bounds;
	
	/**
	 * False until configure finishes; setMaterials and setIsTouchSpread force a refresh only while
	 * it is false.
	 */
	private boolean initialized = false;
	private boolean leftAligned = false;

	static {
		APKExpansionFilesDownloaderActivitya.initialize();
	}
	
	/**
	 * Builds an empty list that shows nothing until configure runs.
	 */
	public MaterialListView(final Context context)
	{
		super(context);
	}
	
	public MaterialListView(final Context context, boolean leftAligned, final Rect newBounds, final ArrayList items, final ButtonDelegate clickListener, final ImageSubView ivTop, final ImageSubView ivBottom) {
		// Same as the full constructor, with no filter.
		this(context, leftAligned, null, newBounds, items, clickListener, ivTop, ivBottom);
	}
	
	public MaterialListView(final Context context, boolean leftAligned, final Card newFilter, final Rect newBounds, final ArrayList items, final ButtonDelegate clickListener, final ImageSubView ivTop, final ImageSubView ivBottom)
	{
		super(context);
		configure(leftAligned, newBounds, newFilter, items, clickListener, ivTop, ivBottom);
	}
	
	/**
	 * 開放
	 */
	public void reset() {
		// Releasing the adapter recycles the bitmaps its rows share, so this belongs after those
		// rows are no longer drawn.
		topFade = null;
		bottomFade = null;
		
		if (adapter != null) {
			adapter.release();
			adapter = null;
		}
		listener = null;
		bounds = null;
		initialized = false;
		leftAligned = false;
	}
	
	/**
	 * 
	 * @param newAdapter アイテムの配列
	 * @param enableFilter フィルター
	 */
	public void setMaterials(ArrayList newAdapter, Card enableFilter) {
		//アダプター
		if(adapter != null && adapter.getCount() >= 0) {
			//既存のものに追加
			adapter.clear();
			// getCount is never negative, so an existing adapter is always reused, and
			// ArrayAdapter's clear and add notify the list by default. Every element must be a
			// Material or the cast throws. Counts 3, 0 and 1 leave two rows.
			for(Material material : (ArrayList<Material>)newAdapter) {
				if(material.count > 0) { //個数が１以上のもののみ
					adapter.add(material);
				}
			}
		} else {
			//新規作成
			ArrayList list = new ArrayList();
			for(Material material : (ArrayList<Material>)newAdapter) {
				if(material.count > 0) { //個数が１以上のもののみ
					list.add(material);
				}
			}
			// The adapter keeps the listener and alignment it gets here; later changes do not
			// reach it.
			adapter = new MaterialAdapter(this.getContext(), leftAligned, list, listener);
			super.setAdapter(adapter);
		}
		adapter.setFilter(enableFilter);

		// Only the first call, made from configure before initialized is set, forces the refresh
		// here.
		if (!initialized) {
			adapter.notifyDataSetChanged();
			super.invalidateViews();
		}
	}
	/**
	 * リスナーなどの各種情報から諸々設定
	 * @param leftAligned
	 * @param newBounds
	 * @param newFilter
	 * @param items
	 * @param clickListener
	 * @param newTopFade
	 * @param newBottomFade
	 */
	public void configure(boolean leftAligned, final Rect newBounds, final Card newFilter, final ArrayList items, final ButtonDelegate clickListener, final ImageSubView newTopFade, final ImageSubView newBottomFade)
	{
		// setMaterials runs before the layout options and the scroll listener, so the first
		// binding already sees the stored listener and alignment.
		bottomFade = newBottomFade;
		topFade = newTopFade;
		
		listener = clickListener;
		
		bounds = newBounds;
		
		this.leftAligned = leftAligned;
		
		setMaterials(items, newFilter); //情報をセット
		
		setLayoutParams(ResourceUtil.createLayoutParamsFromRect(bounds)); //配置
		setDividerHeight(0); //区切り線
		// No dividers, edge fading or scroll bars; the separate fade views mark the edges instead.
		setDivider(null);
		setScrollingCacheEnabled(false);
		setCacheColorHint(Color.argb(0, 0, 0, 0));
		setFadingEdgeLength(0);
		setScrollbarFadingEnabled(false);
		setVerticalScrollBarEnabled(false);
		setHorizontalScrollBarEnabled(false);
		//リスナー
		setOnScrollListener(new MaterialScrollListener(this));
		initialized = true;
	}
	
	/**
	 * センター座標を計算し、返す。
	 * @return bounds
	 */
	public Point getCenter() {
		// Falls back to (0,0) before configure or after reset. Bounds (0,0,200,400) give
		// (100,200).
		Point point = new Point(0,0);
		if(bounds != null) {
			point.set(bounds.centerX(), bounds.centerY());
		}
		return point;
	}
	
	/**
	 * 配置しているRectを返す
	 */
	public Rect getRect() {
		return bounds;
	}
	
	/**
	 * データをセットする（フィルターなし）
	 * @param newAdapter
	 */
	public void setAdapter(final ArrayList newAdapter)
	{
		// An overload taking a plain list, not ListView's setAdapter; it clears any filter.
		setMaterials(newAdapter, null);
	}
	
	
	/**
	 * After configure, rows take up the new scale only when getView binds them next.
	 */
	public void setIsTouchSpread(boolean newFlag) {
		if(adapter != null) {
			adapter.setTouchSpread(newFlag);
			
			if (!initialized) {
				adapter.notifyDataSetChanged();
			}
			
		}
	}
}
