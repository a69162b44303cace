/*
 * Shows the daily login bonus: a numbered sheet of day marks, twinkling stars, a message and up to
 * three rewards, then moves to the main view on a tap. pauseAll must run first, because it loads
 * the sprite layout and creates the connection. On attach, the bonus is shown at once or after the
 * login-check reply reaches onSelected. showLoginBonus builds the screen mostly hidden and starts
 * a timer whose DelayedStartTask calls advanceStep, which walks step from 0 to 5 to reveal today's
 * mark, flash and shake the screen, and show the windows and tap button.
 */
package com.valvirio.appupdate;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.util.Base64;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.valvirio.animation.AnimationChain;
import com.valvirio.animation.BaseLayout;
import com.valvirio.animation.RepeatTimer;
import com.valvirio.animation.ResourceUtil;
import com.valvirio.animation.ViewAnimations;
import com.valvirio.battle.GameConnection;
import com.valvirio.battle.HuntListener;
import com.valvirio.battle.Material;
import com.valvirio.battle.SaveDataManager;
import com.valvirio.commu.friend.MaterialView;
import com.valvirio.commu.friend2.MainView;
import com.valvirio.config.dialog.ButtonDelegate;
import com.valvirio.config.dialog.DownloadManager;
import com.valvirio.config.dialog.ImageFrameView;
import com.valvirio.config.dialog.ImageSubView;
import com.valvirio.config.dialog.LocalizedStrings;
import com.valvirio.config.dialog.NumberImageView;
import com.valvirio.config.dialog.TouchButton;
import com.valvirio.config.dialog.TutorialLayout;
import com.valvirio.android_googleplay.guardiancrossE.AppInitializer;

import java.util.ArrayList;
import java.util.HashMap;

import jp.co.fentevan.payment.EnvironmentConfig;
import jp.co.fentevan.payment.RootViewController;
import jp.co.fentevan.payment.StoreInfo;
import jp.co.bellatix.view.GlUtils;

/**
 * ログインボーナス画面。
 * 
 * 通信で取得したデータに従って、ログインボーナスの内容を表示します。
 * タッチでRootViewControllerを通して次の画面を表示します。
 */
public class LoginBonusView extends BaseLayout implements ButtonDelegate, HuntListener {
	static {
		// Runs once, when the class is first loaded, before any instance is built.
		AppInitializer.initialize();
	}
		
	/** 下地 */
	private ImageSubView sheetView;
	/** キャラクター*/
	private ImageSubView charaView;
	/** 星 */
	private ImageSubView star1View;
	/** 星2 */
	private ImageSubView star2View;
	/** ログインボーナスのめくれる紙 */
	private ImageSubView holeView;
	/** プレゼント表示部 */
	private ImageSubView presentWindow;
	/** メッセージ表示部 */
	private ImageSubView messageWindow;
	/** ローダー */
	private TutorialLayout layoutLoader;
	/** 一の位 */
	private int onesDigit;
	/** 通信 */
	private GameConnection response;
	/** ログイン日数 */
	private int loginDays;
	/** ステップ数 */
	private int step;
	/** フェード */
	private ImageView fadeOverlay;
	
	/** 自動ステップ用タイマー */
	public RepeatTimer scheduler;
	
