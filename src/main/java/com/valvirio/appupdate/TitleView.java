/*
 * Runs the title screen: pauseAll builds every child view from the "i_title.csv" layout and the
 * handler, then startSequence replays the intro flash every 8510 ms, blinks the start button and,
 * for languages other than 2, asks the server for info. Taps, licence results, download progress
 * and server replies all arrive through the listener methods, and onSelected dispatches server
 * replies by requestType to a maintenance page, an update download, a login form, news pages or
 * the next scene. The busy flag is shared by all of them: a start tap sets it so further taps are
 * ignored, and cancel, failure, reset and unhandled results clear it again. Both GameConnection
 * fields are created lazily with this view as listener and are cleared and dropped once their
 * reply or cancellation arrives. pauseAll must run before the other methods, since they use the
 * buttons, panels and handler it creates.
 */
package com.valvirio.appupdate;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.valvirio.animation.AnalyticsTracker;
import com.valvirio.animation.AnimationChain;
import com.valvirio.animation.BaseLayout;
import com.valvirio.animation.EventType;
import com.valvirio.animation.RepeatTimer;
import com.valvirio.animation.ResourceUtil;
import com.valvirio.animation.ViewAnimations;
import com.valvirio.commu.friend2.MainView;
import com.valvirio.battle.GameConnection;
import com.valvirio.battle.HuntListener;
import com.valvirio.battle.SaveDataManager;
import com.valvirio.battle.StoragePaths;
import com.valvirio.config.dialog.ButtonDelegate;
import com.valvirio.config.dialog.DownloadListener;
import com.valvirio.config.dialog.DownloadManager;
import com.valvirio.config.dialog.ImageSubView;
import com.valvirio.config.dialog.LocalizedStrings;
import com.valvirio.config.dialog.ModalView;
import com.valvirio.config.dialog.PurchaseDialogs;
import com.valvirio.config.dialog.SelectListView;
import com.valvirio.config.dialog.SelectViewDelegate;
import com.valvirio.config.dialog.SoundManager;
import com.valvirio.config.dialog.TouchButton;
import com.valvirio.config.dialog.TutorialLayout;
import com.valvirio.config.dialog.ViewListener;
import com.valvirio.android_googleplay.guardiancrossE.APKExpansionFilesDownloaderActivitya;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.TreeMap;
import java.util.zip.CRC32;

import com.google.android.vending.licensing.LicenseCheckerCallback;

import jp.co.fentevan.payment.EnvironmentConfig;
import jp.co.fentevan.payment.PlatformConfig;
import jp.co.fentevan.payment.RootViewController;
import jp.co.bellatix.Native.NativeMethod;
import jp.co.bellatix.view.GlUtils;

public class TitleView extends BaseLayout implements LicenseCheckerCallback, ViewListener, SelectViewDelegate, ButtonDelegate, DownloadListener, WebViewDelegate, FormCallbacks, HuntListener {
	private TutorialLayout layout;
	private TouchButton startButton;
	private TouchButton helpButton;
	private TouchButton recommendButton;
	private TouchButton sqexButton;
	private ImageSubView titleImage;
	private ImageSubView backgroundImage;
	private ImageSubView copyrightImage;
	private RepeatTimer timer;
	private View overlayView;
	/**
	 * True from a start tap until a callback clears it; while true, onTouched ignores every tap.
	 */
	private boolean busy;
	private GameConnection loginRequest;
	private GameConnection serverRequest;
	private DownloadManager downloadManager;
	private FrameLayout progressPanel;
	private FrameLayout imagePanel;
	private ImageSubView barImage;
	private TextView percentLabel;
	private float barWidth;
	private Handler handler;
	/**
	 * Set by markFinishing and, together with verified, required by applyUpdate before a download
	 * starts.
	 */
	private boolean finishing = false;
	private SelectListView mainScene;
	private SelectListView subScene;
	/**
	 * Keeps a second help page from opening until onWebViewClosed clears it.
	 */
	private boolean helpOpened;
	/**
	 * Result of the last key-file check in verifyLicense.
	 */
	private boolean verified = false;
	/**
	 * Taken from the "login" field of a login reply (1 means true) and used by openNextScene to
	 * choose the login bonus view over the main view.
	 */
	private boolean loginRequired = false;

	static {
		// Runs once when the class is loaded, before any instance exists.
		APKExpansionFilesDownloaderActivitya.initialize();
	}

