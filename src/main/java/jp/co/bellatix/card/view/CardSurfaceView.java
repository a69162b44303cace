package jp.co.bellatix.card.view;

import android.content.Context;
import android.view.MotionEvent;

import com.valvirio.card.ui.Card;
import com.valvirio.android_googleplay.guardiancrossE.APKExpansionFilesDownloaderActivitya;

import java.util.ArrayList;

import jp.co.bellatix.gl.BasicGLSurfaceView;
import jp.co.bellatix.gl.GLRenderer;
import jp.co.bellatix.gl.Updatable;
import jp.co.bellatix.view.GlUtils;

/**
 * A GL surface that forwards card operations to its CardRenderer on the GL thread.
 */
final class CardSurfaceView extends BasicGLSurfaceView implements Updatable {

	static {
		// Makes sure shared static state is initialized before any surface is built.
		APKExpansionFilesDownloaderActivitya.initialize();
	}

	/**
	 * コンストラクタ
	 * @param context							コンテキスト
	 * @param renderer							GLRenderer
	 */
	public CardSurfaceView(final Context context, final GLRenderer renderer) {
		super(context, renderer);
	}


	/**
	 * 指定カードのポジション
	 * 
	 * @param _card 指定カード
	 * @param _isTouched タッチからの呼び出しか
	 */
	public void queueSelect(final Card _card, final boolean _isTouched) {
		// Runs on the GL thread. Until then, the caller must not change the card.
		queueEvent(new SelectRunnable(this, _card, _isTouched));
	}
	
	/**
	 * カードの更新
	 * 
	 * @param cards 更新カード
	 */
	public void queueUpdate(final ArrayList cards) {
		GlUtils.logInfo("CARDVIEW", "GLCardSurfaceView updateSelectedCards");
		// The list is passed by reference, so the caller should not change it before the event
		// runs.
		queueEvent(new UpdateRunnable(this, cards));
	}
	
	/**
	 * カードの再読み込み
	 * 
	 * @param cards カードリスト
	 * @param startIndex 開始位置
	 */
	public void queueReset(final ArrayList cards, final int startIndex) {
		GlUtils.logInfo("CARDVIEW", "GLCardSurfaceView reset");
		// Sets the renderer's list to this instance when the event runs.
		queueEvent(new ResetRunnable(this, cards, startIndex));
	}
	
	/**
	 * Assumes the renderer is a CardRenderer. This is set directly, outside the GL queue.
	 */
	public void setRendererPaused(boolean isTrade) {
		((CardRenderer) getGLRenderer()).setPaused(isTrade);
	}

	/**
	 * The touch goes to the renderer as on every GL surface, but is reported as not consumed, so
	 * CardView gets the gesture for its scroll controller.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent e) {
		super.onTouchEvent(e);
		return false;
	}

	@Override
	public synchronized void release() {
		super.dispose();
	}
}
