/*
 * Drives the arena screen. It lays out either the arena top (rebuildView) or a direct-join screen
 * for a given arena id (setupView), sends requests through one GameConnection and turns each reply
 * into views. pauseAll creates the connection and the ScreenHandler, then picks a layout.
 * onAttachedToWindow may ask for arena info, and onSelected routes each finished request by type:
 * 14 goes into applyRoundData, 16 into the opponent list built by createMatchList, and 17 into a
 * BattleView. Joining runs through onTouched, checkConditions and Csm210, while tapping an
 * opponent simulates the fight locally from a seeded random value and reports the outcome.
 * responseData holds the latest reply and most methods read from it; delayed messages on
 * updateHandler pace both the countdown in updateTimers and the stepwise list intro in
 * playStateAnimation.
 */
package com.valvirio.colosseum;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.util.Base64;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.valvirio.animation.BaseLayout;
import com.valvirio.animation.ResourceUtil;
import com.valvirio.battle.GameConnection;
import com.valvirio.battle.HuntListener;
import com.valvirio.battle.SaveDataManager;
import com.valvirio.battle.view.BattleView;
import com.valvirio.battle.view.FlagCallback;
import com.valvirio.card.ui.Card;
import com.valvirio.card.ui.CardDeckView;
import com.valvirio.card.ui.ImageCacheTask;
import com.valvirio.commu.friend2.MainView;
import com.valvirio.config.dialog.ButtonDelegate;
import com.valvirio.config.dialog.DownloadManager;
import com.valvirio.config.dialog.ImageSubView;
import com.valvirio.config.dialog.InfoView;
import com.valvirio.config.dialog.LocalizedStrings;
import com.valvirio.config.dialog.ModalView;
import com.valvirio.config.dialog.ScrollLayout;
import com.valvirio.config.dialog.ScrollListener;
import com.valvirio.config.dialog.SoundManager;
import com.valvirio.config.dialog.TouchButton;
import com.valvirio.config.dialog.TutorialLayout;
import com.valvirio.config.dialog.ViewListener;
import com.valvirio.appupdate.ConnectionState;
import com.valvirio.appupdate.TitleWebView;
import com.valvirio.appupdate.WebViewDelegate;
import com.valvirio.a.a.hunt.ExtendedScrollView2;
import com.valvirio.android_googleplay.guardiancrossE.APKExpansionFilesDownloaderActivitya;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import jp.co.fentevan.payment.RootViewController;
import jp.co.fentevan.payment.ScriptEventView;
import jp.co.bellatix.view.GlUtils;

/**
 * Acts as the listener for modals and web views, for scroll layouts, for buttons, for
 * GameConnection replies and for the end of a battle. All of these handlers work on the same
 * fields, so a flag set in one of them gates the others.
 */
public class ColosseumView extends BaseLayout implements FlagCallback, ViewListener, ScrollListener, ButtonDelegate, WebViewDelegate, HuntListener {

    /**
     * Header bar created by both layouts. When the player returns from the deck editor, pauseAll
     * only restarts its hide timer instead of rebuilding it.
     */
    InfoView ticketView;

    private TouchButton backButton;
    private TouchButton partyChangeButton;
    private TouchButton charaChangeButton;
    private TouchButton ruleButton;
    private TouchButton rewardCheckButton1;
    private TouchButton rewardCheckButton2;
    /**
     * Join buttons for class 1 and class 2, created by applyRoundData. Each one's tag holds the
     * index of its entry in the reply's class list. Csm210 and updateTimers turn them off by
     * removing their delegates.
     */
    private TouchButton admissionButton1;
    private TouchButton admissionButton2;

    private ImageSubView bgImage;
    private ImageSubView charaImage;
    private ImageSubView titleImage;
    private ImageSubView titleWording;
    private ImageSubView ticketWindow;
    private ImageSubView chainWindow;
    private ImageSubView classImageOne;
    private ImageSubView classImageTwo;
    private ImageSubView evaluationImage;
    private ImageSubView listEvaluationImage;

    private ImageSubView classWindow1;
    private ImageSubView classWindow2;
    private ImageSubView limitWindow1;
    private ImageSubView ruleWindow;

    /**
     * Container for the opponent list built by createMatchList. Its rect also sizes beginnerWindow
     * and partsWindow during the list intro.
     */
    private ImageSubView listWindow;

    private ImageSubView partsImage1;
    ImageSubView partsImage2;
    ImageSubView partsImage3;

    /**
     * Overlay placed over the list area while the intro runs. Step 3 of playStateAnimation slides
     * it down and step 4 hides it.
     */
    private ImageSubView beginnerWindow;

    private ImageSubView partsWindow;
    private ImageSubView colosseumListView;

    private ImageSubView scrollUpArrow;
    private ImageSubView scrollDownArrow;

    private TextView limitText;
    /**
     * Exists only when applyRoundData showed the chain window, so updateTimers checks it for null
     * before writing to it.
     */
    private TextView chainTimeText;

    // 前回のタイマー更新時刻
    private long mLastUpdateTime = -1L;

    /**
     * Vertical scroll that holds both class windows on the top screen. Step 0 of
     * playStateAnimation takes the chosen class window out of it.
     */
    private ExtendedScrollView2 colosseumScroll;

    /**
     * Set before opening the deck editor. While it is set, pauseAll keeps the current views,
     * release frees nothing, and onAttachedToWindow resumes timers instead of requesting info
     * again; onAttachedToWindow then clears it.
     */
    private boolean fromBackToColosseum;
    /**
     * True when class 1 is the chosen class. onTouched sets it per join button and createMatchList
     * sets it from the reply's class_id. It decides which class window art is used and which
     * window playStateAnimation moves.
     */
    private boolean isMode;
    /**
     * True while the list intro runs. onTouched ignores every tap while it is set, and step 4 of
     * playStateAnimation clears it.
     */
    private boolean isMode2;
    /**
     * True means battle buttons are accepted. createMatchList clears it, and it is set once the
     * list is fully shown, either at once or in step 4 of the intro.
     */
    private boolean isBattleLock;
    private boolean isChain;
    /**
     * Read from is_matching in the info reply. While it is set, joining spends no ticket, having
     * no ticket does not block a join, and the join buttons are turned off once the keep-out time
     * runs out.
     */
    private boolean isMatching;
    /**
     * True while a rule or reward web view is open. onWebViewClosed clears it, and onTouched
     * ignores taps until then.
     */
    private boolean isOpen;
    /**
     * True while a modal is shown. onViewTapped clears it, and onTouched ignores taps until then.
     */
    private boolean isCall;
    private boolean isTutorial;
    /**
     * Set by setupView and cleared by rebuildView. onAttachedToWindow skips the info request when
     * it is set, and the type-16 reply takes the animated path only when it is set and
     * classWindow1 exists.
     */
    private boolean ready2;

    private int partsOffsetY;
    /**
     * Step counter for playStateAnimation. It is reset to 0 before the first step and goes up by
     * one after each call.
     */
    private int ch;

    /**
     * Arena id to join. The -1 from the single-argument constructor makes pauseAll call
     * rebuildView, and 0 or more makes it call setupView. onTouched overwrites it with the chosen
     * class entry's coliseum_id before Csm210 sends it.
     */
    private int targetColiseumId;
    /**
     * group_id from the info reply. Csm210 writes it into each deck card's assignedGroupId and
     * clears matching assignments from unlinked cards.
     */
    private int group;
    /**
     * Arena the player is entered in, read from each reply. applyRoundData, onTouched and the
     * party change take separate paths for 0 and for other values, and the value is sent with
     * every battle result.
     */
    private int coliseumId;

    /**
     * Random seed drawn in onTouched for each fight; the type-17 reply reuses it.
     */
    private int partyId;
    /**
     * corpsImage of the opponent tapped last. It is passed to BattleView together with the decoded
     * corpsName.
     */
    private int corpsImage;

    /**
     * Remaining times in milliseconds. applyRoundData sets all three from seconds in the reply, so
     * rest_close "90" becomes 90000; the type-16 reply resets closeRestTime, and updateTimers
     * subtracts the real elapsed time from each on every tick.
     */
    private long chainRestTime;
    private long keepOutRestTime;
    private long closeRestTime;

    /**
     * Base64 text of the opponent name, kept as received. It is decoded to UTF-8 wherever it is
     * shown or passed on.
     */
    private String corpsName;

    /**
     * Opponent cards built with Card.fromMap when a battle is started. simulateBattle uses them,
     * and so does the type-17 reply afterwards.
     */
    private ArrayList cardList;
    /**
     * enemy entries of the type-16 reply. enemyDataList holds each entry's enemy_data at the same
     * index, and both lists are looked up by the tag of a battle button.
     */
    private ArrayList enemyList;
    private ArrayList enemyDataList;


    /**
     * Latest server reply. Each successful reply replaces it and most methods read keys from it,
     * so which keys exist depends on which reply came last.
     */
    private HashMap responseData;

    /**
     * Posts the delayed messages that pace timer ticks and intro steps. Every method that
     * schedules a follow-up checks it for null first, so setting it to null stops further
     * scheduling.
     */
    private ScreenHandler updateHandler;
    /**
     * Created in pauseAll with this view as its listener. setupView and every request need it to
     * exist first.
     */
    private GameConnection requestController;

    /**
     * Handed to CharacterChangeView when the character change button is tapped.
     */
    private CloseListener responseListener;

    static {
        // Runs once when the class is loaded, before any instance is built.
        APKExpansionFilesDownloaderActivitya.init();
    }

    /**
     * Opens the arena top screen, because the -1 passed here makes pauseAll call rebuildView.
     */
    public ColosseumView(Context context) {
        this(context, -1);
    }

    /**
     * Only stores state; the views are built later in pauseAll, so a non-negative id here leads to
     * setupView there.
     */
    public ColosseumView(Context context, int id) {

        super(context);

        responseListener = new SceneCloseListener(this);
        targetColiseumId = id;
        // Marks that no timer tick has happened yet, so the first updateTimers call counts no
        // elapsed time.
        mLastUpdateTime = -1L;
    }

    // 闘技場IDを指定して参加する場合のレイアウト
    private ColosseumView setupView(int id) {

        // Builds the direct-join screen (background, header, back button, title and character) and
        // then sends the join request for id at once. requestController must already exist, which
        // pauseAll ensures by creating it before calling this.
        Context context = getContext();

        // Sizes this view to the root clip rect and uses that rect's edges as margins, the same
        // way rebuildView does.
        Rect bounds = RootViewController.getClipRect();
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(bounds.width(), bounds.height());
        params.gravity = Gravity.LEFT;
        params.setMargins(bounds.left, bounds.top, bounds.right, bounds.bottom);
        setLayoutParams(params);

        // Tutorial state is read once here. It swaps the title image, turns off the back button
        // and registers this view with the script view.
        isTutorial = ScriptEventView.obtain().tutorialFlag;

        TutorialLayout sketch = new TutorialLayout("i_colosseum.csv");

        // 背景
        bgImage = (ImageSubView)sketch.createView("bg");
        addView(bgImage);

        // 上部の情報表示
        ticketView = new InfoView(context);
        ticketView.setText(LocalizedStrings.get("info_colosseum"));
        addView(ticketView);

        // 戻るボタン
        backButton = (TouchButton)sketch.createView("back");
        backButton.setDelegate(this);
        addView(backButton);

        // タイトルバナー
        titleImage = (ImageSubView)sketch.createView("colosseum_title");
        addView(titleImage);

        // キャラクター
        charaImage = (ImageSubView)sketch.createView("chara");
        addView(charaImage);

        // Csm210受信後にリスト表示演出を行う
        ready2 = true;

        // The reply goes to onSelected. This screen never creates classWindow1, so the list there
        // is shown without the animated intro.
        requestController.requestColiseum(id);
        requestController.retryOrSave();

        // チュートリアル中
        if (isTutorial) {

            // タイトル画像差し替え
            titleImage.setImageBitmap(DownloadManager.loadBitmap("colosseum_title2.png"));

            // 戻るボタン無効化
            backButton.setEnabled(false);

            // Registers this view as the tutorial script's target object.
            ScriptEventView.obtain().setTargetObject((Object)this);
        }
        return this;
    }

