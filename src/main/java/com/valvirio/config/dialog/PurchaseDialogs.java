/*
 * Static entry point for point checks, purchases and the alert and modal views they raise. A
 * purchase starts with a point-status request whose callback reads the balance and prices and
 * shows a confirmation modal; confirming sends the purchase request. Each server reply passes
 * through handleApiResult, which chooses between success and the maintenance, version or update
 * dialogs. Shared state is the single tracked AlertDialog, the modal flag and depth, and the
 * balance kept by a PortalBridge Application.
 */
package com.valvirio.config.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.util.Base64;
import android.view.ViewGroup;

import com.valvirio.android_googleplay.guardiancrossE.APKExpansionFilesDownloaderActivitya;
import com.valvirio.battle.GameConnection;
import com.valvirio.battle.HuntListener;
import com.valvirio.battle.SaveDataManager;

import java.util.ArrayList;
import java.util.HashMap;

import jp.co.fentevan.payment.RootViewController;

public class PurchaseDialogs {
	/**
	 * The one alert tracked at a time: showAlertDialog replaces it and DialogDismissListener
	 * clears it.
	 */
	static AlertDialog currentDialog;
	/**
	 * Read at click time by DefaultClickForwarder and used directly as the OK handler in
	 * showVersionAlert.
	 */
	public static DialogInterface.OnClickListener storeOpenListener = new StoreOpenListener();
	/**
	 * Set true when an UpdateModalDelegate view is shown, and false after each point-status
	 * request is handed to retryOrSave.
	 */
	private static boolean modalFlag = false;
	/**
	 * A nonzero value makes isDialogShowing true; clearModalDepth zeroes it and releaseModal
	 * lowers it, never below 0.
	 */
	private static int modalDepth = 0;

