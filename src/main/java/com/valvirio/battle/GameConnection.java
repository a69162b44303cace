/*
 * Builds the tagged request body for each game server call, sends it through ZeroHttpRequest with
 * this object as the callback, and turns each reply into stored variables, a ready flag and either
 * a listener callback or an alert dialog. Each request method first calls resetRequest, sets
 * requestType, writes node_root/node_param with a command code and the session parameters, may
 * attach serialized save-data parts, and builds the body; nothing goes out until onSessionChanged
 * starts it. A reply reaches onMapResponse, then handleResponse, which copies header counters into
 * SaveDataManager and decides dataReady from requestType, then showPendingAlert, which either
 * raises an alert or calls listener.onSelected. guid, lid, hushCheck and the recorded enemy ids
 * are static, so all instances share them. Offline with paymentEnabled set, three coliseum request
 * types are answered from bundled files patched with enemy ids recorded by requestHuntResult.
 */
package com.valvirio.battle;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.SparseArray;

import com.valvirio.android_googleplay.guardiancrossE.APKExpansionFilesDownloaderActivitya;
import com.valvirio.animation.AnalyticsTracker;
import com.valvirio.card.ui.Card;
import com.valvirio.config.dialog.DownloadManager;
import com.valvirio.config.dialog.LocalizedStrings;
import com.valvirio.config.dialog.PurchaseDialogs;
import com.valvirio.config.dialog.SessionStore;
import com.valvirio.config.dialog.SoundManager;
import com.valvirio.config.dialog.TouchButton;
import com.valvirio.config.dialog.ValueCallback;
import com.valvirio.config.dialog.ZeroHttpRequest;
import com.valvirio.commu.friend2.AreaMapView;
import com.valvirio.appupdate.TitleView;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Currency;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;

import jp.co.fentevan.payment.EnvironmentConfig;
import jp.co.fentevan.payment.RootViewController;
import jp.co.fentevan.payment.ScriptEventView;
import jp.co.fentevan.payment.StoreInfo;
import jp.co.fentevan.payment.StringIds;
import jp.co.bellatix.Accel.Accel;
import jp.co.bellatix.view.GlUtils;

/**
 * One instance holds at most one prepared request at a time, in request and requestBuilder, and
 * receives that request's reply through the ValueCallback methods. Calling a second request method
 * before the first is started discards the first.
 */
public class GameConnection implements ValueCallback {

	/**
	 * Target of onSelected when a reply passes every alert check, and of onCancelled from
	 * onActivityResultHandle. While it is null, showPendingAlert skips all alert checks and the
	 * callback, showAlert builds nothing, and onActivityResultHandle does nothing.
	 */
	public HuntListener listener;

	private static final String nodeParam		= new String("node_param");
	private static final String nodeSavedata	= new String("node_savedata");
	static final String nodeRoot				= new String("node_root");
	static final String nodeHead				= new String("node_head");
	private static final String nodeData		= new String("node_data");
	private static final String nodeDeckdata	= new String("node_deckdata");
	/**
	 * Wrapper tag written around each entry of the lists sent in appendix and book_complete, so
	 * every card, material or book sits inside its own element of this name.
	 */
	static final String nodeItem				= new String("A");

	//送信パート種別
	private static final int SAVE_CARDS = 2;
	/**
	 * Part ids handed to putPart, one per serialized block of save data; BATTLE_DATA carries
	 * serializeAllCards while SAVE_CARDS carries serializeCards. The part number 1 is not used by
	 * any request here.
	 */
	private static final int SAVE_VARIABLES = 3;
	private static final int SAVE_MATERIALS = 4;
	private static final int SAVE_DECKS = 5;
	private static final int BATTLE_DATA = 6;

	/**
	 * Set by every request method and read after the reply: handleResponse picks the dataReady
	 * rule from it, showPendingAlert exempts types 1, 2, 7, 58 and 100 from the update and
	 * maintenance alerts, showAlert maps it to a button layout when given type 0, and it is
	 * appended as the four-digit code in alert messages.
	 */
	public int requestType;

	/**
	 * Copied from the header's maintenance text when present; onSessionChanged and clearState set
	 * it back to null before the next use.
	 */
	public String maintenance;
	/**
	 * Parsed from the header's error value and used by showPendingAlert to choose a server error
	 * message. onSessionChanged sets it to 0 before each start, so an old error does not leak into
	 * the next reply.
	 */
	private int serverError;
	/**
	 * Parsed from the header's appli value; handleResponse resets it to 0 on each reply, and 0
	 * turns off both version checks in showPendingAlert.
	 */
	public int serverVersion;
	/**
	 * Raised when the reply's qid differs from requestId; cleared only in onSessionChanged. It
	 * changes the alert text only when another alert was already chosen.
	 */
	private boolean qidError;
	/**
	 * Last m_status from the server. It is never reset, so a value from an earlier reply still
	 * applies when a later header omits m_status; any value other than 20, including the initial
	 * 0, makes showPendingAlert raise the maintenance alert for non-exempt types.
	 */
	public int status;
	/**
	 * Last hush_check value from any reply, kept statically; retryOrSave parses it as an integer,
	 * so it must hold digits whenever it is non-null.
	 */
	private static String hushCheck;
	/**
	 * True once the current reply met the per-type rule in handleResponse, or after any offline
	 * load; resetRequest sets it back to false for each new request.
	 */
	private boolean dataReady = false;

	/**
	 * Account identifiers written by login and restore replies and sent as guid and lid by most
	 * request methods. Being static, they outlive any single instance; before a login reply they
	 * are null and are written as such.
	 */
	private static String guid;
	private static String lid;
	private static String sessionId;
	/**
	 * The node_data map of the last OK reply, or of the bundled file when offline. A non-OK reply
	 * leaves the previous map in place.
	 */
	public HashMap responseData;
	private AlertDialog.Builder alertBuilder;
	/**
	 * The prepared HTTP request. The request methods build it, onSessionChanged starts it, and
	 * resetRequest, showPendingAlert on success and clearState release it. After an alert it is
	 * kept so a retry can start it again.
	 */
	private ZeroHttpRequest request;
	private TaggedDataCodec requestBuilder;
	/**
	 * Value returned by appendSessionParams for the request being built; handleResponse compares
	 * the reply's qid with it.
	 */
	private int requestId;
	/**
	 * Flips between 0 and 1 on every onSessionChanged and decides in onStringResponse whether a
	 * failure is retried at once or shown as a network alert.
	 */
	private int errorState;
	/**
	 * A non-zero value overrides the header error on the next reply and is cleared once used.
	 */
	private int pendingServerError;

	/**
	 * Enemy ids recorded during the offline coliseum flow; null until initEnemyList runs.
	 * loadCsm210, loadCsm220 and recordEnemyId all dereference it, so requestColiseumInfo must
	 * have created it, with paymentEnabled set, before those paths run.
	 */
	private static ArrayList enemyIds = null;

	/**
	 * Read from ScriptEventView's tutorialFlag when the instance is created and again by every
	 * resetRequest. It gates offline answering in onSessionChanged and the enemy-id bookkeeping.
	 */
	private boolean paymentEnabled = ScriptEventView.obtain().tutorialFlag;

	/**
	 * Remembered so retryOrSave can restart with the same offline choice; onSessionChanged
	 * overwrites it with its own argument.
	 */
	private boolean offline = false;

	//処理なし
	private void clearPlaceholder(){
	}

	/**
	 * CSMコマンドオフライン用メソッド
	 */
	private HashMap loadCsm110(){
		// Reads the bundled csm110.csv, decodes it as Shift_JIS, parses it with TaggedDataCodec
		// and returns the node_data map under node_root. If the charset is unavailable, null is
		// passed to parse. A file lacking either node ends in a NullPointerException from the
		// chained get calls.
		String responseStr;

		byte[] responseBytes = DownloadManager.loadBytes("csm110.csv");
		try {
			responseStr = new String(responseBytes, "SJIS");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			responseStr = null;
		}

		return (HashMap)((HashMap)TaggedDataCodec.parse(responseStr).get(GameConnection.nodeRoot)).get(GameConnection.nodeData);
	}

	/**
	 * Same loading as loadCsm110 for csm210.csv, followed by text edits made before parsing so the
	 * bundled reply reflects the enemies recorded by requestHuntResult.
	 */
	private HashMap loadCsm210(){
		String responseStr;

		byte[] responseBytes = DownloadManager.loadBytes("csm210.csv");
		try {
			responseStr = new String(responseBytes, "SJIS");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			responseStr = null;
		}

		//勝利数を書き換え、記録した敵のステータスを1にする
		int enemyNum = enemyIds.size();
		responseStr = responseStr.replace("<win>0</win>", String.format("<win>%d</win>", enemyNum))
				.replace("<battle>0</battle>", String.format("<battle>%d</battle>", enemyNum));
		// For each id, the text is split at the first tag for that id, and in the tail only the
		// first status-0 tag is set to 1. For id 5 found at index 200, text before 200 is kept and
		// the first <enemy_status>0</enemy_status> after it is flipped. Because the full tag is
		// searched, id 5 cannot match id 15. An id absent from the file is skipped.
		for( Iterator it = enemyIds.iterator(); it.hasNext();){
			int enemyId = (Integer)it.next();
			int nIdx = responseStr.indexOf(String.format("<enemy_id>%d</enemy_id>", enemyId));
			if(nIdx != -1){
				String strTemp = responseStr.substring(nIdx)
						.replaceFirst("<enemy_status>0</enemy_status>", "<enemy_status>1</enemy_status>");
				responseStr = responseStr.substring(0, nIdx) + strTemp;
			}
		}

		// Parses the patched text, so the returned map already carries the rewritten counts and
		// statuses.
		return (HashMap)((HashMap)TaggedDataCodec.parse(responseStr).get(GameConnection.nodeRoot)).get(GameConnection.nodeData);
	}

	/**
	 * Same flow as loadCsm210 for csm220.csv, except that the counts in that file are matched as 3
	 * instead of 0. With one recorded id, <win>3</win> becomes <win>1</win>.
	 */
	private HashMap loadCsm220(){
		String responseStr;

		byte[] responseBytes = DownloadManager.loadBytes("csm220.csv");
		try {
			responseStr = new String(responseBytes, "SJIS");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			responseStr = null;
		}

		//勝利数を書き換え、記録した敵のステータスを1にする
		int enemyNum = enemyIds.size();
		responseStr = responseStr.replace("<win>3</win>", String.format("<win>%d</win>", enemyNum))
				.replace("<battle>3</battle>", String.format("<battle>%d</battle>", enemyNum));
		for( Iterator it = enemyIds.iterator(); it.hasNext();){
			int enemyId = (Integer)it.next();
			int nIdx = responseStr.indexOf(String.format("<enemy_id>%d</enemy_id>", enemyId));
			if(nIdx != -1){
				String strTemp = responseStr.substring(nIdx)
						.replaceFirst("<enemy_status>0</enemy_status>", "<enemy_status>1</enemy_status>");
				responseStr = responseStr.substring(0, nIdx) + strTemp;
			}
		}

		return (HashMap)((HashMap)TaggedDataCodec.parse(responseStr).get(GameConnection.nodeRoot)).get(GameConnection.nodeData);
	}

	private void loadLocalData(){
		dataReady = true;
		switch (requestType) {
		case 14:
			responseData = null;
			responseData = loadCsm110();
			break;
		case 16:
			responseData = null;
			responseData = loadCsm210();
			break;
		case 17:
			responseData = null;
			responseData = loadCsm220();
			break;
		default:
			break;
		}

		// Runs the same alert checks as a network reply. onSessionChanged has just cleared
		// qidError and serverError, but serverVersion and status still hold values from the last
		// real reply.
		showPendingAlert();
	}

	/**
	 * メンテナンス確認(mnt110)を送信する
	 * @param listener 接続結果の通知先
	 * @param context アプリケーションのコンテキスト
	 */
	public static void startSession(MaintenanceListener listener, Context context){
		RootViewController.showLoadingLayout();
		TaggedDataCodec dataBuilder = new TaggedDataCodec();
		dataBuilder.openTag(GameConnection.nodeRoot);
		dataBuilder.openTag(GameConnection.nodeParam);
		dataBuilder.writeString("mnt110","code");

		ZeroHttpRequest.appendSessionParams(dataBuilder);

		dataBuilder.closeTag(GameConnection.nodeParam);
		dataBuilder.closeTag(GameConnection.nodeRoot);

		ZeroHttpRequest zeroHttpRequest = new ZeroHttpRequest().send(dataBuilder, new VersionCheckHandler(listener, context));
		zeroHttpRequest.buildBody();
		zeroHttpRequest.start();
	}

