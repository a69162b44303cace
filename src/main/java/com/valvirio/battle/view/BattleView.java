/*
 * Runs one card battle as an Android view. A setup method first stores the teams and the battle
 * type, and pauseAll then copies the cards, starts four loader threads and a GL effect surface,
 * and drives everything from a single RepeatTimer whose title (startEffect, startFade, start, then
 * an end or level-up title) picks what updateBattle does on each tick. runBattleTurn is a state
 * machine over turnState that pairs the current player and enemy cards, resolves first-strike
 * abilities, speed-ordered attacks and death abilities, then moves on to the next living card.
 * onComplete reacts to script events by starting the fade, the level-up effect or the exit screen,
 * and simulateBattle applies the same rules with no drawing.
 */
package com.valvirio.battle.view;

import android.app.KeyguardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import com.valvirio.android_googleplay.guardiancrossE.APKExpansionFilesDownloaderActivitya;
import com.valvirio.animation.BaseLayout;
import com.valvirio.animation.RepeatTimer;
import com.valvirio.animation.ResourceUtil;
import com.valvirio.battle.effect.BattleCardEffect;
import com.valvirio.battle.effect.BattleEffectView;
import com.valvirio.battle.effect.EffectIdRegistry;
import com.valvirio.battle.effect.StatusGaugeView;
import com.valvirio.card.ui.Card;
import com.valvirio.battle.Ability;
import com.valvirio.battle.SaveDataManager;
import com.valvirio.commu.friend2.MainView;
import com.valvirio.appupdate.TitleView;
import com.valvirio.effect.overlay.CompletionListener;
import com.valvirio.config.dialog.BitmapLayer;
import com.valvirio.config.dialog.CsvLoader;
import com.valvirio.config.dialog.LocalizedStrings;
import com.valvirio.config.dialog.SoundManager;
import com.valvirio.config.dialog.TextLayer;
import com.valvirio.config.dialog.TutorialLayout;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import jp.co.fentevan.payment.ActivityLifeCycleListener;
import jp.co.fentevan.payment.ActivityLifeCycleListenerList;
import jp.co.fentevan.payment.RootViewController;
import jp.co.fentevan.payment.ScriptEventView;
import jp.co.bellatix.Accel.GuardedInt;
import jp.co.bellatix.gl.StopWatch;
import jp.co.bellatix.view.GlUtils;

