/*
 * Receives the version-check response and reports one outcome to a MaintenanceListener.
 * onMapResponse reads "result" under the root and head nodes. "OK" leads to onPassed. Otherwise an
 * abnormal m_status calls onMaintenance, a newer server version calls onUpdateAvailable, and
 * anything else calls onFailed with the map's text. A string response always counts as failure,
 * and a byte response is ignored.
 */
package com.valvirio.battle;

import android.content.Context;

import com.valvirio.android_googleplay.guardiancrossE.APKExpansionFilesDownloaderActivitya;
import com.valvirio.config.dialog.ValueCallback;
import com.valvirio.config.dialog.ZeroHttpRequest;

import java.util.HashMap;

import jp.co.fentevan.payment.EnvironmentConfig;
import jp.co.fentevan.payment.RootViewController;
import jp.co.bellatix.view.GlUtils;

/**
 * バージョンチェック結果を通知するハンドラ
 */
class VersionCheckHandler implements ValueCallback
{
	private final MaintenanceListener manager;

	private final Context context;
	
	/**
	 * コンストラクタ
	 * @param manager 管理クラス
	 * @param context コンテキスト
	 */
	VersionCheckHandler(MaintenanceListener manager, Context context)
	{
		this.manager = manager;
		this.context = context;
	}	
	
	
	@Override
	public void onBytesResponse(ZeroHttpRequest request, byte[] data)
	{
		//何もしない
		return;

	}

	@SuppressWarnings("unchecked")
	@Override
	public void onMapResponse(ZeroHttpRequest request, HashMap map)
	{
		// error stays true unless the check passed; maintenance and update keep the splash waiting
		// behind their page or dialog, so onPassed is not called then.
		boolean error = true;
		boolean notified = false;
		
		HashMap head = (HashMap)map.get(GameConnection.nodeRoot);
		// Without the root node neither flag changes, so the listener gets onFailed with the map's
		// text.
		if(head != null)
		{
			HashMap result = (HashMap) head.get(GameConnection.nodeHead);
			Object status = result.get("result");
			if (status.toString().equals("OK")) 
			{
				// メンテナンス中でない場合
				error = false;
			}
			else
			{
				String maintenance = (String) result.get("maintenance");
				// Only the part above 1000 counts: server 3001 against local 2999 gives 3 > 2 and
				// an update, while 2105 against 2099 gives 2 for both and no update; appli 0 never
				// asks for one.
				int appli = Integer.parseInt(result.get("appli").toString());
				int m_status = Integer.parseInt(result.get("m_status").toString());
				if (m_status != APKExpansionFilesDownloaderActivitya.STATUS_NORMAL) 
				{
					// メンテナンス中の場合
					this.manager.onMaintenance(maintenance);
					notified = true;
					error = true;
				}
				else if(appli != 0 && appli / 1000 > EnvironmentConfig.loadAppVersion(this.context) / 1000)
				{
					// アップデートが必要な場合
					this.manager.onUpdateAvailable();
					notified = true;
					GlUtils.logTraceWith("VUP","appli_" + appli + "_local" + EnvironmentConfig.loadAppVersion(this.context));
					error = true;
				}
			}
		}
			
		// onPassed and onFailed run after the loading layout is hidden and the request released;
		// onMaintenance and onUpdateAvailable have already run above.
		RootViewController.hideLoadingLayout();
		if(request != null)
		{
			request.release();
		}
		if(!error)
		{
			this.manager.onPassed();
		}
		else if(!notified)
		{
			this.manager.onFailed(String.valueOf(map));
		}
	}

	@Override
	public void onStringResponse(ZeroHttpRequest request, String responseText)
	{
		// Unlike onMapResponse, this path notifies the listener before hiding the loading layout.
		this.manager.onFailed(responseText);
		RootViewController.hideLoadingLayout();
		if(request != null)
		{
			request.release();
		}
	}	
}