	/**
	 * Central reply handler. Reads the header fields, decides dataReady and account data by
	 * requestType when result is OK, then applies the header counters whatever the result, stores
	 * the whole reply through SaveDataManager, and finishes with showPendingAlert.
	 */
	private void handleResponse(HashMap data) {
		// When node_root is missing, every header step is skipped, and only restoreFromMap and the
		// alert checks run.
		HashMap dataNode = (HashMap)data.get(nodeRoot);
		if(dataNode != null){
			HashMap headNode = (HashMap)dataNode.get(nodeHead);
			String error = null;
			String helpver = null;
			String appver = null;
			String maintainStatus = null;
			String maintain = null;
			String hush = null;

			String notice_message = null;
			String notice_friend = null;
			String notice_trade = null;
			String notice_gift = null;

			String sendable_message = null;
			String sendable_friend = null;
			String sendable_trade = null;
			String sendable_gift = null;

			String ticket_battle = null;
			String ticket_hunt = null;

			String notice_point = null;
			String bonus_point = null;

			// Starts as an empty string so a reply without a head node never counts as OK.
			String result = "";
			String time = null;
			String qid = null;
			String friend_point = null;

			if(headNode != null){
				result = (String)headNode.get("result");
				time = (String)headNode.get("time");
				qid = (String)headNode.get("qid");
				error = (String)headNode.get("error");
				appver = (String)headNode.get("appli");
				// The help version is read from a different key depending on the store build.
				if(StoreInfo.isSqmk()) {
					helpver = (String)headNode.get("sqmk_help");
				} else {
					helpver = (String)headNode.get("help");
				}
				maintainStatus = (String)headNode.get("m_status");
				maintain = (String)headNode.get("maintenance");
				hush = (String)headNode.get("hush_check");
				notice_message = (String)headNode.get("message");
				notice_friend = (String)headNode.get("friend");
				notice_trade = (String)headNode.get("trade");
				notice_gift = (String)headNode.get("gift");
				sendable_message = (String)headNode.get("send_message");
				sendable_friend = (String)headNode.get("send_friend");
				sendable_trade = (String)headNode.get("send_trade");
				sendable_gift = (String)headNode.get("send_gift");
				ticket_battle = (String)headNode.get("battle");
				ticket_hunt = (String)headNode.get("free_hunt");
				notice_point = (String)headNode.get("point");
				bonus_point = (String)headNode.get("free_point");
				friend_point = (String)headNode.get("friend_point");
			}
			// node_data is read even when the result is not OK, so the token and ck steps below
			// can still use it.
			HashMap responseParamData = (HashMap)dataNode.get(nodeData);

			// Every case leaves with break handled, which skips the guid/lid tail at the end of
			// this block, except types 2 and 4, whose plain break falls through to that tail.
			// Outside the OK branch nothing here runs, so dataReady stays false.
			handled: {
				if ("OK".equals(result)) {
					responseData = null;
					responseData = responseParamData;

					// This local status is used only by cases 33 and 1010 and hides the field of
					// the same name; the maintenance status further down, outside this block,
					// writes the field.
					int status;
					switch (requestType) {
					// Login reply: the sid is stored both persistently and in memory, then guid is
					// replaced, null if absent. The tail that follows parses data.result, so a
					// type 2 reply with node_data but no result throws NumberFormatException
					// there.
					case 2:
						if(responseParamData != null && responseParamData.get("sid") != null){
							String sid = (String)responseParamData.get("sid");
							//永続化保存
							SessionStore.INSTANCE.saveSid(RootViewController.getAppContext(), sid);
							//内部に保持
							SessionStore.INSTANCE.setSid(sid);
						}
						//Guidの取得
						guid = null;
						if(responseParamData != null){
							guid = (String)responseParamData.get("guid");
							//Analytics用GUIDをセット
							if(guid != null && guid.length()>0) {
								// Only a non-empty guid is passed to analytics; an empty or
								// missing guid leaves the previous client id in place.
								AnalyticsTracker.setClientId(guid);
							}
						}
						break;
					case 4:
						break;
					case 5:
						// Restore reply: on result 1 the sid, guid and lid are stored as for
						// login, and lid defaults to "1" when absent; any other result clears
						// dataReady. A null node_data leaves dataReady false, as resetRequest set
						// it.
						if(responseParamData != null){
							if(1 == Integer.parseInt((String)responseParamData.get("result"))){
								dataReady = true;
								if(responseParamData != null && responseParamData.get("sid") != null){
									String sid = (String)responseParamData.get("sid");
									//永続化保存
									SessionStore.INSTANCE.saveSid(RootViewController.getAppContext(), sid);
									//内部に保持
									SessionStore.INSTANCE.setSid(sid);
								}
								//Guidの取得
								guid = null;
								guid = (String)responseParamData.get("guid");
								//Lidの取得
								lid = null;
								lid = (String)responseParamData.get("lid");
								if(lid == null){
									lid = "1";
								}
							} else {
								dataReady = false;
							}
						}
						break handled;
					// These types need node_data with result 1; result 0 or a missing node leaves
					// dataReady false without raising any alert of its own.
					case 6:
					case 10:
					case 11:
					case 34:
					case 57:
					case 100:
						if (responseParamData != null && 1 == Integer.parseInt((String)responseParamData.get("result"))){
							dataReady = true;
						}
						break handled;
					// These types are ready on any OK header, whatever node_data holds.
					case 9:
					case 70:
					case 71:
					case 72:
						dataReady = true;
						break handled;
					// Result 1 or 4 counts as success for type 33; for example, result 4 sets
					// dataReady while result 2 does not.
					case 33:
						if (responseParamData != null){
							status = Integer.parseInt((String)responseParamData.get("result"));
							if(1 == status || 4 == status){
								dataReady = true;
							}
						}
						break handled;
					// Purchase-with-skip replies succeed on result 1 or 12.
					case 1010:
						if (responseParamData != null){
							status = Integer.parseInt((String)responseParamData.get("result"));
							if(1 == status || 12 == status){
								dataReady = true;
							}
						}
						break handled;
					// On result 1, each entry of the price list is reported to analytics with its
					// product name, buy point and the Japanese currency code. A result-1 reply
					// must carry the price list, or size() throws. Ready is set only after every
					// entry is reported.
					case 2000:
						if(responseParamData != null && 1 == Integer.parseInt((String)responseParamData.get("result"))){
							ArrayList valueArray = (ArrayList)responseParamData.get("price");
							for(int i = 0; i < valueArray.size(); i++){
								String buyPoint = (String)((HashMap)valueArray.get(i)).get("buy_point");
								String productID = (String)((HashMap)valueArray.get(i)).get("product_name");
								//分析ツール送信用
								AnalyticsTracker.trackSaleWithPrice(RootViewController.getAppContext(),
										productID,
										String.valueOf(buyPoint),
										Currency.getInstance(Locale.JAPAN).getCurrencyCode());
								GlUtils.logInfo(getClass().getSimpleName(), productID + buyPoint);
							}
							dataReady = true;
						}
						break handled;
					case 2001:
						// This code runs only inside the OK branch, so the test always passes and
						// type 2001 becomes ready on any OK reply.
						if (result != null && result.equals("OK")) {
							dataReady = true;
						}
						break handled;
					// Any type not listed above is ready as soon as the header says OK.
					default:
						dataReady = true;
						break handled;
					}
					// Reached only by types 2 and 4: result 1 marks ready, and guid and lid are
					// replaced, lid defaulting to "1". For type 2 this reads guid a second time,
					// without the analytics step.
					if(responseParamData != null){
						if(1 == Integer.parseInt((String)responseParamData.get("result"))){
							dataReady = true;
						}
						//Guidの取得
						guid = null;
						guid = (String)responseParamData.get("guid");
						//Lidの取得
						lid = null;
						lid = (String)responseParamData.get("lid");
						if(lid == null){
							lid = "1";
						}
					}
				}
			}
			// Any token in node_data becomes the Accel key, even on a non-OK result; update
			// replies, type 7, are excluded.
			if(requestType != 7 && responseParamData != null){
				String token = (String)responseParamData.get("token");
				if(token != null){
					Accel.getInstance().setKey(token);
				}
			}
			// For login and register replies with a ck value, the stored check flag is inverted:
			// ck "1" stores "0", and any other value stores "1". showPendingAlert treats a flag
			// other than "0" as a reason to replace a chosen alert with the qid alert, code 9999.
			if((requestType == 2 || requestType == 4) && responseParamData != null && responseParamData.containsKey("ck")){
				String check = !"1".equals(responseParamData.get("ck")) ? "1" : "0";
				Accel.getInstance().checkFlag = check;
			}
			//各種共通ヘッダ設定
			if(time != null){
				SaveDataManager.getInstance().setStringVariable("ServerTime", time);
			}
			// Reset on every reply so a header without appli turns off the version checks instead
			// of reusing an old version.
			serverVersion = 0;
			if(appver != null){
				serverVersion = Integer.parseInt(appver);
			}
			if(helpver != null){
				SaveDataManager.getInstance().setStringVariable("helpVersion", helpver);
			}
			// A qid other than the id this request was sent with raises the qid error flag used by
			// the alert step.
			if(qid != null && Integer.parseInt(qid) != requestId){
				// Stays set until the next onSessionChanged; a later reply with a matching qid
				// does not clear it.
				qidError = true;
			}
			// A header without error leaves serverError as onSessionChanged left it, normally 0.
			if(error != null){
				serverError = Integer.parseInt(error);
			}
			// A pending error takes precedence over the header's error and is used once.
			if(pendingServerError != 0){
				serverError = pendingServerError;
				pendingServerError = 0;
			}
			// This writes the field, since the local status belongs to the block above; a header
			// without m_status leaves the older value in place.
			if(maintainStatus != null){
				status = Integer.parseInt(maintainStatus);
			}
			if(maintain != null){
				maintenance = maintain;
			}

			//お知らせ
			if(notice_message != null){
				SaveDataManager.getInstance().setStringVariable("MessageNumber", notice_message);
			}
			if(notice_friend != null){
				SaveDataManager.getInstance().setStringVariable("FriendNumber", notice_friend);
			}
			if(notice_trade != null){
				SaveDataManager.getInstance().setStringVariable("TradeNumber", notice_trade);
			}
			if(notice_gift != null){
				SaveDataManager.getInstance().setStringVariable("GiftNumber", notice_gift);
			}

			if(hush != null){
				hushCheck = hush;
			}

			//送信可能
			if(sendable_message != null){
				SaveDataManager.getInstance().setStringVariable("MessageTicket", sendable_message);
			}
			if(sendable_friend != null){
				SaveDataManager.getInstance().setStringVariable("FriendTicket", sendable_friend);
			}
			if(sendable_trade != null){
				SaveDataManager.getInstance().setStringVariable("TradeTicket", sendable_trade);
			}
			if(sendable_gift != null){
				SaveDataManager.getInstance().setStringVariable("GiftTicket", sendable_gift);
			}

			//チケット
			if(ticket_battle != null){
				SaveDataManager.getInstance().setStringVariable("FBattleTicket", ticket_battle);
			}
			if(ticket_hunt != null){
				SaveDataManager.getInstance().setStringVariable("FreeHunt", ticket_hunt);
			}

			//コインとポイント
			int point = 0;
			if(notice_point != null){
				point = Integer.parseInt(notice_point);
			}
			int bPoint = bonus_point != null ? point + Integer.parseInt(bonus_point) : point;
			SaveDataManager.getInstance().setIntVariable("GameCoin", bPoint);
			// FriendPoint is written on every reply with node_root as well, as 0 when the header
			// lacks friend_point.
			int fPoint = friend_point != null ? Integer.parseInt(friend_point) : 0;
			SaveDataManager.getInstance().setIntVariable("FriendPoint", fPoint);
		}
		// Runs for every reply, including ones without node_root or with a non-OK result; the
		// whole response map is passed, not just node_data.
		SaveDataManager.getInstance().restoreFromMap(data);//レスポンスから各種データを展開する
		showPendingAlert();
	}

	/**
	 * Requires enemyIds to exist, which initEnemyList provides; requestHuntResult calls this only
	 * when paymentEnabled is set.
	 */
	private void recordEnemyId(int enemyId) {
		enemyIds.add(enemyId);
	}

	/**
	 * Clears script events, the tutorial wait, the current touch key and map symbols, resumes
	 * sound, then hands a new TitleView to the root controller's onViewClosed.
	 * onActivityResultHandle calls it for alert choices that end the flow.
	 */
	public static void resetToTitle() {
		ScriptEventView.obtain().clearEvent();
		ScriptEventView.obtain().setTutorialWait(false);
		TouchButton.setCurrentKey((String) null);
		AreaMapView.clearMapSymbol();
		SoundManager.getInstance().resumeAll();

		TitleView titleView = new TitleView(RootViewController.getAppContext());
		RootViewController.getInstance().onViewClosed(titleView, false);
	}

	/**
	 * Called first by every instance request method. It releases the previous request and builder,
	 * so an unstarted request is dropped, clears dataReady, re-reads the tutorial flag into
	 * paymentEnabled, and leaves an empty builder ready for the new body.
	 */
	private void resetRequest() {
		if (request != null) {
			request.release();
			request = null;
		}
		dataReady = false;
		paymentEnabled = ScriptEventView.obtain().tutorialFlag;

		if (requestBuilder != null) {
			requestBuilder.release();
			requestBuilder = null;
		}
		requestBuilder = new TaggedDataCodec();
	}

	/**
	 * Login by client id: sends usr111 as type 2 and adds a clid generated by SessionStore only
	 * when a sid is already stored, so the first login goes out without one.
	 */
	private GameConnection requestLogin(){
		resetRequest();
		requestType = 2;

		requestBuilder.openTag(GameConnection.nodeRoot);
		requestBuilder.openTag(GameConnection.nodeParam);
		requestBuilder.writeString("usr111","code");

		requestId = ZeroHttpRequest.appendSessionParams(requestBuilder);

		if(SessionStore.INSTANCE.hasSid()){
			requestBuilder.writeString(SessionStore.INSTANCE.generateSid(), "clid");
		}
		requestBuilder.closeTag(GameConnection.nodeParam);
		requestBuilder.closeTag(GameConnection.nodeRoot);

		request = new ZeroHttpRequest().send(requestBuilder, this);
		request.buildBody();
		return this;
	}

	/**
	 * Decides the outcome of a reply. Checks run in order: version, maintenance, qid, check flag,
	 * then server error. The qid and check-flag steps only replace an alert already chosen, and
	 * the server error is used only when none was chosen. With an alert, the dialog is shown and
	 * request is kept for a retry; otherwise listener.onSelected runs and the request is released.
	 */
	private void showPendingAlert(){
		// Strings are loaded before any lookup so the alert titles and messages resolve.
		LocalizedStrings.load();

		if (listener != null) {
			String alertTitle = null;
			String alertMessage = null;
			int alertButton = 0;
			boolean isAlert = false;

			if (serverVersion != 0) {
				// Compares versions by thousands through integer division. Server 2105 against
				// local 2093 gives 2 and 2, so no forced alert; server 3001 against local 2093
				// gives 3 and 2, so the version alert with button type 5 is shown.
				if(serverVersion/1000 != EnvironmentConfig.loadAppVersion(RootViewController.getAppContext())/1000){
					GlUtils.logTraceWith("VUP", "apver_" + serverVersion +
							"_local" + EnvironmentConfig.loadAppVersion(RootViewController.getAppContext()));
					alertTitle = LocalizedStrings.get("alert_title_version");
					if(StoreInfo.getStoreName().equals("SQMK")){
						alertMessage = LocalizedStrings.get("alert_message_version_sqmk");
					}
					else{
						alertMessage = LocalizedStrings.get("alert_message_version");
					}
					alertButton = 5;
					isAlert = true;
				} else if (serverVersion > SaveDataManager.getInstance().dataVersion) {
					switch (requestType) {
					case 1:
					case 2:
					case 7:
					case 58:
					case 100:
						break;
					default:
						alertTitle = LocalizedStrings.get("alert_title_update");
						alertMessage = LocalizedStrings.get("alert_message_update");
						alertButton = 2;
						isAlert = true;
						break;
					}
				}
			}

			// Any status other than 20 raises the maintenance alert for non-exempt types. Status
			// keeps its last value, so a header that never sent m_status leaves the initial 0 and
			// triggers this alert.
			if (!isAlert && status != 20) {
				switch (requestType) {
				case 1:
				case 2:
				case 7:
				case 58:
				case 100:
					break;
				default:
					alertTitle = LocalizedStrings.get("alert_title_mainte");
					alertMessage = LocalizedStrings.get("alert_message_mainte");
					alertButton = 2;
					isAlert = true;
					break;
				}
			}

			// Only changes text and button when an alert is already chosen; a qid mismatch on an
			// otherwise clean reply still reaches listener.onSelected. For type 11 the message
			// ends in "(code:0011)".
			if (isAlert && qidError) {
				alertTitle = LocalizedStrings.get("alert_title_qid");
				alertMessage = LocalizedStrings.get("alert_message_qid")
						.concat(String.format("(code:%04d)", requestType));
				alertButton = 2;
				isAlert = true;
			}

			// Keeps the button type chosen earlier and swaps only the text, with the fixed code
			// 9999.
			if (isAlert && !"0".equals(Accel.getInstance().checkFlag)) {
				alertTitle = LocalizedStrings.get("alert_title_qid");
				alertMessage = LocalizedStrings.get("alert_message_qid")
						.concat(String.format("(code:%04d)", 9999));

				isAlert=true;
			}

			GlUtils.logInfo("GameConnection", "isAlert = " + isAlert + ", ServerError = " + serverError);

			if (!isAlert && serverError != 0) {
				alertTitle = LocalizedStrings.get("alert_title_server");
				switch (serverError) {
				case 1:
					alertMessage = LocalizedStrings.get("alert_message_server1");
					break;
				case 2:
					alertMessage = LocalizedStrings.get("alert_message_server2");
					break;
				case 3:
					alertMessage = LocalizedStrings.get("alert_message_server3");
					break;
				case 6:
					alertMessage = LocalizedStrings.get("alert_message_server6");
					alertButton = 2;
					break;
				case 7:
					alertMessage = LocalizedStrings.get("alert_message_server7");
					alertButton = 7;
					break;
				default:
					alertMessage = LocalizedStrings.get("alert_message_server2");
					break;
				}
				// The code is the negated error times the request type. serverError 2 on type 11
				// gives -22, which %04d prints as "-022".
				alertMessage = alertMessage.concat(String.format("(code:%04d)", (0 - serverError) * requestType));
				isAlert = true;
			}

			// Returns before the release below, so request stays available for onSessionChanged to
			// start again after the user chooses retry.
			if (isAlert) {
				showAlert(alertButton, alertTitle, alertMessage);
				RootViewController.hideLoadingLayout();
				return;
			}
			listener.onSelected(this);
		}

		// Also reached with no listener: the loading layout is hidden and the request released
		// without any alert or callback.
		RootViewController.hideLoadingLayout();
		if (request != null) {
			request.release();
			request = null;
		}
	}

