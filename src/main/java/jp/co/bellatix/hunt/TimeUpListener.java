/*
 * Lets HuntTimer report, at most once per timer, that its countdown reached zero.
 */
package jp.co.bellatix.hunt;

// 時間切れの通知
interface TimeUpListener {
	void onTimeUp();
}