	public TitleView(Context context) {
		super(context);
	}

	/**
	 * TreeMap keeps keys in ascending order, so getLabel can use the position of a key as a list
	 * index. The scene is matched by reference: the main scene gets the screen list, the sub scene
	 * gets an empty map, and any other list gets the three launch modes.
	 */
	private TreeMap getMenuLabels(SelectListView sceneType) {
		TreeMap labelMap = new TreeMap();
		if (sceneType == mainScene) {
			labelMap.put(0, "■メイン画面");
			labelMap.put(1, " - フィールドバトル画面");
			labelMap.put(2, " - プレゼント画面");
			labelMap.put(3, " - メッセージ画面");
			labelMap.put(APKExpansionFilesDownloaderActivitya.SCENE_HUNT, "■ハント画面");
			labelMap.put(APKExpansionFilesDownloaderActivitya.SCENE_COLOSSEUM, "■コロシアム画面");
			labelMap.put(APKExpansionFilesDownloaderActivitya.SCENE_COLOSSEUM_BATTLE, " - コロシアムバトル");
			labelMap.put(APKExpansionFilesDownloaderActivitya.SCENE_GUARDIAN, "■ガーディアン画面");
			labelMap.put(APKExpansionFilesDownloaderActivitya.SCENE_GUARDIAN_ENHANCE, " - ガーディアン強化");
			labelMap.put(APKExpansionFilesDownloaderActivitya.SCENE_PARTY_EDIT, " - パーティ編成");
			labelMap.put(APKExpansionFilesDownloaderActivitya.SCENE_GUARDIAN_SALE, " - ガーディアン売却");
			labelMap.put(APKExpansionFilesDownloaderActivitya.SCENE_HISTORY, "■戦歴");
			labelMap.put(APKExpansionFilesDownloaderActivitya.SCENE_INVITE, "■招待・コミュ");
			labelMap.put(60, "■フレンド");
			labelMap.put(61, " - フレンドバトル");
			labelMap.put(70, "■ログイン画面");
			labelMap.put(71, " - ログインボーナス");
		} else if (sceneType != subScene) {
			labelMap.put(0, "通常起動");
			labelMap.put(1, "ﾁｭｰﾄﾘｱﾙ起動");
			labelMap.put(2, "ﾃﾞﾊﾞｯｸﾞ起動");
		}
		return labelMap;
	}

	/**
	 * Does nothing unless the licence step has set finishing or verified. Otherwise it starts
	 * downloading the server's version, stores that version in the save data, and reports progress
	 * through onUpdateFinished.
	 */
	private final void applyUpdate(GameConnection game) {
		if (this.finishing || this.verified) {
			this.downloadManager.startUpdate(game.serverVersion);
			SaveDataManager.getInstance().unlockedCount = game.serverVersion;
		}
	}

	private void startSequence() {
		// Stops any earlier timer so only one repeating intro task runs.
		if (this.timer != null) {
			this.timer.stop();
			this.timer = null;
		}
		this.timer = new RepeatTimer();
		TitleStartTask task = new TitleStartTask(this);
		// Every 8510 ms, TitleStartTask calls playIntroAnimation.
		this.timer.startRepeating(task, 8510);
		this.fadeInStartButton();
		SoundManager.getInstance().playBgm("BGM11");

		int languageId = EnvironmentConfig.languageId;

		// Language 2 skips the server info request entirely.
		if (languageId != 2) {
			if (this.serverRequest == null) {
				this.serverRequest = new GameConnection();
				this.serverRequest.listener = this;
			}

			// The reply comes back through onSelected or onCancelled, which clear serverRequest
			// afterwards.
			this.serverRequest.requestInfo();
			this.serverRequest.retryOrSave();
		}
	}

	private void fadeInStartButton() {
		AlphaAnimation lAnim = new AlphaAnimation(0.0F, 1.0F);
		lAnim.setStartOffset(500);
		lAnim.setDuration(1000);
		// Repeat mode 2 reverses and count -1 repeats forever, so after a 500 ms offset the button
		// fades in over 1000 ms, fades out again, and keeps doing so.
		lAnim.setRepeatMode(2);
		lAnim.setRepeatCount(-1);
		this.startButton.startAnimation(lAnim);
	}