	/**
	 * Replaces the list with an empty one, so ids recorded during an earlier coliseum session are
	 * dropped.
	 */
	private void initEnemyList() {
		enemyIds = null;
		enemyIds = new ArrayList<>();
	}

	/**
	 * Coliseum entry as type 16, csm210: sends the corps name, image, player level and the cards
	 * of deck 1 inside coliseum_data, then the save header. The body carries the BATTLE_DATA and
	 * SAVE_VARIABLES parts.
	 */
	public GameConnection requestColiseum(int regionId) {
		resetRequest();
		requestType = 16;

		requestBuilder.openTag(nodeRoot);
		requestBuilder.openTag(nodeParam);
		requestBuilder.writeString("csm210", "code");

		requestId = ZeroHttpRequest.appendSessionParams(requestBuilder);

		requestBuilder.writeString(guid, "guid");
		requestBuilder.writeString(lid, "lid");
		requestBuilder.writeInt(regionId, "coliseum_id");

		requestBuilder.openTag("coliseum_data");
		requestBuilder.writeString(SaveDataManager.getInstance().getVariable("CorpsName"), "corpsName");
		requestBuilder.writeInt(SaveDataManager.getInstance().getIntVariable("CorpsImage"), "corpsImage");
		requestBuilder.writeInt(SaveDataManager.getInstance().getIntVariable("PlayerLevel"), "playerLevel");

		requestBuilder.openTag("cardArray");
		ArrayList arrayDeck = Card.getDeck(1);
		for(int i = 0; i < arrayDeck.size(); i++){
			Card card = (Card)arrayDeck.get(i);
			requestBuilder.writeCard(card);
		}
		requestBuilder.closeTag("cardArray");

		requestBuilder.closeTag("coliseum_data");

		requestBuilder.closeTag(GameConnection.nodeParam);
		requestBuilder.openTag(GameConnection.nodeSavedata);

		SaveDataManager.getInstance().writeSaveHeader(requestBuilder);
		requestBuilder.closeTag(GameConnection.nodeSavedata);
		requestBuilder.closeTag(GameConnection.nodeRoot);

		request = new ZeroHttpRequest().send(requestBuilder, this);
		request.putPart(SaveDataManager.getInstance().serializeAllCards(), BATTLE_DATA, true);
		request.putPart(SaveDataManager.getInstance().serializeVariables(), SAVE_VARIABLES, true);
		request.buildBody();
		if(!paymentEnabled){
			clearPlaceholder();
		}
		return this;
	}

	/**
	 * File status update as fdr110, with id sent in the offset field and status in the status
	 * field.
	 */
	public GameConnection requestFileStatus(int id, int status) {
		resetRequest();
		requestType = APKExpansionFilesDownloaderActivitya.FILE_STATUS_REQUEST;

		this.requestBuilder.openTag(GameConnection.nodeRoot);
		this.requestBuilder.openTag(GameConnection.nodeParam);
		this.requestBuilder.writeString("fdr110", "code");

		this.requestId = ZeroHttpRequest.appendSessionParams(this.requestBuilder);

		this.requestBuilder.writeString(guid, "guid");
		this.requestBuilder.writeString(lid, "lid");

		this.requestBuilder.writeInt(id, "offset");
		this.requestBuilder.writeInt(status, "status");

		this.requestBuilder.closeTag(GameConnection.nodeParam);
		this.requestBuilder.closeTag(GameConnection.nodeRoot);

		this.request = new ZeroHttpRequest().send(this.requestBuilder, this);
		this.request.buildBody();
		return this;
	}

	/**
	 * Coliseum result as csm220 with the enemy id, result and completion value. With
	 * paymentEnabled set, the enemy id is also recorded so a later offline csm210 or csm220 answer
	 * marks that enemy.
	 */
	public GameConnection requestHuntResult(int coliseumId_, int enemyId, int result, int donation)
	 {
		resetRequest();
		this.requestType = APKExpansionFilesDownloaderActivitya.COLISEUM_RESULT;

		this.requestBuilder.openTag(GameConnection.nodeRoot);
		this.requestBuilder.openTag(GameConnection.nodeParam);

		this.requestBuilder.writeString("csm220","code");

		this.requestId = ZeroHttpRequest.appendSessionParams(this.requestBuilder);

		this.requestBuilder.writeString(guid, "guid");
		this.requestBuilder.writeString(lid, "lid");

		this.requestBuilder.writeInt(coliseumId_, "coliseum_id");
		this.requestBuilder.writeInt(enemyId, "enemy_id");
		this.requestBuilder.writeInt(result, "result");
		this.requestBuilder.writeInt(donation, "is_complete");

		this.requestBuilder.closeTag(GameConnection.nodeParam);
		this.requestBuilder.closeTag(GameConnection.nodeRoot);

		this.request = new ZeroHttpRequest().send(this.requestBuilder, this);
		this.request.buildBody();
		if(paymentEnabled){
			recordEnemyId(enemyId);
		}
		return this;
	}

	/**
	 * Hunt send as type 11, hnt221, with is_tutorial fixed at 0 and the store app version, binary
	 * id, skip flag and transaction id added. It uses the send overload with true, as the point
	 * requests do, and attaches only the SAVE_VARIABLES part.
	 */
	public GameConnection requestHuntSend(int regionId, int rank, int huntType, int score, String transactionId, boolean skipAlert){
		resetRequest();
		requestType = 11;

		int sqsmAppver = PurchaseDialogs.getVersionCode(RootViewController.getAppContext());
		String sqsmBinid = RootViewController.getAppContext().getResources().getString(StringIds.SQMK_SETTINGS_BINARY_ID);

		this.requestBuilder.openTag(GameConnection.nodeRoot);
		this.requestBuilder.openTag(GameConnection.nodeParam);

		this.requestBuilder.writeString("hnt221", "code");

		this.requestId = ZeroHttpRequest.appendSessionParams(this.requestBuilder);

		this.requestBuilder.writeString(guid, "guid");
		this.requestBuilder.writeString(lid, "lid");

		this.requestBuilder.writeInt(rank, "rank");
		this.requestBuilder.writeInt(regionId, "area");
		this.requestBuilder.writeInt(0, "is_tutorial");
		this.requestBuilder.writeInt(huntType, "hunt_type");
		this.requestBuilder.writeInt(score, "point");
		this.requestBuilder.writeString(sessionId, "session_id");
		this.requestBuilder.writeInt(sqsmAppver, "sqsm_appver");
		this.requestBuilder.writeString(sqsmBinid, "sqsm_binid");
		this.requestBuilder.writeFlag(skipAlert, "sqsm_force_skip");
		this.requestBuilder.writeString(transactionId, "product_id");

		this.requestBuilder.closeTag(GameConnection.nodeParam);
		this.requestBuilder.openTag(GameConnection.nodeSavedata);

		SaveDataManager.getInstance().writeSaveHeader(this.requestBuilder);
		this.requestBuilder.closeTag(GameConnection.nodeSavedata);
		this.requestBuilder.closeTag(GameConnection.nodeRoot);

		request = new ZeroHttpRequest().send(this.requestBuilder, this, true);
		request.putPart(
				SaveDataManager.getInstance().serializeVariables(),
				SAVE_VARIABLES, true);
		request.buildBody();
		return this;
	}

	/**
	 * Same command and type as requestHuntSend without the store fields; is_tutorial is 1 when
	 * skipTutorial is false, and 0 when it is true.
	 */
	public GameConnection requestHuntStart(int regionId, int rank, boolean skipTutorial, int huntType, int score){
		resetRequest();
		requestType = 11;

		this.requestBuilder.openTag(GameConnection.nodeRoot);
		this.requestBuilder.openTag(GameConnection.nodeParam);

		this.requestBuilder.writeString("hnt221", "code");

		this.requestId = ZeroHttpRequest.appendSessionParams(this.requestBuilder);

		this.requestBuilder.writeString(guid, "guid");
		this.requestBuilder.writeString(lid, "lid");

		this.requestBuilder.writeInt(rank, "rank");
		this.requestBuilder.writeInt(regionId, "area");
		this.requestBuilder.writeInt(!skipTutorial ? 1 : 0, "is_tutorial");
		this.requestBuilder.writeInt(huntType, "hunt_type");
		this.requestBuilder.writeInt(score, "point");

		this.requestBuilder.closeTag(GameConnection.nodeParam);
		this.requestBuilder.openTag(GameConnection.nodeSavedata);

		SaveDataManager.getInstance().writeSaveHeader(this.requestBuilder);
		this.requestBuilder.closeTag(GameConnection.nodeSavedata);
		this.requestBuilder.closeTag(GameConnection.nodeRoot);

		request = new ZeroHttpRequest().send(this.requestBuilder, this, true);
		request.putPart(
				SaveDataManager.getInstance().serializeVariables(),
				SAVE_VARIABLES, true);
		request.buildBody();
		return this;
	}

	/**
	 * Hunt batch as type 10, hnt211. One HuntRequest is built per distinct card id in the deck,
	 * and all four save parts except SAVE_MATERIALS are attached.
	 */
	public GameConnection requestHuntBatch(
			int regionId_,
			ArrayList deckArray_,
			ArrayList completeCardArray_,
			boolean isSingleTurn_){
		//リクエスト準備
		resetRequest();
		//種別書き込み
		this.requestType = 10;
		//全員の周回数をマージし、更に初回クリアしたかを検査
		SparseArray map = new SparseArray<>();
		// Deck ids 7, 7 and 9 give two entries: the entry for 7 gets one more hunt than the
		// constructor's starting value, and each new entry is flagged for double bonus when its id
		// appears in completeCardArray_. The complete list is searched only when an id is first
		// seen.
		for( Iterator deckIte = deckArray_.iterator(); deckIte.hasNext(); ){
			Card card = (Card)deckIte.next();
			int cardId = card.cardId;
			HuntRequest hunt = (HuntRequest)map.get(cardId, null);
			if(hunt != null)
			{
				hunt.huntNum = (hunt.huntNum + 1);
				map.put(cardId, hunt);
			}else{
				hunt = new HuntRequest(this, cardId);
				for(Iterator cardIte = completeCardArray_.iterator() ; cardIte.hasNext(); ){
					Card card2 = (Card)cardIte.next();
					if(card2.cardId == hunt.huntId){
						hunt.isDoubleBonus = 1;
						break;
					}
				}
				map.put(cardId, hunt);
			}
		}
		//選択されているカードを1周だけする状態にする
		if(isSingleTurn_){
			for(int i = 0; i < map.size(); i++){
				int key = map.keyAt(i);
				HuntRequest hunt = (HuntRequest)map.get(key);
				hunt.huntNum = 1;
				map.put(key, hunt);
			}
		}

		this.requestBuilder.openTag(GameConnection.nodeRoot);
		this.requestBuilder.openTag(GameConnection.nodeParam);

		this.requestBuilder.writeString("hnt211","code");

		this.requestId = ZeroHttpRequest.appendSessionParams(this.requestBuilder);

		this.requestBuilder.writeString(guid, "guid");
		this.requestBuilder.writeString(lid, "lid");

		// The region argument is sent unchanged under the hunt_type tag.
		this.requestBuilder.writeInt(regionId_ + 0, "hunt_type");
		// An empty deck sends no hunt element at all; otherwise entries go out in the ascending
		// key order that SparseArray keeps, not in deck order.
		if (map.size() > 0) {
			this.requestBuilder.openTag("hunt");
			for(int i = 0; i < map.size(); i++){
				//リクエストに書き込み
				HuntRequest hunt = (HuntRequest)map.get( map.keyAt(i));
				hunt.serialize(this.requestBuilder);
			}
			this.requestBuilder.closeTag("hunt");
		}

		this.requestBuilder.closeTag(GameConnection.nodeParam);
		this.requestBuilder.openTag(GameConnection.nodeSavedata);

		SaveDataManager.getInstance().writeSaveHeader(this.requestBuilder);

		this.requestBuilder.closeTag(GameConnection.nodeSavedata);
		this.requestBuilder.openTag(GameConnection.nodeDeckdata);
		SaveDataManager.getInstance().writeCardData(this.requestBuilder);
		this.requestBuilder.closeTag(GameConnection.nodeDeckdata);

		this.requestBuilder.closeTag(GameConnection.nodeRoot);
		//送信準備
		request = new ZeroHttpRequest().send(this.requestBuilder, this);
		request.putPart(SaveDataManager.getInstance().serializeCards(), SAVE_CARDS, true);
		request.putPart(SaveDataManager.getInstance().serializeAllCards(), BATTLE_DATA, true);
		request.putPart(SaveDataManager.getInstance().serializeVariables(), SAVE_VARIABLES, true);
		request.putPart(SaveDataManager.getInstance().serializeDecks(), SAVE_DECKS, true);
		request.buildBody();
		return this;
	}

	/**
	 * Friend profile lookup as fdr130, with the friend's guid sent as tguid.
	 */
	public GameConnection requestFriendInfo(String friendGuid){
		resetRequest();
		requestType = APKExpansionFilesDownloaderActivitya.FRIEND_INFO;
		this.requestBuilder.openTag(GameConnection.nodeRoot);
		this.requestBuilder.openTag(GameConnection.nodeParam);
		this.requestBuilder.writeString("fdr130","code");
		this.requestId = ZeroHttpRequest.appendSessionParams(this.requestBuilder);
		this.requestBuilder.writeString(guid, "guid");
		this.requestBuilder.writeString(lid, "lid");
		this.requestBuilder.writeString(friendGuid, "tguid");
		this.requestBuilder.closeTag(GameConnection.nodeParam);
		this.requestBuilder.closeTag(GameConnection.nodeRoot);

		this.request = new ZeroHttpRequest().send(this.requestBuilder, this);
		this.request.buildBody();
		return this;
	}