    // 参加条件チェック
    private boolean checkConditions(int index) {

        // Checks deck 1 against the condition map of class entry index and returns true when any
        // rule fails. Every rule is checked even after one has failed, and each failure is logged.
        // At most one error modal is shown at the end. Numbers in the map arrive as strings and go
        // through Integer.parseInt.
        int goldCount = 0;
        ArrayList localList = Card.getDeck(1);

        // 参加条件パラメータマップ
        HashMap conditionMap = (HashMap)((HashMap)((ArrayList)responseData.get("class")).get(index)).get("condition");

        // isError starts from the max check: a deck larger than max fails, so max "3" with four
        // cards is an error.
        boolean isError;

        // 最大数条件
        if (conditionMap.get("max") != null && Integer.parseInt((String)conditionMap.get("max")) < localList.size()) {
            GlUtils.logInfo("DEBUG", "max error");
            isError = true;
        } else {
            isError = false;
        }

        // レアリティ条件
        for (int j = 0; j < 4; j++) {

            //	条件取得
            String key = String.format("rarity_%d", Integer.valueOf(j + 1));
            // rarity_1 to rarity_4 each cap how many cards have at least that rarity. With
            // rarity_3 "1" and cards of rarity 4, 3 and 2, the first two cards count, count
            // reaches 2 > 1, and the rule fails.
            if (conditionMap.get(key) != null) {

                int maxValue = Integer.parseInt((String)conditionMap.get(key));
                int count = 0;

                //	条件に該当するキャラクタがいくつあるか調べる
                for (int k = 0; k < localList.size(); k++) {

                    Card card = (Card)localList.get(k);
                    if (card.rarity >= j + 1) {
                        count += 1;
                        if (count > maxValue) {
                            GlUtils.logInfo("DEBUG", String.format("rarity%d error", Integer.valueOf(j + 1)));
                            isError = true;
                            // Leaves only the card loop for this rarity; the next rarity key is
                            // still checked.
                            break;
                        }
                    }
                }
            }
        }

        // プレイヤーの最大レベル条件
        if (conditionMap.get("lv_max") != null) {

            int levelMax = Integer.parseInt((String)conditionMap.get("lv_max"));
            // A player level above lv_max fails, while a level equal to it passes.
            if (SaveDataManager.getInstance().getIntVariable("PlayerLevel") > levelMax) {
                GlUtils.logInfo("DEBUG", "lv_max error");
                isError = true;
            }
        }

        // プレイヤーの最小レベル条件
        if (conditionMap.get("lv_min") != null) {

            int levelMin = Integer.parseInt((String)conditionMap.get("lv_min"));
            // A player level below lv_min fails, while a level equal to it passes.
            if (SaveDataManager.getInstance().getIntVariable("PlayerLevel") < levelMin) {
                GlUtils.logInfo("DEBUG", "lv_min error");
                isError = true;
            }
        }

        // 指定キャラクター条件
        if (conditionMap.get("allow_id") != null) {

            // Every deck card must match at least one allow_id entry. missCount counts the entries
            // whose id differs, so it equals the list size only when nothing matched. With allowed
            // ids 5 and 9, card 9 misses once and passes, card 7 misses twice and fails. An empty
            // allow_id list makes every card fail.
            ArrayList allowIds = (ArrayList)conditionMap.get("allow_id");

            for (int i2 = 0; i2 < localList.size(); i2++) {

                Card card = (Card)localList.get(i2);

                int missCount = 0;
                // 入力されたキャラクタが条件に合致する?
                for (int j2 = 0; j2 < allowIds.size(); j2++) {
                    HashMap allowIdKeys = (HashMap)allowIds.get(j2);
                    int id = Integer.parseInt((String)allowIdKeys.get("id"));

                    if (card.cardId != id) {
                        missCount = missCount + 1;
                    }
                }
                if (missCount == allowIds.size()) {
                    GlUtils.logInfo("DEBUG", String.format("allow_id error:%d", card.cardId));
                    isError = true;
                }
            }
        }

        // 指定キャラクターの排除条件
        if (conditionMap.get("deny_id") != null) {

            // Any deck card whose id equals a deny_id entry fails the check, and each match is
            // logged.
            ArrayList denyIds = (ArrayList)conditionMap.get("deny_id");

            for (int i3 = 0; i3 < localList.size(); i3++) {

                Card card = (Card)localList.get(i3);

                // 入力されたキャラクタが条件に合致する?
                for (int j3 = 0; j3 < denyIds.size(); j3++) {
                    HashMap denyIdKeys = (HashMap)denyIds.get(j3);
                    int id = Integer.parseInt((String)denyIdKeys.get("id"));

                    if (card.cardId == id) {
                        GlUtils.logInfo("DEBUG", String.format("deny_id error:%d", id));
                        isError = true;
                    }
                }
            }
        }

        // 同一キャラクターの重複条件
        if (conditionMap.get("unique") != null) {

            // unique only needs to be present. Each card id is compared with the ids seen before
            // it, so cards 4, 8, 4 fail at the third card.
            ArrayList ids = new ArrayList();

            for (Iterator it = localList.iterator(); it.hasNext();) {

                Card card = (Card)it.next();

                Iterator didit = ids.iterator();
                while (didit.hasNext()) {

                    Integer addId = (Integer)didit.next();
                    if (card.cardId == addId.intValue()) {
                        isError = true;
                        break;
                    }
                }
                ids.add(Integer.valueOf(card.cardId));
            }
        }

        // ゴールドカード条件
        if (conditionMap.get("gold_max") != null) {

            // gold_max caps how many deck cards are gold cards. With gold_max "1" and two gold
            // cards, the rule fails.
            int goldMax = Integer.parseInt((String)conditionMap.get("gold_max"));

            Iterator it = localList.iterator();
            while (it.hasNext()) {

                if (((Card)it.next()).isGoldCard) {
                    goldCount = goldCount + 1;
                }
            }

            if (goldCount > goldMax) {
                isError = true;
            }
        }

        // エラーのモーダルを表示させる
        if (isError) {

            // isCall blocks further taps until the modal is tapped. This modal has no tag, so
            // onViewShown does nothing for it.
            isCall = true;
            String title = LocalizedStrings.get("colosseumMatch_modal");
            new ModalView(getContext());
            ModalView modal = ModalView.showOk(title);
            modal.setModalViewDelegate(this);
            addView(modal);
        }
        // Callers go on to join only when this returns false.
        return isError;
    }

    // 初期アニメーション
    private void playEntryAnimations() {

        // Plays the 500 ms entrance of the top screen: each panel fades in while sliding in from
        // its own side. It needs charaImage, titleImage, titleWording, limitWindow1, ticketWindow
        // and both class windows, so it runs at the end of applyRoundData, after rebuildView has
        // built them.
        AnimationSet animation = new AnimationSet(true);
        AlphaAnimation alpha = new AlphaAnimation(0.0F, 1.0F);
        alpha.setDuration(500L);
        animation.addAnimation(alpha);

        // キャラクター画像
        TranslateAnimation chara = new TranslateAnimation(-charaImage.getRect().width(), 0, 0, 0);
        chara.setDuration(500L);
        animation.addAnimation(chara);

        // rebuildView creates these views hidden, so each one is made visible just before its
        // animation starts. The character starts one width to the left.
        charaImage.setVisibility(View.VISIBLE);
        charaImage.startAnimation(animation);

        // タイトルバナー
        AnimationSet titleBanner = new AnimationSet(true);
        AlphaAnimation charaAnim2 = new AlphaAnimation(0.0F, 1.0F);
        charaAnim2.setDuration(500L);
        titleBanner.addAnimation(charaAnim2);

        // The title, wording and limit banners start one height higher and drop into place.
        TranslateAnimation banner = new TranslateAnimation(0, 0, -titleImage.getRect().height(), 0);
        banner.setDuration(500L);
        titleBanner.addAnimation(banner);

        titleImage.setVisibility(View.VISIBLE);
        titleImage.startAnimation(titleBanner);

        // キャッチコピーバナー
        AnimationSet titleTag = new AnimationSet(true);
        AlphaAnimation tagAnim = new AlphaAnimation(0.0F, 1.0F);
        tagAnim.setDuration(500L);
        titleTag.addAnimation(tagAnim);

        TranslateAnimation thumbnail = new TranslateAnimation(0, 0, -titleWording.getRect().height(), 0);
        thumbnail.setDuration(500L);
        titleTag.addAnimation(thumbnail);

        // チュートリアル中は表示しない
        if (!isTutorial) {
            titleWording.setVisibility(View.VISIBLE);
        }
        // In the tutorial the wording stays hidden, but the animation is still started on it.
        titleWording.startAnimation(titleTag);

        // 開催期限バナー
        AnimationSet limitBanner = new AnimationSet(true);
        AlphaAnimation alphaTemp = new AlphaAnimation(0.0F, 1.0F);
        alphaTemp.setDuration(500L);
        limitBanner.addAnimation(alphaTemp);
        TranslateAnimation tempThumbnail = new TranslateAnimation(0, 0, -limitWindow1.getRect().height(), 0);
        tempThumbnail.setDuration(500L);
        limitBanner.addAnimation(tempThumbnail);
        limitWindow1.setVisibility(View.VISIBLE);
        limitWindow1.startAnimation(limitBanner);

        // The ticket window only fades in, without moving.
        ticketWindow.setVisibility(View.VISIBLE);
        AlphaAnimation ticketAlpha = new AlphaAnimation(0.0F, 1.0F);
        ticketAlpha.setDuration(500L);
        ticketWindow.startAnimation(ticketAlpha);

        // 一番目のクラスのウィンドウ表示
        AnimationSet classBanner = new AnimationSet(true);
        AlphaAnimation alphaResult = new AlphaAnimation(0.0F, 1.0F);
        alphaResult.setDuration(500L);
        classBanner.addAnimation(alphaResult);
        // Both class windows start one width to the right and slide left into place.
        TranslateAnimation previewResult = new TranslateAnimation(classWindow1.getRect().width(), 0, 0, 0);
        previewResult.setDuration(500L);
        classBanner.addAnimation(previewResult);

        classWindow1.setVisibility(View.VISIBLE);
        classWindow1.startAnimation(classBanner);

        // 二番目のクラスのウィンドウ表示
        AnimationSet classGroup = new AnimationSet(true);
        AlphaAnimation alphaBanner = new AlphaAnimation(0.0F, 1.0F);
        alphaBanner.setDuration(500L);
        classGroup.addAnimation(alphaBanner);

        TranslateAnimation chargedMember = new TranslateAnimation(classWindow2.getRect().width(), 0, 0, 0);
        chargedMember.setDuration(500L);
        classGroup.addAnimation(chargedMember);

        classWindow2.setVisibility(View.VISIBLE);
        classWindow2.startAnimation(classGroup);
    }

    // 闘技場への参加(Csm210通信)
    private void Csm210() {

        // Sends the join request for targetColiseumId. Removing the join buttons' delegates first
        // keeps a second tap from sending it twice.
        if (admissionButton1 != null) {
            admissionButton1.setDelegate(null);
        }

        if (admissionButton2 != null) {
            admissionButton2.setDelegate(null);
        }

        // マッチング中でなければチケットを消費
        if (!isMatching) {
            // This -1 and the +1 in the type-16 reply are both applied only when isMatching is
            // false. A reply with a non-zero rest_keepout therefore gives the spent ticket back.
            SaveDataManager.getInstance().spendResource("ColosseumTicket", -1);
        }
        // The group changes below are made between checkHashes(1) and updateHashes(1).
        SaveDataManager.getInstance().checkHashes(1);

        // 味方パーティにグループIDを設定
        ArrayList localList = Card.getDeck(1);
        // Every card of deck 1 is tagged with the current group.
        for (Iterator it = localList.iterator(); it.hasNext();) {
            Card card = (Card)it.next();
            card.assignedGroupId = group;
        }

        // Unlinked cards lose an assignment or reservation only when it points at the current
        // group. With group 3, assignedGroupId 3 becomes 0, while 5 stays.
        localList = SaveDataManager.getInstance().getUnlinkedCards();
        for (Iterator it = localList.iterator(); it.hasNext();) {
            Card card = (Card)it.next();

            // アサイン済みを解除
            if (card.assignedGroupId >= 0) {
                if (card.assignedGroupId == group) {
                    card.assignedGroupId = 0;
                }
            }
            // 仮決定済みを解除
            if (card.reservedGroupId != 0) {
                if (card.reservedGroupId == group) {
                    card.reservedGroupId = 0;
                }
            }
        }
        SaveDataManager.getInstance().updateHashes(1);

        // Csm210通信
        requestController.requestColiseum(targetColiseumId);
        // The reply arrives in onSelected.
        requestController.retryOrSave();
    }

