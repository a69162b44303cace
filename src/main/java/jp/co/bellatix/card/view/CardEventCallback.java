package jp.co.bellatix.card.view;

import com.valvirio.card.ui.Card;

/**
 * GLCardView
 */
public interface CardEventCallback {
	/**
	 * 初期化完了。
	 */
	public void onReady();

	/**
	 * カードが指定されたとき。
	 */
	public void onSelect(Card card);
	
	/**
	 * 指定カードが変更された時
	 * 
	 * @param card
	 *            指定カード
	 * @param isStart カード列の先頭にいるか
	 * @param isEnd カード列の後方にいるか 
	 */
	public void onSelectChanged(Card card, boolean isStart, boolean isEnd);
	
	/**
	 * スクロール開始時。
	 */
	public void onStart();
	
	/**
	 * スクロール終了時。
	 */
	public void onComplete();
}