	/**
	 * File item fetch as fdr220 with the item id and a paging offset.
	 */
	public GameConnection requestFileItem(String id, int offset){
		resetRequest();
		requestType = APKExpansionFilesDownloaderActivitya.FILE_ITEM_REQUEST;
		this.requestBuilder.openTag(GameConnection.nodeRoot);
		this.requestBuilder.openTag(GameConnection.nodeParam);
		this.requestBuilder.writeString("fdr220","code");
		this.requestId = ZeroHttpRequest.appendSessionParams(this.requestBuilder);
		this.requestBuilder.writeString(guid, "guid");
		this.requestBuilder.writeString(lid, "lid");
		this.requestBuilder.writeString(id, "id");
		this.requestBuilder.writeInt(offset, "offset");
		this.requestBuilder.closeTag(GameConnection.nodeParam);
		this.requestBuilder.closeTag(GameConnection.nodeRoot);

		this.request = new ZeroHttpRequest().send(this.requestBuilder, this);
		this.request.buildBody();
		return this;
	}

	/**
	 * Account registration as type 4, usr211: the name is Base64-encoded, guid and lid are not
	 * sent, and all five save parts are attached. The reply stores guid and lid through the tail
	 * of the OK branch.
	 */
	public GameConnection requestRegister(String name, String inviteGuid){
		resetRequest();
		requestType = 4;

		this.requestBuilder.openTag(GameConnection.nodeRoot);
		this.requestBuilder.openTag(GameConnection.nodeParam);
		this.requestBuilder.writeString("usr211","code");

		this.requestId = ZeroHttpRequest.appendSessionParams(this.requestBuilder);

		this.requestBuilder.writeBase64(name, "name");
		this.requestBuilder.writeString(inviteGuid, "invite_code");

		this.requestBuilder.closeTag(GameConnection.nodeParam);
		this.requestBuilder.openTag(GameConnection.nodeSavedata);
		SaveDataManager.getInstance().writeSaveHeader(this.requestBuilder);
		this.requestBuilder.closeTag(GameConnection.nodeSavedata);
		this.requestBuilder.closeTag(GameConnection.nodeRoot);

		request = new ZeroHttpRequest().send(this.requestBuilder, this);
		request.putPart(SaveDataManager.getInstance().serializeCards(), SAVE_CARDS, true);
		request.putPart(SaveDataManager.getInstance().serializeAllCards(), BATTLE_DATA, true);
		request.putPart(SaveDataManager.getInstance().serializeVariables(), SAVE_VARIABLES, true);
		request.putPart(SaveDataManager.getInstance().serializeMaterials(), SAVE_MATERIALS, true);
		request.putPart(SaveDataManager.getInstance().serializeDecks(), SAVE_DECKS, true);
		request.buildBody();

		return this;
	}

	/**
	 * Sends a message as fdr211, with subject and body written in Base64.
	 */
	public GameConnection requestSendMessage(String friendGuid, String subject, String body){
		resetRequest();
		requestType = APKExpansionFilesDownloaderActivitya.REQUEST_SEND_MESSAGE;
		this.requestBuilder.openTag(GameConnection.nodeRoot);
		this.requestBuilder.openTag(GameConnection.nodeParam);
		this.requestBuilder.writeString("fdr211","code");
		this.requestId = ZeroHttpRequest.appendSessionParams(this.requestBuilder);
		this.requestBuilder.writeString(guid, "guid");
		this.requestBuilder.writeString(lid, "lid");
		this.requestBuilder.writeString(friendGuid, "tguid");
		this.requestBuilder.writeBase64(subject, "subject");
		this.requestBuilder.writeBase64(body, "message");
		this.requestBuilder.closeTag(GameConnection.nodeParam);
		this.requestBuilder.closeTag(GameConnection.nodeRoot);

		this.request = new ZeroHttpRequest().send(this.requestBuilder, this);
		this.request.buildBody();
		return this;
	}

	/**
	 * Sends one card to a friend as fdr271, wrapped in appendix, then the item wrapper, then card.
	 * The friend guid goes out under id, not tguid.
	 */
	public GameConnection requestSendCard(String friendGuid, String subject, String body, Card card){
		resetRequest();
		requestType = APKExpansionFilesDownloaderActivitya.REQUEST_SEND_CARD;
		this.requestBuilder.openTag(GameConnection.nodeRoot);
		this.requestBuilder.openTag(GameConnection.nodeParam);
		this.requestBuilder.writeString("fdr271","code");
		this.requestId = ZeroHttpRequest.appendSessionParams(this.requestBuilder);
		this.requestBuilder.writeString(guid, "guid");
		this.requestBuilder.writeString(lid, "lid");
		this.requestBuilder.writeString(friendGuid, "id");
		this.requestBuilder.writeBase64(subject, "subject");
		this.requestBuilder.writeBase64(body, "message");
		this.requestBuilder.openTag("appendix");
		this.requestBuilder.openTag(nodeItem);
		this.requestBuilder.openTag("card");
		card.writeTo(this.requestBuilder);
		this.requestBuilder.closeTag("card");
		this.requestBuilder.closeTag(nodeItem);
		this.requestBuilder.closeTag("appendix");
		this.requestBuilder.closeTag(GameConnection.nodeParam);
		this.requestBuilder.closeTag(GameConnection.nodeRoot);

		this.request = new ZeroHttpRequest().send(this.requestBuilder, this);
		this.request.buildBody();
		return this;
	}

	/**
	 * Gift sending as type 42, gft212. Each item map may carry a material, a card or both, each
	 * written as its own entry; a map with neither adds nothing. All five save parts follow.
	 */
	public GameConnection requestSendGift(String friendGuid, String subject, String body, ArrayList items){
		resetRequest();
		requestType = 42;

		this.requestBuilder.openTag(GameConnection.nodeRoot);
		this.requestBuilder.openTag(GameConnection.nodeParam);
		this.requestBuilder.writeString("gft212","code");
		this.requestId = ZeroHttpRequest.appendSessionParams(this.requestBuilder);
		this.requestBuilder.writeString(guid, "guid");
		this.requestBuilder.writeString(lid, "lid");
		this.requestBuilder.writeString(friendGuid, "tguid");
		this.requestBuilder.writeBase64(subject, "subject");
		this.requestBuilder.writeBase64(body, "message");
		this.requestBuilder.openTag("appendix");
		for(Iterator ite = items.iterator(); ite.hasNext(); ){
			HashMap item = (HashMap)ite.next();
			if(item.get("material") != null){
				this.requestBuilder.openTag(nodeItem);
				this.requestBuilder.openTag("material");
				Material material = (Material)item.get("material");
				this.requestBuilder.writeInt(material.id, "id");
				this.requestBuilder.writeInt(material.count, "num");
				this.requestBuilder.closeTag("material");
				this.requestBuilder.closeTag(nodeItem);
			}
			if(item.get("card") != null){
				this.requestBuilder.openTag(nodeItem);
				this.requestBuilder.openTag("card");
				Card card = (Card)item.get("card");
				card.writeTo(this.requestBuilder);
				this.requestBuilder.closeTag("card");
				this.requestBuilder.closeTag(nodeItem);
			}
		}
		this.requestBuilder.closeTag("appendix");
		this.requestBuilder.closeTag(GameConnection.nodeParam);
		this.requestBuilder.openTag(GameConnection.nodeSavedata);
		SaveDataManager.getInstance().writeSaveHeader(this.requestBuilder);
		this.requestBuilder.closeTag(GameConnection.nodeSavedata);
		this.requestBuilder.closeTag(GameConnection.nodeRoot);

		request = new ZeroHttpRequest().send(this.requestBuilder, this);
		request.putPart(SaveDataManager.getInstance().serializeCards(), SAVE_CARDS, true);
		request.putPart(SaveDataManager.getInstance().serializeAllCards(), BATTLE_DATA, true);
		request.putPart(SaveDataManager.getInstance().serializeVariables(), SAVE_VARIABLES, true);
		request.putPart(SaveDataManager.getInstance().serializeMaterials(), SAVE_MATERIALS, true);
		request.putPart(SaveDataManager.getInstance().serializeDecks(), SAVE_DECKS, true);
		request.buildBody();

		return this;
	}

	/**
	 * Purchase with skip as type 1010, pnt240; handleResponse accepts result 1 or 12, and
	 * showAlert gives network errors of this type the single cancel button.
	 */
	public GameConnection requestPurchaseWithSkip(String transactionID, boolean skipAlert){
		//リクエスト準備
		resetRequest();
		//種別書き込み
		this.requestType = 1010;

		int sqsmAppver = PurchaseDialogs.getVersionCode(RootViewController.getAppContext());
		String sqsmBinid = RootViewController.getAppContext().getResources().getString(StringIds.SQMK_SETTINGS_BINARY_ID);

		this.requestBuilder.openTag(GameConnection.nodeRoot);
		this.requestBuilder.openTag(GameConnection.nodeParam);
		this.requestBuilder.writeString("pnt240", "code");

		this.requestId = ZeroHttpRequest.appendSessionParams(this.requestBuilder);

		//lid guid
		this.requestBuilder.writeString(lid, "lid");
		this.requestBuilder.writeString(guid, "guid");
		//セッションID
		this.requestBuilder.writeString(sessionId, "session_id");
		this.requestBuilder.writeInt(sqsmAppver, "sqsm_appver");
		this.requestBuilder.writeString(sqsmBinid, "sqsm_binid");
		this.requestBuilder.writeFlag(skipAlert, "sqsm_force_skip");
		this.requestBuilder.writeString(transactionID, "product_id");

		this.requestBuilder.closeTag(GameConnection.nodeParam);
		this.requestBuilder.closeTag(GameConnection.nodeRoot);

		this.request = new ZeroHttpRequest().send(this.requestBuilder, this, true);
		this.request.buildBody();
		return this;
	}

	/**
	 * Book completion as type 55. ids must hold numeric strings; each is parsed to int and wrapped
	 * in its own item element, so a non-numeric entry throws NumberFormatException while the body
	 * is built.
	 */
	public GameConnection requestBookComplete(ArrayList ids) {
		resetRequest();
		requestType = 55;
		requestBuilder.openTag(nodeRoot);
		requestBuilder.openTag(nodeParam);
		requestBuilder.writeString("bok210", "code");
		requestId = ZeroHttpRequest.appendSessionParams(requestBuilder);

		requestBuilder.writeString(guid, "guid");
		requestBuilder.writeString(lid, "lid");
		requestBuilder.openTag("book_complete");
		for (int i = 0; i < ids.size(); i++) {
			requestBuilder.openTag(nodeItem);
			requestBuilder.writeInt(Integer.parseInt((String)ids.get(i)), "book");
			requestBuilder.closeTag(nodeItem);
		}
		requestBuilder.closeTag("book_complete");
		requestBuilder.closeTag(nodeParam);
		requestBuilder.closeTag(nodeRoot);

		request = new ZeroHttpRequest().send(requestBuilder, this);
		request.buildBody();
		return this;
	}

	/**
	 * Point status query as type 2001, pnt111, with market_type 21 and the store fields, sent
	 * through the send overload with true. requestPointReward uses the same command with
	 * market_type 11 and no store fields.
	 */
	public GameConnection requestPointStatus(boolean skipAlert){
		//リクエスト準備
		resetRequest();
		//種別書き込み
		requestType = 2001;

		int sqsmAppver = PurchaseDialogs.getVersionCode(RootViewController.getAppContext());
		String sqsmBinid = RootViewController.getAppContext().getResources().getString(StringIds.SQMK_SETTINGS_BINARY_ID);

		this.requestBuilder.openTag(GameConnection.nodeRoot);
		this.requestBuilder.openTag(GameConnection.nodeParam);
		this.requestBuilder.writeString("pnt111", "code");

		this.requestId = ZeroHttpRequest.appendSessionParams(this.requestBuilder);

		this.requestBuilder.writeString(guid, "guid");
		this.requestBuilder.writeInt(21, "market_type");
		this.requestBuilder.writeString(sessionId, "session_id");
		this.requestBuilder.writeInt(sqsmAppver, "sqsm_appver");
		this.requestBuilder.writeString(sqsmBinid, "sqsm_binid");
		this.requestBuilder.writeFlag(skipAlert, "sqsm_force_skip");
		this.requestBuilder.writeString(lid, "lid");

		this.requestBuilder.closeTag(GameConnection.nodeParam);
		this.requestBuilder.closeTag(GameConnection.nodeRoot);

		this.request = new ZeroHttpRequest().send(this.requestBuilder, this, true);
		this.request.buildBody();
		return this;
	}

	/**
	 * Returns the static guid, shared by all instances and null before any login or restore reply.
	 */
	public String getGuid() {
		return guid;
	}

	/**
	 * Builds the alert only when a listener is set. Type 0, used for network errors, is replaced by
	 * a style chosen from the request type; a non-zero type is kept.
	 */
	public void showAlert(int type, String title, String msg) {
		if (listener != null) {
			AlertDialog.Builder builder = new AlertDialog.Builder(RootViewController.getAppContext());

			// Example: a network error during request type 16 passes type 0 and gets layout 3,
			// retry plus back to title; type 100 gets retry only, and an unlisted type gets retry
			// plus cancel.
			int alertType = type;
			if (type == 0) {
				switch (requestType) {
				case 3:
				case 4:
				case 6:
				case 9:
				case 10:
				case 11:
				case 12:
				case 16:
				case 26:
				case 34:
				case 35:
				case 36:
				case 42:
				case 43:
				case 45:
				case 49:
				case 50:
				case 60:
				case 63:
				case 70:
				case 71:
				case 72:
				case 73:
					alertType = 3;
					break;
				case 100:
					alertType = 1;
					break;
				case 1010:
				case 2000:
				case 2001:
					alertType = 6;
					break;
				default:
					alertType = 4;
					break;
				}
			}

			// The dialog cannot be dismissed with the back key, so one of the buttons set below
			// must close it; a type outside 1 to 7 adds no button.
			builder.setTitle(title);
			builder.setMessage(msg);
			builder.setCancelable(false);

			// Every button shares one listener that knows the resolved alert type, which matches
			// the type values onActivityResultHandle handles.
			ChoiceClickListener clickListener = new ChoiceClickListener(this, alertType);
			if (alertType == 1) {
				builder.setPositiveButton(LocalizedStrings.get("alert_select_retry"), clickListener);
			} else if (alertType == 2) {
				builder.setPositiveButton(LocalizedStrings.get("alert_select_title"), clickListener);
			} else if (alertType == 3) {
				builder.setPositiveButton(LocalizedStrings.get("alert_select_retry"), clickListener);
				builder.setNeutralButton(LocalizedStrings.get("alert_select_title"), clickListener);
			} else if (alertType == 4) {
				builder.setPositiveButton(LocalizedStrings.get("alert_select_retry"), clickListener);
				builder.setNeutralButton(LocalizedStrings.get("alert_select_cancel"), clickListener);
			} else if (alertType == 5) {
				builder.setPositiveButton(LocalizedStrings.get("alert_select_ok"), clickListener);
			} else if (alertType == 6) {
				builder.setPositiveButton(LocalizedStrings.get("alert_select_cancel"), clickListener);
			} else if (alertType == 7) {
				builder.setPositiveButton(LocalizedStrings.get("alert_select_ok"), clickListener);
			}

			// alertBuilder is set only after show() returns, keeping the builder of the last
			// dialog shown.
			alertBuilder = null;
			builder.create().show();
			alertBuilder = builder;
		}
	}

