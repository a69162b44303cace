package com.valvirio.battle.view;

import android.graphics.Bitmap;
import android.graphics.Rect;

import com.valvirio.card.ui.Card;
import com.valvirio.config.dialog.TutorialLayout;

import java.util.EventListener;

import jp.co.bellatix.gl.GLAnimation;

/**
 * 戦闘エフェクト操作用のリスナー
 */
public interface BattleEffectListener extends EventListener {
	
	/**
	 * @param layerName
	 * @param rate
	 */
	public abstract void setPlaybackSpeed(String layerName, float rate);
	/**
	 * @param layerName
	 * @param x
	 * @param y
	 * @param alpha
	 */
	public abstract void setOffset(String layerName, int x, int y, float alpha);
	/**
	 * @param layerName
	 * @param duration
	 */
	public abstract void setDuration(String layerName, long duration);
	/**
	 * @param layerName
	 * @param time
	 * @param startLoop
	 * @param endLoop
	 */
	public abstract void setStartTime(String layerName, long time, float startLoop, float endLoop);
	/**
	 * @param layerName
	 * @param bitmap
	 * @param boundsRect
	 * @param listener
	 * @param key
	 * @param alloc
	 */
	public abstract void addTextureView(String layerName, Bitmap bitmap, Rect boundsRect, GLAnimation listener, String key, boolean alloc);

	/**
	 * @param layerName
	 * @param rect
	 * @param enabled
	 */
	public abstract void setClipRect(String layerName, Rect rect, boolean enabled);

	/**
	 * This adds a layer for the named effect from the given card. The frame count is passed
	 * through as given.
	 */
	public abstract void addEffectLayer(String efectName, Card texture,String layerName, int frames);
	/**
	 * @param effectName
	 * @param data
	 * @param texturePath
	 * @param effectLayer
	 * @param array
	 * @param listener
	 * @param alloc
	 */
	public abstract void addEffectView(String effectName, TutorialLayout data, String texturePath, String effectLayer, Rect array, GLAnimation listener, boolean alloc);
	/**
	 * @param key 
	 * @param listener
	 */
	public abstract void setTexture(String key, GLAnimation listener);
	/**
	 * @param key
	 * @param listener
	 * @param duration
	 */
	public abstract void setTextureWithDuration(String key, GLAnimation listener, long duration);
	
	/**
	 * The following three methods each take an effect code string and hand it to the
	 * implementation. This interface places no constraints on its value.
	 */
	public abstract void setAttackEffect(String effectCD);
	public abstract void setDeadEffect(String effectCD);
	public abstract void setRevivalEffect(String effectCD);
}
