package com.valvirio.battle;

import java.util.EventListener;

/**
 * バージョンチェック完了を通知するリスナインターフェース
 */
public interface MaintenanceListener extends EventListener
{
	/**
	 * アプリケーションのバージョンアップが必要な場合に呼び出される
	 */
	void onUpdateAvailable();

	/**
	 * メンテナンス中の場合に呼び出される
	 * @param maintenance メンテナンス情報
	 */	
	void onMaintenance(String maintenance);

	/**
	 * エラーなしに終了した場合に呼び出される
	 */
	void onPassed();

	/**
	 * 通信エラーが発生した場合に呼び出される
	 */
	void onFailed(String responceText);
}