    // 対戦リストの作成
    private void createMatchList() {

        // 闘技場ID
        coliseumId = Integer.parseInt((String)responseData.get("coliseum_id"));

        // Builds the record panel and the scrollable opponent list from the type-16 reply, both
        // hidden. Callers show them either at once or through playStateAnimation. enemyDataList
        // must already hold each opponent's enemy_data at the same index as responseData's enemy
        // list; the type-16 branch of onSelected fills it before calling this.
        TutorialLayout sketch = new TutorialLayout("i_matching.csv");

        // 成績ウィンドウ
        colosseumListView = (ImageSubView)sketch.createView("colosseum_list_result");
        // The record panel is added hidden (8 is View.GONE).
        addView(colosseumListView);

        // 非表示
        colosseumListView.setVisibility(8);

        // 評価画像
        String file = String.format("colosseum_evaluation_%d.png", Integer.parseInt((String)responseData.get("rank")));
        // rank picks the evaluation image, so rank 2 loads colosseum_evaluation_2.png.
        Bitmap bitmap = DownloadManager.loadBitmap(file);

        evaluationImage = (ImageSubView)sketch.createView("colosseum_list_evaluation");

        listEvaluationImage = (ImageSubView)sketch.createView("colosseum_list_evaluation");
        listEvaluationImage.setImageBitmap(bitmap);
        colosseumListView.addView(listEvaluationImage);

        TextView torokuPoint = (TextView)sketch.createView("colosseum_list_point");
        torokuPoint.setText((String)responseData.get("point"));
        colosseumListView.addView(torokuPoint);

        // 順位ラベル
        TextView torokuRank = (TextView)sketch.createView("colosseum_list_rank");
        // record_rank is a format string that takes the order number.
        torokuRank.setText(String.format(
                LocalizedStrings.get("record_rank"),
                Integer.parseInt((String)responseData.get("order"))
        ));
        colosseumListView.addView(torokuRank);

        // 勝敗ラベル
        TextView torokuWinLose = (TextView)sketch.createView("colosseum_list_kos");

        // colosseumMatch_winLose takes the win count first, then the loss count.
        torokuWinLose.setText(String.format(
                LocalizedStrings.get("colosseumMatch_winLose"),
                Integer.parseInt((String)responseData.get("win")),
                Integer.parseInt((String)responseData.get("lose"))
        ));

        colosseumListView.addView(torokuWinLose);

        // 残り対戦回数ラベル
        TextView arrangement = (TextView)sketch.createView("colosseum_list_remaining");
        // colosseum_rest takes the remaining battle count.
        arrangement.setText(String.format(
                LocalizedStrings.get("colosseum_rest"),
                Integer.parseInt((String)responseData.get("battle"))
        ));

        colosseumListView.addView(arrangement);

        // リストウィンドウ
        View matchWindow = (View)sketch.createView("colosseum_list_window_view");

        listWindow = new ImageSubView(getContext());
        // The wrapper copies the template's layout params so it takes the same place on screen.
        listWindow.setLayoutParams(matchWindow.getLayoutParams());
        listWindow.addView(matchWindow);
        addView(listWindow);
        listWindow.setVisibility(8);

        // class_id 1 selects the art of class window 1; any other value selects class window 2.
        if (Integer.parseInt((String)responseData.get("class_id")) == 1) {
            isMode = true;
        } else {
            isMode = false;
        }

        ImageSubView classWindow = isMode ?(ImageSubView)sketch.createView("colosseum_list_class_window_1") :(ImageSubView)sketch.createView("colosseum_list_class_window_2");

        listWindow.addView(classWindow);

        // タッチスクロール
        ScrollLayout touchScroll = (ScrollLayout)sketch.createView("colosseum_list_scroll");
        // Scroll events come back to onScrollStart, which sets the arrow alpha.
        touchScroll.scrollListener = this;

        listWindow.addView(touchScroll);

        // 対戦相手リスト
        enemyList = (ArrayList)responseData.get("enemy");

        int size = enemyList.size();

        // One row per opponent. Row i is the template row moved down by i row heights, so with a
        // row height of 120, row 2 starts 240 below the template's top. The content height set
        // after the loop is rows times row height: 5 rows of 120 give 600.
        for (int i = 0; i < size; i++) {

            // 対戦相手のウィンドウ
            ImageSubView matchList = (ImageSubView)sketch.createView("colosseum_list_match_window");
            matchList.setRect(new Rect(matchList.getPoint().x, matchList.getPoint().y + (matchList.getRect().height() * i), matchList.getPoint().x + matchList.getRect().width(), matchList.getPoint().y + (matchList.getRect().height() * i) + matchList.getRect().height()));
            matchList.setEnabled(true);
            touchScroll.addView(matchList);

            // キャラクター枠
            ImageSubView charaImage = (ImageSubView)sketch.createView("colosseum_list_chara_window");
            matchList.addView(charaImage);

            // 敵情報データのマップ
            HashMap enemyDataMap = (HashMap)enemyDataList.get(i);
            // corpsImage is zero-padded to two digits, so 7 becomes thumb_chr07.png and 12 becomes
            // thumb_chr12.png.
            String thumbnailName = String.format("thumb_chr%02d.png", Integer.parseInt((String)enemyDataMap.get("corpsImage")));

            // 敵画像生成
            ImageSubView thumbnail = (ImageSubView)sketch.createView("colosseum_list_chara");
            // The thumbnail is loaded scaled to the size of its frame.
            thumbnail.setImageBitmap(DownloadManager.loadScaledBitmap(thumbnailName, charaImage.getRect().width(), charaImage.getRect().height()));
            charaImage.addView(thumbnail);

            // 敵名
            byte[] nameByte = Base64.decode((String)enemyDataMap.get("corpsName"), 0);
            // The name is Base64 text decoded as UTF-8; if decoding threw, the label would stay
            // empty.
            String name = "";
            try {
                name = new String(nameByte, "UTF8");
            } catch (UnsupportedEncodingException e) {}

            TextView enemyName = (TextView)sketch.createView("colosseum_list_name");
            enemyName.setText(name);
            matchList.addView(enemyName);

            // 敵ランキング位置ラベル
            TextView enemyRank = (TextView)sketch.createView("colosseum_list_enemy_rank");

            // The rank comes from enemy_order in the enemy entry, not from enemy_data.
            enemyRank.setText(String.format(
                    LocalizedStrings.get("record_rank"),
                    Integer.parseInt((String)((HashMap)enemyList.get(i)).get("enemy_order"))
            ));

            matchList.addView(enemyRank);

            // レベルの平均値計算
            ArrayList enemyCardList = (ArrayList)enemyDataMap.get("cardArray");
            // The shown level is the integer mean of the opponent's card levels: levels 10, 11 and
            // 13 give 34 / 3 = 11. cardArray needs at least one card, since dividing by zero
            // throws ArithmeticException.
            int totalLevel = 0;
            for (Iterator it = enemyCardList.iterator(); it.hasNext();) {
                HashMap listMap = (HashMap)it.next();
                totalLevel = new Card().fromMap(listMap).level + totalLevel;
            }
            int averageLevel = totalLevel / enemyCardList.size();

            // レベル数ラベル
            TextView level = (TextView)sketch.createView("colosseum_list_level");
            level.setText(String.format("%d", Integer.valueOf(averageLevel)));
            level.setGravity(Gravity.RIGHT);

            matchList.addView(level);

            // enemy_status 0 gives a live battle button, 1 gives an inactive button with a win
            // mark, and 2 gives an inactive button with a loss mark. Any other value adds no
            // button.
            int enemyStatus = Integer.parseInt((String)((HashMap)enemyList.get(i)).get("enemy_status"));
            if (enemyStatus == 0) {

                // 対戦ボタン
                TouchButton buttonBattle = (TouchButton)sketch.createView("colosseum_list_battle1");
                buttonBattle.setDelegate(this);
                // The tag is the opponent index that onTouched uses to look up enemyList and
                // enemyDataList.
                buttonBattle.setTag(Integer.valueOf(i));
                matchList.addView(buttonBattle);

            } else {

                if (enemyStatus == 1) {

                    // 対戦ボタン
                    matchList.addView((TouchButton)sketch.createView("colosseum_list_battle2"));

                    // 勝利画像
                    matchList.addView((ImageSubView)sketch.createView("colosseum_list_win"));
                } else {

                    if (enemyStatus == 2) {

                        // 対戦ボタン
                        matchList.addView((TouchButton)sketch.createView("colosseum_list_battle2"));

                        // 敗北画像
                        matchList.addView((ImageSubView)sketch.createView("colosseum_list_lose"));
                    }
                }
            }
        }

        // 対戦相手のウィンドウの大きさ
        Rect rect = sketch.getBounds("colosseum_list_match_window");

        // スクロールレイアウトの大きさを設定
        touchScroll.setContentSize((float)touchScroll.getLayoutParams().width, (float)(rect.height() * size));
        // The scroll arrows start hidden and are shown together with the list.
        scrollUpArrow = (ImageSubView)sketch.createView("colosseum_list_up");
        listWindow.addView(scrollUpArrow);
        scrollUpArrow.setVisibility(8);
        scrollDownArrow = (ImageSubView)sketch.createView("colosseum_list_down");
        listWindow.addView(scrollDownArrow);
        scrollDownArrow.setVisibility(8);
        // Battle buttons stay inert until the list is fully shown and isBattleLock is set.
        isBattleLock = false;
    }

    /**
     * Frees the screen's views before a battle: it detaches this view and its children, stops
     * animations, recycles buttons and releases image views. responseData, cardList, corpsName,
     * coliseumId and partyId are left as they are, because the battle setup and onToggle read them
     * afterwards. Only the two enemy lists are emptied.
     */
    private void releaseViews() {

        ResourceUtil.removeFromParent(this);
        ResourceUtil.removeAllChildren(this);

        if(charaImage != null) charaImage.clearAnimation();
        if(titleImage != null) titleImage.clearAnimation();
        if(titleWording != null) titleWording.clearAnimation();
        if(limitWindow1 != null) limitWindow1.clearAnimation();
        if(ticketWindow != null) ticketWindow.clearAnimation();
        if(classWindow1 != null) classWindow1.clearAnimation();
        if(classWindow2 != null) classWindow2.clearAnimation();
        if(ruleWindow != null) ruleWindow.clearAnimation();
        if(titleWording != null) titleWording.clearAnimation();
        if(limitWindow1 != null) limitWindow1.clearAnimation();
        if(ruleWindow != null) ruleWindow.clearAnimation();
        if(partsImage1 != null) partsImage1.clearAnimation();
        if(partsImage2 != null) partsImage2.clearAnimation();
        if(partsImage3 != null) partsImage3.clearAnimation();
        if(ticketWindow != null) ticketWindow.clearAnimation();
        if(colosseumListView != null) colosseumListView.clearAnimation();
        if(partsWindow != null) partsWindow.clearAnimation();
        if(this != null) this.clearAnimation();

        if (ticketView != null) {
            ticketView.release();
            ticketView = null;
        }

        if (backButton != null) {
            backButton.recycle();
            backButton = null;
        }
        if (partyChangeButton != null) {
            partyChangeButton.recycle();
            partyChangeButton = null;
        }

        if (charaChangeButton != null) {
            charaChangeButton.recycle();
            charaChangeButton = null;
        }
        if (ruleButton != null) {
            ruleButton.recycle();
            ruleButton = null;
        }

        if (rewardCheckButton1 != null) {

            rewardCheckButton1.recycle();
            rewardCheckButton1 = null;
        }

        if (rewardCheckButton2 != null) {

            rewardCheckButton2.recycle();
            rewardCheckButton2 = null;
        }
        if (admissionButton1 != null) {

            admissionButton1.recycle();
            admissionButton1 = null;
        }

        if (admissionButton2 != null) {

            admissionButton2.recycle();
            admissionButton2 = null;
        }
        if (bgImage != null) {

            bgImage.release();
            bgImage = null;
        }

        if (scrollUpArrow != null) {
            scrollUpArrow.release();
            scrollUpArrow = null;
        }
        if (scrollDownArrow != null) {
            scrollDownArrow.release();
            scrollDownArrow = null;
        }
        if (chainWindow != null) {

            chainWindow.release();
            chainWindow = null;
        }
        if (charaImage != null) {
            charaImage.release();
            charaImage = null;
        }
        if (limitWindow1 != null) {
            limitWindow1.release();
            limitWindow1 = null;
        }
        if (classWindow1 != null) {
            classWindow1.release();
            classWindow1 = null;
        }
        if (classWindow2 != null) {
            classWindow2.release();
            classWindow2 = null;
        }

        if (ruleWindow != null) {
            ruleWindow.release();
            ruleWindow = null;
        }
        if (titleImage != null) {
            titleImage.release();
            titleImage = null;
        }
        if (titleWording != null) {
            titleWording.release();
            titleWording = null;
        }
        if (ticketWindow != null) {
            ticketWindow.release();
            ticketWindow = null;
        }

        if (partsImage1 != null) {
            partsImage1.release();
            partsImage1 = null;
        }
        if (partsImage2 != null) {
            partsImage2.release();
            partsImage2 = null;
        }
        if (partsImage3 != null) {
            partsImage3.release();
            partsImage3 = null;
        }
        if (beginnerWindow != null) {
            beginnerWindow.release();
            beginnerWindow = null;
        }
        if (listWindow != null) {
            listWindow.release();
            listWindow = null;
        }
        if (partsWindow != null) {
            partsWindow.release();
            partsWindow = null;
        }
        if (colosseumListView != null) {
            colosseumListView.release();
            colosseumListView = null;
        }
        if (classImageOne != null) {
            classImageOne.release();
            classImageOne = null;
        }
        if (classImageTwo != null) {
            classImageTwo.release();
            classImageTwo = null;
        }
        if (evaluationImage != null) {
            evaluationImage.release();
            evaluationImage= null;
        }
        if (listEvaluationImage != null) {
            listEvaluationImage.release();
            listEvaluationImage = null;
        }

        if (limitText != null) {
            limitText = null;
        }
        if (chainTimeText == null) {
            chainTimeText = null;
        }
        if (enemyDataList != null) {

            enemyDataList.clear();
            enemyDataList = null;
        }
        if (enemyList != null) {

            enemyList.clear();
            enemyList = null;
        }
    }