	final void playIntroAnimation() {
		// Does nothing until pauseAll has created the background image.
		if (this.backgroundImage != null) {
			this.backgroundImage.clearAnimation();

			// The steps below flash the pale full-screen overlay that pauseAll left at alpha 0.
			// Fill-after keeps each step's last alpha until the next step.
			AnimationChain at = new AnimationChain(this.overlayView);
			AlphaAnimation anim = new AlphaAnimation(0.0F, 0.5F);
			anim.setDuration(40L);
			anim.setInterpolator(new LinearInterpolator());
			anim.setFillAfter(true);
			at.addStep(anim, 2300L);
			anim = new AlphaAnimation(0.6F, 0.0F);
			anim.setDuration(100L);
			anim.setInterpolator(new LinearInterpolator());
			anim.setFillAfter(true);
			at.addStep(anim, 0L);
			// The second flash starts 5000 ms into the chain: 5000 - (2300 + 40 + 100) = 2560 ms.
			long flashOffset = 5000L - (2300L + 40L + 100L);
			anim = new AlphaAnimation(0.0F, 0.4F);
			anim.setDuration(20L);
			anim.setInterpolator(new LinearInterpolator());
			anim.setFillAfter(true);
			at.addStep(anim, flashOffset);
			anim = new AlphaAnimation(0.2F, 0.0F);
			anim.setDuration(40L);
			anim.setInterpolator(new LinearInterpolator());
			anim.setFillAfter(true);
			at.addStep(anim, 0L);
			// Third flash: it rises 100 ms after the previous step, then fades from 0.3 over 900
			// ms.
			anim = new AlphaAnimation(0.0F, 0.6F);
			anim.setDuration(20L);
			anim.setInterpolator(new LinearInterpolator());
			anim.setFillAfter(true);
			at.addStep(anim, 100L);
			anim = new AlphaAnimation(0.3F, 0.0F);
			anim.setDuration(900L);
			anim.setInterpolator(new LinearInterpolator());
			anim.setFillAfter(true);
			at.addStep(anim, 10L);
			// Both products are multiplied by zero, so this evaluates to 0 - 40 - 100 - 20 - 10 -
			// 900 = -1070.
			long totalDuration = (0L * flashOffset - 20L) * 0L - 40L - 100L - 20L - 10L - 900L;
			// Each chain plays once; the repeating timer started in startSequence replays it.
			at.setRepeatCount(0);
			at.start();
		}
	}

	/**
	 * Looks for escl.txt in the folder named after the package under external storage, hashes its
	 * first line with SHA-256, and compares the result with the string returned by
	 * NativeMethod.getString1. A missing or unreadable file, an empty file (readLine gives null),
	 * a mismatch, or any exception (which is logged) all give false.
	 */
	private final boolean isEsclValid() {
		// 鍵チェック
		boolean isValid = false;
		Context controller = RootViewController.getAppContext();
		String packageName = controller.getPackageName();
		// 外部ストレージ/パッケージ名/
		String path  = Environment.getExternalStorageDirectory().getPath() + "/" + packageName + "/";
		String eslPath = path + "escl.txt";
		BufferedReader reader = null;
		try {
			File f = new File(eslPath);
			if (f.exists() && f.canRead()){
				 // ファイル入力ストリームを生成
				FileInputStream in = new FileInputStream(f);

				// 読み込みバッファを生成
				reader = new BufferedReader(new InputStreamReader(in));

				String line = reader.readLine();
				if (line != null && GlUtils.hashSha256(line).equals(NativeMethod.getString1()) ) {
					isValid = true;
				}
				reader.close();
			}
		} catch (Exception e) {
			GlUtils.logError("TitleView", e);
		}
		return isValid;
	}

	/**
	 * Creates loginRequest on first use, sends the maintenance request, and leaves the reply to
	 * onSelected.
	 */
	final void startLoginRequest() {
		if (this.loginRequest == null) {
			this.loginRequest = new GameConnection();
			this.loginRequest.listener = this;
		}

		this.loginRequest.requestMaintenance();
		this.loginRequest.retryOrSave();
	}

	/**
	 * Hides the progress panel (4 is View.INVISIBLE) and resets save data before logging in again.
	 */
	final void restartLoginRequest() {
		if (this.progressPanel != null) {
			this.progressPanel.setVisibility(4);
		}

		SaveDataManager.getInstance().reset();
		if (this.loginRequest == null) {
			this.loginRequest = new GameConnection();
			this.loginRequest.listener = this;
		}

		this.loginRequest.login();
		this.loginRequest.retryOrSave();
	}