	//バージョンCODE取得
	public static int getVersionCode( Context context ) {
		PackageManager packageManager = context.getPackageManager();
		// -1 is returned when the package cannot be found.
		int versionCode = -1;
		try {
			PackageInfo packageInfo = packageManager.getPackageInfo( context.getPackageName(), PackageManager.GET_ACTIVITIES );
			versionCode = packageInfo.versionCode;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionCode;
	}
	
	/**
	 * Returns the first entry whose product_type equals productId, or null for a null list or no
	 * match. Each entry checked is cast to HashMap and its product_type parsed, so a missing or
	 * non-numeric value throws.
	 */
	public static HashMap findProduct( ArrayList pricelist, int productId ) {
		HashMap ret = null;
		if( pricelist != null ) {
			int size = pricelist.size();
			for( int i = 0 ; i < size; i++ ) {
				if( Integer.parseInt( ((HashMap)pricelist.get(i)).get( "product_type" ).toString() ) == productId ) {
					ret = (HashMap)pricelist.get(i);
					break;
				}
			}
		}
		return ret;
	}

	public static void setPoints( int setPoint ) {
		PortalBridge portalBridge = getPortal();
		if( portalBridge != null ) {
			// Negative values are stored as 0, so -30 becomes 0; with no PortalBridge nothing is
			// stored.
			if( setPoint < 0 ) {
				setPoint = 0;
			}
			portalBridge.setPoints( setPoint );
		}
	}
	
	public static void purchaseProduct( int huntId, int point, String productId, boolean buySpHunt, HuntListener listener ) {
		purchaseProduct( huntId, point, productId, buySpHunt, false, listener );
	}

	/**
	 * When buySpHunt is true, PremiumFlag is set to 1 before the request, and
	 * PremiumPurchaseCallback resets it when the result is not 1 or the request is cancelled. The
	 * listener is attached before retryOrSave, so the callback is in place when the connection is
	 * handed on.
	 */
	public static void purchaseProduct( int huntId, int point, String productId, boolean buySpHunt, boolean byPoint, HuntListener listener ) {
		if( buySpHunt ) {
			SaveDataManager.getInstance().setIntVariable( "PremiumFlag", 1 );
		}
		GameConnection conn = new GameConnection().requestHuntSend( huntId, 1, 10, point, productId, byPoint );
		conn.listener = new PremiumPurchaseCallback(point, buySpHunt, listener, huntId, productId);
		conn.retryOrSave();
	}

	public static void showPointPurchase( Context context, ViewGroup viewGroup ) {
		showModalMessage( context, viewGroup, LocalizedStrings.get( "android_buy_sqmk_point" ) );
	}

	/**
	 * Code 2 selects the hunt maintenance text in handleApiResult; point later reaches
	 * purchaseProduct as its huntId.
	 */
	public static void startSpHuntPurchase( Context context, final ViewGroup parent, final int point, final boolean buyPremium, final HuntListener listener ) {
		HuntListener huntListener = new SpHuntPointCallback( buyPremium, parent, context, point, listener );
		checkPortalPoints( huntListener, 2 );
	}

	/**
	 * Code 3 selects the potion maintenance text in handleApiResult.
	 */
	public static void startPotionPurchase( Context context, final ViewGroup parent, final HuntListener listener ) {
		HuntListener huntListener = new PotionPointCallback( parent, context, listener );
		checkPortalPoints( huntListener, 3 );
	}

	/**
	 * Shows a Yes/No modal whose UpdateModalDelegate opens the portal's update URL when shown and
	 * lowers the modal depth when tapped.
	 */
	public static void showModalMessage( Context context, ViewGroup parent, String message ) {
		clearModalDepth();
		ModalView view = ModalView.showYesNo( message );
		ViewListener listener = new UpdateModalDelegate( context );
		view.setModalViewDelegate( listener );
		parent.addView( view );
	}

	public static void checkPortalPoints( HuntListener listener, int code ) {
		requestPortalPoints( listener, false, code );
	}

	/**
	 * The code is only carried into PointCheckCallback for handleApiResult and retries;
	 * checkPortalPoints makes the same call with forceRefresh false.
	 */
	public static void requestPortalPoints( HuntListener listener, boolean forceRefresh, int code ) {
		GameConnection conn = new GameConnection().requestPointStatus( forceRefresh );
		conn.listener = new PointCheckCallback( code, listener );
		conn.retryOrSave();
		setModalFlag( false );
	}

	public static void showVersionAlert( String message ) {
		String dialogMessage;
		// A null or empty message falls back to the localized version text; the only button, OK,
		// opens the store.
		if( message == null || message.length() <= 0 ) {
			dialogMessage = LocalizedStrings.get( "alert_message_version_sqmk" );
		} else {
			dialogMessage = message;
		}
		showAlertDialog( LocalizedStrings.get( "alert_title_version" ), dialogMessage, LocalizedStrings.get( "alert_select_ok" ), storeOpenListener, null, null );
	}

	/**
	 * Yes goes to the store listener; No calls the given clickListener, if any, and then cancels
	 * the dialog. A null or empty message uses the localized recommend-update text.
	 */
	public static void showUpdateDialog( String message, DialogInterface.OnClickListener clickListener ) {
		String dialogMessage;
		if( message == null || message.length() == 0 ) {
			dialogMessage = LocalizedStrings.get( "android_recommend_update_message" );
		} else {
			dialogMessage = message;
		}
		showAlertDialog( LocalizedStrings.get( "alert_title_update" ), dialogMessage, LocalizedStrings.get( "android_confirm_yes" ), new DefaultClickForwarder(), LocalizedStrings.get( "android_confirm_no" ), new CancelForwardListener( clickListener ) );
	}

	public static void requestProductPurchase( String productId, HuntListener listener ) {
		requestProductPurchase( productId, listener, false );
	}

	/**
	 * showHelp is only passed on to requestPurchaseWithSkip; the short form sends false.
	 */
	public static void requestProductPurchase( String productId, HuntListener listener, boolean showHelp ) {
		GameConnection conn = new GameConnection().requestPurchaseWithSkip( productId, showHelp );
		conn.listener = new ProductPurchaseCallback( listener, productId );
		conn.retryOrSave();
	}

	/**
	 * アラートダイアログを表示する
	 * @param title: アラートタイトル
	 * @param message: アラートメッセージ
	 * @param yesMessage: YesボタンのTitle
	 * @param yesListener: Yesボタンタップ時リスナー
	 * @param noMessage: NoボタンのTitle
	 * @param noListener: Noボタンタップ時リスナー
	 */
	public static void showAlertDialog(final String title, final String message, final String yesMessage, DialogInterface.OnClickListener yesListener, final String noMessage, DialogInterface.OnClickListener noListener) {
		// setCancelable(false) blocks back presses and outside touches, so the dialog closes only
		// through a button listener. Those listeners that call cancel also trigger
		// DialogDismissListener.
		AlertDialog alertDialog = new AlertDialog.Builder( RootViewController.getAppContext() )
				.setTitle( title )
				.setMessage( message )
				.setCancelable( false )
				.setPositiveButton( yesMessage, yesListener )
				.setNegativeButton( noMessage, noListener )
				.setOnCancelListener( new DialogDismissListener() )
				.show();
		//すでにダイアログ表示されていたら閉じる
		if( currentDialog != null ) {
			if( currentDialog.isShowing() ) {
				currentDialog.dismiss();
			}
			currentDialog = null;
		}
		currentDialog  = alertDialog;
	}
	
	public static boolean handleApiResult( HashMap responseData, int code, DialogInterface.OnClickListener listener ) {
		boolean isSuccess = false;
		// updateFlag starts at -2, which leads to the update dialog. Only 2 returns true; 1 shows
		// the version alert and -1 the maintenance alert. A null response or missing result keeps
		// -2 and an empty message, so the update dialog shows its default text.
		int updateFlag = -2;
		String message = "";
		if( responseData != null && responseData.get("result") != null ) {
			int result = Integer.parseInt( responseData.get("result").toString() );
			if( result == APKExpansionFilesDownloaderActivitya.RESULT_SUCCESS ) {
				// sqsm_updflg is read only when result also equals RESULT_UPDATE_INFO and the key
				// is present; otherwise the flag stays -2.
				if( result == APKExpansionFilesDownloaderActivitya.RESULT_UPDATE_INFO && responseData.get( "sqsm_updflg" ) != null ) {
					updateFlag = Integer.parseInt( responseData.get( "sqsm_updflg" ).toString() );
					Object postsqsm_vmes = responseData.get( "sqsm_vmes" );
					if( postsqsm_vmes instanceof ArrayList ) {
						message = new String( Base64.decode( postsqsm_vmes.toString(), 0 ) );
					}
				}
			} else {
				//処理結果が成功以外の場合はメンテナンス扱い
				updateFlag = -1;
				// For example, code 3 with a failing result shows the potion maintenance text.
				if(code == 2) {
					message = LocalizedStrings.get( "android_sphunt_sqmk_api_maintenance" );
				} else if(code == 3) {
					message = LocalizedStrings.get( "android_potion_sqmk_api_maintenance" );
				} else {
					message = LocalizedStrings.get( "android_sqmk_api_maintenance" );
				}
			}
		}
		if( updateFlag == -1 ) {
			//メンテナンス中の場合
			showMaintenanceAlert( message );
		} else if( updateFlag == 1 ) {
			//バージョンアップが必要な場合
			showVersionAlert( message );
		} else if(updateFlag == 2) {
			//リクエスト成功
			isSuccess = true;
		} else {
			//アップデート推奨ダイアログを表示
			showUpdateDialog(message, listener );
		}
		return isSuccess;
	}
	
	//ポイント現在値を返す
	public static int getPointBalance() {
		// -1 means no PortalBridge was found.
		int ret = -1;
		PortalBridge portalBridge = getPortal();
		if( portalBridge != null ) {
			ret = portalBridge.getPoints();
		}
		return ret;
	}
	
	//メンテナンスアラートを表示する。 showVersionAlertと同じ手法で対応
	public static void showMaintenanceAlert( String message ) {
		String dialogMessage;
		if( message == null || message.length() <= 0 ) {
			dialogMessage = LocalizedStrings.get("android_sqmk_api_maintenance");
		} else {
			dialogMessage = message;
		}
		// OK only cancels the dialog through CancelClickListener, which in turn clears
		// currentDialog.
		showAlertDialog(LocalizedStrings.get("alert_title_mainte"), dialogMessage, LocalizedStrings.get("alert_select_ok"), new CancelClickListener(), null, null);
	}
	
	static void setModalFlag(boolean flag) {
		modalFlag = flag;
	}

	/**
	 * Modalメッセージを閉じたかどうかのフラグ
	 */
	public static boolean isModalFlagged() {
		return modalFlag;
	}
	
	/**
	 * ダイアログ表示状態を返す
	 */
	public static boolean isDialogShowing() {
		// A nonzero modal depth decides first; otherwise the tracked alert's isShowing decides,
		// giving false when none is tracked.
		return modalDepth != 0 ? true : (currentDialog != null ? currentDialog.isShowing() : false );
	}

	static void clearModalDepth() {
		// Multiplying by zero resets the depth to 0, whatever its value.
		modalDepth *= 0;
	}

	static void releaseModal() {
		modalDepth -= 1;
		// Clamped so an extra release cannot go negative: 0 becomes -1 and is set back to 0.
		if( modalDepth < 0 ) {
			modalDepth = 0;
		}
	}

	public static PortalBridge getPortal() {
		// getAppContext must return an Activity or null, or this cast throws. The Application is
		// returned only when it implements PortalBridge.
		Activity activity = (Activity) RootViewController.getAppContext();
		if(activity != null ) {
			Application application = activity.getApplication();
			if(application != null && PortalBridge.class.isAssignableFrom(application.getClass())) {
				return (PortalBridge)application;
			}
		}
		return null;
	}
}