    // モーダルのボタン押下時の処理
    @Override
    public void onViewShown(View view) {

        // Modal tags choose the action: 1 returns to the main view and 2 calls Csm210. An untagged
        // modal counts as 0 and does nothing.
        switch (view.getTag() != null ? ((Integer)view.getTag()).intValue() : 0) {

            // メイン画面へ
            case 1: {
                MainView mainRunner = new MainView(getContext());
                RootViewController.getInstance().onViewClosed(mainRunner, true);
                break;
            }

            // 参加確認後の処理
            case 2:
                Csm210();
                break;

            default:
                break;
        }
    }

    // スクロール位置に応じた矢印の表示
    @Override
    public void onScrollStart(ScrollLayout scrollLayout) {

        // The arrow alpha values come from static fields of APKExpansionFilesDownloaderActivitya.
        int activeAlpha = APKExpansionFilesDownloaderActivitya.arrowAlphaActive;
        int inactiveAlpha = APKExpansionFilesDownloaderActivitya.arrowAlphaInactive;

        // スクロールが最上部?
        if (scrollLayout.getContentOffsetY() <= 0) {
            // The up arrow gets the inactive alpha when the content offset is at 0 or above the
            // top.
            scrollUpArrow.setAlpha(inactiveAlpha);
        } else {
            scrollUpArrow.setAlpha(activeAlpha);
        }

        // スクロールが最下部?
        if (scrollLayout.getContentOffsetY() + scrollLayout.getRect().height() <= scrollLayout.getContentSize().height()) {
            scrollDownArrow.setAlpha(inactiveAlpha);
        } else {
            scrollDownArrow.setAlpha(activeAlpha);
        }
    }

    @Override
    public void onFling(ScrollLayout scrollLayout, boolean flag) {}

    // 通信完了時の処理
    @Override
    public void onSelected(GameConnection connection) {

        // Routes each finished request by requestType: 14 stores arena info and calls
        // applyRoundData, 16 builds the opponent list, and 17 starts the battle. Each branch
        // checks isDataReady first and only logs on failure, so a failed reply leaves the screen
        // as it is.
        Context context = getContext();

        switch (connection.requestType) {

            // Csm110通信
            case 14: {

                if (connection.isDataReady()) {
                    GlUtils.logInfo("DEBUG", String.format("Csm110通信成功 %s", connection.responseData));
                    responseData = null;
                    responseData = connection.responseData;
                    GlUtils.logInfo("Colosseum", (new StringBuilder("responseData=")).append(responseData).toString());

                    // 通算勝利数の保存
                    Object winCount = responseData.get("total_win");
                    // total_win is optional; when present, it is saved as GAColosseumWin.
                    if (winCount != null) {
                        SaveDataManager.getInstance().setIntVariable("GAColosseumWin", Integer.parseInt(winCount.toString()));
                    }

                    // applyRoundData reads responseData, so the reply must be stored before this
                    // call.
                    applyRoundData();

                } else {
                    GlUtils.logInfo("DEBUG", "110通信失敗");
                }
                break;
            }

            // Csm210通信
            case 16:  {

                if (connection.isDataReady()) {
                    GlUtils.logInfo("DEBUG", String.format("Csm210通信成功 %s", connection.responseData));
                    responseData = null;
                    responseData = connection.responseData;
                    if (updateHandler == null) {
                        updateHandler = null;
                    }

                    // 開催終了までの残り時間
                    closeRestTime = 1000L * Integer.parseInt((String)responseData.get("rest_close"));

                    // When not matching and rest_keepout is non-zero, no list is built. Instead,
                    // the ticket spent in Csm210 is returned and the end modal, tagged 1, sends
                    // the player to the main view through onViewShown.
                    if (!isMatching && Integer.parseInt((String)responseData.get("rest_keepout")) != 0) {

                        // チケットの返却
                        SaveDataManager.getInstance().spendResource("ColosseumTicket", 1);

                        // 終了モーダルの表示
                        isCall = true;
                        String title = LocalizedStrings.get("colosseum_endModal");
                        ModalView modal = ModalView.showOk(title);
                        modal.setTag(Integer.valueOf(1));
                        modal.setModalViewDelegate(this);
                        addView(modal);

                    } else {

                        // Each enemy entry's enemy_data is kept in enemyDataList at the same
                        // index, which createMatchList and onTouched depend on.
                        ArrayList responseEnemies = (ArrayList)responseData.get("enemy");

                        // 敵データの保持
                        enemyDataList = null;
                        enemyDataList = new ArrayList();
                        for (Iterator it = responseEnemies.iterator(); it.hasNext();) {
                            HashMap map = (HashMap)it.next();
                            enemyDataList.add((HashMap)map.get("enemy_data"));
                        }

                        // リスト表示演出を行う
                        if (ready2 && classWindow1 != null) {

                            // Animated path: isMode2 blocks taps, and ch restarts at 0 so
                            // playStateAnimation begins with its first step.
                            isMode2 = true;
                            ch = 0;
                            TutorialLayout sketch = new TutorialLayout("i_matching.csv");

                            // The three frame parts are added hidden. Steps 1 to 4 of
                            // playStateAnimation show, stretch, fade and hide them.
                            partsImage1 = (ImageSubView)sketch.createView("colosseum_list_parts1");
                            addView(partsImage1);
                            partsImage1.setVisibility(View.GONE);

                            partsImage2 = (ImageSubView)sketch.createView("colosseum_list_parts2");
                            addView(partsImage2);
                            partsImage2.setVisibility(View.GONE);

                            partsImage3 = (ImageSubView)sketch.createView("colosseum_list_parts3");
                            addView(partsImage3);
                            partsImage3.setVisibility(View.GONE);

                            // The layout template is released once the parts exist.
                            sketch.release();

                            // 対戦リストの生成
                            createMatchList();

                            // 演出用ウィンドウ
                            beginnerWindow = (new ImageSubView(context)).withRect(listWindow.getRect());
                            // beginnerWindow copies listWindow's rect, so it can only be made
                            // after createMatchList.
                            addView(beginnerWindow);
                            beginnerWindow.setVisibility(View.GONE);

                            Bitmap listSequenceWindow = DownloadManager.loadBitmap("colosseum_list_beginner_window.png");

                            ImageSubView beginnerWindowPanel = new ImageSubView(context);
                            beginnerWindowPanel.setRect(beginnerWindow.getRect());
                            beginnerWindowPanel.setImageBitmap(listSequenceWindow);

                            Bitmap myChara = DownloadManager.loadBitmap("colosseum_list_parts4.png");

                            // partsWindow covers the full list rect inside beginnerWindow. Step 3
                            // slides beginnerWindow down by partsWindow's height.
                            partsWindow = (new ImageSubView(context));
                            partsWindow.setRect(new Rect(0, listWindow.getRect().height() * 0, listWindow.getRect().width(), listWindow.getRect().height() + 0));
                            partsWindow.setImageBitmap(myChara);

                            beginnerWindow.addView(partsWindow);

                            // 演出開始
                            updateHandler = new ScreenHandler(this);
                            // The first step runs after 100 ms. Steps 0 to 3 each queue the next
                            // step with message 3.
                            updateHandler.sendEmptyMessageDelayed(3, 100L);

                        } else {

                            // Direct path: the list, record panel and arrows appear at once,
                            // battle buttons are enabled, and timer ticks resume with message 2.
                            setVisibility(View.VISIBLE);
                            createMatchList();
                            colosseumListView.setVisibility(0);
                            listWindow.setVisibility(0);
                            scrollUpArrow.setVisibility(0);
                            scrollUpArrow.setAlpha(76);
                            scrollDownArrow.setVisibility(0);
                            isBattleLock = true;
                            // A new handler replaces any earlier one before message 2 is sent.
                            updateHandler = new ScreenHandler(this);
                            updateHandler.sendEmptyMessage(2);
                        }
                    }

                } else {
                    GlUtils.logInfo("DEBUG", "210通信失敗");
                }
                break;
            }

            // Csm220通信
            case 17:  {

                if (connection.isDataReady()) {
                    GlUtils.logInfo("DEBUG", String.format("220通信成功 %s", connection.responseData));
                    responseData = null;
                    responseData = connection.responseData;

                    // corpsName was stored when the battle button was tapped.
                    byte[] byteName = Base64.decode(corpsName, 0);
                    String name = "";
                    try {
                        name = new String(byteName, "UTF8");
                    } catch (UnsupportedEncodingException e) {}

                    // 戦闘準備
                    BattleView.startListThread(cardList);

                    // 画面の解放
                    releaseViews();

                    // The seed is reset to the partyId value that onTouched used before
                    // simulateBattle. This lets the shown battle replay the same random
                    // sequence.
                    SaveDataManager.getInstance().nextSeededRandom(partyId);

                    // The battle gets deck 1, the opponent cards built on the tap, the decoded
                    // name, the portrait number and this reply.
                    BattleView battle = new BattleView(context).setupColosseumBattle(Card.getDeck(1), cardList, name, corpsImage, responseData);

                    // The battle keeps this view in bgEffect. The fields left alone by
                    // releaseViews stay readable when onToggle runs later.
                    battle.bgEffect = this;
                    RootViewController.getInstance().onViewVisibilityChanged(battle, false);

                } else {
                    GlUtils.logInfo("DEBUG", "220通信失敗");
                }
                break;
            }

            default:
                break;
        }
    }

    // 通信キャンセル時の処理
    @Override
    public void onCancelled(GameConnection connection) {

        // A cancelled type-14 or type-17 request returns to the main view; other cancels are
        // ignored.
        switch (connection.requestType) {

            case 14: {

                GlUtils.logInfo("DEBUG", "Csm110キャンセル");
                MainView mainRunner = new MainView(getContext());
                RootViewController.getInstance().onViewClosed(mainRunner, true);
                break;
            }

            case 17: {

                GlUtils.logInfo("DEBUG", "Csm220キャンセル");
                MainView mainRunner = new MainView(getContext());
                RootViewController.getInstance().onViewClosed(mainRunner, true);
                break;
            }

            default:
                break;
        }
    }

    @Override
    public void onViewHidden(View view) {}

    @Override
    public void onScrollFinished(ScrollLayout scrollLayout) {}

    @Override
    public void onLoadUrl(String url) {}

    // モーダルが閉じられた時の処理
    @Override
    public void onViewTapped(View view) {

        // モーダル表示フラグをオフに
        isCall = false;
    }

    @Override
    public void onScrollUpdate(ScrollLayout scrollLayout) {}

    // HTMLクローズ時
    @Override
    public void onWebViewClosed(View view) {
        // Lets onTouched accept taps again.
        isOpen = false;
    }