	/**
	 * Resumes sound and updates save-data hashes. It then shows the login bonus view with BGM1 if
	 * the last login reply asked for it, or otherwise the main view, with refresh enabled except
	 * on isSqmk. In both cases the view is handed to the root controller and a Launch event is
	 * recorded.
	 */
	private void openNextScene() {
		SoundManager.getInstance().resumeAll();
		SaveDataManager.getInstance().updateHashes(0);
		Context lContext = this.getContext();
		BaseLayout lView;
		if (this.loginRequired) {
			SoundManager.getInstance().playBgm("BGM1");
			lView = new LoginBonusView(lContext);
			RootViewController.getInstance().onViewVisibilityChanged(lView, true);
		} else {
			lView = new MainView(lContext);
			if (!PlatformConfig.isSqmk()) {
				((MainView)lView).enableRefresh();
			}
			RootViewController.getInstance().onViewClosed(lView, true);
		}

		AnalyticsTracker.trackEvent(RootViewController.getAppContext(), EventType.Launch);
	}

	private void markFinishing() {
		// This does nothing once the activity is finishing. The work is posted to the handler
		// created in pauseAll, so pauseAll must have run first.
		if (!((Activity)RootViewController.getAppContext()).isFinishing()) {
			this.finishing = true;
			Handler lHandler = this.handler;
			FinishingTask lRunnable = new FinishingTask(this);
			lHandler.post(lRunnable);
		}

	}

	@Override
	public void allow(int reason) {
		this.markFinishing();
	}

	@Override
	public void onViewShown(View view) {
		GlUtils.logInfo("", "isStart = false" + (new Throwable()).getStackTrace()[0].getLineNumber());
		// Only a view tagged with the string "1", such as the unlinked-cards modal from
		// onSelected, continues to the next scene. News web views carry the Integer 1, which does
		// not equal "1". Any other view just re-enables taps.
		if (view != null && view.getTag() != null && view.getTag().equals("1")) {
			this.openNextScene();
		} else {
			this.busy = false;
		}

	}

	@Override
	public void onOpened(SelectListView listView) {
	}

	@Override
	public void onSelected(SelectListView listView, int index) {
	}

	@Override
	public void onUpdateFinished(DownloadManager downloadManager) {
		// While the download is running, the panel shows progress. Once it is no longer busy,
		// login starts again from a reset state.
		if (downloadManager.busy) {
			this.progressPanel.setVisibility(0);
			// The cast drops the fraction, so a progress of 57.8 shows as "57%".
			this.percentLabel.setText(String.format("%d%%", (int)downloadManager.progress));
			// The target scale is progress/100; 40% gives 0.4.
			ScaleAnimation lAnim = ViewAnimations.scaleAnimation(barImage, 0.2f, downloadManager.progress / 100.0f, 1.0f, 0, 0);
			this.barImage.startAnimation(lAnim);
			this.barImage.setVisibility(0);
			// Only an exact 100.0 schedules the parent refresh, on a new Handler for the calling
			// thread, 200 ms later.
			if (downloadManager.progress == 100.0f) {
				// 0.2秒後に呼び出す
				//ハンドラ生成
				Handler lHandler = new Handler();
				ParentRefreshTask lRunnable = new ParentRefreshTask(this);
				//0.2秒後にキック
				lHandler.postDelayed(lRunnable, 200);
			}
		} else {
			this.restartLoginRequest();
		}

	}

	@Override
	public void onFormOpened(LoginView loginView) {
		this.openNextScene();
	}

