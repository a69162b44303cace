package jp.co.bellatix.gl;

/**
 * 
 * GLコンテキスト生成イベントを扱う。<br>
 * ・SafeAreaを扱うために保持している座標群などを再計算する。<br>
 *
 */

public interface GLContextListener {

	/**
	 * Contextが再生成された場合のコールバック。
	 */
	public void onContextRecreated();
	/**
	 * Contextが復帰した場合のコールバック。
	 */
	public void onContextResumed();
}