    // 闘技場トップのレイアウト
    public ColosseumView rebuildView() {

        // Builds the arena top: header, back button, hidden title banners, a vertical scroll
        // holding both class windows, the character, and the ticket window with the rule,
        // character change and party change buttons. Most panels start hidden (8 is View.GONE);
        // applyRoundData fills them, and playEntryAnimations reveals them once the info reply
        // arrives.
        GlUtils.logFatal("Colosseum");

        Context context = getContext();

        Rect bounds = RootViewController.getClipRect();
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(bounds.width(), bounds.height());
        params.gravity = Gravity.LEFT;
        params.setMargins(bounds.left, bounds.top, bounds.right, bounds.bottom);
        setLayoutParams(params);

        // Restarts elapsed-time counting for a fresh screen.
        mLastUpdateTime = -1L;

        isTutorial = ScriptEventView.obtain().tutorialFlag;

        TutorialLayout tutorialLayout = new TutorialLayout("i_colosseum.csv");

        // 背景
        bgImage = (ImageSubView)tutorialLayout.createView("bg");
        addView(bgImage);

        // 上部の情報表示
        ticketView = new InfoView(context);
        ticketView.setText(LocalizedStrings.get("info_colosseum"));
        addView(ticketView);

        // 戻るボタン
        backButton = (TouchButton)tutorialLayout.createView("back");
        backButton.setDelegate(this);
        addView(backButton);

        // タイトルバナー
        titleImage = (ImageSubView)tutorialLayout.createView("colosseum_title");
        addView(titleImage);
        titleImage.setVisibility(8);

        // キャッチコピーバナー
        titleWording = (ImageSubView)tutorialLayout.createView("colosseum_title_wording");
        addView(titleWording);
        titleWording.setVisibility(8);

        // スクロールレイアウト
        colosseumScroll = tutorialLayout.createVerticalScroll("colosseum_scroll");
        addView(colosseumScroll);

        // 一番目のクラス
        View templateClassWindow = (View)tutorialLayout.createView("colosseum_class_view_1");
        classWindow1 = new ImageSubView(context);
        classWindow1.setLayoutParams(templateClassWindow.getLayoutParams());
        classWindow1.addView(templateClassWindow);
        // The class windows are scroll items so that both can be scrolled. Step 0 of
        // playStateAnimation later moves one of them out of the scroll.
        colosseumScroll.addItem(classWindow1);
        classWindow1.setVisibility(8);

        // キャラクター画像
        charaImage = (ImageSubView)tutorialLayout.createView("chara");
        charaImage.setVisibility(8);
        addView(charaImage);

        // チケットウィンドウ
        ticketWindow = (ImageSubView)tutorialLayout.createView("colosseum_ticket_window");
        addView(ticketWindow);
        ticketWindow.setVisibility(8);

        // チケット所持数ラベル
        TextView ticketNum = (TextView)tutorialLayout.createView("colosseum_ticket_number");
        // The ticket count is read from save data once, when the view is built.
        ticketNum.setText(String.format("%d", Integer.valueOf(SaveDataManager.getInstance().getIntVariable("ColosseumTicket"))));
        ticketWindow.addView(ticketNum);

        // チケット最大数ラベル
        TextView ticketMax = (TextView)tutorialLayout.createView("colosseum_ticket_max");
        // colosseum_ticketMax takes the cap, here 5.
        ticketMax.setText(String.format(
                LocalizedStrings.get("colosseum_ticketMax"),
                Integer.valueOf(5)
        ));
        ticketWindow.addView(ticketMax);

        // ルール
        ruleButton = (TouchButton)tutorialLayout.createView("colosseum_rule");
        ruleButton.setDelegate(this);
        ticketWindow.addView(ruleButton);

        // キャラクター変更
        charaChangeButton = (TouchButton)tutorialLayout.createView("colosseum_chara_change");
        charaChangeButton.setDelegate(this);
        ticketWindow.addView(charaChangeButton);

        // パーティー変更
        partyChangeButton = (TouchButton)tutorialLayout.createView("colosseum_party_change");
        partyChangeButton.setDelegate(this);
        ticketWindow.addView(partyChangeButton);

        // ready2 false makes a later Csm210 response show the list directly, and lets
        // onAttachedToWindow send the Csm110 request.
        ready2 = false;

        // 二番目のクラス
        View templateClassWindow2 = (View)tutorialLayout.createView("colosseum_class_view_2");
        classWindow2 = new ImageSubView(context);
        classWindow2.setLayoutParams(templateClassWindow2.getLayoutParams());
        classWindow2.addView(templateClassWindow2);
        colosseumScroll.addItem(classWindow2);
        classWindow2.setVisibility(8);

        if (isTutorial) {

            // タイトル画像差し替え
            titleImage.setImageBitmap(DownloadManager.loadBitmap("colosseum_title2.png"));

            // 戻るボタン無効化
            backButton.setEnabled(false);

            ScriptEventView.obtain().setTargetObject((Object)this);
        }
        // The layout template is released after every view has been created from it.
        tutorialLayout.release();

        GlUtils.logFatal("Colosseum");

        return this;
    }