	@Override
	public void onSelected(GameConnection connection) {
		// Stays -1 when the reply has no usable "login" or "result" field, and so falls through to
		// the default branches.
		int code = -1;
		if (connection != null) {
			switch(connection.requestType) {
			case 1: {
				int status = connection.status;
				// After start was pressed, status 20 applies the update and any other status
				// opens the maintenance page.
				if (this.busy) {
					if (status != 20) {
						// The address is the maintenance base URL, then connection.maintenance,
						// then a slash. The view has no tag, so closing it does not restart login.
						String mainteString = String.format("%s%s/", EnvironmentConfig.getMaintenanceUrl(), connection.maintenance);
						GlUtils.logInfo("DEBUG", "mainteURL:" + mainteString);
						TitleWebView webview = (new TitleWebView(this.getContext())).loadUrl(mainteString);
						webview.setTitlewebViewDelegate(this);
						this.addView(webview);
						break;
					}
					applyUpdate(connection);
					break;
				}
				// When idle, statuses 10, 11, 20 and 21 are ignored. Any other status still opens
				// the maintenance page.
				if (status == 10 || status == 11 || status == 20 || status == 21) {
					break;
				}
				String mainteString = String.format("%s%s/", EnvironmentConfig.getMaintenanceUrl(), connection.maintenance);
				GlUtils.logInfo("DEBUG", "mainteURL:" + mainteString);
				TitleWebView webview = (new TitleWebView(this.getContext())).loadUrl(mainteString);
				webview.setTitlewebViewDelegate(this);
				this.addView(webview);
				break;
			}
			case 2:
				// A successful login reply sets loginRequired. Then, if not every card is linked,
				// a modal tagged "1" leads on to openNextScene through onViewShown; otherwise the
				// next scene opens directly.
				if (connection.isDataReady()) {
					if (connection.responseData != null && connection.responseData.get("login") != null) {
						code = Integer.parseInt((String)connection.responseData.get("login"));

					}
					if (code == 1) {
						loginRequired = true;
					} else {
						loginRequired = false;
					}
					if (!SaveDataManager.getInstance().isAllCardsLinked()) {
						ModalView lm = ModalView.showOk(LocalizedStrings.get("title_alert_modal"));
						lm.setModalViewDelegate(this);
						lm.setTag("1");
						this.addView(lm);
					} else {
						this.openNextScene();
					}
					break;
				}
				// For a failed login, result 8 shows the banned modal, and result 3 opens the
				// login form: account transfer when saved files exist, otherwise a new account.
				// Any other result just re-enables taps.
				if (connection.responseData != null && connection.responseData.get("result") != null) {
					code = Integer.parseInt((String)connection.responseData.get("result"));
				}
				if (code == 8) {
					ModalView lm = ModalView.showOk(LocalizedStrings.get("title_banned"));
					lm.setModalViewDelegate(this);
					this.addView(lm);
					break;
				}
				if (code == 3) {
					LoginView lLoginView = new LoginView(this.getContext());
					if (StoragePaths.hasSavedFiles(this.getContext())) {
						lLoginView.showTransfer();
					} else {
						lLoginView.showNewAccount();
					}
					lLoginView.setTitleViewDelegate(this);
					this.addView(lLoginView);
					break;
				}
				GlUtils.logInfo("", "isStart = false" + (new Throwable()).getStackTrace()[0].getLineNumber());
				this.busy = false;
				break;
			case 58:
				if (connection.responseData != null && connection.responseData.containsKey("information")) {
					// Each entry's "news_ja" address opens in its own web view, stacked in list
					// order. The Integer tag 1 keeps onWebViewClosed from restarting login when
					// these close. A missing or null list adds nothing.
					ArrayList<HashMap> array = (ArrayList)connection.responseData.get("information");
					if (array != null) {
						for(int i = 0; i < array.size(); ++i) {
							HashMap<String, String> param = array.get(i);
							TitleWebView webView = (new TitleWebView(this.getContext())).loadUrl( param.get("news_ja"));
							webView.setTitlewebViewDelegate(this);
							webView.setTag(1);
							this.addView(webView);
						}
					}
				}
				break;
			default:
				break;
			}
			// Whichever field sent this reply is cleared and dropped, so the next request builds a
			// fresh connection.
			if (this.loginRequest == connection) {
				this.loginRequest.clearState();
				this.loginRequest = null;
			} else if (this.serverRequest == connection) {
				this.serverRequest.clearState();
				this.serverRequest = null;
			}
		}

	}