	@Override
	public void onStringResponse(ZeroHttpRequest http, String responseBody) {
		if (this.errorState != 1) {
			retryOrSave();
		} else {
			RootViewController.hideLoadingLayout();
			String message = responseBody;
			if (message == null) {
				// A null body falls back to the generic data message so the code can still be
				// appended.
				message = LocalizedStrings.get("alert_message_data");
			}
			message = message.concat(String.format("(code:%04d)", this.requestType));

			showAlert(0, LocalizedStrings.get("alert_title_network"), message);
		}
		// A retry shows the overlay again before this start hid it: one count is taken back.
		int count = ((Integer)RootViewController.getOrCreateLoadingLayout(RootViewController.getAppContext()).getTag()) - 1;
		// Assumes the loading layout's tag holds an Integer; any other tag type fails the cast.
		RootViewController.getOrCreateLoadingLayout(RootViewController.getAppContext()).setTag(Integer.valueOf(count));
	}

	@Override
	public void onMapResponse(ZeroHttpRequest request, HashMap response) {
		handleResponse(response);
	}

	@Override
	public void onBytesResponse(ZeroHttpRequest http, byte[] responseBinary) {
	}

	/**
	 * Chooses between client-id login, usr111 with an optional clid, and plain usr110 by the
	 * environment setting; both use type 2, so the reply stores sid and guid the same way.
	 */
	public GameConnection login() {
		GameConnection conn = this;
		if (EnvironmentConfig.isClientIdLogin()) {
			conn = requestLogin();
		} else {
			resetRequest();
			requestType = 2;
			requestBuilder.openTag(nodeRoot);
			requestBuilder.openTag(nodeParam);
			requestBuilder.writeString("usr110", "code");
			requestId = ZeroHttpRequest.appendSessionParams(requestBuilder);
			requestBuilder.closeTag(nodeParam);
			requestBuilder.closeTag(nodeRoot);
			request = new ZeroHttpRequest().send(requestBuilder, this);
			request.buildBody();
		}
		return conn;
	}

	/**
	 * Friend request list as fdr120 with a paging offset.
	 */
	public GameConnection requestFriendRequestList(int offset) {
		resetRequest();
		requestType = APKExpansionFilesDownloaderActivitya.FRIEND_REQUEST_LIST;
		requestBuilder.openTag(nodeRoot);
		requestBuilder.openTag(nodeParam);
		requestBuilder.writeString("fdr120", "code");
		requestId = ZeroHttpRequest.appendSessionParams(requestBuilder);
		requestBuilder.writeString(guid, "guid");
		requestBuilder.writeString(lid, "lid");
		requestBuilder.writeInt(offset, "offset");
		requestBuilder.closeTag(nodeParam);
		requestBuilder.closeTag(nodeRoot);
		request = new ZeroHttpRequest().send(requestBuilder, this);
		request.buildBody();
		return this;
	}

	/**
	 * Save upload as type 9, sav211, with the friend points to subtract, the save header and the
	 * card data; whether the extra parts are attached depends on type.
	 */
	public GameConnection requestSaveData(int type, int substractFriendPoint){
		//リクエスト準備
		resetRequest();
		//種別書き込み
		this.requestType = 9;

		this.requestBuilder.openTag(GameConnection.nodeRoot);
		this.requestBuilder.openTag(GameConnection.nodeParam);
		this.requestBuilder.writeString("sav211","code");
		this.requestId = ZeroHttpRequest.appendSessionParams(this.requestBuilder);

		this.requestBuilder.writeString(guid, "guid");
		this.requestBuilder.writeString(lid, "lid");
		this.requestBuilder.writeInt(substractFriendPoint, "use_friend_point");

		this.requestBuilder.closeTag(GameConnection.nodeParam);
		this.requestBuilder.openTag(GameConnection.nodeSavedata);

		SaveDataManager.getInstance().writeSaveHeader(this.requestBuilder);

		this.requestBuilder.closeTag(GameConnection.nodeSavedata);

		this.requestBuilder.openTag(GameConnection.nodeDeckdata);
		SaveDataManager.getInstance().writeCardData(this.requestBuilder);
		this.requestBuilder.closeTag(GameConnection.nodeDeckdata);

		this.requestBuilder.closeTag(GameConnection.nodeRoot);

		// セーブデータの送信
		request = new ZeroHttpRequest().send(this.requestBuilder, this);

		// type & 0 is always 0, so the variables part is added exactly when type is non-zero;
		// requestSaveSimple(0) sends only the tagged body.
		if (((type & 0) > 0) || (type != 0)) {
			request.putPart(
					SaveDataManager.getInstance().serializeVariables(),
					SAVE_VARIABLES, true);
		}

		// (type | 0) equals type, so the decks part follows the same rule as the variables part:
		// present for any non-zero type, including negatives.
		if ((type | 0) != 0 || type != 0) {
			request.putPart(
					SaveDataManager.getInstance().serializeDecks(),
					SAVE_DECKS, true);
		}

		request.buildBody();
		return this;
	}

	/**
	 * Friend message fetch as fdr230; requestFriendMessagePage sends the same command and type
	 * with an offset added.
	 */
	public GameConnection requestFriendMessage(String id) {
		resetRequest();
		requestType = APKExpansionFilesDownloaderActivitya.FRIEND_MESSAGE;
		requestBuilder.openTag(nodeRoot);
		requestBuilder.openTag(nodeParam);
		requestBuilder.writeString("fdr230", "code");
		requestId = ZeroHttpRequest.appendSessionParams(requestBuilder);
		requestBuilder.writeString(guid, "guid");
		requestBuilder.writeString(lid, "lid");
		requestBuilder.writeString(id, "id");
		requestBuilder.closeTag(nodeParam);
		requestBuilder.closeTag(nodeRoot);
		request = new ZeroHttpRequest().send(requestBuilder, this);
		request.buildBody();
		return this;
	}

	public GameConnection requestFriendMessagePage(String id, int offset) {
		resetRequest();
		requestType = APKExpansionFilesDownloaderActivitya.FRIEND_MESSAGE;
		requestBuilder.openTag(nodeRoot);
		requestBuilder.openTag(nodeParam);
		requestBuilder.writeString("fdr230", "code");
		requestId = ZeroHttpRequest.appendSessionParams(requestBuilder);
		requestBuilder.writeString(guid, "guid");
		requestBuilder.writeString(lid, "lid");
		requestBuilder.writeString(id, "id");
		requestBuilder.writeInt(offset, "offset");
		requestBuilder.closeTag(nodeParam);
		requestBuilder.closeTag(nodeRoot);
		request = new ZeroHttpRequest().send(requestBuilder, this);
		request.buildBody();
		return this;
	}

	/**
	 * Only delegates, so the request is built as type 5 by requestRestoreAccount.
	 */
	public GameConnection restoreAccount(String name, String sid) {
		return requestRestoreAccount(name, sid);
	}

	/**
	 * Mail sending as mil210, with subject and body in Base64.
	 */
	public GameConnection requestSendMail(String friendGuid, String subject, String body) {
		resetRequest();
		requestType = APKExpansionFilesDownloaderActivitya.MAIL_SEND;
		requestBuilder.openTag(nodeRoot);
		requestBuilder.openTag(nodeParam);
		requestBuilder.writeString("mil210", "code");
		requestId = ZeroHttpRequest.appendSessionParams(requestBuilder);
		requestBuilder.writeString(guid, "guid");
		requestBuilder.writeString(lid, "lid");
		requestBuilder.writeString(friendGuid, "tguid");
		requestBuilder.writeBase64(subject, "subject");
		requestBuilder.writeBase64(body, "message");
		requestBuilder.closeTag(nodeParam);
		requestBuilder.closeTag(nodeRoot);
		request = new ZeroHttpRequest().send(requestBuilder, this);
		request.buildBody();
		return this;
	}

	/**
	 * Trade offer as type 49, trd211, written like a gift appendix. Unlike the gift, it omits the
	 * SAVE_VARIABLES part.
	 */
	public GameConnection requestSendTrade(String friendGuid, String subject, String body, ArrayList items) {
		resetRequest();
		requestType = 49;
		requestBuilder.openTag(nodeRoot);
		requestBuilder.openTag(nodeParam);
		requestBuilder.writeString("trd211", "code");
		requestId = ZeroHttpRequest.appendSessionParams(requestBuilder);
		requestBuilder.writeString(guid, "guid");
		requestBuilder.writeString(lid, "lid");
		requestBuilder.writeString(friendGuid, "tguid");
		requestBuilder.writeBase64(subject, "subject");
		requestBuilder.writeBase64(body, "message");
		requestBuilder.openTag("appendix");
		for (Iterator ite = items.iterator(); ite.hasNext(); ) {
			HashMap item = (HashMap) ite.next();
			if (item.get("material") != null) {
				requestBuilder.openTag(nodeItem);
				requestBuilder.openTag("material");
				Material material = (Material) item.get("material");
				requestBuilder.writeInt(material.id, "id");
				requestBuilder.writeInt(material.count, "num");
				requestBuilder.closeTag("material");
				requestBuilder.closeTag(nodeItem);
			}
			if (item.get("card") != null) {
				requestBuilder.openTag(nodeItem);
				requestBuilder.openTag("card");
				((Card) item.get("card")).writeTo(requestBuilder);
				requestBuilder.closeTag("card");
				requestBuilder.closeTag(nodeItem);
			}
		}
		requestBuilder.closeTag("appendix");
		requestBuilder.closeTag(nodeParam);
		requestBuilder.openTag(nodeSavedata);
		SaveDataManager.getInstance().writeSaveHeader(requestBuilder);
		requestBuilder.closeTag(nodeSavedata);
		requestBuilder.closeTag(nodeRoot);
		request = new ZeroHttpRequest().send(requestBuilder, this);
		request.putPart(SaveDataManager.getInstance().serializeCards(), SAVE_CARDS, true);
		request.putPart(SaveDataManager.getInstance().serializeAllCards(), BATTLE_DATA, true);
		request.putPart(SaveDataManager.getInstance().serializeMaterials(), SAVE_MATERIALS, true);
		request.putPart(SaveDataManager.getInstance().serializeDecks(), SAVE_DECKS, true);
		request.buildBody();
		return this;
	}

	/**
	 * Card composition as type 70, crd210: each selected card goes in appendix, then the save
	 * header and card data. The full request text is logged before sending, and the cards and
	 * variables parts are attached.
	 */
	public GameConnection requestCardCompose(ArrayList cardArray){
		//リクエスト準備
		resetRequest();
		//種別書き込み
		requestType = 70;
		//タグの書き込み
		this.requestBuilder.openTag(GameConnection.nodeRoot);
		this.requestBuilder.openTag(GameConnection.nodeParam);
		this.requestBuilder.writeString("crd210","code");
		this.requestId = ZeroHttpRequest.appendSessionParams(requestBuilder);

		this.requestBuilder.writeString(guid, "guid");
		this.requestBuilder.writeString(lid, "lid");

		this.requestBuilder.openTag("appendix");
		if (cardArray.size() > 0)
			for (int i = 0; i < cardArray.size(); i++) {
				this.requestBuilder.openTag(nodeItem);
				this.requestBuilder.openTag("card");
				Card card = (Card)cardArray.get(i);
				card.writeTo(this.requestBuilder);
				this.requestBuilder.closeTag("card");
				this.requestBuilder.closeTag(nodeItem);
			}
		this.requestBuilder.closeTag("appendix");
		this.requestBuilder.closeTag(GameConnection.nodeParam);

		this.requestBuilder.openTag(GameConnection.nodeSavedata);

		SaveDataManager.getInstance().writeSaveHeader(this.requestBuilder);

		this.requestBuilder.closeTag(GameConnection.nodeSavedata);

		this.requestBuilder.openTag(GameConnection.nodeDeckdata);
		SaveDataManager.getInstance().writeCardData(this.requestBuilder);
		this.requestBuilder.closeTag(GameConnection.nodeDeckdata);

		this.requestBuilder.closeTag(GameConnection.nodeRoot);

		GlUtils.logInfo("\u30c7\u30d0\u30c3\u30af", "Card210 = " + this.requestBuilder.getText());

		request = new ZeroHttpRequest().send(this.requestBuilder, this);
		request.putPart(
				SaveDataManager.getInstance().serializeCards(),
				SAVE_CARDS, true);
		request.putPart(
				SaveDataManager.getInstance().serializeVariables(),
				SAVE_VARIABLES, true);
		request.buildBody();
		return this;
	}

	/**
	 * Starts the prepared request, or in offline tutorial mode answers from the bundled files
	 * instead. The qid error, server error and maintenance text are cleared first so a new reply
	 * is judged on its own.
	 */
	public void onSessionChanged(boolean isOffline) {
		offline = isOffline;
		maintenance = null;
		// Alternates 1 and 0: a failed start is retried once, then the network alert shows.
		errorState = 1 - errorState;
		RootViewController.showLoadingLayout();
		qidError = false;
		serverError = 0;
		// Offline answering needs both the argument and paymentEnabled; otherwise even an offline
		// call starts the network request. With no prepared request, nothing starts while the
		// loading layout stays shown.
		if (isOffline && paymentEnabled) {
			loadLocalData();
		} else if (request != null) {
			request.start();
		}
	}

	/**
	 * Coliseum info as csm110; with paymentEnabled set, the enemy list is reset so this session's
	 * recorded ids start empty.
	 */
	public GameConnection requestColiseumInfo() {
		resetRequest();
		requestType = APKExpansionFilesDownloaderActivitya.COLISEUM_INFO;
		requestBuilder.openTag(nodeRoot);
		requestBuilder.openTag(nodeParam);
		requestBuilder.writeString("csm110", "code");
		requestId = ZeroHttpRequest.appendSessionParams(requestBuilder);
		requestBuilder.writeString(guid, "guid");
		requestBuilder.writeString(lid, "lid");
		requestBuilder.closeTag(nodeParam);
		requestBuilder.closeTag(nodeRoot);
		request = new ZeroHttpRequest().send(requestBuilder, this);
		request.buildBody();
		if (paymentEnabled) {
			initEnemyList();
		}
		return this;
	}

	/**
	 * Mail list as mil110 with a paging offset.
	 */
	public GameConnection requestMailList(int offset) {
		resetRequest();
		requestType = APKExpansionFilesDownloaderActivitya.MAIL_LIST;
		requestBuilder.openTag(nodeRoot);
		requestBuilder.openTag(nodeParam);
		requestBuilder.writeString("mil110", "code");
		requestId = ZeroHttpRequest.appendSessionParams(requestBuilder);
		requestBuilder.writeString(guid, "guid");
		requestBuilder.writeString(lid, "lid");
		requestBuilder.writeInt(offset, "offset");
		requestBuilder.closeTag(nodeParam);
		requestBuilder.closeTag(nodeRoot);
		request = new ZeroHttpRequest().send(requestBuilder, this);
		request.buildBody();
		return this;
	}

