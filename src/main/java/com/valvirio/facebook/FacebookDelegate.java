package com.valvirio.facebook;

/**
 * Facebookからの通知結果ハンドリング用
 *
 */
public interface FacebookDelegate {
	
	// ログイン成功
	void onLoggedIn();
	// ログインダイアログでエラー発生
	void onLoginDialogError();
	// ログインがキャンセルされた
	void onLoginCancelled();
	// リクエスト成功
	void onRequestSucceeded();
	// リクエスト失敗
	void onRequestFailed();
}