	@Override
	public final void onTouched(View view) {
		GlUtils.logInfo(TitleView.class.getSimpleName(), "isStart = " + this.busy);
		// Every tap is ignored while a start sequence is in progress.
		if (!this.busy) {
			Context context = this.getContext();
			if (this.startButton == view) {
				this.busy = true;
				// The checksum of a fixed value is compared with a fixed constant. If they differ,
				// or on isSqmk, the licence check runs. Only when they match on another platform
				// does the maintenance request go out directly.
				CRC32 crc32 = new CRC32();
				crc32.update(217372487);
				if ((int)crc32.getValue() != 985283518 || PlatformConfig.isSqmk()) {
					this.verifyLicense();
				} else {
					if (PlatformConfig.isSqmk()) {
						this.verifyLicense();
					} else {
						this.startLoginRequest();
					}
				}
			} else if (this.helpButton == view && !this.helpOpened) {
				this.helpOpened = true;
				String lUrl = ConnectionState.getHelpUrlBase() + String.valueOf(SaveDataManager.getInstance().getIntVariable("helpVersion"));
				TitleWebView webView = new TitleWebView(context).loadUrl(lUrl);
				webView.setTitlewebViewDelegate(this);
				this.addView(webView);
			} else if (this.recommendButton != view && this.sqexButton == view) {
				if (!PlatformConfig.isSqmk()) {
					Uri uri = Uri.parse("http://apps.example/apprecommend");
					Intent intent = new Intent("android.intent.action.VIEW", uri);
					RootViewController.getInstance().startActivity(intent);
				}else {
					String[] array = new String[]{LocalizedStrings.get("android_sqmk_links_app_top")
							, LocalizedStrings.get("android_sqmk_links_recommend")
							, LocalizedStrings.get("cancel")};
					AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
					builder.setTitle(LocalizedStrings.get("android_sqmk_links_title"))
					.setItems(array, new UpdateDialogListener(this))
					.show();
				}
			}
		}
	}

	@Override
	public void onFocusState(boolean focused) {
		this.startSequence();
	}

	@Override
	public String getLabel(SelectListView listView, int index) {
		TreeMap map = this.getMenuLabels(listView);
		// Walks the keys in ascending order and returns the label at position index; for the
		// launch-mode map, index 2 returns the label for key 2. The size check lets index equal
		// the size, and that case, like a negative index, finds no match and returns null.
		if (map != null && map.size() >= index) {
			int i = 0;

			for(Iterator it = map.keySet().iterator(); it.hasNext(); ++i) {
				Integer key = (Integer)it.next();
				if (index == i) {
					return (String)map.get(key);
				}
			}
		}
		return null;
	}

	@Override
	public void pauseAll() {
		super.pauseAll();
		Context context = this.getContext();
		this.layout = new TutorialLayout("i_title.csv");
		Rect viewRect = RootViewController.getScreenRect();
		this.setLayoutParams(ResourceUtil.createLayoutParamsFromRect(viewRect));
		this.backgroundImage = (ImageSubView)this.layout.createView("bg");
		this.addView(this.backgroundImage);
		this.overlayView = new View(context);
		this.overlayView.setLayoutParams(ResourceUtil.createLayoutParams(0, 0, viewRect.width(), viewRect.height()));
		this.overlayView.setBackgroundColor(ResourceUtil.toArgbColor(0.7f, 0.75f, 0.8f, 1));
		// A zero-length animation with fill-after holds the overlay at alpha 0 until the intro
		// flashes it.
		AlphaAnimation lAlphaAnimation = new AlphaAnimation(0, 0);
		lAlphaAnimation.setDuration(0);
		lAlphaAnimation.setFillAfter(true);
		this.overlayView.startAnimation(lAlphaAnimation);
		this.addView(this.overlayView);
		this.titleImage = (ImageSubView)this.layout.createView("title");
		this.addView(this.titleImage);
		this.copyrightImage = (ImageSubView)this.layout.createView("copyright");
		this.addView(this.copyrightImage);
		this.helpButton = (TouchButton)this.layout.createView("help_button");
		this.helpButton.setDelegate(this);
		this.addView(this.helpButton);
		if (!PlatformConfig.isGpen()) {
			this.sqexButton = (TouchButton)this.layout.createView("sqex_button");
			this.sqexButton.setDelegate(this);
			this.addView(this.sqexButton);
		}
		this.startButton = (TouchButton)this.layout.createView("start_button");
		this.startButton.setEnabled(true);
		this.startButton.setDelegate(this);
		this.addView(this.startButton);
		this.progressPanel = new FrameLayout(context);
		this.progressPanel.setLayoutParams(new FrameLayout.LayoutParams(-2, -2));
		this.progressPanel.setBackgroundColor(ResourceUtil.toArgbColor(0.0f, 0.0f, 0.0f, 0.5f));
		this.progressPanel.setVisibility(4);
		this.addView(this.progressPanel);
		ImageSubView dlImage = (ImageSubView)this.layout.createView("dl_image");
		this.imagePanel = new FrameLayout(context);
		this.imagePanel.setLayoutParams(ResourceUtil.createLayoutParamsFromRect(dlImage.getRect()));
		Drawable lRawImage = new BitmapDrawable(dlImage.getImageBitmap());
		this.imagePanel.setBackgroundDrawable(lRawImage);
		this.progressPanel.addView(this.imagePanel);
		TextView view = (TextView)this.layout.createView("dl_info_label");
		// Gravity 17 is Gravity.CENTER.
		view.setGravity(17);
		view.setText(LocalizedStrings.get("dl_message"));
		this.imagePanel.addView(view);
		// X scales from 0 to 0 and Y stays at 1, so the bar starts with no width until
		// onUpdateFinished scales it.
		ScaleAnimation animation = new ScaleAnimation(0.0f, 0.0f, 1.0f, 1.0f);
		animation.setFillAfter(true);
		this.barImage = (ImageSubView)this.layout.createView("bar_image");
		this.barImage.setVisibility(4);
		this.barImage.setAnimation(animation);
		this.barWidth = (float)this.barImage.getWidth();
		this.imagePanel.addView(this.barImage);
		this.percentLabel = (TextView)this.layout.createView("percent_label");
		this.percentLabel.setGravity(17);
		this.imagePanel.addView(this.percentLabel);
		this.downloadManager = new DownloadManager();
		this.downloadManager.setListener(this);
		// Created last; markFinishing, dontAllow and applicationError post their work to this
		// handler.
		this.handler = new Handler();
	}