public class BattleView extends BaseLayout implements EffectEndListener,
		CompletionListener, ActivityLifeCycleListener {

	/***************************************************************************
	 * メンバ定義
	 */
	static final String LOG_TAG;
	/**
	 * Set to the current time in pauseAll and used only to log how long setup took; it is static,
	 * so it is shared by every instance.
	 */
	public static long battleStartTime;

	// 戦闘セットアップパラメータ
	int battleSetting;
	/**
	 * 0 for a friend battle, 1 for colosseum and 2 for map, as set by the three setup methods;
	 * setEndEffect and onComplete branch on it.
	 */
	private int battleType;
	int battleMode;
	/**
	 * Copied from ScriptEventView.tutorialFlag in setupBattleLayout. When true, turn state 0 moves
	 * to the waiting state 1 and script hits such as battle_start and battle_end are sent.
	 */
	private boolean paymentEnabled = false; // 課金機能ＯＮ
	private String battleId;
	/**
	 * Passed to initBattle as its bgmName and from there to RendererCallback; the colosseum result
	 * screen also receives it.
	 */
	String battleKey;
	// ArrayList<Card>
	private ArrayList playerList;
	/**
	 * The caller's lists, kept only between setupBattleLayout and pauseAll, which copies them into
	 * playerCards and enemyCards and then nulls both fields.
	 */
	private ArrayList enemyList;

	// カウンター
	public GuardedInt gameMoneyCounter = new GuardedInt();
	/**
	 * The three counters start at 0 in the constructor. After a won map battle with bgEffect set,
	 * their values are passed to SaveDataManager.spendResource. release clears them and sets them
	 * to null.
	 */
	public GuardedInt normalTicketCounter = new GuardedInt();
	public GuardedInt colosseumTicketCounter = new GuardedInt();

	/**
	 * Copied into battleEnded at the start of every runBattleTurn call, so it decides whether that
	 * turn runs in fast mode.
	 */
	static boolean defaultBattleFlag;

	// 処理時間短縮フラグ
	private static boolean battleEnded;

	static {
		// Runs once when the class loads, before LOG_TAG and the two static flags are assigned.
		APKExpansionFilesDownloaderActivitya.initialize();
		LOG_TAG = BattleView.class.getSimpleName();
		defaultBattleFlag = false;
		battleEnded = false;
	}

	/**
	 * Created in initBattle with the screen rect. startFade waits until effectEngine.getReady() is
	 * true and effectsCacheReady is set.
	 */
	BattleGLRenderer effectEngine;
	/**
	 * The GL surface that draws effects, the battle log, the gauges and the result screens;
	 * release disposes it.
	 */
	BattleGLSurfaceView effectView;

	/**
	 * The two cards facing each other. setHPMPBarAnimationForCard compares against
	 * currentPlayerCard by reference to choose which gauge to update.
	 */
	private Card currentPlayerCard;
	private Card currentEnemyCard;

	// ArrayList<Card>
	ArrayList playerCards;
	ArrayList enemyCards;

	/**
	 * Both indices reset to 0 in initBattleViews and only move forward in state 8. An index equal
	 * to its list size means that side has run out of living cards.
	 */
	private int playerIndex; // 現在行動中の自軍カードのindex
	private int enemyIndex; // 現在行動中の敵軍カードのindex

	private BattleCardEffect playerBattleUi; // 自軍UI
	private BattleCardEffect enemyBattleUi; // 敵軍UI

	private StatusGaugeView playerHpBar;
	private StatusGaugeView enemyHpBar;

	private Card firstActor; // 先攻カード
	private Card secondActor; // 後攻カード
	private Ability currentAction; // 処理中のアビリティ

	// 現在処理中のUI
	private BattleCardEffect firstUi;
	/**
	 * Always swapped together with firstUi and the firstActor/secondActor pair, so each UI stays
	 * on the same side as its card.
	 */
	private BattleCardEffect currentTargetUi;

	boolean showPlayerInfo;
	/**
	 * Passed to effectView.setSkipButton when the battle views are built.
	 */
	private boolean showEnemyInfo;

	// ターンタイマー制御
	private int timerFrameCount;
	/**
	 * The only turn timer; null means stopped. It is created and set to null while holding lock.
	 */
	RepeatTimer turnTimer;
	/**
	 * Selects the branch in updateBattle; when it is null a tick only logs. stopTurnTimer(true)
	 * keeps it so that a resumed timer continues the same phase.
	 */
	private String timerTitle = null;

	/**
	 * 0 pairs cards, 1 waits for the tutorial script, 2 checks first-strike abilities and 3 shows
	 * their result, 4 attacks and 5 shows the result, 6 handles a death and 7 a death ability, 8
	 * moves to the next cards and checks who won, 9 ends the battle.
	 */
	int turnState; // ターンステップ

	private boolean actionPending = false; // エフェクト再生中フラグ
	/**
	 * Set once initBattleViews has run inside startFade, so the views are built only once.
	 */
	boolean loadingReady;
	boolean playerWon; // プレイヤー勝利フラグ
	/**
	 * Set by the battle_start_skiped script; it cuts each start-effect tick from 1000 ms to 1 ms.
	 */
	boolean skipRequested;

	/**
	 * startEffect ticks play the start effect only while this is true and startEffectRunner is
	 * set; otherwise they wait 50 ms and check again.
	 */
	boolean effectRunning;
	// set by CreateEffectsCacheTask once the effect textures are cached
	boolean effectsCacheReady;
	/**
	 * Set by enableCloseOnResult. At battle end the view then drops focus instead of opening
	 * MainView.
	 */
	boolean closeRequested = false;

	/* マップ時のみの変数 */
	private int mapRewardLevel;
	/**
	 * Map-only values stored by setupMapBattle and passed unchanged to runSpecialAction for the
	 * result screen.
	 */
	private boolean mapFlagK;
	private boolean mapFlagL;

	/***************************************************************************
	 * レイヤー系
	 */
	BitmapLayer titleLayer;
	/**
	 * drawBattleScreen draws all seven bitmap layers onto battleBitmap in declaration order, then
	 * the two card layers; release recycles them.
	 */
	BitmapLayer messageLayer;
	BitmapLayer cutinLayer;
	BitmapLayer frontLayer;
	BitmapLayer statusLayer;
	BitmapLayer overlayLayer;
	BitmapLayer fadeLayer;

	// カードレイヤー管理
	TextLayer playerCardLayer;
	TextLayer enemyCardLayer;

	// カードエフェクト用サムネイル
	// ArrayList<CardThumbnail>
	ArrayList playerEffects;
	/**
	 * Thumbnails stored at the same indices as the card lists. When a card is found dead, the
	 * thumbnail at that index goes through drawBattleEffect.
	 */
	ArrayList enemyEffects;

	// 戦闘コンテンツ
	TutorialLayout battleDataCsv;
	/**
	 * Loaded from i_battle_result.csv by setEndEffect, which first releases any earlier instance;
	 * setLvUpEffect reuses it.
	 */
	private TutorialLayout resultDataCsv;

	// スタートエフェクト
	BattleStartEffectView2 startEffectRunner;
	/**
	 * Looked up by name from the renderer on each startFade tick; its playPhase returns true once
	 * the start animation has finished.
	 */
	private BattleStartEffectView battleStartEffect;
	/**
	 * 0 during loading and the start effect, 1 while runBattleTurn advances turns (it does nothing
	 * in any other phase), 2 after battle_end.
	 */
	private int phase;

	private HashMap colosseumData;
	private HashMap mapData;
	/**
	 * Passed only to runDamageAction for the friend-battle result screen.
	 */
	private int friendBattleParam;

	/**
	 * Receives the win flag through onToggle at battle end. If it is null, onComplete closes the
	 * battle to a TitleView instead.
	 */
	public FlagCallback bgEffect;

	/**
	 * Off-screen bitmap that drawBattleScreen paints in full, drawBattleEffect paints thumbnails
	 * onto and refreshCanvas pushes to effectView. It must exist before any of these runs.
	 */
	Bitmap battleBitmap;

	private FrameLayout loadingFrame;

	/**
	 * onFinished clears this flag; while it is false, onPause2 no longer stops the turn timer.
	 */
	private boolean touchEnabled = true; // デフォルトはタッチを許可

	/**
	 * Guards creating and stopping turnTimer and the first updateBattle call made when a timer
	 * starts.
	 */
	Object lock = new Object();

	/**
	 * データロード処理のウェイトカウンター<br>
	 * 各スレッドでステップ追加し、完了時に取り除く
	 */
	private ArrayList loadingSteps = new ArrayList<>();

	/***************************************************************************
	 * 初期化処理郡
	 */

	public BattleView(Context context) {
		// Zeroes the counters and registers for lifecycle callbacks; release removes the
		// registration.
		super(context);
		gameMoneyCounter.set(0);
		normalTicketCounter.set(0);
		colosseumTicketCounter.set(0);
		ActivityLifeCycleListenerList.getInstance().addListener(this);
	}

	@Override
	public void pauseAll() {
		GlUtils.requestGc(this);
		battleStartTime = System.currentTimeMillis();
		// Consumes the lists stored by setupBattleLayout, so one of the setup methods must be
		// called before this.
		initBattle(playerList, enemyList, battleKey, battleSetting,
				battleMode, battleType);

		// The caller's lists are no longer needed once initBattle has copied the cards.
		playerList = null;
		enemyList = null;

		// Outside tutorial mode, this view is registered as the script target.
		if (!paymentEnabled) {
			ScriptEventView.obtain().setTargetObject((Object) this);
		}

		GlUtils.logInfo(LOG_TAG, "BattleView onCreate="
				+ (System.currentTimeMillis() - battleStartTime));
		GlUtils.logInfo(LOG_TAG, "## BattleView.onCreate");
	}

	/**
	 * Builds the battle's working state. It loads i_battle.csv, copies the cards, starts the
	 * startEffect timer, creates the GL renderer and surface, and starts four loader threads whose
	 * completion startFade waits for.
	 */
	private void initBattle(ArrayList initPlayerList,
			ArrayList initEnemyList, String bgmName,
			int battleSetting, int battleMode,
			int battleType) {

		GlUtils.logInfo(LOG_TAG, "BATTLE SET INIT!");

		final Context context = getContext();

		// コンテンツ情報読み出し
		if (battleDataCsv != null) {
			// Releases a battle CSV left from an earlier init before loading a new one.
			battleDataCsv.release();
			battleDataCsv = null;
		}
		battleDataCsv = new TutorialLayout("i_battle.csv");
		loadingFrame = new FrameLayout(context);
		loadingFrame.setLayoutParams(getLayoutParams());

		// 自軍カードを生成(コピーを作成）
		playerCards = new ArrayList<>();
		if (initPlayerList != null) {
			for (Iterator iter = initPlayerList.iterator(); iter.hasNext();) {
				Card element = (Card) iter.next();
				// Only non-null copyOf results are kept. For example, three input cards with one
				// null copy give a two-card playerCards whose indices no longer match the input.
				Card card = Card.copyOf(element);
				if (card != null) {
					playerCards.add(card);
				}
			}
		}
		enemyCards = new ArrayList<>();
		if (initEnemyList != null) {
			for (Iterator iter = initEnemyList.iterator(); iter.hasNext();) {
				Card element = (Card) iter.next();
				Card card = Card.copyOf(element);
				if (card != null) {
					enemyCards.add(card);
				}
			}
		}

		// Flags are reset before the startEffect timer starts ticking.
		loadingReady = false;
		effectRunning = false;
		playerWon = false;
		skipRequested = false;
		phase = 0;

		// The timer starts before the renderer exists. Its startEffect ticks only wait 50 ms until
		// startEffectRunner and effectRunning are both set.
		startBattlePhase("startEffect");

		effectEngine = new BattleGLRenderer(getContext(),
				RootViewController.getScreenRect());
		// The renderer's callback receives this view and the key passed in as bgmName.
		effectEngine.setListener(new RendererCallback(this, bgmName));
		effectView = new BattleGLSurfaceView(getContext(), effectEngine);
		// effectView is added before loadingFrame, so loadingFrame is layered above the GL
		// surface.
		addView(effectView);

		addView(loadingFrame);

		// キャラクター画像(サムネイル)を生成
		addLoadingStep("Thread0");
		new Thread(new ThumbnailLoadTask(this, context)).start();

		addLoadingStep("Thread1");
		new Thread(new BackgroundLoadTask(this)).start();

		addLoadingStep("Thread2");
		new Thread(new FaceLoadTask(this)).start();

		addLoadingStep("Thread3");
		new Thread(new NameLoadTask(this)).start();

		// フェード用白ビュー(非表示)
		final View fadeView = new View(getContext());
		fadeView.setLayoutParams(new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT));
		fadeView.setBackgroundColor(0xFFFFFFFF);
		fadeView.setVisibility(View.INVISIBLE);
		// The id lets the hidden white view be found later among this layout's children.
		fadeView.setId(10000);
		addView(fadeView);

		// Clears fast mode for the new battle.
		battleEnded = false;
	}

	public BattleView setupBattle(ArrayList playerList,
			ArrayList enemyList,
			String battleKey, int battleMode, int friendBattleParam) {
		// Friend-battle entry, using battleSetting 1 and type 0. It returns null unless both lists
		// are non-null and non-empty, and every card's status is reset before the lists are
		// stored.
		BattleView battleView = this;
		if (playerList != null && playerList.size() > 0
				&& enemyList != null && enemyList.size() > 0) {
			for (int i = 0; i < playerList.size(); i++) {
				((Card) playerList.get(i)).resetStatus();
			}
			for (int j = 0; j < enemyList.size(); j++) {
				((Card) enemyList.get(j)).resetStatus();
			}
			setupBattleLayout(playerList, enemyList, battleKey, 1, battleMode, 0);
			this.friendBattleParam = friendBattleParam;
			// Records the BGM that is playing now; onAttachedToWindow plays it again.
			this.battleId = SoundManager.getInstance().getBgmName();
			return battleView;
		}
		return null;
	}

	public BattleView setupBattleLayout(ArrayList playerList,
			ArrayList enemyList,
			String battleKey, int battleSetting, int battleMode,
			int battleType) {
		// Fields are stored only when a screen rect exists, but this is returned either way, so a
		// null screen rect leaves the battle without teams.
		Rect screenRect = RootViewController.getScreenRect();
		if (screenRect != null) {
			setLayoutParams(ResourceUtil.createLayoutParams(0, 0,
					screenRect.width(), screenRect.height()));
			setBackgroundColor(0);
			// Tutorial mode is read once here and fixed for the whole battle.
			this.paymentEnabled = ScriptEventView.obtain().tutorialFlag;
			this.battleKey = battleKey;
			this.battleType = battleType;
			this.playerList = playerList;
			this.enemyList = enemyList;
			this.battleSetting = battleSetting;
			this.battleMode = battleMode;
			battleEnded = false;
		}
		return this;
	}

	public BattleView setupMapBattle(ArrayList playerList,
			ArrayList enemyList,
			String battleKey, int battleMode,
			String bgmName, int mapRewardLevel, boolean mapFlagK,
			boolean mapFlagL, int deadCardIndex, boolean showPlayerInfo,
			boolean showEnemyInfo, HashMap mapData) {
		// Map entry, using battleSetting 1 and type 2. Empty lists log both sizes and return null.
		BattleView battleView = this;
		if (playerList.size() > 0 && enemyList.size() > 0) {
			for (int i = 0; i < playerList.size(); i++) {
				((Card) playerList.get(i)).resetStatus();
			}

			for (int j = 0; j < enemyList.size(); j++) {
				Card card = (Card) enemyList.get(j);
				card.resetStatus();
				// The enemies before deadCardIndex (those already beaten) enter the map battle at
				// 0 HP, so they count as defeated from the start.
				if (j < deadCardIndex) {
					card.hp = 0;
				}
			}
			setupBattleLayout(playerList, enemyList, battleKey, 1,
					battleMode, 2);
			this.mapRewardLevel = mapRewardLevel;
			this.mapFlagK = mapFlagK;
			this.mapFlagL = mapFlagL;
			// battleId is captured before playBgm, so it holds the BGM that was playing before the
			// map battle started.
			this.battleId = SoundManager.getInstance().getBgmName();
			this.mapData = mapData;
			this.showPlayerInfo = showPlayerInfo;
			this.showEnemyInfo = showEnemyInfo;
			SoundManager.getInstance().playBgm(bgmName);
			return battleView;
		}
		GlUtils.logInfo(LOG_TAG, "Player : " + playerList.size());
		GlUtils.logInfo(LOG_TAG, "Enemy  : " + enemyList.size());
		return null;
	}

	public BattleView setupColosseumBattle(ArrayList playerList,
			ArrayList enemyList, String battleKey, int battleMode,
			HashMap colosseumData) {
		// Colosseum entry, using type 1. battleSetting comes from the saved CorpsImage variable
		// instead of the fixed 1.
		BattleView battleView = this;
		int i = 0;
		if (playerList != null && playerList.size() > 0
				&& enemyList != null && enemyList.size() > 0) {
			for (int j = 0; j < playerList.size(); j++) {
				((Card) playerList.get(j)).resetStatus();
			}
			for (; i < enemyList.size(); i++) {
				((Card) enemyList.get(i)).resetStatus();
			}
			setupBattleLayout(playerList, enemyList, battleKey,
					SaveDataManager.getInstance().getIntVariable("CorpsImage"),
					battleMode, 1);
			this.colosseumData = colosseumData;
			this.battleId = SoundManager.getInstance().getBgmName();
			return battleView;
		}
		return null;
	}

	/** カードリストを別スレッドで処理 */
	public static void startListThread(ArrayList list) {
		// Runs CardImageCacheTask on a new thread and returns at once. The caller gets no signal when
		// the task finishes.
		new Thread(new CardImageCacheTask(list)).start();
	}

	/** 演出なしで戦闘を計算し、勝敗を返す */
	public static boolean simulateBattle(ArrayList playerList,
			ArrayList enemyList, int deadIndex) {
		// Plays out the same rules as runBattleTurn with no drawing and returns true when the
		// player wins. Every card's status is reset first, so the given cards keep the
		// simulation's final hp.
		int playerIndex = 0;
		boolean isWin = false;
		Iterator iterator = playerList.iterator();
		while (iterator.hasNext()) {
			Card card = (Card) iterator.next();
			if (card != null) {
				card.resetStatus();
			}
		}
		for (int i = 0; i < enemyList.size(); i++) {
			Card card = (Card) enemyList.get(i);
			if (card != null) {
				card.resetStatus();
			}
			// As in a map battle, enemies before deadIndex start at 0 hp.
			if (i < deadIndex) {
				card.hp = 0;
			}
		}
		Card player = null;
		Card enemy = null;
		Card actor = null;
		Card target = null;
		Ability ability = null;
		int step = 0;
		int enemyIndex = 0;
		// The step numbers mirror turnState: 0 finds a living enemy, 2/3 apply first-strike
		// abilities, 4/5 attack, 6/7 handle a death ability, 8 advances and checks for a winner, 9
		// stops the loop.
		while (step != 9) {
			if (step == 0) {
				player = (Card) playerList.get(playerIndex);
				enemy = (Card) enemyList.get(enemyIndex);
				if (enemy.hp == 0) {
					enemyIndex++;
					continue;
				}
				step = 2;
				continue;
			}
			if (step == 2) {
				// Steps 2 and 3 alternate while getFirstAbility returns an ability. The player
				// side is checked first, and the enemy's ability targets the player.
				ability = player.getFirstAbility();
				if (ability == null) {
					ability = enemy.getFirstAbility();
					target = player;
					actor = enemy;
				} else {
					target = enemy;
					actor = player;
				}
				if (ability != null) {
					ability.buildMissingMessage(actor);
					step = 3;
					continue;
				}
				step = 4;
				continue;
			}
			if (step == 3) {
				ability.calculate(actor, target);
				step = 2;
				continue;
			}
			if (step == 4) {
				player = (Card) playerList.get(playerIndex);
				enemy = (Card) enemyList.get(enemyIndex);
				// The player attacks unless Card.isSlower(player, enemy) is true. The check is
				// repeated before every attack, so the attacker can change between blows.
				if (!Card.isSlower(player, enemy)) {
					target = enemy;
					actor = player;
				} else {
					target = player;
					actor = enemy;
				}
				ability = actor.getAttackAbility(target);
				ability.buildMissingMessage(actor);
				// Each attack's effectId is added to the registry even though nothing is drawn
				// here.
				EffectIdRegistry.getInstance().addId(ability.effectId);
				step = 5;
				continue;
			}
			if (step == 5) {
				ability.calculate(actor, target);
				// Attacks repeat through step 4 until the target's hp drops to 0 or below.
				if (target.hp <= 0) {
					step = 6;
					continue;
				}
				step = 4;
				continue;
			}
			if (step == 6) {
				ability = target.getDeathAbility();
				if (ability != null) {
					ability.buildMissingMessage(target);
					step = 7;
					continue;
				}
				step = 8;
				continue;
			}
			if (step == 7) {
				// The death ability is applied with the dead card as both actor and target.
				// Non-zero hp afterwards counts as a revival and goes back to the first-strike
				// check.
				ability.calculate(target, target);
				if (target.hp != 0) {
					step = 2;
					continue;
				}
				step = 8;
				continue;
			}
			if (step == 8) {
				// Both indices skip cards with hp 0 or less. Enemies running out is tested first,
				// so if both sides run out at once the result is a win.
				for (; playerIndex < playerList.size(); playerIndex++) {
					player = (Card) playerList.get(playerIndex);
					if (player.hp > 0) {
						break;
					}
				}
				for (; enemyIndex < enemyList.size(); enemyIndex++) {
					enemy = (Card) enemyList.get(enemyIndex);
					if (enemy.hp > 0) {
						break;
					}
				}
				if (enemyIndex >= enemyList.size()) {
					isWin = true;
					step = 9;
				} else if (playerIndex >= playerList.size()) {
					isWin = false;
					step = 9;
				} else {
					step = 2;
				}
				GlUtils.logInfo(LOG_TAG, "enemyIndex=" + enemyIndex
						+ ",playerIndex=" + playerIndex + ",isWin=" + isWin);
			}
		}
		return isWin;
	}

	@Override
	public void release() {
		GlUtils.logFatal(LOG_TAG);
		// The timer stops first so that no tick runs against fields this method is about to
		// release.
		cancelTurnTimer();
		if (gameMoneyCounter != null) {
			gameMoneyCounter.clear();
			gameMoneyCounter = null;
		}
		if (normalTicketCounter != null) {
			normalTicketCounter.clear();
			normalTicketCounter = null;
		}
		if (colosseumTicketCounter != null) {
			colosseumTicketCounter.clear();
			colosseumTicketCounter = null;
		}
		// Layers are recycled here and set to null below so that a later draw fails visibly
		// instead of drawing recycled bitmaps.
		if (titleLayer != null) {
			titleLayer.recycle();
		}
		if (messageLayer != null) {
			messageLayer.recycle();
		}
		if (cutinLayer != null) {
			cutinLayer.recycle();
		}
		if (frontLayer != null) {
			frontLayer.recycle();
		}
		if (statusLayer != null) {
			statusLayer.recycle();
		}
		if (overlayLayer != null) {
			overlayLayer.recycle();
		}
		if (fadeLayer != null) {
			fadeLayer.recycle();
		}
		if (playerCardLayer != null) {
			playerCardLayer.reset();
		}
		if (enemyCardLayer != null) {
			enemyCardLayer.reset();
		}
		titleLayer = null;
		messageLayer = null;
		cutinLayer = null;
		frontLayer = null;
		statusLayer = null;
		overlayLayer = null;
		fadeLayer = null;
		playerCardLayer = null;
		enemyCardLayer = null;
		startEffectRunner = null;
		if (playerBattleUi != null) {
			playerBattleUi.release();
		}
		if (enemyBattleUi != null) {
			enemyBattleUi.release();
		}
		// These are the copies made in initBattle; the caller's original lists are not touched.
		if (playerCards != null) {
			Iterator iterator = playerCards.iterator();
			while (iterator.hasNext()) {
				Card card = (Card) iterator.next();
				if (card != null) {
					card.release();
				}
			}
			playerCards.clear();
		}
		if (enemyCards != null) {
			Iterator iterator = enemyCards.iterator();
			while (iterator.hasNext()) {
				Card card = (Card) iterator.next();
				if (card != null) {
					card.release();
				}
			}
			enemyCards.clear();
		}
		if (playerEffects != null) {
			Iterator iterator = playerEffects.iterator();
			while (iterator.hasNext()) {
				CardThumbnail thumbnail = (CardThumbnail) iterator.next();
				if (thumbnail != null) {
					thumbnail.release();
				}
			}
			playerEffects.clear();
		}
		if (enemyEffects != null) {
			for (CardThumbnail thumbnail : (ArrayList<CardThumbnail>) enemyEffects) {
				if (thumbnail != null) {
					thumbnail.release();
				}
			}
			enemyEffects.clear();
		}
		if (colosseumData != null) {
			colosseumData.clear();
		}
		if (mapData != null) {
			mapData.clear();
		}
		currentAction = null;
		firstActor = null;
		secondActor = null;
		currentPlayerCard = null;
		currentEnemyCard = null;
		firstUi = null;
		currentTargetUi = null;
		playerBattleUi = null;
		enemyBattleUi = null;
		playerCards = null;
		enemyCards = null;
		playerEffects = null;
		enemyEffects = null;
		battleKey = null;
		colosseumData = null;
		battleId = null;
		mapData = null;
		if (resultDataCsv != null) {
			resultDataCsv.release();
			resultDataCsv = null;
		}
		// There is no null check here, so release expects initBattle to have run.
		battleDataCsv.release();
		battleDataCsv = null;
		if (effectView != null) {
			effectView.dispose();
			effectView = null;
		}
		effectEngine = null;
		// Skips recycle for a bitmap that has already been recycled.
		if (battleBitmap != null) {
			if (!battleBitmap.isRecycled()) {
				battleBitmap.recycle();
			}
			battleBitmap = null;
		}
		playerHpBar = null;
		enemyHpBar = null;
		// The base class release runs after this view's own objects are freed; the shared CSV
		// files and card cache are dropped after it.
		super.release();
		CsvLoader.releaseFile("i_battle.csv");
		CsvLoader.releaseFile("i_battle_result.csv");
		Card.releaseCache();
		GlUtils.requestGc(this);
		ActivityLifeCycleListenerList.getInstance().removeListener(this);
	}

	/** 戦闘開始 */
	public void startBattle() {

		GlUtils.logInfo(LOG_TAG, "BATTLE SET UP OK");

		// Restarts the turn machine at state 0 under the start timer title, which runBattleTurn
		// handles.
		turnState = 0;
		startBattlePhase("start");

		if (paymentEnabled) {
			ScriptEventView.obtain().onTutorialHit("battle_start");
		}
	}

	/***************************************************************************
	 * パブリックAPI群[戦闘スクリプト]
	 */

	/** WebViewから戦闘のコントロール時に送られるコールバック */
	@Override
	public void onMessage(String message) {
		// In tutorial mode, any script message other than battle_start ends the state-1 wait by
		// moving to the first-strike check.
		if (paymentEnabled && !message.equals("battle_start")) {
			turnState = 2;
		}
	}

	/***************************************************************************
	 * アニメーションパッケージ
	 */

	public void initBattleViews() {
		// Called once from startFade after every loader step is done. It needs battleBitmap, the
		// layers and effectView to exist already.
		StopWatch effectStopWatch = new StopWatch("afterInit", true);
		Context context = getContext();

		setBackgroundColor(0xFFFFFFFF);

		effectStopWatch.lap();

		// 戦闘背景画像の設定
		drawBattleScreen();
		effectStopWatch.lap();

		// カードエフェクトを生成
		Rect playerCardRect = battleDataCsv.getBounds("player_card_rect");
		// Card positions come from i_battle.csv.
		Rect enemyCardRect = battleDataCsv.getBounds("enemy_card_rect");

		playerBattleUi = new BattleCardEffect(context, playerCardRect, true,
				effectView);
		enemyBattleUi = new BattleCardEffect(context, enemyCardRect, false,
				effectView);

		playerBattleUi.createBlockEffects();
		enemyBattleUi.createBlockEffects();

		// ファイトログビュー
		Rect rect = battleDataCsv.getBounds("log_window_rect");
		effectView.createBattleLogView(rect);

		// The skip button layout also comes from the battle CSV; showEnemyInfo is passed along
		// with it.
		effectView.setSkipButton(battleDataCsv, showEnemyInfo);

		// エフェクトビュー
		Rect _viewRect = new Rect(0, 0, getFrame().width(), getFrame().height());
		effectView.createEffectView(getContext(), _viewRect,
				Looper.myLooper());

		// ステータスバー
		playerHpBar = new StatusGaugeView(context, effectView);
		enemyHpBar = new StatusGaugeView(context, effectView);

		// Each gauge reads its frame and its hp and mp bar rects from the CSV under the given
		// keys.
		playerHpBar
				.initView("guage_view_my", battleDataCsv, "player_gauge",
						"player_hp_bar", "player_mp_bar");
		enemyHpBar
				.initView("guage_view_enemy", battleDataCsv, "enemy_gauge",
						"enemy_hp_bar", "enemy_mp_bar");

		// A new battle always starts from the first card on each side.
		playerIndex = 0;
		enemyIndex = 0;

		effectStopWatch.end();
		// Queued on effectView; per the field comment, the task sets effectsCacheReady, which
		// startFade polls for.
		effectView.queueEvent(new CreateEffectsCacheTask(this));
	}

	/** ターン進行 */
	public void runBattleTurn(RepeatTimer timer) {
		// Delay is in seconds and becomes the milliseconds of the next tick at the end. For
		// example, an effect wait of 0.8 in fast mode becomes 0.2, is raised to the 0.3 minimum
		// and gives 300 ms.
		battleEnded = defaultBattleFlag;
		if (!actionPending) {
			actionPending = false;
		}

		// エフェクトスキップの制御
		float delay = 1.0f;
		if (isFastBattle()) {
			delay *= 0.125f;
		}

		if (phase == 1) {
			// State 0 skips enemies with hp 0, drawing their thumbnails, then shows both cards and
			// fills their gauges. It returns before the delayNext at the end, so this tick sets no
			// delay.
			if (turnState == 0) {
				setClipChildren(false);
				GlUtils.logFatal("BattleView_BattleTurnStart");

				currentPlayerCard = (Card) playerCards.get(playerIndex);

				Card enemyCard = null;
				while (enemyIndex < enemyCards.size()) {
					enemyCard = (Card) enemyCards.get(enemyIndex);
					if (enemyCard == null || enemyCard.hp != 0) {
						break;
					}
					drawBattleEffect((CardThumbnail) enemyEffects.get(enemyIndex));
					enemyIndex++;
				}
				currentEnemyCard = enemyCard;

				playerBattleUi.setCharacter(currentPlayerCard);
				enemyBattleUi.setCharacter(currentEnemyCard);
				playerBattleUi.setCharacterImage(currentPlayerCard,
						String.valueOf(currentPlayerCard.cardId));
				enemyBattleUi.setCharacterImage(currentEnemyCard,
						String.valueOf(currentEnemyCard.cardId));
				setAppearHPMPBarNum(0);
				setAppearHPMPBarNum(1);
				if (paymentEnabled) {
					turnState = 1;
					return;
				}
				turnState = 2;
				return;
			}
			if (turnState == 0) {
				GlUtils.logFatal("BattleView_BattleTurnStart");
				currentPlayerCard = (Card) playerCards.get(playerIndex);
				currentEnemyCard = (Card) enemyCards.get(enemyIndex);
				if (currentEnemyCard.hp == 0) {
					drawBattleEffect((CardThumbnail) enemyEffects.get(enemyIndex));
					enemyIndex++;
					delay += 0.1F;
				} else {
					playerBattleUi.setCharacter(currentPlayerCard);
					enemyBattleUi.setCharacter(currentEnemyCard);
					playerBattleUi.setCharacterImage(currentPlayerCard,
							String.valueOf(currentPlayerCard.cardId));
					enemyBattleUi.setCharacterImage(currentEnemyCard,
							String.valueOf(currentEnemyCard.cardId));
					setAppearHPMPBarNum(0);
					setAppearHPMPBarNum(1);
					if (paymentEnabled) {
						turnState = 1;
					} else {
						turnState = 2;
					}
				}
			} else if (turnState == 1) {
				// In state 1 the machine only waits for onMessage to move it on, checking every
				// 0.1 s (0.0125 s in fast mode).
				GlUtils.logFatal("BattleView_BattleTurnTutorial");
				delay *= 0.1F;
			} else if (turnState == 2) {

				GlUtils.logFatal("BattleView_BattleTurnFirst1");

				// The player side is tried first and the enemy side only when the player has no
				// first-strike ability.
				firstActor = currentPlayerCard;
				secondActor = currentEnemyCard;
				firstUi = playerBattleUi;
				currentTargetUi = enemyBattleUi;

				// 攻撃アビリティチェック(先攻)
				currentAction = null;
				if (firstActor != null) {
					currentAction = firstActor.getFirstAbility();
				}

				// 先攻アビリティが無ければ敵側を確認
				if (currentAction == null) {
					firstActor = currentEnemyCard;
					secondActor = currentPlayerCard;
					firstUi = enemyBattleUi;
					currentTargetUi = playerBattleUi;

					if (firstActor != null) {
						currentAction = firstActor.getFirstAbility();
					}
				}

				if (currentAction != null) {
					// アビリティのメッセージを表示
					effectView.addBattleLog(currentAction
							.buildMissingMessage(firstActor));

					// ステータスバーをアニメーション
					setHPMPBarAnimationForCard(firstActor);

					turnState = 3;

					// 攻撃エフェクトを再生
					if (currentAction.getSide() != 0) {
						effectView.playBattleEffect(currentAction.effectId,
								currentTargetUi, firstUi);
						actionPending = true;
					} else {
						effectView.playBattleEffect(currentAction.effectId, firstUi,
								currentTargetUi);
						actionPending = true;
					}

					// 攻撃サウンドを再生
					SoundManager.getInstance().playSe(currentAction.soundId);

					// The base delay is replaced by the effect's own wait scale. In fast mode it
					// is quartered but never drops below 0.3 s.
					delay = BattleEffectView.getWaitScale(currentAction.effectId);

					if (isFastBattle()) {
						delay = (float) (delay * 0.25);
						if (delay < 0.3F) {
							delay = 0.3F;
						}
					}
				} else {
					// With no first-strike ability on either side, the machine waits an extra 0.1
					// s and moves on to normal attacks.
					delay = (float) (delay + 0.1);
					turnState = 4;
				}

			} else if (turnState == 3) {

				GlUtils.logFatal("BattleView_BattleTurnFirst2");

				// ファイトログ表示
				effectView.addBattleLog(currentAction.resolveText(firstUi,
						currentTargetUi));

				// Goes back to state 2 so that further first-strike abilities resolve before
				// normal attacks; at normal speed the wait is 0.17 s.
				turnState = 2;
				if (!isFastBattle()) {
					delay = 0.17F;
				}

			} else if (turnState == 4) {

				GlUtils.logFatal("BattleView_BattleTurnAct1");

				currentPlayerCard = null;
				currentEnemyCard = null;

				// The bounds checks leave a card null when its index has passed the end of its
				// list.
				if (playerCards != null && playerCards.size() > playerIndex) {
					currentPlayerCard = (Card) playerCards.get(playerIndex);
				}

				if (enemyCards != null && enemyCards.size() > enemyIndex) {
					currentEnemyCard = (Card) enemyCards.get(enemyIndex);
				}

				// The player acts unless Card.isSlower reports it slower, and this is checked
				// again before every attack.
				if (!Card.isSlower(currentPlayerCard, currentEnemyCard)) {
					firstActor = currentPlayerCard;
					secondActor = currentEnemyCard;
					firstUi = playerBattleUi;
					currentTargetUi = enemyBattleUi;
				} else {
					firstActor = currentEnemyCard;
					secondActor = currentPlayerCard;
					firstUi = enemyBattleUi;
					currentTargetUi = playerBattleUi;
				}

				currentAction = firstActor.getAttackAbility(secondActor);

				// アビリティのメッセージを表示
				effectView.addBattleLog(currentAction
						.buildMissingMessage(firstActor));

				// ステータスバーをアニメーション
				setHPMPBarAnimationForCard(firstActor);

				// 攻撃エフェクトを再生
				if (currentAction.getSide() != 0) {
					effectView.playBattleEffect(currentAction.effectId,
							currentTargetUi, firstUi);
					actionPending = true;
				} else {
					effectView.playBattleEffect(currentAction.effectId, firstUi,
							currentTargetUi);
					actionPending = true;
				}

				// 攻撃サウンドを再生
				SoundManager.getInstance().playSe(currentAction.soundId);

				// Plays on the attacker's UI, after the ability effect has started.
				firstUi.playAttackEffect();

				delay = BattleEffectView
						.getWaitScale(currentAction.effectId);

				if (isFastBattle()) {
					delay = (float) (delay * 0.25);
					if (delay < 0.3F) {
						delay = 0.3F;
					}
				}

				turnState = 5;

			} else if (turnState == 5) {
				GlUtils.logFatal("BattleView_BattleTurnAct2");

				// ファイトログ表示
				effectView.addBattleLog(currentAction.resolveText(firstUi,
						currentTargetUi));

				// ステータスバーをアニメーション(攻撃者)
				setHPMPBarAnimationForCard(firstActor);

				// ステータスバーをアニメーション(被攻撃者)
				setHPMPBarAnimationForCard(secondActor);

				// A surviving target sends the machine back to state 4, where isSlower alone
				// decides the next attacker.
				if (secondActor.hp > 0) {
					turnState = 4;
					if (isFastBattle()) {
						delay = 0.17F;
					}
				} else {
					turnState = 6;
				}

			} else if (turnState == 6) {

				GlUtils.logFatal("BattleView_BattleTurnDead1");

				// 死亡メッセージを表示
				effectView.addBattleLog(String.format(
						LocalizedStrings.get("battleView_dead"), secondActor.name));

				// The dead card is always the one in currentTargetUi, because secondActor is the
				// card that was attacked.
				currentTargetUi.playDeadEffect();

				// 死亡時アビリティチェック
				currentAction = secondActor.getDeathAbility();

				if (currentAction != null) {
					effectView.addBattleLog(currentAction
							.buildMissingMessage(secondActor));

					setHPMPBarAnimationForCard(secondActor);

					turnState = 7;

					if (currentAction.getSide() == 0) {
						effectView.playBattleEffect(currentAction.effectId,
								firstUi, currentTargetUi);
						actionPending = true;
					} else {
						effectView.playBattleEffect(currentAction.effectId,
								currentTargetUi, firstUi);
						actionPending = true;
					}

					SoundManager.getInstance().playSe(currentAction.soundId);

					delay = BattleEffectView.getWaitScale(currentAction.effectId);

					if (isFastBattle()) {
						delay *= 0.25F;
						if (delay < 0.3F) {
							delay = 0.3F;
						}
					}

				} else {
					// With no death ability, the machine waits an extra 0.3 s, moves to state 8
					// and posts ObjectLogTask 180 ms later.
					delay += 0.3F;

					turnState = 8;

					postDelayed(new ObjectLogTask(this, this), 180L);
				}

			} else if (turnState == 7) {

				// The result text uses the dead card's UI as both source and target.
				GlUtils.logFatal("BattleView_BattleTurnDead2");

				// ファイトログ表示
				effectView.addBattleLog(currentAction.resolveText(
						currentTargetUi, currentTargetUi));

				// Non-zero hp after the death ability counts as a revival; the machine returns to
				// the first-strike check with the same pairing.
				if (secondActor.hp != 0) {
					currentTargetUi.playRevivalEffect();

					setHPMPBarAnimationForCard(secondActor);

					turnState = 2;
				} else {
					turnState = 8;
				}

			} else if (turnState == 8) {

				GlUtils.logFatal("BattleView_BattleTurnNext");

				// 次の自軍キャラクターを検索
				int i = playerIndex;
				// Skips player cards with hp exactly 0, drawing their thumbnails. The UI and gauge
				// are updated only when the index actually moved.
				while (i < playerCards.size()) {
					currentPlayerCard = (Card) playerCards.get(i);
					if (currentPlayerCard.hp == 0) {
						drawBattleEffect((CardThumbnail) playerEffects.get(i));
						i++;
						continue;
					}
					if (i != playerIndex) {
						playerBattleUi.setCharacter(currentPlayerCard);
						playerBattleUi.setCharacterImage(currentPlayerCard,
								String.valueOf(currentPlayerCard.cardId));
						setAppearHPMPBarNum(0);
					}
					break;
				}

				playerIndex = i;

				// 次の敵軍キャラクターを検索
				int j = enemyIndex;
				// Enemies are skipped when hp is 0 or below; the UI switches only when a new enemy
				// is reached.
				while (j < enemyCards.size()) {
					currentEnemyCard = (Card) enemyCards.get(j);
					if (currentEnemyCard.hp <= 0) {
						drawBattleEffect((CardThumbnail) enemyEffects.get(j));
						j++;
						continue;
					}
					if (j > enemyIndex) {
						enemyBattleUi.setCharacter(currentEnemyCard);
						enemyBattleUi.setCharacterImage(currentEnemyCard,
								String.valueOf(currentEnemyCard.cardId));
						setAppearHPMPBarNum(1);
					}
					break;
				}

				enemyIndex = j;

				// 勝敗の確認
				if (enemyIndex >= enemyCards.size()) {
					playerWon = true;
					effectView.addBattleLog(LocalizedStrings
							.get("battleView_win"));
					turnState = 9;
					// The end state waits a full second even in fast mode.
					delay = 1.0F;

				} else if (playerIndex >= playerCards.size()) {
					playerWon = false;
					effectView.addBattleLog(LocalizedStrings
							.get("battleView_lose"));
					turnState = 9;
					delay = 1.0F;

				} else {
					turnState = 2;
				}

			} else if (turnState == 9) {

				// Stops the turn timer, plays the win or lose BGM, and in tutorial mode hands
				// control back to the script before setEndEffect starts the result timer.
				GlUtils.logFatal("BattleView_BattleTurnEnd");

				// ターンループ停止
				cancelTurnTimer();

				if (!playerWon) {
					SoundManager.getInstance().playBgm("BGM8", false);
				} else {
					SoundManager.getInstance().playBgm("BGM9", false);
				}

				// WebViewコントロール権を返却
				if (paymentEnabled) {
					ScriptEventView.obtain().touchEnabled = false;
					ScriptEventView.obtain().onTutorialHit("battle_end");
				}

				// 勝敗表示画面
				setEndEffect(timer);
			}

			// Seconds become milliseconds; for example, 0.17 gives a 170 ms wait before the next
			// tick.
			if (phase == 1 && timer != null) {
				timer.delayNext((long) (1000.0F * delay));
			}
		}
	}

	/** ターンループ開始 */
	public void startBattlePhase(String timerTitle) {
		// Every phase starts with a one-second first delay.
		startTimer(timerTitle, 1000L);
	}

	@Override
	public void onFinished() {
		// With touch disabled, onPause2 no longer stops the timer.
		touchEnabled = false;
		GlUtils.logInfo(LOG_TAG, "onTouchNextButton");
	}

	/***************************************************************************
	 * アニメーション・ＵＩ制御系
	 */

	private void startTurnTimer(final long delayMillis) {
		// Does nothing while a timer already exists, so a new title only takes effect on the
		// running timer's next tick. Callers such as startFade's end stop the timer first so that
		// a fresh one starts. The first update runs right away under lock.
		if (turnTimer == null) {
			GlUtils.logInfo(LOG_TAG, "turnTimer == null");
			synchronized (lock) {
				turnTimer = new RepeatTimer();
			}

			// ターンループ開始
			turnTimer.startRepeating(new BattleLoadTask(this), delayMillis);
			try {
				if (false) {
					throw (IOException) null;
				}
				synchronized (lock) {
					updateBattle(turnTimer);
				}
			} catch (IOException e) {
				GlUtils.logError(getClass().getSimpleName(), e);
			}
		}
	}

	/** メインロジック：タイマー毎に呼ばれる */
	public void updateBattle(RepeatTimer timer) {
		// Dispatches one tick by timerTitle. Unknown titles do nothing and set no delay.
		if (timer != null) {
			if (timerTitle == null) {
				GlUtils.logVerboseWith(LOG_TAG, "threadtitleIsNull.");
			} else if (timerTitle.equals("start")) {
				runBattleTurn(timer);
			} else if (timerTitle.equals("startEffect")) {
				if (startEffectRunner != null && effectRunning) {
					startEffectRunner.playStartEffect(timer);
					GlUtils.logFatal("時間計測3");
				} else {
					timer.delayNext(50L);
				}
			} else if (timerTitle.equals("startFade")) {

				// The battle views are shown and hidden again through the UI thread around the
				// one-time view setup.
				post(new ShowBattleViewTask(this));

				if (!loadingReady && getloadingWaitThreadNum() == 0) {
					GlUtils.requestGc(this);
					initBattleViews();
					loadingReady = true;
				}

				post(new HideBattleViewTask(this));

				// Checks every 100 ms until the effect cache and renderer are both ready.
				if (!effectsCacheReady || !effectEngine.getReady()) {
					timer.delayNext(100L);
				} else {
					battleStartEffect = (BattleStartEffectView) effectEngine
							.findEffectView("BattleStartEffectAfterGLView");
					int delayMillis;
					boolean endFlag;
					if (battleStartEffect != null) {
						// Each tick advances the start animation by one frame and timerFrameCount
						// counts the frames. Without the view, ticks recur every 50 ms until it
						// appears.
						delayMillis = skipRequested ? 1 : 1000;
						endFlag = battleStartEffect.playPhase(timer,
								timerFrameCount);
						GlUtils.logWarn("endFlag = " + endFlag);
						timerFrameCount++;
					} else {
						endFlag = false;
						delayMillis = 50;
					}

					timer.delayNext(delayMillis);
					// When the animation ends, its views are released, the timer stops and phase 1
					// begins; startBattle then creates a new timer titled start.
					if (endFlag) {
						if (battleStartEffect != null) {
							battleStartEffect.releaseViews();
						}
						cancelTurnTimer();
						phase = 1;
						// 戦闘開始
						startBattle();
					}
				}
			} else if (timerTitle.equals("endMapEffect")) {
				// All four end and level-up titles hand each tick to the same effectView message
				// routine.
				effectView.showBattleMessage(timer);
			} else if (timerTitle.equals("endColosseumEffect")) {
				effectView.showBattleMessage(timer);
			} else if (timerTitle.equals("endFriendBattleEffect")) {
				effectView.showBattleMessage(timer);
			} else if (timerTitle.equals("lvUpEffect")) {
				effectView.showBattleMessage(timer);
			}
		}
	}

	@Override
	public void onPause2() {
		// The title is kept, so a later resume continues the same phase.
		if (touchEnabled) {
			stopTurnTimer(true);
		}
	}

	@Override
	public void onResume2() {
		// The timer restarts only when the keyguard is not showing. Otherwise the focus change
		// that follows unlocking restarts it after 200 ms.
		KeyguardManager keyguardManager = (KeyguardManager) RootViewController
				.getInstance().getSystemService(Context.KEYGUARD_SERVICE);
		boolean isScreenLock = keyguardManager.inKeyguardRestrictedInputMode();
		GlUtils.logWarn("isScreenLock = " + isScreenLock);

		if (!isScreenLock) {
			refreshCanvas();

			startTurnTimer(100L);
		}
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Replays the BGM recorded in battleId by the setup methods.
		if ((getParent() != null) && (battleId != null)) {
			SoundManager.getInstance().playBgm(battleId);
		}
		GlUtils.logInfo(LOG_TAG, "onAttachedToWindow");
	}

	/**
	 * ウィンドウ表示時のフォーカス状態を通知する
	 * 
	 * @param hasFocus
	 *            フォーカス状態（フォーカスがある場合、<code>true</code>）
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);

		if (hasFocus) {
			refreshCanvas();

			if (turnTimer == null) {
				startTurnTimer(200L);
			}
		}
	}

	private void startTimer(String title, long delayMillis) {
		// A null title keeps the current title and frame count.
		if (title != null) {
			GlUtils.logInfo(LOG_TAG, "CREATE TIMER : " + title);
			timerTitle = title;
			timerFrameCount = 0;
		}

		startTurnTimer(delayMillis);
	}

	private void stopTurnTimer(boolean keepTitle) {
		// With keepTitle false the title is cleared too, and the next tick after a restart only
		// logs.
		if (turnTimer != null) {
			synchronized (lock) {
				GlUtils.logInfo(LOG_TAG, "stopTurnTimer " + keepTitle);
				turnTimer.stop();
				turnTimer = null;
				if (!keepTitle) {
					timerTitle = null;
				}
			}
		}
	}

	/** ステータスバーをアニメーション */
	public void setHPMPBarAnimationForCard(Card card) {
		// Compared by reference, so any other card, including null, updates the enemy gauge.
		if (card == currentPlayerCard) {
			playerHpBar.updateGauges(card);
		} else {
			enemyHpBar.updateGauges(card);
		}
	}

	/** ステータスバーを表示 */
	public void setAppearHPMPBarNum(int be) {
		// 0 fills the player gauge; any other value fills the enemy gauge.
		if (be == 0) {
			playerHpBar.fillGauges();
		} else {
			enemyHpBar.fillGauges();
		}
	}

	private void drawBattleEffect(CardThumbnail _Thumb) {
		// The thumbnail is hidden before it is drawn onto battleBitmap, so the bitmap records the
		// hidden state; the bitmap is then pushed again as the overlay.
		_Thumb.hide();
		_Thumb.draw(new Canvas(battleBitmap));
		refreshCanvas();
	}

	private void drawBattleScreen() {

		effectRunning = false;

		// Needs every layer to be non-null; it paints the whole battle background once and
		// installs it as effectView's background.
		if (battleDataCsv != null) {
			Canvas canvas = new Canvas(battleBitmap);

			// 各レイヤーを描画
			titleLayer.draw(canvas, null);
			messageLayer.draw(canvas, null);
			cutinLayer.draw(canvas, null);
			frontLayer.draw(canvas, null);
			statusLayer.draw(canvas, null);
			overlayLayer.draw(canvas, null);
			fadeLayer.draw(canvas, null);

			playerCardLayer.draw(canvas);
			enemyCardLayer.draw(canvas);

			// カードエフェクトを描画
			if (playerEffects != null) {
				Iterator iterator = playerEffects.iterator();
				while (iterator.hasNext()) {
					CardThumbnail playerEff = (CardThumbnail) iterator.next();
					if (playerEff != null) {
						playerEff.draw(canvas);
					}
				}
			}
			if (enemyEffects != null) {
				Iterator iterator = enemyEffects.iterator();
				while (iterator.hasNext()) {
					CardThumbnail enemyEff = (CardThumbnail) iterator.next();
					if (enemyEff != null) {
						enemyEff.draw(canvas);
					}
				}
			}
			Rect r_card = new Rect(0, 0, battleBitmap.getWidth(), battleBitmap
					.getHeight());
			// The same bitmap serves as the background here and as the overlay in refreshCanvas.
			effectView.setBackground(battleBitmap, r_card);
		}
	}

	private void refreshCanvas() {
		Rect rect = new Rect(0, 0, battleBitmap.getWidth(), battleBitmap
				.getHeight());
		effectView.setOverlay(battleBitmap, rect);
	}

	@Override
	public Rect getFrame() {
		// Built from the layout margins and size, or an empty rect at the origin when there are no
		// params. For example, margins 10,20 with size 100x50 give (10,20,110,70).
		FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) getLayoutParams();
		int left = 0;
		int height = 0;
		int width = 0;
		int top = 0;
		if (layoutParams != null) {
			left = layoutParams.leftMargin;
			top = layoutParams.topMargin;
			width = layoutParams.width;
			height = layoutParams.height;
		}
		Rect rect = new Rect(left, top, width + left, height + top);
		return rect;
	}

	/**
	 * The right and bottom margins take the rect's right and bottom coordinates; for
	 * (10,20,110,70) they are 110 and 70, with a size of 100x50.
	 */
	public void setFrame(Rect frameRect) {
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
				frameRect.width(), frameRect.height());
		layoutParams.setMargins(frameRect.left, frameRect.top,
				frameRect.right, frameRect.bottom);
		layoutParams.gravity = 3;
		setLayoutParams(layoutParams);
	}

	@Override
	public boolean isActive() {
		// Active only while turnState equals the shared waitingState value.
		return turnState == APKExpansionFilesDownloaderActivitya.waitingState;
	}

	public void enableCloseOnResult() {
		this.closeRequested = true;
	}

	/**
	 * Picks the result screen by battleType: 1 colosseum, 2 map, 0 friend. Any other type loads
	 * the CSV but starts no result phase.
	 */
	private void setEndEffect(RepeatTimer timer) {
		GlUtils.logInfo(LOG_TAG, "Set EndEffect");

		// 報酬リソースの設定
		if (resultDataCsv != null) {
			resultDataCsv.release();
			resultDataCsv = null;
		}

		resultDataCsv = new TutorialLayout("i_battle_result.csv");

		// 報酬画面のタイプを設定
		if (battleType == 1) {
			effectView.runSkillAction(timer, this,
					resultDataCsv, playerWon,
					battleKey, colosseumData, this);
			startBattlePhase("endColosseumEffect");
		} else if (battleType == 2) {
			effectView.runSpecialAction(timer, this,
					resultDataCsv, playerWon,
					mapData, mapRewardLevel, mapFlagK,
					mapFlagL, this);
			startBattlePhase("endMapEffect");
		} else if (battleType == 0) {
			effectView.runDamageAction(timer, this,
					resultDataCsv, playerWon, friendBattleParam,
					this);
			startBattlePhase("endFriendBattleEffect");
		}
	}

	/**
	 * Reuses resultDataCsv and mapData from the finished battle.
	 */
	private void setLvUpEffect(RepeatTimer timer) {
		effectView.runBattleAction(timer, this,
				resultDataCsv, mapData, this);
		startBattlePhase("lvUpEffect");
	}

	@Override
	public void onComplete(String script) {
		// battle_start and battle_start_skiped begin the fade-in phase, battle_end leaves the
		// battle, and battle_lvup starts the level-up effect; other scripts are ignored.
		if (script != null) {
			if (!script.equals("battle_start")
					&& !script.equals("battle_start_skiped")) {
				if (script.equals("battle_end")) {
					cancelTurnTimer();

					// In this map branch, isCountBattle works out to paymentEnabled, because
					// battleType is already 2.
					if (battleType == 2) {
						cancelTurnTimer();

						boolean isCountBattle;
						if ((battleType != 1 && battleType != 2) || !paymentEnabled) {
							isCountBattle = false;
						} else {
							isCountBattle = true;
						}

						// Phase 2 stops runBattleTurn from advancing turns.
						phase = 2;
						if (bgEffect != null) {
							// The counters reach SaveDataManager only when the player has won.
							if (playerWon) {
								// 獲得リソースを反映
								SaveDataManager.getInstance()
										.spendResource("GameMoney",
												gameMoneyCounter.get());
								SaveDataManager.getInstance()
										.spendResource("NormalTicket",
												normalTicketCounter.get());
								SaveDataManager.getInstance()
										.spendResource("ColosseumTicket",
												colosseumTicketCounter.get());
							}

							// When MainView is opened, bgEffect is handed to it and cleared, so
							// the onToggle below is skipped; with closeRequested the view drops
							// focus and onToggle runs below.
							if (!closeRequested) {
								MainView mainView = new MainView(
										RootViewController.getInstance(), true);
								mainView.flagCallback = bgEffect;
								mainView.guardedCounter
										.set(playerWon ? 1 : 0);
								mainView.battleEnded = isCountBattle;
								RootViewController.getInstance().onViewClosed(mainView, true);
								bgEffect = null;
							} else {
								RootViewController.getInstance().onViewFocusChanged(this, false);
							}

							if (bgEffect != null) {
								if (isCountBattle) {
									ScriptEventView.obtain().touchEnabled = false;
									ScriptEventView.obtain().onTutorialHit(
											"battle_result_end");
								}
								bgEffect.onToggle(playerWon);
								bgEffect = null;
							}

						} else {
							if (isCountBattle) {
								ScriptEventView.obtain().touchEnabled = false;
								ScriptEventView.obtain().onTutorialHit(
										"battle_result_end");
							}

							// Without a callback, the battle closes to a TitleView.
							TitleView title = new TitleView(getContext());
							RootViewController.getInstance().onViewClosed(title, false);
						}

					} else {

						if ((battleType != 1 || battleType == 2) && paymentEnabled) {
							// WebViewコントロール権を返却
							ScriptEventView.obtain().touchEnabled = false;
							ScriptEventView.obtain().onTutorialHit("battle_result_end");
						}

						// Set before the exit callbacks run, so no later tick can advance turns.
						phase = 2;
						if (bgEffect != null) {
							bgEffect.onToggle(playerWon);
							// a colosseum battle goes on to the result screen its onToggle opened
							if (!closeRequested && battleType != 1) {
								MainView mainView = new MainView(
										RootViewController.getInstance());
								RootViewController.getInstance().onViewClosed(mainView, true);
							} else if (closeRequested) {
								RootViewController.getInstance().onViewFocusChanged(this, false);
								SoundManager.getInstance().resumeBgm();
							}
						} else {
							TitleView title = new TitleView(getContext());
							RootViewController.getInstance().onViewClosed(title, false);
						}
					}

				} else if (script.equals("battle_lvup")) {
					cancelTurnTimer();
					setLvUpEffect(turnTimer);
				}
			} else {
				// A skip also shortens every start-effect tick through skipRequested.
				if (script.equals("battle_start_skiped")) {
					skipRequested = true;
				}

				// 戦闘開始アニメーション
				startBattlePhase("startFade");

				// The start-effect runner is dropped after the effect view is reset for the
				// battle.
				if (effectView != null) {
					effectView.resetBattle();
					startEffectRunner = null;
				}
			}
		}
	}

	/**
	 * Reads the static flag, so fast mode is shared by every BattleView.
	 */
	public static boolean isFastBattle() {
		return BattleView.battleEnded;
	}

	private void cancelTurnTimer() {
		stopTurnTimer(true);
	}

	/** 処理開始時にステップを追加 */
	private final synchronized void addLoadingStep(String stepName) {
		loadingSteps.add(stepName);
	}

	private final synchronized int getloadingWaitThreadNum() {
		return loadingSteps.size();
	}

	/** 完了時にステップを一つ取り除く */
	final synchronized void removeLoadingStep() {
		// Removes one entry, since only the count matters; it must not be called more often than
		// steps were added, because ArrayList.remove(0) throws on an empty list.
		loadingSteps.remove(0);
	}

}