	/**
	 * Point use as type 34, pnt220; ready only on data result 1. The save header and variables
	 * part go with it.
	 */
	public GameConnection requestPointUse(int type, int point) {
		resetRequest();
		requestType = 34;
		requestBuilder.openTag(nodeRoot);
		requestBuilder.openTag(nodeParam);
		requestBuilder.writeString("pnt220", "code");
		requestId = ZeroHttpRequest.appendSessionParams(requestBuilder);
		requestBuilder.writeString(guid, "guid");
		requestBuilder.writeString(lid, "lid");
		requestBuilder.writeInt(point, "point");
		requestBuilder.writeInt(type, "type");
		requestBuilder.closeTag(nodeParam);
		requestBuilder.openTag(nodeSavedata);
		SaveDataManager.getInstance().writeSaveHeader(requestBuilder);
		requestBuilder.closeTag(nodeSavedata);
		requestBuilder.closeTag(nodeRoot);
		request = new ZeroHttpRequest().send(requestBuilder, this);
		request.putPart(SaveDataManager.getInstance().serializeVariables(), SAVE_VARIABLES, true);
		request.buildBody();
		return this;
	}

	/**
	 * File removal as fdr260 by id.
	 */
	public GameConnection requestFileRemove(String id){
		//データ準備
		resetRequest();
		//種別書き込み
		requestType = APKExpansionFilesDownloaderActivitya.FILE_REMOVE;

		//リクエスト作成
		this.requestBuilder.openTag(GameConnection.nodeRoot);
		this.requestBuilder.openTag(GameConnection.nodeParam);
		this.requestBuilder.writeString("fdr260","code");
		this.requestId = ZeroHttpRequest.appendSessionParams(this.requestBuilder);
		//Guid
		this.requestBuilder.writeString(guid, "guid");
		this.requestBuilder.writeString(lid, "lid");
		//idの書き込み
		this.requestBuilder.writeString(id, "id");

		this.requestBuilder.closeTag(GameConnection.nodeParam);
		this.requestBuilder.closeTag(GameConnection.nodeRoot);
		//リクエスト作成
		request = new ZeroHttpRequest().send(this.requestBuilder, this);

		this.request.buildBody();
		return this;
	}

	/**
	 * Friend request answer as type 26, fdr251, with the variables part; on a network error
	 * showAlert offers retry or back to title.
	 */
	public GameConnection requestFriendAnswer(String id, int result) {
		resetRequest();
		requestType = 26;
		requestBuilder.openTag(nodeRoot);
		requestBuilder.openTag(nodeParam);
		requestBuilder.writeString("fdr251", "code");
		requestId = ZeroHttpRequest.appendSessionParams(requestBuilder);
		requestBuilder.writeString(guid, "guid");
		requestBuilder.writeString(lid, "lid");
		requestBuilder.writeString(id, "id");
		requestBuilder.writeInt(result, "result");
		requestBuilder.closeTag(nodeParam);
		requestBuilder.openTag(nodeSavedata);
		SaveDataManager.getInstance().writeSaveHeader(requestBuilder);
		requestBuilder.closeTag(nodeSavedata);
		requestBuilder.closeTag(nodeRoot);
		request = new ZeroHttpRequest().send(requestBuilder, this);
		request.putPart(SaveDataManager.getInstance().serializeVariables(), SAVE_VARIABLES, true);
		request.buildBody();
		return this;
	}

	/**
	 * Account restore as type 5, usr221. It uses appendBaseParams instead of appendSessionParams,
	 * sends a newly generated clid with the given sid and a Base64 name, and attaches all five
	 * save parts; the reply stores sid, guid and lid.
	 */
	public GameConnection requestRestoreAccount(String name, String sid) {
		resetRequest();
		requestType = 5;
		requestBuilder.openTag(nodeRoot);
		requestBuilder.openTag(nodeParam);
		requestBuilder.writeString("usr221", "code");
		requestId = ZeroHttpRequest.appendBaseParams(requestBuilder);
		requestBuilder.writeString(SessionStore.INSTANCE.generateSid(), "clid");
		requestBuilder.writeString(sid, "sid");
		requestBuilder.writeBase64(name, "name");
		requestBuilder.closeTag(nodeParam);
		requestBuilder.closeTag(nodeRoot);
		request = new ZeroHttpRequest().send(requestBuilder, this);
		request.putPart(SaveDataManager.getInstance().serializeCards(), SAVE_CARDS, true);
		request.putPart(SaveDataManager.getInstance().serializeAllCards(), BATTLE_DATA, true);
		request.putPart(SaveDataManager.getInstance().serializeVariables(), SAVE_VARIABLES, true);
		request.putPart(SaveDataManager.getInstance().serializeMaterials(), SAVE_MATERIALS, true);
		request.putPart(SaveDataManager.getInstance().serializeDecks(), SAVE_DECKS, true);
		request.buildBody();
		return this;
	}

	/**
	 * Trade reply as type 50, trd221, with the same appendix format as a trade offer; only the
	 * cards and materials parts are attached.
	 */
	public GameConnection requestTradeReply(String id, String subject, String body, ArrayList items) {
		resetRequest();
		requestType = 50;
		requestBuilder.openTag(nodeRoot);
		requestBuilder.openTag(nodeParam);
		requestBuilder.writeString("trd221", "code");
		requestId = ZeroHttpRequest.appendSessionParams(requestBuilder);
		requestBuilder.writeString(guid, "guid");
		requestBuilder.writeString(lid, "lid");
		requestBuilder.writeString(id, "id");
		requestBuilder.writeBase64(subject, "subject");
		requestBuilder.writeBase64(body, "message");
		requestBuilder.openTag("appendix");
		for (Iterator ite = items.iterator(); ite.hasNext(); ) {
			HashMap item = (HashMap) ite.next();
			if (item.get("material") != null) {
				requestBuilder.openTag(nodeItem);
				requestBuilder.openTag("material");
				Material material = (Material) item.get("material");
				requestBuilder.writeInt(material.id, "id");
				requestBuilder.writeInt(material.count, "num");
				requestBuilder.closeTag("material");
				requestBuilder.closeTag(nodeItem);
			}
			if (item.get("card") != null) {
				requestBuilder.openTag(nodeItem);
				requestBuilder.openTag("card");
				((Card) item.get("card")).writeTo(requestBuilder);
				requestBuilder.closeTag("card");
				requestBuilder.closeTag(nodeItem);
			}
		}
		requestBuilder.closeTag("appendix");
		requestBuilder.closeTag(nodeParam);
		requestBuilder.openTag(nodeSavedata);
		SaveDataManager.getInstance().writeSaveHeader(requestBuilder);
		requestBuilder.closeTag(nodeSavedata);
		requestBuilder.closeTag(nodeRoot);
		request = new ZeroHttpRequest().send(requestBuilder, this);
		request.putPart(SaveDataManager.getInstance().serializeCards(), SAVE_CARDS, true);
		request.putPart(SaveDataManager.getInstance().serializeMaterials(), SAVE_MATERIALS, true);
		request.buildBody();
		return this;
	}

	/**
	 * Material exchange as type 73, crd240, with type fixed at 1. Each material in the list is
	 * sent with num 1 whatever its count, so listing a material twice sends two entries.
	 */
	public GameConnection requestMaterialExchange(ArrayList materials) {
		resetRequest();
		requestType = 73;
		requestBuilder.openTag(nodeRoot);
		requestBuilder.openTag(nodeParam);
		requestBuilder.writeString("crd240", "code");
		requestId = ZeroHttpRequest.appendSessionParams(requestBuilder);
		requestBuilder.writeString(guid, "guid");
		requestBuilder.writeString(lid, "lid");
		requestBuilder.writeInt(1, "type");
		requestBuilder.openTag("appendix");
		if (materials.size() > 0) {
			for (int i = 0; i < materials.size(); i++) {
				requestBuilder.openTag(nodeItem);
				requestBuilder.openTag("material");
				int materialId = ((Material) materials.get(i)).id;
				requestBuilder.writeInt(materialId, "id");
				requestBuilder.writeInt(1, "num");
				requestBuilder.closeTag("material");
				requestBuilder.closeTag(nodeItem);
			}
		}
		requestBuilder.closeTag("appendix");
		requestBuilder.closeTag(nodeParam);
		requestBuilder.openTag(nodeSavedata);
		SaveDataManager.getInstance().writeSaveHeader(requestBuilder);
		requestBuilder.closeTag(nodeSavedata);
		requestBuilder.openTag(nodeDeckdata);
		SaveDataManager.getInstance().writeCardData(requestBuilder);
		requestBuilder.closeTag(nodeDeckdata);
		requestBuilder.closeTag(nodeRoot);
		request = new ZeroHttpRequest().send(requestBuilder, this);
		request.putPart(SaveDataManager.getInstance().serializeMaterials(), SAVE_MATERIALS, true);
		request.putPart(SaveDataManager.getInstance().serializeVariables(), SAVE_VARIABLES, true);
		request.putPart(SaveDataManager.getInstance().serializeDecks(), SAVE_DECKS, true);
		request.buildBody();
		return this;
	}

	/**
	 * Sets only the flag read by retryOrSave; the next onSessionChanged replaces it with its own
	 * argument.
	 */
	public void setOffline(boolean isOffline) {
		offline = isOffline;
	}

	/**
	 * Coliseum ranking as csm120 with guid and lid only.
	 */
	public GameConnection requestColiseumRanking() {
		resetRequest();
		requestType = APKExpansionFilesDownloaderActivitya.COLISEUM_RANKING;
		requestBuilder.openTag(nodeRoot);
		requestBuilder.openTag(nodeParam);
		requestBuilder.writeString("csm120", "code");
		requestId = ZeroHttpRequest.appendSessionParams(requestBuilder);
		requestBuilder.writeString(guid, "guid");
		requestBuilder.writeString(lid, "lid");
		requestBuilder.closeTag(nodeParam);
		requestBuilder.closeTag(nodeRoot);
		request = new ZeroHttpRequest().send(requestBuilder, this);
		request.buildBody();
		return this;
	}

	/**
	 * Gift list as gft110 with a paging offset.
	 */
	public GameConnection requestGiftList(int offset) {
		resetRequest();
		requestType = APKExpansionFilesDownloaderActivitya.GIFT_LIST;
		requestBuilder.openTag(nodeRoot);
		requestBuilder.openTag(nodeParam);
		requestBuilder.writeString("gft110", "code");
		requestId = ZeroHttpRequest.appendSessionParams(requestBuilder);
		requestBuilder.writeString(guid, "guid");
		requestBuilder.writeString(lid, "lid");
		requestBuilder.writeInt(offset, "offset");
		requestBuilder.closeTag(nodeParam);
		requestBuilder.closeTag(nodeRoot);
		request = new ZeroHttpRequest().send(requestBuilder, this);
		request.buildBody();
		return this;
	}

	/**
	 * Card evolution as type 71, crd220, with the positions before and after. Both positions and
	 * the full request text are logged before the cards, battle data, variables and decks parts
	 * are attached.
	 */
	public GameConnection requestCardEvolve(int beforePosition, int afterPosition) {
		resetRequest();
		requestType = 71;
		requestBuilder.openTag(nodeRoot);
		requestBuilder.openTag(nodeParam);
		requestBuilder.writeString("crd220", "code");
		requestId = ZeroHttpRequest.appendSessionParams(requestBuilder);
		requestBuilder.writeString(guid, "guid");
		requestBuilder.writeString(lid, "lid");
		GlUtils.logVerbose("card_befor_p=" + beforePosition + ",card_after_p=" + afterPosition);
		requestBuilder.writeInt(beforePosition, "target_card_before_p");
		requestBuilder.writeInt(afterPosition, "target_card_after_p");
		requestBuilder.closeTag(nodeParam);
		requestBuilder.openTag(nodeSavedata);
		SaveDataManager.getInstance().writeSaveHeader(requestBuilder);
		requestBuilder.closeTag(nodeSavedata);
		requestBuilder.openTag(nodeDeckdata);
		SaveDataManager.getInstance().writeCardData(requestBuilder);
		requestBuilder.closeTag(nodeDeckdata);
		requestBuilder.closeTag(nodeRoot);
		GlUtils.logInfo("\u30c7\u30d0\u30c3\u30af", "Card220 = " + requestBuilder.getText());
		request = new ZeroHttpRequest().send(requestBuilder, this);
		request.putPart(SaveDataManager.getInstance().serializeCards(), SAVE_CARDS, true);
		request.putPart(SaveDataManager.getInstance().serializeAllCards(), BATTLE_DATA, true);
		request.putPart(SaveDataManager.getInstance().serializeVariables(), SAVE_VARIABLES, true);
		request.putPart(SaveDataManager.getInstance().serializeDecks(), SAVE_DECKS, true);
		request.buildBody();
		return this;
	}

	/**
	 * Mail read as mil220 by id.
	 */
	public GameConnection requestMailRead(String id) {
		resetRequest();
		requestType = APKExpansionFilesDownloaderActivitya.MAIL_READ;
		requestBuilder.openTag(nodeRoot);
		requestBuilder.openTag(nodeParam);
		requestBuilder.writeString("mil220", "code");
		requestId = ZeroHttpRequest.appendSessionParams(requestBuilder);
		requestBuilder.writeString(guid, "guid");
		requestBuilder.writeString(lid, "lid");
		requestBuilder.writeString(id, "id");
		requestBuilder.closeTag(nodeParam);
		requestBuilder.closeTag(nodeRoot);
		request = new ZeroHttpRequest().send(requestBuilder, this);
		request.buildBody();
		return this;
	}

	/**
	 * Mail thread as mil230 by id with a paging offset.
	 */
	public GameConnection requestMailThread(String id, int offset) {
		resetRequest();
		requestType = APKExpansionFilesDownloaderActivitya.MAIL_THREAD;
		requestBuilder.openTag(nodeRoot);
		requestBuilder.openTag(nodeParam);
		requestBuilder.writeString("mil230", "code");
		requestId = ZeroHttpRequest.appendSessionParams(requestBuilder);
		requestBuilder.writeString(guid, "guid");
		requestBuilder.writeString(lid, "lid");
		requestBuilder.writeString(id, "id");
		requestBuilder.writeInt(offset, "offset");
		requestBuilder.closeTag(nodeParam);
		requestBuilder.closeTag(nodeRoot);
		request = new ZeroHttpRequest().send(requestBuilder, this);
		request.buildBody();
		return this;
	}

	/**
	 * Friend application as fdr140 with an id and the friend's guid as tguid.
	 */
	public GameConnection requestFriendApply(String id, String friendGuid) {
		resetRequest();
		requestType = APKExpansionFilesDownloaderActivitya.FRIEND_APPLY;
		requestBuilder.openTag(nodeRoot);
		requestBuilder.openTag(nodeParam);
		requestBuilder.writeString("fdr140", "code");
		requestId = ZeroHttpRequest.appendSessionParams(requestBuilder);
		requestBuilder.writeString(guid, "guid");
		requestBuilder.writeString(lid, "lid");
		requestBuilder.writeString(id, "id");
		requestBuilder.writeString(friendGuid, "tguid");
		requestBuilder.closeTag(nodeParam);
		requestBuilder.closeTag(nodeRoot);
		request = new ZeroHttpRequest().send(requestBuilder, this);
		request.buildBody();
		return this;
	}