    // リスト表示演出の進行
    public void playStateAnimation() {

        // Runs one step of the list intro per call, chosen by ch. Each step assumes that the views
        // from rebuildView, applyRoundData and the type-16 branch exist. The method returns at
        // once when updateHandler is null, which ends the sequence.
        if (updateHandler == null) {
            return;
        }

        if (ch == 0) {

            // ボタンを無効化
            partyChangeButton.setDelegate(null);
            // The ticket window's buttons lose their delegates, so they ignore taps from here on.
            charaChangeButton.setDelegate(null);
            ruleButton.setDelegate(null);

            ImageSubView classWindowA = null;
            ImageSubView classWindowB = null;

            // isMode picks the chosen class window A; B is the other one.
            if (isMode) {
                classWindowA = classWindow1;
                classWindowB = classWindow2;
            } else {
                classWindowA = classWindow2;
                classWindowB = classWindow1;
            }

            // クラスウィンドウをスクロールから外して配置
            int offsetX = colosseumScroll.getLeft();
            // These offsets keep window A where it was on screen after it moves from the scroll
            // into this view.
            int offsetY = colosseumScroll.getTop() - classWindowA.getTop();

            colosseumScroll.removeItem(classWindowA);
            addView(classWindowA);

            classWindowA.setOffset(offsetX, offsetY);

            // キャッチコピーバナーのフェードアウト
            AnimationSet animationSet = new AnimationSet(true);
            // setFillAfter keeps each faded or moved view in its end state after the 500 ms.
            animationSet.setFillAfter(true);
            AlphaAnimation alphaAnimation = new AlphaAnimation(1.0F, 0.0F);
            alphaAnimation.setDuration(500L);
            alphaAnimation.setFillAfter(true);
            animationSet.addAnimation(alphaAnimation);
            TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, 0.0F, -titleWording.getRect().height());
            translateAnimation.setDuration(500L);
            translateAnimation.setFillAfter(true);
            animationSet.addAnimation(translateAnimation);
            titleWording.startAnimation(animationSet);

            // 開催期限バナーのフェードアウト
            AnimationSet classAnim = new AnimationSet(true);
            classAnim.setFillAfter(true);
            AlphaAnimation charaOut = new AlphaAnimation(1.0F, 0.0F);
            charaOut.setDuration(500L);
            charaOut.setFillAfter(true);
            classAnim.addAnimation(charaOut);
            TranslateAnimation tagOut = new TranslateAnimation(0, 0, 0.0F, -limitWindow1.getRect().height());
            tagOut.setDuration(500L);
            tagOut.setFillAfter(true);
            classAnim.addAnimation(tagOut);
            limitWindow1.startAnimation(classAnim);

            // もう一方のクラスウィンドウのフェードアウト
            AnimationSet ruleAnim = new AnimationSet(true);
            ruleAnim.setFillAfter(true);
            AlphaAnimation grayOut = new AlphaAnimation(1.0F, 0.0F);
            grayOut.setDuration(500L);
            grayOut.setFillAfter(true);
            ruleAnim.addAnimation(grayOut);
            AlphaAnimation backOut = new AlphaAnimation(1.0F, 0.0F);
            backOut.setDuration(500L);
            backOut.setFillAfter(true);
            // Window B fades with a plain alpha animation.
            classWindowB.startAnimation(backOut);

            // 選択したクラスウィンドウの移動
            AnimationSet transformAnim = new AnimationSet(true);
            transformAnim.setFillAfter(true);
            // Window A moves up by the sum of its own y and partsImage1's y.
            TranslateAnimation transformTranslate = new TranslateAnimation(0, 0, 0.0F, -(classWindowA.getPoint().y + partsImage1.getPoint().y));
            transformTranslate.setDuration(500L);
            transformTranslate.setFillAfter(true);
            transformAnim.addAnimation(transformTranslate);
            classWindowA.startAnimation(transformAnim);

            if (updateHandler != null) {
                // Step 1 follows once the 500 ms animations are over.
                updateHandler.sendEmptyMessageDelayed(3, 500L);
            }

        } else if (ch == 1) {

            ImageSubView classWindows = null;

            if (isMode) {
                classWindows = classWindow1;
            } else {
                classWindows = classWindow2;
            }

            // 移動したクラスウィンドウを非表示に
            classWindows.clearAnimation();
            // Step 1 hides window A and fades the three frame parts in.
            classWindows.setVisibility(View.GONE);

            // 枠パーツを表示
            partsImage1.setVisibility(View.VISIBLE);
            partsImage2.setVisibility(View.VISIBLE);
            partsImage3.setVisibility(View.VISIBLE);
            partsOffsetY = (partsImage1.getPoint().y - partsImage1.getRect().height()) * partsImage2.getRect().height();
            partsImage3.setOffset(partsImage1.getPoint().x, partsOffsetY);

            // 枠パーツ1のフェードイン
            AlphaAnimation clearBorder1 = new AlphaAnimation(0.0F, 1.0F);
            clearBorder1.setDuration(500L);
            clearBorder1.setFillAfter(true);

            // 枠パーツ2のフェードイン
            AlphaAnimation clearBorder2 = new AlphaAnimation(0.0F, 1.0F);
            clearBorder2.setDuration(500L);
            clearBorder2.setFillAfter(true);

            // 枠パーツ3のフェードイン
            AlphaAnimation clearBorder3 = new AlphaAnimation(0.0F, 1.0F);
            clearBorder3.setDuration(500L);
            clearBorder3.setFillAfter(true);

            partsImage1.startAnimation(clearBorder1);
            partsImage2.startAnimation(clearBorder2);
            partsImage3.startAnimation(clearBorder3);

            if (updateHandler != null) {
                updateHandler.sendEmptyMessageDelayed(3, 500L);
            }

        } else if (ch == 2){

            // 枠パーツを表示位置まで伸ばす
            int stretch = (listWindow.getRect().height() + partsImage3.getPoint().y * partsImage3.getRect().height()) * (int)(partsImage2.getRect().height() + RootViewController.getScale());
            float scale = (stretch / partsImage2.getRect().height()) * RootViewController.getScale();
            long baseTime = AnimationUtils.currentAnimationTimeMillis();
            // Step 2 stretches partsImage2 downward only: the x scale stays 1, and the pivot is
            // its horizontal centre at its top edge. partsImage3 moves down by stretch from the
            // same start time, and both animation listeners are handed stretch.
            ScaleAnimation deicidePartsImage2Scale = new ScaleAnimation(1.0F, 1.0F, 1.0F, scale, partsImage2.getRect().width() / 2, 0.0F);
            deicidePartsImage2Scale.setDuration(500L);
            deicidePartsImage2Scale.setFillAfter(true);
            deicidePartsImage2Scale.setStartTime(baseTime);
            deicidePartsImage2Scale.setAnimationListener(new HeightScaleListener(this, stretch));

            partsImage2.startAnimation(deicidePartsImage2Scale);

            TranslateAnimation partsImage3Offset = new TranslateAnimation(0, 0, 0.0F, stretch);
            partsImage3Offset.setDuration(500L);
            partsImage3Offset.setFillAfter(true);
            partsImage3Offset.setStartTime(baseTime);
            partsImage3Offset.setAnimationListener(new OffsetListener(this, stretch));

            partsImage3.startAnimation(partsImage3Offset);

            if (updateHandler != null) {
                // The next step waits 1000 ms, twice the length of the animation.
                updateHandler.sendEmptyMessageDelayed(3, 1000L);
            }

        } else if (ch == 3){

            // One start time is shared by every animation in step 3, which keeps them in sync.
            long startTime = AnimationUtils.currentAnimationTimeMillis();

            // 枠パーツのフェードアウト
            partsImage1.clearAnimation();
            partsImage2.clearAnimation();
            partsImage3.clearAnimation();

            // Step 3 fades the parts out and brings them and beginnerWindow to the front while the
            // list appears beneath them. It also fades the ticket window out, fades the record
            // panel in, and slides beginnerWindow down by partsWindow's height at constant speed
            // over 1000 ms.
            AlphaAnimation clearListSequenceAnimation1 = new AlphaAnimation(1.0F, 0.0F);
            clearListSequenceAnimation1.setDuration(500L);
            clearListSequenceAnimation1.setFillAfter(true);
            clearListSequenceAnimation1.setStartTime(startTime);

            AlphaAnimation clearListSequenceAnimation2 = new AlphaAnimation(1.0F, 0.0F);
            clearListSequenceAnimation2.setDuration(500L);
            clearListSequenceAnimation2.setFillAfter(true);
            clearListSequenceAnimation2.setStartTime(startTime);

            AlphaAnimation clearListSequenceAnimation3 = new AlphaAnimation(1.0F, 0.0F);
            clearListSequenceAnimation3.setDuration(500L);
            clearListSequenceAnimation3.setFillAfter(true);
            clearListSequenceAnimation3.setStartTime(startTime);

            partsImage1.startAnimation(clearListSequenceAnimation1);
            partsImage2.startAnimation(clearListSequenceAnimation2);
            partsImage3.startAnimation(clearListSequenceAnimation3);

            partsImage1.bringToFront();
            partsImage2.bringToFront();
            partsImage3.bringToFront();

            listWindow.setVisibility(0);
            colosseumListView.setVisibility(0);
            beginnerWindow.bringToFront();

            // チケットウィンドウのフェードアウト
            AlphaAnimation ticketWindowAllAnimation = new AlphaAnimation(1.0F, 0.0F);
            ticketWindowAllAnimation.setDuration(1000L);
            ticketWindowAllAnimation.setFillAfter(true);

            // 成績ウィンドウのフェードイン
            AlphaAnimation colosseumListViewAnimation = new AlphaAnimation(0.0F, 1.0F);
            colosseumListViewAnimation.setDuration(1000L);
            colosseumListViewAnimation.setFillAfter(true);

            // 開始時刻を同期
            ticketWindowAllAnimation.setStartTime(startTime);
            colosseumListViewAnimation.setStartTime(startTime);

            ticketWindow.startAnimation(ticketWindowAllAnimation);
            colosseumListView.startAnimation(colosseumListViewAnimation);

            // 演出用ウィンドウを下へ移動
            partsWindow.setClipChildren(true);
            // Clipping keeps the sliding content drawn within its parents' bounds.
            beginnerWindow.setClipChildren(true);
            TranslateAnimation templateCharaImageAnimation = new TranslateAnimation(0, 0, 0.0F, partsWindow.getRect().height());
            templateCharaImageAnimation.setDuration(1000L);

            templateCharaImageAnimation.setFillAfter(true);
            templateCharaImageAnimation.setInterpolator(new LinearInterpolator());

            beginnerWindow.startAnimation(templateCharaImageAnimation);

            if (updateHandler != null) {
                updateHandler.sendEmptyMessageDelayed(3, 1000L);
            }

        } else if (ch == 4){

            // Step 4 hides the parts and the overlay, enables battle buttons and the arrows, lets
            // onTouched accept taps again, and starts timer ticks with message 2.
            partsImage1.setVisibility(8);
            partsImage2.setVisibility(8);
            partsImage3.setVisibility(8);

            // 対戦ボタンの操作を許可
            isBattleLock = true;

            scrollUpArrow.setVisibility(0);
            scrollUpArrow.setAlpha(76);
            scrollDownArrow.setVisibility(0);

            // 演出用のウィンドウを非表示
            beginnerWindow.setVisibility(8);

            isMode2 = false;

            if (updateHandler != null) {
                updateHandler.sendEmptyMessageDelayed(2, 500L);
            }

        } else if (ch == 5){

            // Step 5 drops the handler. After this, every method that re-posts through it stops
            // scheduling.
            updateHandler = null;

        }
        // ch also advances on the step that dropped the handler.
        ch = ch + 1;

    }

    // ミリ秒を秒・分・時・日に分割
    public int[] splitTime(long targetTime, int i) {

        // Splits a millisecond time into fields by depth i. Depth 0 gives only seconds, in
        // parts[0]; depth 1 gives seconds and minutes; depth 2 adds hours in parts[2]; depth 3
        // adds days in parts[3]. Slots 4 and 5 stay 0. For 3725000 ms at depth 2: 3725 s gives 5 s
        // and 62 min, then 1 h and 2 min, shown as 01:02:05.
        int[] parts = new int[6];
        // targetTime / 1000L is long division, so milliseconds are dropped before Math.round sees
        // the value: 1999 ms gives 1 second and -1500 ms gives -1. Negative input yields negative
        // fields.
        long seconds = Math.round(targetTime / 1000L);
        if (i >= 1) {
            parts[0] = (int)(seconds % 60L);
            parts[1] = (int)(seconds / 60L);
            if (i >= 2) {
                parts[2] = parts[1] / 60;
                parts[1] = parts[1] % 60;
                // At depth 3, 90061000 ms is 90061 s: that gives 1 s and 1501 min, then 25 h and 1
                // min, then 1 day and 1 h.
                if (i >= 3) {
                    parts[3] = parts[2] / 24;
                    parts[2] = parts[2] % 24;
                }
            }

        } else {
            parts[0] = (int)seconds;
        }

        return parts;
    }

    // ボタン押下時の処理
    @Override
    public void onTouched(View view) {

        // Handles every button tap. index stays 0 unless the battle branch finds no ally card with
        // battleFlag 0, and it is sent with the battle result.
        int index = 0;
        Context context = getContext();

        // リスト演出中かつモーダル・HTML非表示中のみ受け付ける
        if (!isMode2 && !isCall && !isOpen) {

            // Taps count only when isMode2, isCall and isOpen are all false, that is, with no list
            // intro running, no modal shown and no web view open.
            if (view == backButton) {

                // 二度押し無効化
                backButton.setEnabled(false);

                // メイン画面
                MainView mainRunner = new MainView(context);
                RootViewController.getInstance().onViewClosed(mainRunner, true);
            }

            else if (view == admissionButton1) {

                // 闘技場チケットの所持数を取得
                int ticketCount = SaveDataManager.getInstance().getIntVariable("ColosseumTicket");

                // Without a ticket, a join is refused unless the player is already matching.
                if (!isMatching && ticketCount <= 0) {

                    // チケット不足のモーダル
                    isCall = true;

                    String title = LocalizedStrings.get("colosseum_modal4");
                    ModalView modal = ModalView.showOk(title);
                    modal.setModalViewDelegate(this);
                    addView(modal);

                } else {

                    // An empty deck 1 shows modal5 instead of joining.
                    ArrayList localList = Card.getDeck(1);
                    if (localList.size() > 0) {

                        boolean found = false;

                        // 同じグループに仮決定済みのカードがあるか?
                        for (Iterator it = localList.iterator(); it.hasNext();) {

                            Card card = (Card)it.next();
                            // A card is skipped when its reservedGroupId equals group or when
                            // group is non-zero. found therefore becomes true only when group is 0
                            // and some card has a non-zero reservedGroupId; group 0 with a card
                            // reserved to 4 shows modal3.
                            if (card.reservedGroupId == group ||
                                    group != 0) {

                                continue;
                            }

                            found = true;
                            break;
                        }

                        if (found) {

                            isCall = true;

                            String title = LocalizedStrings.get("colosseum_modal3");
                            ModalView modal = ModalView.showOk(title);
                            modal.setModalViewDelegate(this);
                            addView(modal);
                            return;
                        }

                        // 参加条件のチェック
                        if (!checkConditions(((Integer)view.getTag()).intValue())) {

                            // A passing check records class 1 as chosen and takes the coliseum_id
                            // of the class entry named by the tag index.
                            isMode = true;

                            // 参加する闘技場IDの格納
                            targetColiseumId = Integer.parseInt((String)((HashMap)((ArrayList)responseData.get("class")).get(((Integer)view.getTag()).intValue())).get("coliseum_id"));

                            // In the tutorial, this button asks for confirmation when coliseumId
                            // is non-zero. The modal's tag 2 makes onViewShown call Csm210.
                            if (isTutorial && coliseumId != 0) {

                                // 確認モーダル
                                isCall = true;

                                String title = LocalizedStrings.get("colosseum_modal1");
                                ModalView modal = ModalView.showChoice(title, "yes", "no");
                                modal.setModalViewDelegate(this);
                                modal.setTag(Integer.valueOf(2));
                                addView(modal);
                                return;
                            }

                            // Otherwise the join request is sent at once.
                            Csm210();
                        }

                    } else {

                        isCall = true;

                        String title = LocalizedStrings.get("colosseum_modal5");
                        ModalView modal = ModalView.showOk(title);
                        modal.setModalViewDelegate(this);
                        addView(modal);
                    }
                }
            }

            else if (view == admissionButton2) {

                // 闘技場チケットの所持数を取得
                int ticketCount = SaveDataManager.getInstance().getIntVariable("ColosseumTicket");

                // Same flow as the class-1 button, except that isMode becomes false and the
                // tutorial confirmation is asked when coliseumId is 0.
                if (!isMatching && ticketCount <= 0) {

                    // チケット不足のモーダル
                    isCall = true;

                    String title = LocalizedStrings.get("colosseum_modal4");
                    ModalView modal = ModalView.showOk(title);
                    modal.setModalViewDelegate(this);
                    addView(modal);

                } else {

                    ArrayList localList = Card.getDeck(1);
                    if (localList.size() > 0) {

                        boolean found = false;

                        for (Iterator it = localList.iterator(); it.hasNext();) {

                            Card card = (Card)it.next();
                            if (card.reservedGroupId == group ||
                                    group != 0) {

                                continue;
                            }

                            found = true;
                            break;
                        }

                        if (found) {

                            isCall = true;

                            String title = LocalizedStrings.get("colosseum_modal3");
                            ModalView modal = ModalView.showOk(title);
                            modal.setModalViewDelegate(this);
                            addView(modal);
                            return;
                        }

                        // 参加条件のチェック
                        if (!checkConditions(((Integer)view.getTag()).intValue())) {

                            isMode = false;

                            // 参加する闘技場IDの格納
                            targetColiseumId = Integer.parseInt((String)((HashMap)((ArrayList)responseData.get("class")).get(((Integer)view.getTag()).intValue())).get("coliseum_id"));

                            if (isTutorial && coliseumId == 0) {

                                // 確認モーダル
                                isCall = true;

                                String title = LocalizedStrings.get("colosseum_modal1");
                                ModalView modal = ModalView.showChoice(title, "yes", "no");
                                modal.setModalViewDelegate(this);
                                modal.setTag(Integer.valueOf(2));
                                addView(modal);
                                return;
                            }

                            Csm210();
                        }

                    } else {

                        isCall = true;

                        String title = LocalizedStrings.get("colosseum_modal5");
                        ModalView modal = ModalView.showOk(title);
                        modal.setModalViewDelegate(this);
                        addView(modal);
                    }
                }
            }

            else if (view != rewardCheckButton1 && view != rewardCheckButton2) {

                // パーティー変更
                if (view == partyChangeButton) {

                    // Party change. When coliseumId is 0, the deck editor gets the conditions of
                    // every class, keyed by class_id. Otherwise it gets only the conditions of the
                    // class whose coliseum_id matches, and nothing opens when no class matches.
                    ArrayList classArray = (ArrayList)responseData.get("class");

                    if (coliseumId == 0) {

                        // クラスIDごとの参加条件
                        HashMap classConditions = new HashMap();
                        for (int i = 0; i < classArray.size(); i++) {

                            HashMap classEntry = (HashMap)classArray.get(i);
                            // class_id goes through parseInt and back to text, so "01" is stored
                            // under the key "1".
                            classConditions.put(String.format("%d", Integer.valueOf(Integer.parseInt((String)classEntry.get("class_id")))), classEntry.get("condition"));
                        }

                        // The editor is given this view to come back to, and fromBackToColosseum
                        // keeps this view's state alive meanwhile.
                        fromBackToColosseum = true;

                        // 編成画面
                        CardDeckView refactoringView = CardDeckView.createWithDecks(context, classConditions);
                        refactoringView.setBackToColosseum(this);
                        RootViewController.getInstance().onViewClosed(refactoringView, true);
                        return;
                    }

                    for (int i = 0; i < classArray.size(); i++) {
                        HashMap matchClass = (HashMap)classArray.get(i);

                        if (Integer.parseInt((String)matchClass.get("coliseum_id")) == coliseumId) {

                            HashMap targetClass = (HashMap)matchClass.get("condition");

                            fromBackToColosseum = true;

                            CardDeckView refactoringView = CardDeckView.createWithCondition(context, targetClass);
                            refactoringView.setBackToColosseum(this);
                            RootViewController.getInstance().onViewClosed(refactoringView, true);
                            return;
                        }
                    }
                    return;
                }

                if (view == charaChangeButton) {

                    // キャラクター変更画面
                    CharacterChangeView changeView = new CharacterChangeView(context, responseListener);
                    RootViewController.getInstance().onViewVisibilityChanged(changeView, true);

                }
                // ルールボタン
                else if (view == ruleButton) {

                    // The rule page opens only while the event is running (closeRestTime of 0 or
                    // more) and the reply has rule_html. Its URL is the base URL, then the rule
                    // path, then a slash.
                    if (responseData.get("rule_html") != null && closeRestTime >= 0L) {

                        isOpen = true;

                        String rule = (String)responseData.get("rule_html");
                        String url = String.format("%s%s/", ConnectionState.getBaseUrl(), rule);

                        // HTMLビューをのせる
                        TitleWebView callRuler = new TitleWebView(context).loadUrl(url);
                        callRuler.setTitlewebViewDelegate(this);
                        addView(callRuler);
                    }

                } else if (isBattleLock) {

                    // Once isBattleLock is set, any other tapped view is treated as a battle
                    // button, and its tag indexes enemyList and enemyDataList.
                    HashMap classBonus = (HashMap)enemyList.get((Integer)view.getTag());
                    HashMap compareList = (HashMap)enemyDataList.get((Integer)view.getTag());

                    // Only opponents with enemy_status 0 can be fought.
                    if (Integer.parseInt((String)classBonus.get("enemy_status")) == 0) {

                        int enemyId = Integer.parseInt((String)classBonus.get("enemy_id"));

                        // 敵のカード
                        ArrayList cardArray = (ArrayList)compareList.get("cardArray");

                        // 敵パーティーの画像と名前
                        corpsImage = Integer.parseInt((String)compareList.get("corpsImage"));
                        corpsName = (String)compareList.get("corpsName");

                        // 敵カード情報の保存
                        ArrayList competitorArray1 = new ArrayList();
                        // The opponent cards are rebuilt with Card.fromMap and kept in cardList
                        // for simulateBattle and for the later battle view.
                        for (Iterator it = cardArray.iterator(); it.hasNext();) {

                            HashMap map = (HashMap)it.next();
                            competitorArray1.add(new Card().fromMap(map));
                        }
                        cardList = null;
                        cardList = competitorArray1;
                        ArrayList allyList = Card.getDeck(1);

                        // A fresh seed for every fight; partyId keeps it so the type-17 reply can
                        // reuse it.
                        partyId = RootViewController.randomInt();

                        SaveDataManager.getInstance().nextSeededRandom(partyId);

                        // The result sent to the server is 1 or 2, depending on
                        // simulateBattle.
                        int battleResult = !BattleView.simulateBattle(allyList, cardList, 0) ? 1 : 2;

                        // The loop stops at the first ally card with battleFlag 0 and leaves index
                        // at 0. index becomes 1 only when the iterator runs out first, so flags 1,
                        // 0, 1 give 0 and flags 1, 1 give 1.
                        Iterator iter = allyList.iterator();
                        do {
                            if (!iter.hasNext()) {
                                index = 1;
                                break;
                            }
                        } while (((Card)iter.next()).battleFlag != 0);

                        // The result goes to the server, and the type-17 reply then starts the
                        // battle view.
                        requestController.requestHuntResult(coliseumId, enemyId, battleResult, index);
                        requestController.retryOrSave();
                        return;
                    }
                }
            }

            // 報酬確認
            else if (responseData.get("class") != null && closeRestTime < 0L) {

                // Reached for the two reward check buttons. The reward page opens only after the
                // event has ended (closeRestTime below 0) and when the reply has a class list; the
                // tag picks which class entry's reward_html is shown.
                isOpen = true;

                String htmlType = (String)((HashMap)((ArrayList)responseData.get("class")).get(((Integer)view.getTag()).intValue())).get("reward_html");

                // 報酬リストのウィンドウ生成
                String url = String.format("%s%s/", ConnectionState.getRewardBaseUrl(), htmlType);

                TitleWebView webView = new TitleWebView(context).loadUrl(url);
                webView.setTitlewebViewDelegate(this);
                addView(webView);
            }
        }
    }

    // 戦闘終了時の処理
    @Override
    public void onToggle(boolean up) {

        // Unless the reply's battle count is 3, the result screen opens with the decoded opponent
        // name, the flag up, the reply and the arena id. At 3, a new ColosseumView for the same
        // arena is built instead; since its id is 0 or more, its pauseAll goes through setupView.
        GlUtils.logInfo("DEBUG", "Colosseum endBattle");

        // responseData here is the last reply stored, the one that started the battle.
        if (Integer.parseInt((String)responseData.get("battle")) != 3) {

            byte[] byteName = Base64.decode(corpsName, 0);
            String name = "";
            try {
                name = new String(byteName, "UTF8");
            } catch (UnsupportedEncodingException e) {}

            // リザルト画面へ
            ColosseumResultView eResult = new ColosseumResultView(RootViewController.getAppContext()).setData(up, responseData, name, coliseumId);
            RootViewController.getInstance().onViewVisibilityChanged(eResult, false);

        } else {

            int i = Integer.parseInt((String)responseData.get("coliseum_id"));

            // 同じ闘技場の画面を作り直す
            ColosseumView colosseum = new ColosseumView(RootViewController.getAppContext(), i);
            RootViewController.getInstance().onViewClosed(colosseum, false);

        }
    }

    // 画面の初期化
    @Override
    public void pauseAll() {

        // Prepares the screen each time it is shown. The connection and the handler are created
        // before either layout method runs, because setupView sends a request right away.
        super.pauseAll();

        requestController = new GameConnection();
        requestController.listener = this;

        updateHandler = new ScreenHandler(this);


        // When returning from the deck editor, the existing views are kept and only the header's
        // hide timer restarts.
        if (!fromBackToColosseum) {
            if (targetColiseumId >= 0) {
                setupView(targetColiseumId);
            }
            else {
                rebuildView();
            }
        } else if (ticketView != null) {

            ticketView.startHideTimer();
        }

        // An image cache task runs with argument 1 on every call.
        new ImageCacheTask().execute(new Integer[]{Integer.valueOf(1)});
    }

    // 画面の解放
    @Override
    public void release() {

        // Skipped entirely while fromBackToColosseum is set, so views and data survive the trip to
        // the deck editor. Otherwise it drops the handler, clears the connection, frees every view
        // and empties the data lists before calling super.release.
        if (!fromBackToColosseum) {

            if (updateHandler != null) {
                updateHandler = null;
            }

            if (requestController != null) {
                requestController.clearState();
                requestController = null;
            }

            ResourceUtil.removeFromParent(this);
            ResourceUtil.removeAllChildren(this);
            if (ticketView != null) {
                ticketView.release();
                ticketView = null;
            }

            if (backButton != null) {
                backButton.recycle();
                backButton = null;
            }
            if (partyChangeButton != null) {
                partyChangeButton.recycle();
                partyChangeButton = null;
            }

            if (charaChangeButton != null) {
                charaChangeButton.recycle();
                charaChangeButton = null;
            }
            if (ruleButton != null) {
                ruleButton.recycle();
                ruleButton = null;
            }
            if (rewardCheckButton1 != null) {
                rewardCheckButton1.recycle();
                rewardCheckButton1 = null;
            }

            if (rewardCheckButton2 != null) {
                rewardCheckButton2.recycle();
                rewardCheckButton2 = null;
            }
            if (admissionButton1 != null) {
                admissionButton1.recycle();
                admissionButton1 = null;
            }

            if (admissionButton2 != null) {
                admissionButton2.recycle();
                admissionButton2 = null;
            }
            if (bgImage != null) {
                bgImage.release();
                bgImage = null;
            }

            if (scrollUpArrow != null) {
                scrollUpArrow.release();
                scrollUpArrow = null;
            }
            if (scrollDownArrow != null) {
                scrollDownArrow.release();
                scrollDownArrow = null;
            }
            if (chainWindow != null) {
                chainWindow.release();
                chainWindow = null;
            }

            if (charaImage != null) {
                charaImage.release();
                charaImage = null;
            }

            if (limitWindow1 != null) {
                limitWindow1.release();
                limitWindow1 = null;
            }

            if (classWindow1 != null) {
                classWindow1.release();
                classWindow1 = null;
            }

            if (classWindow2 != null) {
                classWindow2.release();
                classWindow2 = null;
            }

            if (ruleWindow != null) {
                ruleWindow.release();
                ruleWindow = null;
            }

            if (titleImage != null) {
                titleImage.release();
                titleImage = null;
            }
            if (titleWording != null) {
                titleWording.release();
                titleWording = null;
            }

            if (ticketWindow != null) {
                ticketWindow.release();
                ticketWindow = null;
            }

            if (partsImage1 != null) {
                partsImage1.release();
                partsImage1 = null;
            }

            if (partsImage2 != null) {
                partsImage2.release();
                partsImage2 = null;
            }

            if (partsImage3 != null) {
                partsImage3.release();
                partsImage3 = null;
            }

            if (beginnerWindow != null) {
                beginnerWindow.release();
                beginnerWindow = null;
            }

            if (listWindow != null) {
                listWindow.release();
                listWindow = null;
            }

            if (partsWindow != null) {
                partsWindow.release();
                partsWindow = null;
            }

            if (colosseumListView != null) {
                colosseumListView.release();
                colosseumListView = null;
            }

            if (classImageOne != null) {
                classImageOne.release();
                classImageOne = null;
            }

            if (classImageTwo != null) {
                classImageTwo.release();
                classImageTwo = null;
            }

            if (evaluationImage != null) {
                evaluationImage.release();
                evaluationImage = null;
            }
            if (listEvaluationImage != null) {
                listEvaluationImage.release();
                listEvaluationImage = null;
            }
            if (limitText != null) {

                limitText = null;
            }

            if (chainTimeText != null) {

                chainTimeText = null;
            }

            // Unlike releaseViews, this also clears responseData and cardList.
            if (responseData != null) {

                responseData.clear();
                responseData = null;
            }

            if (enemyDataList != null) {

                enemyDataList.clear();
                enemyDataList = null;
            }
            if (enemyList != null) {

                enemyList.clear();
                enemyList = null;
            }

            if (cardList != null) {

                cardList.clear();
                cardList = null;
            }

            super.release();
        }
    }

    // ウィンドウへの追加時の処理
    @Override
    public void onAttachedToWindow() {

        // With a root view, BGM4 starts. A fresh top screen (ready2 false) then asks for arena
        // info, while a return from the deck editor clears the flag and resumes timer ticks after
        // 500 ms. Without a root view, the handler is dropped.
        if (getRootView() != null) {

            SoundManager.getInstance().playBgm("BGM4");
            if (!fromBackToColosseum) {
                if (!ready2) {
                    // 闘技場情報の再取得
                    requestController.requestColiseumInfo();
                    requestController.retryOrSave();
                }
            } else {
                fromBackToColosseum = false;
                if (updateHandler != null) {
                    updateHandler.sendEmptyMessageDelayed(2, 500L);
                }
            }
        } else if (updateHandler != null) {
            updateHandler = null;
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (updateHandler == null) {
            updateHandler = null;
        }
    }

    // Csm110の受信データを画面に反映
    public void applyRoundData() {

        // グループID
        group = Integer.parseInt((String)responseData.get("group_id"));

        // 闘技場ID
        coliseumId = Integer.parseInt((String)responseData.get("coliseum_id"));

        // マッチング中フラグ
        isMatching = Integer.parseInt((String)responseData.get("is_matching")) == 1;

        // 連戦フラグ
        isChain = Integer.parseInt((String)responseData.get("is_chain")) == 1;

        // 連戦残り時間
        chainRestTime = Long.parseLong((String)responseData.get("rest_chain")) * 1000L;

        // 締め出し残り時間
        keepOutRestTime = (Long.parseLong((String)responseData.get("rest_keepout")) * 1000L);

        // 開催終了までの残り時間
        closeRestTime = Long.parseLong((String)responseData.get("rest_close")) * 1000L;

        // Fills the top screen from the info reply in responseData: it parses the arena state
        // (times arrive in seconds and are kept in milliseconds), builds the limit window and the
        // class contents, starts timer ticks when a countdown is shown, then plays the entrance.
        // classWindow1, classWindow2 and partyChangeButton must already exist, which rebuildView
        // ensures.
        TutorialLayout template = new TutorialLayout("i_colosseum.csv");

        // 残り時間ラベル
        limitText = (TextView)template.createView("colosseum_limit");
        limitText.setGravity(Gravity.CENTER);
        boolean running = false;

        // A close time of 0 or more shows the countdown window. A negative one shows the second
        // limit window, turns off party change and drops the handler, so no timer tick is queued
        // from here.
        if (closeRestTime >= 0L) {

            limitWindow1 = (ImageSubView)template.createView("colosseum_limit_window");
            limitWindow1.addView(limitText);

            running = true;

        } else {

            limitWindow1 = (ImageSubView)template.createView("colosseum_limit_window2");

            // パーティー変更ボタンのデリゲート解除
            partyChangeButton.delegate = null;

            updateHandler = null;

        }

        addView(limitWindow1);
        limitWindow1.setVisibility(8);

        ArrayList classArray = (ArrayList)responseData.get("class");
        // With no class list, or with a close time of exactly 0, both windows show the wait image.
        if (classArray == null || closeRestTime == 0L) {

            classImageOne = (ImageSubView)template.createView("colosseum_wait_image");
            classWindow1.addView(classImageOne);
            classImageTwo = (ImageSubView)template.createView("colosseum_wait_image");
            classWindow2.addView(classImageTwo);

        } else {

            // ランクと順位
            int ranking = Integer.parseInt((String)responseData.get("rank"));
            int order = Integer.parseInt((String)responseData.get("order"));

            boolean flag1 = false;
            boolean flag2 = false;

            // flag1 and flag2 record whether class 1 and class 2 appear at all; a class absent
            // from the list shows the wait image in its window.
            for (int i = 0; i < classArray.size(); i++) {

                int apply = Integer.parseInt((String)((HashMap)classArray.get(i)).get("class_id"));

                if (apply == 1) {
                    flag1 = true;
                }

                if (apply == 2) {
                    flag2 = true;
                }
            }

            // クラス1の画像
            if (flag1) {
                classImageOne = (ImageSubView)template.createView("colosseum_class_image_1");
            } else {
                classImageOne = (ImageSubView)template.createView("colosseum_wait_image");
            }
            classWindow1.addView(classImageOne);

            // クラス2の画像
            if (flag2) {
                classImageTwo = (ImageSubView)template.createView("colosseum_class_image_2");
            } else {
                classImageTwo = (ImageSubView)template.createView("colosseum_wait_image");
            }
            classWindow2.addView(classImageTwo);

            // Each class entry gets its explanation label, reward check button and join button,
            // tagged with the entry index i. Points, evaluation and rank are attached only to the
            // window of the arena the player is entered in.
            for (int i = 0; i < classArray.size(); i++) {

                int classColiseumId = Integer.parseInt((String)((HashMap)classArray.get(i)).get("coliseum_id"));
                int classId = Integer.parseInt((String)((HashMap)classArray.get(i)).get("class_id"));

                // 説明ラベル
                TextView explainLabel = (TextView)template.createView("colosseum_conditions");
                explainLabel.setText((String)((HashMap)classArray.get(i)).get("explain"));
                explainLabel.setMaxLines(2);

                // ポイントラベル
                TextView rewardPointLabel = (TextView)template.createView("colosseum_point");
                rewardPointLabel.setText(String.format("%s%s",
                        LocalizedStrings.get("colosseum_getPoint"),
                        responseData.get("point")));

                String fileCache = String.format("colosseum_evaluation_%d.png", Integer.valueOf(ranking));

                Bitmap waitLoadCache = DownloadManager.loadBitmap(fileCache);

                // 評価画像
                evaluationImage = (ImageSubView)template.createView("colosseum_evaluation");
                evaluationImage.setImageBitmap(waitLoadCache);

                // 順位ラベル
                TextView rankLabel = (TextView)template.createView("colosseum_ranking");
                rankLabel.setText(String.format(
                        LocalizedStrings.get("colosseum_ranking3"),
                        Integer.valueOf(order)));

                if (classId == 1) {

                    // running becomes true when matching with a keep-out time of 0 or more, so
                    // that countdown ticks.
                    if (isMatching && keepOutRestTime >= 0L) {
                        running = true;
                    }

                    classWindow1.addView(explainLabel);

                    // 報酬確認ボタン
                    rewardCheckButton1 = (TouchButton)template.createView("colosseum_reward_check");
                    rewardCheckButton1.delegate = this;
                    classWindow1.addView(rewardCheckButton1);
                    rewardCheckButton1.setTag(Integer.valueOf(i));

                    // 参加ボタン1
                    admissionButton1 = (TouchButton)template.createView("colosseum_admission1_1");
                    admissionButton1.setDelegate(this);
                    classWindow1.addView(admissionButton1);
                    admissionButton1.setTag(Integer.valueOf(i));

                    if (coliseumId == classColiseumId) {

                        classWindow1.addView(rewardPointLabel);
                        classWindow1.addView(evaluationImage);
                        classWindow1.addView(rankLabel);

                        // 連戦残り時間の表示
                        if (!isChain && !isMatching && chainRestTime >= 0L) {

                            // The chain window appears only in the entered arena's window, and
                            // only when the player is neither chaining nor matching and a chain
                            // time of 0 or more remains. updateTimers counts it down.
                            chainWindow = (ImageSubView)template.createView("colosseum_chain");
                            chainTimeText = (TextView)template.createView("colosseum_chain_time");
                            // Unit 0 is pixels, so the text is 3 px smaller than in its template.
                            chainTimeText.setTextSize(0, chainTimeText.getTextSize() - 3.0F);
                            chainTimeText.setGravity(Gravity.CENTER);
                            classWindow1.addView(chainWindow);
                            chainWindow.addView(chainTimeText);

                            running = true;
                        }

                        // Not matching but with keep-out time left: the join button is turned off
                        // and shows the off image.
                        if (!isMatching && keepOutRestTime > 0L) {

                            admissionButton1.setDelegate(null);
                            admissionButton1.setOffImageForFileName("colosseum_admission2.png");
                        }

                    } else if (coliseumId != 0) {

                        // Entered in a different arena: this class's join button is turned off.
                        admissionButton1.setDelegate(null);
                        admissionButton1.setOffImageForFileName("colosseum_admission2.png");
                    }
                } else if (classId == 2) {

                    if (isMatching && keepOutRestTime >= 0L) {
                        running = true;
                    }

                    classWindow2.addView(explainLabel);

                    // 報酬確認ボタン
                    rewardCheckButton2 = (TouchButton)template.createView("colosseum_reward_check");
                    rewardCheckButton2.setDelegate(this);
                    classWindow2.addView(rewardCheckButton2);
                    rewardCheckButton2.setTag(Integer.valueOf(i));

                    // 参加ボタン2
                    admissionButton2 = (TouchButton)template.createView("colosseum_admission1_1");
                    admissionButton2.setDelegate(this);
                    classWindow2.addView(admissionButton2);
                    admissionButton2.setTag(Integer.valueOf(i));

                    if (coliseumId == classColiseumId) {

                        classWindow2.addView(rewardPointLabel);
                        classWindow2.addView(evaluationImage);
                        classWindow2.addView(rankLabel);

                        // 連戦残り時間の表示
                        if (!isChain && !isMatching && chainRestTime >= 0L) {

                            chainWindow = (ImageSubView)template.createView("colosseum_chain");
                            chainTimeText = (TextView)template.createView("colosseum_chain_time");
                            chainTimeText.setTextSize(0, chainTimeText.getTextSize() - 3.0F);
                            chainTimeText.setGravity(Gravity.CENTER);
                            classWindow2.addView(chainWindow);
                            chainWindow.addView(chainTimeText);

                            running = true;
                        }

                        if (!isMatching && keepOutRestTime > 0L) {

                            admissionButton2.setDelegate(null);
                            admissionButton2.setOffImageForFileName("colosseum_admission2.png");
                        }

                    } else if (coliseumId != 0) {

                        admissionButton2.setDelegate(null);
                        admissionButton2.setOffImageForFileName("colosseum_admission2.png");
                    }

                    // In the tutorial, the class-2 join button is turned off as well.
                    if (isTutorial) {
                        admissionButton2.setDelegate(null);
                        admissionButton2.setOffImageForFileName("colosseum_admission2.png");
                    }
                }
            }

            GlUtils.logInfo("DEBUG", String.format("classArray:%s", classArray));
        }

        // タイマー更新の開始
        if (running) {

            // Timer ticks start 500 ms later, and only when a countdown is shown.
            if (updateHandler != null) {
                updateHandler.sendEmptyMessageDelayed(2, 500L);
            }
        }

        // The entrance animation runs whether or not timer ticks were started.
        playEntryAnimations();
    }

    // タイマー更新処理
    public void updateTimers() {

        // One timer tick: it subtracts the real time since the last tick from each countdown,
        // refreshes the labels, ends the event when the close time runs out, and queues the next
        // tick 500 ms later. With ticks at 1000 ms and 1500 ms, 500 ms comes off each countdown.
        long nowTime = System.currentTimeMillis();
        long elapsedTime = 0L;

        // The first tick after a reset subtracts nothing, since mLastUpdateTime is -1.
        if (mLastUpdateTime >= 0L) {
            elapsedTime = nowTime - mLastUpdateTime;
        }

        // 連戦残り時間の表示
        if (!isChain && !isMatching && chainRestTime >= 0L) {

            chainRestTime = chainRestTime - elapsedTime;
            // The chain time is shown as hh:mm:ss from splitTime at depth 2.
            int timer[] = splitTime(chainRestTime, 2);

            if (chainTimeText != null) {
                chainTimeText.setText(String.format("%02d:%02d:%02d", timer[2], timer[1], timer[0]));
                chainTimeText.invalidate();
            }
        } else if (chainWindow != null) {
            // Once the chain rules no longer hold, the chain window is hidden.
            chainWindow.setVisibility(8);
        }

        // 開催終了までの残り時間の表示
        if (closeRestTime > 0L) {

            closeRestTime = closeRestTime - elapsedTime;
            int timer[] = splitTime(closeRestTime, 3);

            if (limitText != null) {
                // The localized colosseum_day prefix is expected to carry the format for the day
                // count, timer[3]; the two %02d take hours and minutes.
                limitText.setText(String.format(
                        LocalizedStrings.get("colosseum_day") + "%02d:%02d",
                        Integer.valueOf(timer[3]),
                        Integer.valueOf(timer[2]),
                        Integer.valueOf(timer[1])
                ));
                limitText.invalidate();
            }

        } else {

            // 終了モーダルの表示
            isCall = true;

            // Once the close time reaches 0, the end modal, tagged 1, leads to the main view, and
            // dropping the handler stops further ticks.
            String title = LocalizedStrings.get("colosseum_endModal");
            ModalView modal = ModalView.showOk(title);
            modal.setTag(Integer.valueOf(1));
            modal.setModalViewDelegate(this);
            addView(modal);

            if (updateHandler != null) {
                updateHandler = null;
            }
        }

        // 締め出し残り時間の更新
        if (keepOutRestTime > 0L) {
            // Once the keep-out time is used up, a matching player's join buttons are turned off
            // on each tick.
            keepOutRestTime -= elapsedTime;
        } else {

            // 参加ボタンを無効化
            if (admissionButton1 != null && isMatching) {

                admissionButton1.setDelegate(null);
                admissionButton1.setOffImageForFileName("colosseum_admission2.png");
            }

            if (admissionButton2 != null && isMatching) {

                admissionButton2.setDelegate(null);
                admissionButton2.setOffImageForFileName("colosseum_admission2.png");
            }
        }

        // 0.5秒後に再更新
        if (updateHandler != null) {
            updateHandler.sendEmptyMessageDelayed(2, 500L);
        }

        // Stored last, so the next tick measures its elapsed time from now.
        mLastUpdateTime = nowTime;
    }
}