	@Override
	public void dontAllow(int code) {
		// Only the retry code, and only while the activity is not finishing, posts the worker
		// restart.
		if (!((Activity)RootViewController.getAppContext()).isFinishing()) {
			// The restart task runs on the handler's thread and holds this view.
			if (code == APKExpansionFilesDownloaderActivitya.RETRY_CODE	) {
				Handler lHandler = this.handler;
				StartWorkerRunnable lRunnable = new StartWorkerRunnable(this);
				lHandler.post(lRunnable);
			}
		}

	}

	@Override
	public void onViewHidden(View view) {
		GlUtils.logInfo("", "isStart = false" + (new Throwable()).getStackTrace()[0].getLineNumber());
		// Any hidden view ends the busy state, so start can be tapped again.
		this.busy = false;
	}

	@Override
	public void onClosed(SelectListView listView) {
	}

	@Override
	public void onUpdateFailed(DownloadManager downloadManager) {
		GlUtils.logInfo("", "isStart = false" + (new Throwable()).getStackTrace()[0].getLineNumber());
		this.busy = false;
		this.progressPanel.setVisibility(4);
		ModalView lm = ModalView.showOk(LocalizedStrings.get("dl_error_modal"));
		this.addView(lm);
	}

	@Override
	public void onFormClosed(LoginView loginView) {
		this.openNextScene();
	}

	@Override
	public void onCancelled(GameConnection connection) {
		// Matches the connection in the same way as the end of onSelected, and also re-enables
		// taps.
		if (this.loginRequest == connection) {
			this.loginRequest.clearState();
			this.loginRequest = null;
		} else if (this.serverRequest == connection) {
			this.serverRequest.clearState();
			this.serverRequest = null;
		}
		GlUtils.logInfo("", "isStart = false" + (new Throwable()).getStackTrace()[0].getLineNumber());
		this.busy = false;

	}

	@Override
	public void onLoadUrl(String lLastScene) {
		// A "login" scene is ignored. Language 2 logs in directly, without the save-data reset and
		// panel hiding that restartLoginRequest does for other languages.
		if (!lLastScene.equals("login")) {
			int languageId = EnvironmentConfig.languageId;

			if (languageId == 2) {
				if (this.loginRequest == null) {
					this.loginRequest = new GameConnection();
					this.loginRequest.listener = this;
				}

				this.loginRequest.login();
				this.loginRequest.retryOrSave();
			} else {
				this.restartLoginRequest();
			}
		}

	}

