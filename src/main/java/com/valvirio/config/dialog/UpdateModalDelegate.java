/*
 * Delegate for the modal built by showModalMessage. When the view is shown, it sets the modal
 * flag. If the PortalBridge gives a non-null update URL, it also calls setKeepAlive(true) on the
 * root controller and opens that URL with the stored context. A tap lowers the modal depth.
 */
package com.valvirio.config.dialog;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import jp.co.fentevan.payment.RootViewController;

//モーダルダイアログタップ時処理
class UpdateModalDelegate implements ViewListener {
	private final Context context;
	UpdateModalDelegate(Context context) {
		this.context = context;
	}

	@Override
	public void onViewTapped(View view) {
		PurchaseDialogs.releaseModal();
	}

	@Override
	public void onViewShown(View view) {
		PurchaseDialogs.setModalFlag(true);
		PortalBridge portalBridge = PurchaseDialogs.getPortal();
		if(portalBridge != null) {
			//アップデートURLが取得できたらアップデート画面を表示
			String updateUrl = portalBridge.getUpdateUrl();
			if(updateUrl != null) {
				RootViewController.getInstance().setKeepAlive( true );
				Uri uri = Uri.parse(updateUrl);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);	
				context.startActivity(intent);
			}
		}
	}

	@Override
	public void onViewHidden(View view) {
		//NOP
	}
}
