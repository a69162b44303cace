/*
 * Plays the card-hunt effect as a layer that follows the renderer's look-at point. show positions
 * the layer, adds the card view under "GLEffectHuntCardView" and starts the get effect, whose
 * callback is an EffectHuntListener. When that listener receives "huntget" it reveals the card,
 * sets the card view index to 0 and stamps lastHuntTime. onFinished reads that index and
 * timestamp.
 */
package jp.co.bellatix.effect;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.Rect;

import com.valvirio.card.ui.Card;
import com.valvirio.config.dialog.ResultCallback;
import com.valvirio.config.dialog.TutorialLayout;
import com.valvirio.android_googleplay.guardiancrossE.APKExpansionFilesDownloaderActivitya;

import jp.co.bellatix.gl.GLRenderer;
import jp.co.bellatix.gl.GLView;
import jp.co.bellatix.gl.Updatable;
import jp.co.bellatix.view.GlUtils;

/**
 * エフェクトレイヤー
 */
public class EffectHuntLayer extends GLView implements Updatable {

	/** 使用するCSV */
	private static final String EFFECT_TABLE = "i_effect.csv";

	/** イベント */
	private ResultCallback listener = new EffectHuntListener(this);
	
	/** コンテキスト */
	private Context context;

	/** テーブル */
	private TutorialLayout effectTable;

	/**
	 * Time in ms when the listener revealed the card. It is 0 until then, so the elapsed-time test
	 * passes and onFinished depends only on the card view index.
	 */
	long lastHuntTime;

	public EffectHuntLayer(Context context) {
		super();
		lastHuntTime = 0;
		this.context = context;
		effectTable = new TutorialLayout(EFFECT_TABLE);
	}


	/**
	 * ハンティング時の演出
	 */
	private void startEffectHunt() {

		// Drops any earlier get effect, so a repeated call replaces it instead of stacking a
		// second one under the same name.
		removeNamedView("EffectHuntGet");

		// ゲット演出
		HuntGetEffect effect = new HuntGetEffect(context, effectTable);
		// The callback is set before the effect runs, so its "huntget" result reaches the
		// listener.
		effect.resultCallback = listener;
		effect.onFinished();
		addNamedView(effect, "EffectHuntGet");

	}

	@Override
	protected void updateAnimation(long time) {
		PointF pos = GLRenderer.getLookAtPoint();
		setPositionXY(pos.x, pos.y);
	}


	/**
	 * 表示
	 * @param context
	 * @param rect Rect
	 * @param card カード
	 */
	public void show(Context context,Rect rect,Card card) {
		
		setIndex(0);
		// 注視点へ移動
		PointF pos = GLRenderer.getLookAtPoint();
		setPositionXY(pos.x, pos.y);

		// Kept for the listener, which passes it to showCard.
		this.card = card;

		// カードハンティング
		HuntCardEffect huntCard = new HuntCardEffect(context, rect);
		addNamedView(huntCard, "GLEffectHuntCardView");
		// The listener later resets this index to 0, which onFinished requires.
		huntCard.setIndex(APKExpansionFilesDownloaderActivitya.defaultIndex);

		// ハンティング演出(ゲット)
		startEffectHunt();
	
	}
	
	/** カード */
	Card card;
	
	/**
	 * 演出の終了判定(カード表示から1200ms経過)
	 */
	public boolean onFinished(){
		// Example: the card is revealed at 5000 ms, so this stays false until 6200 ms.
		return getNamedView("GLEffectHuntCardView") != null && 0 == getNamedView("GLEffectHuntCardView").getIndex() && System.currentTimeMillis() - lastHuntTime >= 1200L;
	}
	
	@Override
	public void release() {

		super.release();

		GlUtils.logVerbose("GLEffectCardGet");

	}
	
	public boolean isCardDone(){
		// Before show has added the card view, this returns false.
		return getNamedView("GLEffectHuntCardView") == null ? false : ((HuntCardEffect)getNamedView("GLEffectHuntCardView")).dismissCard();
	}

}