	public LoginBonusView(Context context) {
		super(context);
    }

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		// When the view is attached, languageId 2 (no server requests) shows the bonus straight
		// away. Otherwise a login check is sent first and the reply shows it.
		if (getParent() != null) {
			// The request path uses the connection created in pauseAll, so pauseAll must have run
			// before the view is attached.
			if (EnvironmentConfig.languageId == 2) {
				showLoginBonus();
			} else {
				// ログインボーナスチェック
				response.requestLoginCheck();
				// 通信リトライ
				response.retryOrSave();
			}
		} else {
			// 自動ステップを停止する
			if (scheduler != null) {
				// The view has been detached, so the timer is stopped and dropped; a later
				// showLoginBonus call creates a new one.
				scheduler.stop();
				scheduler = null;
			}
		}
	}
	
	/**
	 * ステップの変化を促します。
	 */
	public void advanceStep(RepeatTimer timer) {
		// Seconds to wait before the next step; a step that sets no value of its own waits one
		// second.
		float interval = 1.0f;
		// Each call moves step on by one, from 0 up to 5, and steps 0 and 3 only wait. Once step
		// is 5 no branch matches, so later calls only re-arm the timer for one second.
		if(step == 0) {
			step = 1;
		} else if(step == 1) {
			step = 2;
			// This replaces the zero-alpha hold that showLoginBonus put on today's mark, starting
			// 500 ms in, and the next step follows after 0.5 s.
			AlphaAnimation alphaAnimation2 = ViewAnimations.fadeAnimation(holeView, 1.0f, 1.0f);
			alphaAnimation2.setStartOffset(500);
			holeView.startAnimation(alphaAnimation2);	
			interval = 0.5f;
		} else if(step == 2) {
			step = 3;
      	  	// 最後はフェードアウト
			AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);	
			alphaAnimation.setDuration(500);	
			alphaAnimation.setFillAfter(true);
			fadeOverlay.startAnimation(alphaAnimation);
			// 揺らすための設定
			float delta = getFrame().width()/60;
			// 左右に揺らすアニメーションを順に再生
			AnimationChain chain = new AnimationChain(this);
			// delta is a sixtieth of the frame width, divided as integers before being widened to
			// float, so 960 px gives 16 and 970 px also gives 16. Each move lasts 40 ms and, with
			// repeat count 3 in REVERSE mode, plays four passes (out, back, out, back), which is
			// 160 ms per direction and ends where it began.
			TranslateAnimation translateAnimation = new TranslateAnimation(0, delta, 0, 0);			
			TranslateAnimation translateAnimation2 = new TranslateAnimation(0, -delta, 0, 0);			
			translateAnimation.setDuration(40);
			translateAnimation2.setDuration(40);
			translateAnimation.setRepeatMode(Animation.REVERSE);
			translateAnimation2.setRepeatMode(Animation.REVERSE);
			translateAnimation.setRepeatCount(3);
			translateAnimation2.setRepeatCount(3);
			translateAnimation.setInterpolator(new LinearInterpolator());
			translateAnimation2.setInterpolator(new LinearInterpolator());
			chain.addStep(translateAnimation,0);
			chain.addStep(translateAnimation2, 0);
			chain.start();
			interval = 1.0f;
		} else if(step == 3) {
			// Step 3 adds nothing and leaves a one-second pause after the shake.
			step = 4;
		} else if(step == 4) {
			// This view becomes a button delegate only in this step, so onTouched can move on to
			// the next screen only after the final step.
			step = 5;
			// メインキャラクター表示
			charaView = (ImageSubView)layoutLoader.createView("chara");
			addView(charaView);
			// メッセージ画面表示
			messageWindow.setVisibility(View.VISIBLE);
			// プレゼントの表示
			presentWindow.setVisibility(View.VISIBLE);
			// プレゼントタグ表示
			TextView presentTagLabel = (TextView)layoutLoader.createView("present_tag");
			presentTagLabel.setText(LocalizedStrings.get("loginBonus_presentTag"));
			presentWindow.addView(presentTagLabel);
			// タッチで次の画面へ進むためのボタン
			TouchButton tb = new TouchButton(getContext());
			// The transparent, full-size button is added last, so it sits above every earlier
			// child and takes taps anywhere on the screen.
			tb.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
			tb.setBackgroundColor(Color.TRANSPARENT);
			tb.delegate = this;
			addView(tb);
		}
		// The interval is passed to the timer in milliseconds, so 0.5 becomes 500. With a null
		// timer the step still advances, but nothing is re-armed.
		if(timer != null) {
			timer.delayNext((long)(interval * 1000));
		}
	}
	
	/**
	 * ログインボーナス画面を表示します。
	 */
	@SuppressWarnings("unchecked")
	public void showLoginBonus() {
		// layoutLoader must already have been set by pauseAll, because every view below is created
		// from it.
		final Context context = getContext();
		// Without a connection or a num value the screen falls back to day 1, and the GALogin
		// value is saved only when a connection exists.
		loginDays = 1;
		if (response != null) {
			if (response.responseData.get("num") != null) {
				// ログイン日数
				loginDays = Integer.parseInt((String)response.responseData.get("num"));
			}
			//　ログイン日数保存
			SaveDataManager smgr = SaveDataManager.getInstance();
			smgr.setIntVariable("GALogin", loginDays);
		}
		// 紙の番号（10日単位）
		int hundreds = 0;
		// Sheets hold ten days and are counted from 0: days 1 to 10 give 0, day 20 gives 1 and day
		// 23 gives 2, so a multiple of ten stays on the sheet it ends.
		if (loginDays % 10 == 0) {
			// 10の倍数の時
			hundreds += loginDays / 10 - 1;
		} else {
			hundreds += loginDays / 10;
		}
		
		// === II--------------------------
		// 紙の数字の表示
		NumberImageView numberView = (NumberImageView)layoutLoader.createView("sheet_number");
		// The sheet number is zero-padded to three digits, so sheet 2 shows as 002.
		numberView.setText(String.format("%03d", hundreds));
		addView(numberView);
		
		// === II--------------------------
		// きらきら(星)
		star1View = (ImageSubView)layoutLoader.createView("loginbonus_star1");
		// 星2
		star2View = (ImageSubView)layoutLoader.createView("loginbonus_star2");
		
		// === 星ここから--------------------------
		// 点滅演出: 点滅レイヤーの作成
		ImageFrameView actionLayer = new ImageFrameView(context);
		actionLayer.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		// Each star gets a white-filtered copy of its own bitmap on top. The copy fades in over
		// one second and out over the next, without end, so the star twinkles.
		actionLayer.setImageBitmap(star1View.getImageBitmap());
		actionLayer.applyColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
		star1View.addView(actionLayer);
		// 点滅演出: 点滅アニメーションの設定		
		AlphaAnimation cureFlash = new AlphaAnimation(0, 1);
		cureFlash.setDuration(1000);
		cureFlash.setRepeatCount(AlphaAnimation.INFINITE);
		cureFlash.setRepeatMode(AlphaAnimation.REVERSE);
		actionLayer.startAnimation(cureFlash);
		// キラキラ
		addView(star1View);
		// === 星２ここから--------------------------
		// 点滅演出
		ImageFrameView actionLayer2 = new ImageFrameView(context);
		actionLayer2.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		actionLayer2.setImageBitmap(star2View.getImageBitmap());
		actionLayer2.applyColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
		star2View.addView(actionLayer2);
		AlphaAnimation cureFlash2 = new AlphaAnimation(0, 1);
		cureFlash2.setDuration(1000);
		cureFlash2.setRepeatCount(AlphaAnimation.INFINITE);
		cureFlash2.setRepeatMode(AlphaAnimation.REVERSE);
		actionLayer2.startAnimation(cureFlash2);
		// === II--------------------------
		// キラキラ
		addView(star2View);
		// 1の位の数字
		onesDigit = 0;
		// The ones digit is the index of the day on its sheet, 0 to 9. For example 23 gives 2 and
		// 20 gives 9.
		if (loginDays % 10 == 0) {
			// 10の倍数の時
			onesDigit += 9;
		} else {
			onesDigit += (loginDays % 10) - 1;
		}
		// 表示するプレゼントの数
		int num = 0;
		// プレゼント表示部
		ArrayList<Object> presents = null;
		if (response != null) {
			// The reward list stays null when there is no connection, which keeps num at 0, so no
			// rewards are drawn.
			presents = (ArrayList<Object>)response.responseData.get("login_reward");
			
		}
		// 用紙挿絵
		for (int i = 0; i < 10; i++) {
			ImageSubView image3 = null;
			// Marks for the days already passed on this sheet are get_hole1 up to get_hole
			// followed by onesDigit. Day 23 gives get_hole1 and get_hole2, and day 21 gives none.
			if (i < onesDigit) {
				// 紙セット
				image3 = (ImageSubView)layoutLoader.createView(String.format("get_hole%d",(i + 1)));			
				addView(image3);
			}
		}
		//　紙だけ(Newまだ)Animation
		AlphaAnimation alphaAnimation2 = new AlphaAnimation(0, 0);	
		// A zero-length animation from alpha 0 to 0 with fillAfter keeps a view invisible until
		// another animation replaces it. It is applied to today's mark here and to the white
		// overlay further down.
		alphaAnimation2.setDuration(0);	
		alphaAnimation2.setFillAfter(true);			
		// Today's mark is entry onesDigit + 1, for example get_hole3 for day 23, and step 2 of
		// advanceStep reveals it.
		holeView = (ImageSubView)layoutLoader.createView(String.format("get_hole%d", (onesDigit + 1)));
		addView(holeView);
		holeView.startAnimation(alphaAnimation2);		
		
		// === III--------------------------
		// メッセージ用ウィンドウの表示
		messageWindow = (ImageSubView)layoutLoader.createView("message_window");
		// The message and present windows stay invisible until step 5 of advanceStep.
		messageWindow.setVisibility(View.INVISIBLE);
		addView(messageWindow);
		if (presents != null && !presents.isEmpty()) {
			// 表示するプレゼントは最大3つ
			num = presents.size();
			// Only three reward slots exist, so rewards after the third are not shown.
			if (num >= 3) {
				num = 3;
			}
			// メッセージ
			TextView messageLabel = (TextView)layoutLoader.createView("message_label");
			String comment = "";
			// The message text is taken from the first reward only.
			HashMap<String, Object> element = (HashMap<String, Object>)presents.get(0);
			if (element != null) {
				comment = ((String)element.get("comment"));
			}
			if(comment != null) {
				// utf値のBASE64 Decode処理
				byte[] buf = Base64.decode(comment, Base64.DEFAULT);
				// new String uses the platform default charset, which is UTF-8 on Android, and
				// "#n" markers in the decoded text become line breaks.
				comment = new String(buf);
			}
			if (comment != null) {
				comment = comment.replace("#n", "\n");
				messageLabel.setText(comment);
			}
			// The label is added even when no comment was found, in which case it stays empty.
			messageWindow.addView(messageLabel);
		}
			
		// === IV--------------------------
		presentWindow = (ImageSubView)layoutLoader.createView("present_window");
		presentWindow.setVisibility(View.INVISIBLE);
		addView(presentWindow);
		// 報酬
		for (int i = 0; i < num; i++) {
			// Frame names are numbered from 1 for each slot, so slot 0 uses present_image1,
			// present_label1, x_image1 and present_count_label1.
			ArrayList<Object> rewards = (ArrayList<Object>)((HashMap<String, Object>)presents.get(i)).get("reward");
			// 表示
			ImageSubView image5 = null;
			// プレゼント画像
			String frameName = String.format("present_image%d", (i + 1));
			// プレゼントラベル
			String presentLabelFrame = String.format("present_label%d", (i + 1));
			// ×表示
			String countFrame = String.format("x_image%d", (i + 1));
			// 個数ラベル
			String presentCountFrame = String.format("present_count_label%d", (i + 1));
			// 素材ID
			int kind = 0;
			ArrayList<Object> equipList = (ArrayList<Object>)rewards;
			HashMap<String, Object> presentInfo = null;
			// Only the first entry of each reward list is shown. An empty or missing list leaves
			// presentInfo null, and that slot gets no image, label or count.
			if(equipList != null && equipList.size() > 0) {
				presentInfo = (HashMap<String, Object>)equipList.get(0);		
			}
			int presentCount = 0;
			if (presentInfo != null) {		
				// Keys are tried in a fixed order (material, c_ticket, h_ticket, p_ticket,
				// b_potion, then money) and the first one present decides the slot. An entry that
				// has a card key and no material gets no image or label.
				if (presentInfo.get("material") != null) {
					// 種類
					kind = Integer.parseInt((String)((HashMap<String, Object>)presentInfo.get("material")).get("id"));
					Material material;
					material = new Material();
					material = Material.createWithCount(kind, 1);
					// === 画像開始---------------
					// フレームからの座標の取り出し（表示エリアを得る）
					Rect rect2 = layoutLoader.getBounds(frameName);
					// The panel is built for the bounds of the slot's present_image frame, and the
					// count shown later comes from the material map's num value.
					MaterialView equipPanel = material.createPanel(rect2);
					presentWindow.addView(equipPanel);
					// === 画像終了---------------
					// === ラベルの表示
					TextView label5 = (TextView)layoutLoader.createView(presentLabelFrame);
					label5.setText(material.name);
					presentWindow.addView(label5);
					// 個数
					presentCount = Integer.parseInt((String)((HashMap<String, Object>)presentInfo.get("material")).get("num"));
				} else {
					if (presentInfo.get("card") == null) {
						// Ticket and potion rewards draw a fixed downloaded bitmap with a
						// localized title, and the value under their key is the count, so "3"
						// shows a count of 3.
						if (presentInfo.get("c_ticket") != null) {
							// === 画像開始---------------
							image5 = (ImageSubView)layoutLoader.createView(frameName);
							// コロシアムチケットのイメージをセットする
							image5.setImageBitmap(DownloadManager.loadBitmap("ticket3.png"));
							// プレゼントウィンドウに追加
							presentWindow.addView(image5);
							// === 画像終了---------------
							// === ラベルの表示
							TextView label5 = (TextView)layoutLoader.createView(presentLabelFrame);
							// コロシアムチケット用タイトル
							String labelText = LocalizedStrings.get("loginBonus_colosseumTicket");
							label5.setText(labelText);
							presentWindow.addView(label5);
							if (presentInfo.get("c_ticket") != null){
								presentCount = Integer.parseInt((String)presentInfo.get("c_ticket"));
							}	
						} else {
							if (presentInfo.get("h_ticket") != null) {
								// === 画像開始---------------
								image5 = (ImageSubView)layoutLoader.createView(frameName);
								// 討伐券のイメージをセットする
								image5.setImageBitmap(DownloadManager.loadBitmap("ticket1.png"));
								// プレゼントウィンドウに追加
								presentWindow.addView(image5);
								// === 画像終了---------------
								// === ラベルの表示
								TextView label5 = (TextView)layoutLoader.createView(presentLabelFrame);
								// 討伐券用タイトル
								String labelText = LocalizedStrings.get("loginBonus_huntTicket");
								label5.setText(labelText);
								presentWindow.addView(label5);
								if (presentInfo.get("h_ticket") != null){
									presentCount = Integer.parseInt((String)presentInfo.get("h_ticket"));
								}
							}else{
								if (presentInfo.get("p_ticket") != null) {
									// === 画像開始---------------
									image5 = (ImageSubView)layoutLoader.createView(frameName);
									// プレミアムチケットのイメージをセットする
									image5.setImageBitmap(DownloadManager.loadBitmap("ticket2.png"));
									// プレゼントウィンドウに追加
									presentWindow.addView(image5);
									// === 画像終了---------------
									// === ラベルの表示
									TextView label5 = (TextView)layoutLoader.createView(presentLabelFrame);
									// プレミアムチケット用タイトル
									String labelText = LocalizedStrings.get("loginBonus_premiumTicket");
									label5.setText(labelText);
									presentWindow.addView(label5);
									if (presentInfo.get("p_ticket") != null){
										presentCount = Integer.parseInt((String)presentInfo.get("p_ticket"));
									}	
								} else {
									if (presentInfo.get("b_potion") != null) {
										// === 画像開始---------------
										image5 = (ImageSubView)layoutLoader.createView(frameName);
										// ポーションのイメージをセットする
										image5.setImageBitmap(DownloadManager.loadBitmap("potion.png"));
										// プレゼントウィンドウに追加
										presentWindow.addView(image5);
										// === 画像終了---------------
										// === ラベルの表示
										TextView label5 = (TextView)layoutLoader.createView(presentLabelFrame);
										// ポーション用タイトル
										String labelText = LocalizedStrings.get("loginBonus_potion");
										label5.setText(labelText);
										presentWindow.addView(label5);
										if (presentInfo.get("b_potion") != null){
											presentCount = Integer.parseInt((String)presentInfo.get("b_potion"));
										}	
									} else {	
										if (presentInfo.get("money") != null) {
											// === 画像開始---------------
											image5 = (ImageSubView)layoutLoader.createView(frameName);
											// お金のイメージをセットする
											image5.setImageBitmap(DownloadManager.loadBitmap("main_icon1.png"));
											// プレゼントウィンドウに追加
											presentWindow.addView(image5);
											// === 画像終了---------------
											// === ラベルの表示
											TextView label5 = (TextView)layoutLoader.createView(presentLabelFrame);
											// 金額
											String labelText;
											if (presentInfo.get("money") != null){
												// For money the amount itself becomes the label and
												// presentCount stays 0, so "500" shows 500 with no ×
												// mark or count label.
												kind = Integer.parseInt((String)presentInfo.get("money"));
												labelText = String.format("%d", kind);
												label5.setText(labelText);
											}
											presentWindow.addView(label5);
										}
									}
								}
							}	
						}	
					}
				}
			}
			// 個数が0以外の時
			if (presentCount > 0) {
				// === ×表示ここから---------------
				image5 = (ImageSubView)layoutLoader.createView(countFrame);
				// プレゼントウィンドウに追加
				presentWindow.addView(image5);
				
				// === 個数ラベルの表示
				TextView label5 = (TextView)layoutLoader.createView(presentCountFrame);
				String labelText = String.format("%d", presentCount);
				label5.setText(labelText);
				presentWindow.addView(label5);
				// === 個数の表示終了---------------
			}
		}
		// === V--------------------------
		// 白くなっていくイメージ
		fadeOverlay = new ImageView(context);
		// The white overlay is added above everything built so far and starts hidden through the
		// same zero-alpha animation until step 2 flashes it.
		fadeOverlay.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		fadeOverlay.setBackgroundColor(Color.WHITE);
		addView(fadeOverlay);
		// フェード
		fadeOverlay.startAnimation(alphaAnimation2);
		// 自動ステップを開始する
		if(scheduler == null) {
			if(scheduler == null) {
				scheduler = new RepeatTimer();
				// The new timer is created with 1000 ms and drives advanceStep through
				// DelayedStartTask, which hands this field back as the timer to re-arm.
				scheduler.startRepeating(new DelayedStartTask(this), 1000L);
			}
		} else {
			// A timer left from an earlier call is restarted rather than replaced by a second one.
			scheduler.start();
		}
	}
	
	@Override
	public void onTouched(View sender) {
		// 次の画面へ
		MainView mainView = new MainView(getContext());
		// The main view gets refresh enabled unless StoreInfo.isSqmk() is true, and is then passed
		// to RootViewController.onViewClosed.
		if(!StoreInfo.isSqmk()) {
			mainView.enableRefresh();
		}
		RootViewController.getInstance().onViewClosed(mainView, true);
	}
	
	/**
	 * Without a clip rect no layout params or layoutLoader are set and step is not reset, but the
	 * connection is still created on every call.
	 */
	@Override
	public void pauseAll() {
		super.pauseAll();
		// レイアウトの作成
		Rect rect = RootViewController.getClipRect();
		if(rect != null) {
			FrameLayout.LayoutParams layoutParams = ResourceUtil.createLayoutParamsFromRect(rect);
			FrameLayout.LayoutParams params = layoutParams;
			setLayoutParams(params);
			// スプライトソースセットアップ
			layoutLoader = new TutorialLayout("i_login_bonus.csv");
			// 用紙挿絵
			sheetView = (ImageSubView)layoutLoader.createView("sheet");
			addView(sheetView);
			// 最初のステップを設定
			step = 0;
		}
		// 通信オブジェクトの作成
		response = new GameConnection();
		// This view is the connection's listener, so replies to requests sent on attach come back
		// through onSelected.
		response.listener = this;
	}

    @Override
    public void onSelected(GameConnection connect) {
        // 通信完了
        if (response != null) {
            // After release sets response to null, late replies are ignored. Only request type 36
            // is handled, and when its data is not ready the failure is only logged and the bonus
            // is not shown.
            if (connect.requestType == 36) {
                // ログインボーナス取得 情報
                if (connect.isDataReady()) {
                    GlUtils.logInfo("LoginBonus", "lgn110\u901a\u4fe1\u6210\u529f " + connect.responseData);
                    // ログインボーナス表示
                    showLoginBonus();
                } else {
                    GlUtils.logInfo("LoginBonus", "lgn110\u901a\u4fe1\u5931\u6557");
                }
            }
        }
    }

    @Override
    public void onCancelled(GameConnection connect) {
        // 必要な処理はありません
    }
	
	/**
	 * The timer is stopped first, so no further advanceStep call reaches views that are about to
	 * be removed.
	 */
	@Override
	public void release() {
		// 自動ステップを停止する
		if(scheduler != null) {
			scheduler.stop();
			scheduler = null;
		}
		ResourceUtil.removeAllChildren(this);
		ResourceUtil.removeFromParent(this);
		if (response != null) {
			// clearState runs before the connection is dropped, and the null response then turns
			// any later reply into a no-op in onSelected.
			response.clearState();
			response = null;
		}
		if (holeView != null) {
			holeView.release();
		}
		if(fadeOverlay != null) {
			fadeOverlay.setImageBitmap(null);
		}
		holeView = null;
		fadeOverlay = null;
		layoutLoader = null;			// 後始末
		super.release();
	}
}