	/**
	 * Save download as sav120; handleResponse passes the reply to SaveDataManager.restoreFromMap
	 * like any other.
	 */
	public GameConnection requestSaveLoad() {
		resetRequest();
		requestType = APKExpansionFilesDownloaderActivitya.SAVE_LOAD;
		requestBuilder.openTag(nodeRoot);
		requestBuilder.openTag(nodeParam);
		requestBuilder.writeString("sav120", "code");
		requestId = ZeroHttpRequest.appendSessionParams(requestBuilder);
		requestBuilder.writeString(guid, "guid");
		requestBuilder.writeString(lid, "lid");
		requestBuilder.closeTag(nodeParam);
		requestBuilder.closeTag(nodeRoot);
		request = new ZeroHttpRequest().send(requestBuilder, this);
		request.buildBody();
		return this;
	}

	/**
	 * Trade list as trd120 with a paging offset.
	 */
	public GameConnection requestTradeList(int offset) {
		resetRequest();
		requestType = APKExpansionFilesDownloaderActivitya.TRADE_LIST;
		requestBuilder.openTag(nodeRoot);
		requestBuilder.openTag(nodeParam);
		requestBuilder.writeString("trd120", "code");
		requestId = ZeroHttpRequest.appendSessionParams(requestBuilder);
		requestBuilder.writeString(guid, "guid");
		requestBuilder.writeString(lid, "lid");
		requestBuilder.writeInt(offset, "offset");
		requestBuilder.closeTag(nodeParam);
		requestBuilder.closeTag(nodeRoot);
		request = new ZeroHttpRequest().send(requestBuilder, this);
		request.buildBody();
		return this;
	}

	/**
	 * Gift deletion as gft251 by id.
	 */
	public GameConnection requestGiftDelete(String id) {
		resetRequest();
		requestType = APKExpansionFilesDownloaderActivitya.GIFT_DELETE;
		requestBuilder.openTag(nodeRoot);
		requestBuilder.openTag(nodeParam);
		requestBuilder.writeString("gft251", "code");
		requestId = ZeroHttpRequest.appendSessionParams(requestBuilder);
		requestBuilder.writeString(guid, "guid");
		requestBuilder.writeString(lid, "lid");
		requestBuilder.writeString(id, "id");
		requestBuilder.closeTag(nodeParam);
		requestBuilder.closeTag(nodeRoot);
		request = new ZeroHttpRequest().send(requestBuilder, this);
		request.buildBody();
		return this;
	}

	/**
	 * Gift receipt as type 43, gft221, with all five save parts.
	 */
	public GameConnection requestGiftReceive(String id, int offset) {
		resetRequest();
		requestType = 43;
		requestBuilder.openTag(nodeRoot);
		requestBuilder.openTag(nodeParam);
		requestBuilder.writeString("gft221", "code");
		requestId = ZeroHttpRequest.appendSessionParams(requestBuilder);
		requestBuilder.writeString(guid, "guid");
		requestBuilder.writeString(lid, "lid");
		requestBuilder.writeString(id, "id");
		requestBuilder.writeInt(offset, "offset");
		requestBuilder.closeTag(nodeParam);
		requestBuilder.openTag(nodeSavedata);
		SaveDataManager.getInstance().writeSaveHeader(requestBuilder);
		requestBuilder.closeTag(nodeSavedata);
		requestBuilder.closeTag(nodeRoot);
		request = new ZeroHttpRequest().send(requestBuilder, this);
		request.putPart(SaveDataManager.getInstance().serializeCards(), SAVE_CARDS, true);
		request.putPart(SaveDataManager.getInstance().serializeAllCards(), BATTLE_DATA, true);
		request.putPart(SaveDataManager.getInstance().serializeVariables(), SAVE_VARIABLES, true);
		request.putPart(SaveDataManager.getInstance().serializeMaterials(), SAVE_MATERIALS, true);
		request.putPart(SaveDataManager.getInstance().serializeDecks(), SAVE_DECKS, true);
		request.buildBody();
		return this;
	}

	/**
	 * Serial code entry as type 57, slc210, with the pay id sent as cid; ready only on data result
	 * 1.
	 */
	public GameConnection requestSlipCode(String payId, String inputCode){
		//リクエスト準備
		resetRequest();
		//種別書き込み
		requestType = 57;

		this.requestBuilder.openTag(GameConnection.nodeRoot);
		this.requestBuilder.openTag(GameConnection.nodeParam);
		this.requestBuilder.writeString("slc210","code");
		this.requestId = ZeroHttpRequest.appendSessionParams(this.requestBuilder);
		this.requestBuilder.writeString(guid, "guid");
		this.requestBuilder.writeString(lid, "lid");
		this.requestBuilder.writeString(payId, "cid");
		//入力コード
		this.requestBuilder.writeString(inputCode, "serial_code");

		this.requestBuilder.closeTag(GameConnection.nodeParam);
		this.requestBuilder.closeTag(GameConnection.nodeRoot);

		request = new ZeroHttpRequest().send(this.requestBuilder, this);

		request.buildBody();
		return this;
	}

	/**
	 * Handles the choice from an alert. Type 1 retries; type 2 cancels and returns to title; types
	 * 3 and 4 retry when resultCode is -1, Activity.RESULT_OK, and otherwise cancel, type 3 also
	 * returning to title; type 5 opens the market URL; type 7 cancels; any other type does
	 * nothing. Without a listener no branch runs.
	 */
	public void onActivityResultHandle(int type, int resultCode) {
		boolean isReset = true;
		boolean isStoreLaunch = false;
		if (this.listener != null){
			if (type == 1) {
				retryOrSave();
				isReset = false;
			}
			else if (type == 2) {
				this.listener.onCancelled(this);
			}
			else if (type == 3) {
				if (resultCode == -1) {
					retryOrSave();
					isReset = false;
				} else {
					this.listener.onCancelled(this);
				}
			}
			else if (type == 4) {
				if (resultCode == -1) {
					retryOrSave();
					isReset = false;
				} else {
					this.listener.onCancelled(this);
					isReset = false;
				}
			}
			else if (type == 5) {
				isReset = false;
				isStoreLaunch = true;
			}
			else {
				if (type == 7) {
					this.listener.onCancelled(this);
				}
				isReset = false;
			}

			if(isReset){
				resetToTitle();
			}
			if(isStoreLaunch){
				String url1 = EnvironmentConfig.getMarketUrl(RootViewController.getAppContext());
				Uri uri = Uri.parse(url1);
				// The market page opens through a plain VIEW intent on the environment's market
				// URL, with no title reset.
				RootViewController.getInstance().startActivity(new Intent("android.intent.action.VIEW", uri));
			}
		}
	}

	/**
	 * Recommended friend search as sch130.
	 */
	public GameConnection requestSearchRecommend() {
		resetRequest();
		requestType = APKExpansionFilesDownloaderActivitya.SEARCH_RECOMMEND;
		requestBuilder.openTag(nodeRoot);
		requestBuilder.openTag(nodeParam);
		requestBuilder.writeString("sch130", "code");
		requestId = ZeroHttpRequest.appendSessionParams(requestBuilder);
		requestBuilder.writeString(guid, "guid");
		requestBuilder.writeString(lid, "lid");
		requestBuilder.closeTag(nodeParam);
		requestBuilder.closeTag(nodeRoot);
		request = new ZeroHttpRequest().send(requestBuilder, this);
		request.buildBody();
		return this;
	}

	/**
	 * Save upload without a friend-point charge; partMask 0 sends no extra parts and any non-zero
	 * value sends variables and decks.
	 */
	public GameConnection requestSaveSimple(int partMask){
		return requestSaveData(partMask, 0);
	}

	/**
	 * Trade cancel as type 54, trd261 by id.
	 */
	public GameConnection requestTradeCancel(String id) {
		resetRequest();
		requestType = 54;
		requestBuilder.openTag(nodeRoot);
		requestBuilder.openTag(nodeParam);
		requestBuilder.writeString("trd261", "code");
		requestId = ZeroHttpRequest.appendSessionParams(requestBuilder);
		requestBuilder.writeString(guid, "guid");
		requestBuilder.writeString(lid, "lid");
		requestBuilder.writeString(id, "id");
		requestBuilder.closeTag(nodeParam);
		requestBuilder.closeTag(nodeRoot);
		request = new ZeroHttpRequest().send(requestBuilder, this);
		request.buildBody();
		return this;
	}

	/**
	 * Gift detail as gft231 by id with a paging offset.
	 */
	public GameConnection requestGiftDetail(String id, int offset) {
		resetRequest();
		requestType = APKExpansionFilesDownloaderActivitya.GIFT_DETAIL;
		requestBuilder.openTag(nodeRoot);
		requestBuilder.openTag(nodeParam);
		requestBuilder.writeString("gft231", "code");
		requestId = ZeroHttpRequest.appendSessionParams(requestBuilder);
		requestBuilder.writeString(guid, "guid");
		requestBuilder.writeString(lid, "lid");
		requestBuilder.writeString(id, "id");
		requestBuilder.writeInt(offset, "offset");
		requestBuilder.closeTag(nodeParam);
		requestBuilder.closeTag(nodeRoot);
		request = new ZeroHttpRequest().send(requestBuilder, this);
		request.buildBody();
		return this;
	}

	/**
	 * Purchase receipt as type 2000, pnt230, with the receipt and signature. It is synchronized,
	 * so two threads cannot build purchase requests on one instance at the same time, although the
	 * other request methods take no lock.
	 */
	public synchronized GameConnection requestPurchase(String signData, String receiptData){
		//リクエスト準備
		resetRequest();
		//種別書き込み
		this.requestType = 2000;

		this.requestBuilder.openTag(GameConnection.nodeRoot);
		this.requestBuilder.openTag(GameConnection.nodeParam);
		this.requestBuilder.writeString("pnt230", "code");

		this.requestId = ZeroHttpRequest.appendSessionParams(this.requestBuilder);

		this.requestBuilder.writeString(lid, "lid");
		this.requestBuilder.writeString(guid, "guid");
		this.requestBuilder.writeString(receiptData, "purchase_info");
		this.requestBuilder.writeString(signData, "signature");

		this.requestBuilder.closeTag(GameConnection.nodeParam);
		this.requestBuilder.closeTag(GameConnection.nodeRoot);

		request = new ZeroHttpRequest().send(this.requestBuilder, this);

		request.buildBody();
		return this;
	}

	/**
	 * Point reward as type 2001 with market_type 11 and an empty session_id; its OK replies are
	 * always ready, as for requestPointStatus.
	 */
	public GameConnection requestPointReward(){
		//リクエスト準備
		resetRequest();
		//種別書き込み
		requestType = 2001;

		this.requestBuilder.openTag(GameConnection.nodeRoot);
		this.requestBuilder.openTag(GameConnection.nodeParam);
		this.requestBuilder.writeString("pnt111", "code");

		this.requestId = ZeroHttpRequest.appendSessionParams(this.requestBuilder);

		this.requestBuilder.writeString(guid, "guid");
		this.requestBuilder.writeInt(11, "market_type");
		this.requestBuilder.writeString("", "session_id");
		this.requestBuilder.writeString(lid, "lid");

		this.requestBuilder.closeTag(GameConnection.nodeParam);
		this.requestBuilder.closeTag(GameConnection.nodeRoot);

		this.request = new ZeroHttpRequest().send(this.requestBuilder, this, true);
		this.request.buildBody();
		return this;
	}

	/**
	 * Data update as type 7, udt110, with the target version. Type 7 is exempt from the update and
	 * maintenance alerts and never sets the Accel key.
	 */
	public GameConnection requestUpdate(int updateVersion){
		//リクエスト準備
		resetRequest();
		//種別書き込み
		requestType = 7;

		this.requestBuilder.openTag(GameConnection.nodeRoot);
		this.requestBuilder.openTag(GameConnection.nodeParam);
		this.requestBuilder.writeString("udt110","code");
		this.requestId = ZeroHttpRequest.appendSessionParams(this.requestBuilder);

		this.requestBuilder.writeInt(updateVersion, "version");

		this.requestBuilder.closeTag(GameConnection.nodeParam);
		this.requestBuilder.closeTag(GameConnection.nodeRoot);

		request = new ZeroHttpRequest().send(this.requestBuilder, this);

		request.buildBody();
		return this;
	}

	/**
	 * Friend search by invite code as sch110.
	 */
	public GameConnection requestSearchByInviteCode(String inviteCode) {
		resetRequest();
		requestType = APKExpansionFilesDownloaderActivitya.SEARCH_INVITE_CODE;
		requestBuilder.openTag(nodeRoot);
		requestBuilder.openTag(nodeParam);
		requestBuilder.writeString("sch110", "code");
		requestId = ZeroHttpRequest.appendSessionParams(requestBuilder);
		requestBuilder.writeString(guid, "guid");
		requestBuilder.writeString(lid, "lid");
		requestBuilder.writeString(inviteCode, "invite_code");
		requestBuilder.closeTag(nodeParam);
		requestBuilder.closeTag(nodeRoot);
		request = new ZeroHttpRequest().send(requestBuilder, this);
		request.buildBody();
		return this;
	}

	/**
	 * Gift acceptance as type 45, gft241; the parts match requestGiftReceive except that decks are
	 * not sent.
	 */
	public GameConnection requestGiftAccept(String id, int offset) {
		resetRequest();
		requestType = 45;
		requestBuilder.openTag(nodeRoot);
		requestBuilder.openTag(nodeParam);
		requestBuilder.writeString("gft241", "code");
		requestId = ZeroHttpRequest.appendSessionParams(requestBuilder);
		requestBuilder.writeString(guid, "guid");
		requestBuilder.writeString(lid, "lid");
		requestBuilder.writeString(id, "id");
		requestBuilder.writeInt(offset, "offset");
		requestBuilder.closeTag(nodeParam);
		requestBuilder.openTag(nodeSavedata);
		SaveDataManager.getInstance().writeSaveHeader(requestBuilder);
		requestBuilder.closeTag(nodeSavedata);
		requestBuilder.closeTag(nodeRoot);
		request = new ZeroHttpRequest().send(requestBuilder, this);
		request.putPart(SaveDataManager.getInstance().serializeCards(), SAVE_CARDS, true);
		request.putPart(SaveDataManager.getInstance().serializeAllCards(), BATTLE_DATA, true);
		request.putPart(SaveDataManager.getInstance().serializeVariables(), SAVE_VARIABLES, true);
		request.putPart(SaveDataManager.getInstance().serializeMaterials(), SAVE_MATERIALS, true);
		request.buildBody();
		return this;
	}

	/**
	 * Invite information as ivt110.
	 */
	public GameConnection requestInviteInfo() {
		resetRequest();
		requestType = APKExpansionFilesDownloaderActivitya.INVITE_INFO;
		requestBuilder.openTag(nodeRoot);
		requestBuilder.openTag(nodeParam);
		requestBuilder.writeString("ivt110", "code");
		requestId = ZeroHttpRequest.appendSessionParams(requestBuilder);
		requestBuilder.writeString(guid, "guid");
		requestBuilder.writeString(lid, "lid");
		requestBuilder.closeTag(nodeParam);
		requestBuilder.closeTag(nodeRoot);
		request = new ZeroHttpRequest().send(requestBuilder, this);
		request.buildBody();
		return this;
	}