	@Override
	public void release() {
		super.release();
		ResourceUtil.removeAllChildren(this);
		ResourceUtil.removeFromParent(this);
		if (this.percentLabel != null) {
			ResourceUtil.removeFromParent(this.percentLabel);
			this.percentLabel = null;
		}

		if (this.timer != null) {
			this.timer.stop();
			this.timer = null;
		}

		if (this.startButton != null) {
			this.startButton.recycle();
		}

		if (this.recommendButton != null) {
			this.recommendButton.recycle();
		}

		if (this.helpButton != null) {
			this.helpButton.recycle();
		}

		if (this.sqexButton != null) {
			this.sqexButton.recycle();
		}

		if (this.barImage != null) {
			this.barImage.release();
		}

		if (this.titleImage != null) {
			this.titleImage.release();
		}

		if (this.backgroundImage != null) {
			this.backgroundImage.release();
		}

		if (this.copyrightImage != null) {
			this.copyrightImage.release();
		}

		if (this.loginRequest != null) {
			this.loginRequest.listener = null;
			this.loginRequest.clearState();
		}

		if (this.serverRequest != null) {
			this.serverRequest.listener = null;
			this.serverRequest.clearState();
		}

		if (this.subScene != null) {
			this.subScene.release();
		}

		if (this.mainScene != null) {
			this.mainScene.release();
		}

		this.startButton = null;
		this.recommendButton = null;
		this.helpButton = null;
		this.sqexButton = null;
		this.titleImage = null;
		this.backgroundImage = null;
		this.copyrightImage = null;
		this.progressPanel = null;
		this.loginRequest = null;
		this.serverRequest = null;
		this.downloadManager = null;
	}

	@Override
	public void applicationError(int code) {
		// The code is handed on to the posted task only while the activity is not finishing.
		if (!((Activity)RootViewController.getAppContext()).isFinishing()) {
			Handler lHandler = this.handler;
			ErrorCodeTask lRunnable = new ErrorCodeTask(this, code);
			lHandler.post(lRunnable);
		}

	}

	@Override
	public void onViewTapped(View view) {
	}

	@Override
	public void onFormReset(LoginView loginView) {
		SoundManager.getInstance().playBgm("BGM11");
		GlUtils.logInfo("", "loginViewCancel.isStart = false" + (new Throwable()).getStackTrace()[0].getLineNumber());
		this.busy = false;
	}

	@Override
	public void onWebViewClosed(View webView) {
		this.helpOpened = false;
		// Only web views whose tag parses to a number other than 1 restart the maintenance
		// request. Untagged help and maintenance pages, and news pages tagged 1, do not.
		if (webView.getTag() != null && Integer.parseInt(webView.getTag().toString()) != 1) {
			this.busy = false;
			this.startLoginRequest();
		}
	}

	@Override
	public void onFormSubmitted(LoginView loginView) {
		LoginView lLoginView = new LoginView(this.getContext());
		lLoginView.showNewAccount();
		lLoginView.setTitleViewDelegate(this);
		this.addView(lLoginView);
	}

	/**
	 * If the licence file checks out, login runs at once. Otherwise, isSqmk hands off to the
	 * activity's licence check, and other platforms finish only when the portal flag is set.
	 */
	public final void verifyLicense() {
		// A valid key file skips both the licence and portal checks and goes straight to the
		// maintenance request.
		this.verified = this.isEsclValid();
		if (this.verified) {
			this.startLoginRequest();
		} else {
			if (!PlatformConfig.isSqmk()) {
				if (PurchaseDialogs.isModalFlagged()) {
					this.markFinishing();
				}
			}else {
				// The context is cast to the root controller, and this view is passed as the
				// callback for the session it starts.
				RootViewController controller = (RootViewController) this.getContext();
				if (controller instanceof RootViewController) {
					controller.startSession(this);
				}
			}
		}
	}

	@Override
	public void onFormCleared(LoginView loginView) {
		// Opens a new account-transfer form that reports back here.
		LoginView lLoginView = new LoginView(this.getContext());
		lLoginView.showTransfer();
		lLoginView.setTitleViewDelegate(this);
		this.addView(lLoginView);
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Re-attaching stops any running intro timer; startSequence creates a new one.
		if (this.getParent() != null && this.timer != null) {
			this.timer.stop();
			this.timer = null;
		}

	}

	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Unlike release, this keeps the requests' listeners set and only clears and drops the
		// requests. It then resets both scene lists to their first entry.
		if (this.timer != null) {
			this.timer.stop();
			this.timer = null;
		}

		if (this.loginRequest != null) {
			this.loginRequest.clearState();
			this.loginRequest = null;
		}

		if (this.serverRequest != null) {
			this.serverRequest.clearState();
			this.serverRequest = null;
		}

		if (this.mainScene != null) {
			this.mainScene.selectedIndex = 0;
		}

		if (this.subScene != null) {
			this.subScene.selectedIndex = 0;
		}

	}
}