	/**
	 * Account link as type 60, lnk210, with the link type.
	 */
	public GameConnection requestLink(int type) {
		resetRequest();
		requestType = 60;
		requestBuilder.openTag(nodeRoot);
		requestBuilder.openTag(nodeParam);
		requestBuilder.writeString("lnk210", "code");
		requestId = ZeroHttpRequest.appendSessionParams(requestBuilder);
		requestBuilder.writeString(guid, "guid");
		requestBuilder.writeString(lid, "lid");
		requestBuilder.writeInt(type, "type");
		requestBuilder.closeTag(nodeParam);
		requestBuilder.closeTag(nodeRoot);
		request = new ZeroHttpRequest().send(requestBuilder, this);
		request.buildBody();
		return this;
	}

	/**
	 * Friend search by name as sch120, with the name in Base64.
	 */
	public GameConnection requestSearchByName(String name) {
		resetRequest();
		requestType = APKExpansionFilesDownloaderActivitya.SEARCH_NAME;
		requestBuilder.openTag(nodeRoot);
		requestBuilder.openTag(nodeParam);
		requestBuilder.writeString("sch120", "code");
		requestId = ZeroHttpRequest.appendSessionParams(requestBuilder);
		requestBuilder.writeString(guid, "guid");
		requestBuilder.writeString(lid, "lid");
		requestBuilder.writeBase64(name, "name");
		requestBuilder.closeTag(nodeParam);
		requestBuilder.closeTag(nodeRoot);
		request = new ZeroHttpRequest().send(requestBuilder, this);
		request.buildBody();
		return this;
	}

	/**
	 * Trade detail as trd231 by id with a paging offset.
	 */
	public GameConnection requestTradeDetail(String id, int offset) {
		resetRequest();
		requestType = APKExpansionFilesDownloaderActivitya.TRADE_DETAIL;
		requestBuilder.openTag(nodeRoot);
		requestBuilder.openTag(nodeParam);
		requestBuilder.writeString("trd231", "code");
		requestId = ZeroHttpRequest.appendSessionParams(requestBuilder);
		requestBuilder.writeString(guid, "guid");
		requestBuilder.writeString(lid, "lid");
		requestBuilder.writeString(id, "id");
		requestBuilder.writeInt(offset, "offset");
		requestBuilder.closeTag(nodeParam);
		requestBuilder.closeTag(nodeRoot);
		request = new ZeroHttpRequest().send(requestBuilder, this);
		request.buildBody();
		return this;
	}

	/**
	 * Login check as lgn110 with guid and lid.
	 */
	public GameConnection requestLoginCheck(){
		resetRequest();
		requestType = APKExpansionFilesDownloaderActivitya.LOGIN_CHECK;

		this.requestBuilder.openTag(GameConnection.nodeRoot);
		this.requestBuilder.openTag(GameConnection.nodeParam);
		this.requestBuilder.writeString("lgn110","code");

		this.requestId = ZeroHttpRequest.appendSessionParams(this.requestBuilder);
		this.requestBuilder.writeString(guid, "guid");
		this.requestBuilder.writeString(lid, "lid");
		this.requestBuilder.closeTag(GameConnection.nodeParam);
		this.requestBuilder.closeTag(GameConnection.nodeRoot);
		this.request = new ZeroHttpRequest().send(this.requestBuilder, this);
		this.request.buildBody();
		return this;
	}

	/**
	 * Card progress as type 72, crd230, for the card at the given position; it logs the request
	 * text and attaches cards, materials and variables, and OK replies are always ready.
	 */
	public GameConnection requestCardProgress(int id){
		//リクエスト準備
		resetRequest();
		//種別書き込み
		requestType = 72;

		this.requestBuilder.openTag(GameConnection.nodeRoot);
		this.requestBuilder.openTag(GameConnection.nodeParam);
		this.requestBuilder.writeString("crd230","code");
		this.requestId = ZeroHttpRequest.appendSessionParams(this.requestBuilder);

		this.requestBuilder.writeString(guid, "guid");
		this.requestBuilder.writeString(lid, "lid");

		this.requestBuilder.writeInt(id, "target_card_p");

		this.requestBuilder.closeTag(GameConnection.nodeParam);
		this.requestBuilder.openTag(GameConnection.nodeSavedata);
		SaveDataManager.getInstance().writeSaveHeader(this.requestBuilder);

		this.requestBuilder.closeTag(GameConnection.nodeSavedata);

		this.requestBuilder.openTag(GameConnection.nodeDeckdata);
		SaveDataManager.getInstance().writeCardData(this.requestBuilder);
		this.requestBuilder.closeTag(GameConnection.nodeDeckdata);

		this.requestBuilder.closeTag(GameConnection.nodeRoot);
		GlUtils.logInfo("\u30c7\u30d0\u30c3\u30af", "Card230 = " + this.requestBuilder.getText());

		request = new ZeroHttpRequest().send(this.requestBuilder, this);
		request.putPart(
				SaveDataManager.getInstance().serializeCards(),
				SAVE_CARDS, true);
		request.putPart(
				SaveDataManager.getInstance().serializeMaterials(),
				SAVE_MATERIALS, true);
		request.putPart(
				SaveDataManager.getInstance().serializeVariables(),
				SAVE_VARIABLES, true);
		request.buildBody();
		return this;
	}

	/**
	 * Movement reward as mvm210, with the reward type string sent as movement.
	 */
	public GameConnection requestMovement(String rewardType){
		//リクエスト準備
		resetRequest();
		//種別書き込み
		requestType = APKExpansionFilesDownloaderActivitya.MOVEMENT;

		this.requestBuilder.openTag(GameConnection.nodeRoot);
		this.requestBuilder.openTag(GameConnection.nodeParam);
		this.requestBuilder.writeString("mvm210","code");
		this.requestId = ZeroHttpRequest.appendSessionParams(this.requestBuilder);

		this.requestBuilder.writeString(guid, "guid");
		this.requestBuilder.writeString(lid, "lid");

		this.requestBuilder.writeString(rewardType, "movement");

		this.requestBuilder.closeTag(GameConnection.nodeParam);
		this.requestBuilder.closeTag(GameConnection.nodeRoot);

		request = new ZeroHttpRequest().send(this.requestBuilder, this);

		request.buildBody();
		return this;
	}

	/**
	 * Trade request as type 52, trd241; refreshCount goes out under offset.
	 */
	public GameConnection requestTradeOffsetAlt(String accountId, int refreshCount){
		resetRequest();
		requestType = 52;

		this.requestBuilder.openTag(GameConnection.nodeRoot);
		this.requestBuilder.openTag(GameConnection.nodeParam);
		this.requestBuilder.writeString("trd241","code");
		this.requestId = ZeroHttpRequest.appendSessionParams(this.requestBuilder);
		this.requestBuilder.writeString(guid, "guid");
		this.requestBuilder.writeString(lid, "lid");
		this.requestBuilder.writeString(accountId, "id");
		this.requestBuilder.writeInt(refreshCount, "offset");
		this.requestBuilder.closeTag(GameConnection.nodeParam);
		this.requestBuilder.closeTag(GameConnection.nodeRoot);

		this.request = new ZeroHttpRequest().send(this.requestBuilder, this);
		this.request.buildBody();
		return this;
	}

	/**
	 * Info fetch as inf110 with only the session parameters, no guid or lid.
	 */
	public GameConnection requestInfo(){
		//リクエスト準備
		resetRequest();
		//種別書き込み
		requestType = APKExpansionFilesDownloaderActivitya.INFO;

		this.requestBuilder.openTag(GameConnection.nodeRoot);
		this.requestBuilder.openTag(GameConnection.nodeParam);
		this.requestBuilder.writeString("inf110","code");
		this.requestId = ZeroHttpRequest.appendSessionParams(this.requestBuilder);

		this.requestBuilder.closeTag(GameConnection.nodeParam);
		this.requestBuilder.closeTag(GameConnection.nodeRoot);

		request = new ZeroHttpRequest().send(this.requestBuilder, this);

		request.buildBody();
		return this;
	}

	/**
	 * Same layout as requestTradeOffsetAlt, but type 53 with trd251.
	 */
	public GameConnection requestTradeOffsetAlt2(String accountId, int refreshCount){
		resetRequest();
		requestType = 53;

		this.requestBuilder.openTag(GameConnection.nodeRoot);
		this.requestBuilder.openTag(GameConnection.nodeParam);
		this.requestBuilder.writeString("trd251","code");
		this.requestId = ZeroHttpRequest.appendSessionParams(this.requestBuilder);
		this.requestBuilder.writeString(guid, "guid");
		this.requestBuilder.writeString(lid, "lid");
		this.requestBuilder.writeString(accountId, "id");
		this.requestBuilder.writeInt(refreshCount, "offset");
		this.requestBuilder.closeTag(GameConnection.nodeParam);
		this.requestBuilder.closeTag(GameConnection.nodeRoot);

		this.request = new ZeroHttpRequest().send(this.requestBuilder, this);
		this.request.buildBody();
		return this;
	}

	/**
	 * Slip list as type 56, slc110.
	 */
	public GameConnection requestSlipList(){
		//リクエスト準備
		resetRequest();
		//種別書き込み
		requestType = 56;

		this.requestBuilder.openTag(GameConnection.nodeRoot);
		this.requestBuilder.openTag(GameConnection.nodeParam);
		this.requestBuilder.writeString("slc110","code");
		this.requestId = ZeroHttpRequest.appendSessionParams(this.requestBuilder);
		this.requestBuilder.writeString(guid, "guid");
		this.requestBuilder.writeString(lid, "lid");

		this.requestBuilder.closeTag(GameConnection.nodeParam);
		this.requestBuilder.closeTag(GameConnection.nodeRoot);

		request = new ZeroHttpRequest().send(this.requestBuilder, this);

		request.buildBody();
		return this;
	}

	/**
	 * Movement list as mvm110.
	 */
	public GameConnection requestMovementList(){
		//リクエスト準備
		resetRequest();
		//種別書き込み
		requestType = APKExpansionFilesDownloaderActivitya.MOVEMENT_LIST;

		this.requestBuilder.openTag(GameConnection.nodeRoot);
		this.requestBuilder.openTag(GameConnection.nodeParam);
		this.requestBuilder.writeString("mvm110","code");
		this.requestId = ZeroHttpRequest.appendSessionParams(this.requestBuilder);
		this.requestBuilder.writeString(guid, "guid");
		this.requestBuilder.writeString(lid, "lid");

		this.requestBuilder.closeTag(GameConnection.nodeParam);
		this.requestBuilder.closeTag(GameConnection.nodeRoot);

		request = new ZeroHttpRequest().send(this.requestBuilder, this);

		request.buildBody();
		return this;
	}

	/**
	 * Maintenance check as type 1, mnt110, without guid or lid; type 1 is exempt from the update
	 * and maintenance alerts so its own reply can be read.
	 */
	public GameConnection requestMaintenance(){
		//リクエスト準備
		resetRequest();
		//種別書き込み
		requestType = 1;

		this.requestBuilder.openTag(GameConnection.nodeRoot);
		this.requestBuilder.openTag(GameConnection.nodeParam);
		this.requestBuilder.writeString("mnt110","code");
		this.requestId = ZeroHttpRequest.appendSessionParams(this.requestBuilder);

		this.requestBuilder.closeTag(GameConnection.nodeParam);
		this.requestBuilder.closeTag(GameConnection.nodeRoot);

		request = new ZeroHttpRequest().send(this.requestBuilder, this);
		request.buildBody();
		return this;
	}

	/**
	 * Maintenance info as type 3, mnt120, with guid and lid; on a network error showAlert offers
	 * retry or back to title.
	 */
	public GameConnection requestMaintenanceInfo(){
		//リクエスト準備
		resetRequest();
		//種別書き込み
		requestType = 3;

		this.requestBuilder.openTag(GameConnection.nodeRoot);
		this.requestBuilder.openTag(GameConnection.nodeParam);
		this.requestBuilder.writeString("mnt120","code");
		this.requestId = ZeroHttpRequest.appendSessionParams(this.requestBuilder);

		//lid guid
		this.requestBuilder.writeString(guid, "guid");
		this.requestBuilder.writeString(lid, "lid");

		this.requestBuilder.closeTag(GameConnection.nodeParam);
		this.requestBuilder.closeTag(GameConnection.nodeRoot);

		request = new ZeroHttpRequest().send(this.requestBuilder, this);

		request.buildBody();
		return this;
	}

	/**
	 * Inventory check as type 63, ivt210.
	 */
	public GameConnection requestInventoryCheck(){
		//リクエスト準備
		resetRequest();
		//種別書き込み
		requestType = 63;

		this.requestBuilder.openTag(GameConnection.nodeRoot);
		this.requestBuilder.openTag(GameConnection.nodeParam);
		this.requestBuilder.writeString("ivt210","code");
		this.requestId = ZeroHttpRequest.appendSessionParams(this.requestBuilder);

		this.requestBuilder.writeString(guid, "guid");
		this.requestBuilder.writeString(lid, "lid");

		this.requestBuilder.closeTag(GameConnection.nodeParam);
		this.requestBuilder.closeTag(GameConnection.nodeRoot);

		request = new ZeroHttpRequest().send(this.requestBuilder, this);
		request.buildBody();
		return this;
	}

	/**
	 * Drops the listener, releases the request and builder, and empties responseData in place, so
	 * any caller still holding that map sees it empty. Static guid, lid and hushCheck survive, and
	 * a later request method recreates the builder through resetRequest.
	 */
	public void clearState() {
		if (this.listener != null) {
			this.listener = null;
		}
		this.offline = false;

		if (this.alertBuilder == null) {
			this.alertBuilder = null;
		}
		if (this.request != null) {
			this.request.release();
			this.request = null;
		}

		if (this.responseData != null) {
			this.responseData.clear();
			this.responseData = null;
		}

		if (this.requestBuilder != null) {
			this.requestBuilder.release();
			this.requestBuilder = null;
		}
		this.maintenance = null;
	}

	/**
	 * Before a retry, a hush_check other than 1 combined with recorded hash errors blocks the
	 * retry: the error count is reset and a save alert with a single back-to-title button is
	 * shown. For hushCheck "0" and a count of 2 that alert appears; with hushCheck "1", or no
	 * value yet, onSessionChanged restarts the request with the last offline setting.
	 */
	public void retryOrSave() {
		if (hushCheck != null && Integer.parseInt(hushCheck) != 1
				&& SaveDataManager.getInstance().getHashErrorCount() > 0) {
			SaveDataManager.getInstance().resetHashErrorCount();
			showAlert(2, LocalizedStrings.get("alert_title_save"), LocalizedStrings.get("alert_message_save"));
		} else {
			onSessionChanged(this.offline);
		}
	}

	/**
	 * Meant to be read once the listener is called; it reflects only the latest reply, since each
	 * request method clears it.
	 */
	public boolean isDataReady() {
		return dataReady;
	}
}
