/*
 * Runs CSV-scripted story and tutorial events as a full-screen layer above the game. triggerEvent
 * and startPendingEvent scan event.csv rows whose variable conditions pick a script file.
 * loadScript reads that file's rows, and startEvent attaches the overlay, character, message and
 * window views before startTimer schedules a RefreshRunnable through RepeatTimer. decodeScript
 * runs rows in order while state is 1 and stops when a command moves state to a waiting value, or
 * to 0 at $EXIT. Each wait ends through a callback (battle end, movie completion, modal close,
 * network reply, skip touch or tutorial hit) that calls startTimer, which sets state back to 1 and
 * schedules the next run, while script variables live in the shared SaveDataManager.
 */
package jp.co.fentevan.payment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.vending.expansion.zipfile.APKExpansionSupport;
import com.android.vending.expansion.zipfile.ZipResourceFile;
import com.valvirio.android_googleplay.guardiancrossE.APKExpansionFilesDownloaderActivitya;
import com.valvirio.battle.view.BattleView;
import com.valvirio.battle.view.FlagCallback;
import com.valvirio.card.ui.Card;
import com.valvirio.card.ui.CardCombineView;
import com.valvirio.card.ui.CardDeckView;
import com.valvirio.battle.GameConnection;
import com.valvirio.battle.HuntListener;
import com.valvirio.battle.Material;
import com.valvirio.battle.SaveDataManager;
import com.valvirio.a.a.hunt.OverlayView;
import com.valvirio.commu.friend2.AreaMapView;
import com.valvirio.commu.friend2.MainView;
import com.valvirio.effect.overlay.CompletionListener;
import com.valvirio.effect.overlay.ItemGetView;
import com.valvirio.effect.overlay.MainAreaView;
import com.valvirio.effect.overlay.MainMapView;
import com.valvirio.effect.overlay.MissionEffectView;
import com.valvirio.effect.overlay.MissionStartView;
import com.valvirio.config.dialog.CsvLoader;
import com.valvirio.config.dialog.DownloadManager;
import com.valvirio.config.dialog.ImageSubView;
import com.valvirio.config.dialog.MessageFeedView;
import com.valvirio.config.dialog.ModalView;
import com.valvirio.config.dialog.PatchManager;
import com.valvirio.config.dialog.SoundManager;
import com.valvirio.config.dialog.TouchButton;
import com.valvirio.config.dialog.ButtonDelegate;
import com.valvirio.config.dialog.TutorialLayout;
import com.valvirio.config.dialog.ViewListener;
import com.valvirio.animation.RepeatTimer;
import com.valvirio.animation.ResourceUtil;
import jp.co.bellatix.view.GlUtils;
import jp.co.bellatix.view.MoviePlayerView;
import jp.co.bellatix.hunt.HuntResultScreen;

import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;

/**
 * One shared event layer that also acts as the listener for its movie player, battle view, effect
 * views, modal views, buttons and game connections, so the waits it starts are ended through its
 * own callback methods.
 */
public class ScriptEventView extends FrameLayout
	implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener, FlagCallback, CompletionListener, ViewListener, ButtonDelegate, HuntListener
{
    /**
     * Shared instance, made on the first obtain call and dropped by destroyInstance; hasInstance
     * reports whether one exists.
     */
    private static ScriptEventView instance;
	/**
	 * TAG and className hold the same string, the simple class name, and the static block assigns
	 * TAG first so className can copy it.
	 */
	private static final String TAG;
    public static final String className;

	/**
	 * Script state: 0 idle, 1 decoding rows, 2 $WAIT timer, 3 message window waiting for a touch,
	 * 4 movie playing, 5 battle running, 6 modal shown, 7 network request pending, 8 tutorial
	 * timed wait, 9 tutorial button wait, 10 tutorial event wait. Only 0 counts as idle for
	 * triggerEvent and startPendingEvent.
	 */
	private int state;
    /**
     * Views added by $ILADD, keyed by their layout name; the key stops one name from being added
     * twice.
     */
    private HashMap itemViews;
    private TextView messageLabel;
    ImageSubView whiteOverlay;
    private TouchButton messageSkipView;
    private TouchButton skipButton;
    private ImageSubView blackOverlay;
    private ImageSubView overlayView;
    /**
     * Slots 1 and 2 hold the two character pictures, and charMargins keeps their layout margins so
     * $BSIN and $BSOUT can put a picture back in place; slot 0 is never filled, and the script's
     * slot number indexes both arrays directly.
     */
    ImageSubView[] charViews = new ImageSubView[3];
    // UI gfx index is 1-based
    private Rect[] charMargins = new Rect[3];
    MoviePlayerView movieView;
    private ImageSubView rootLayout;
    private RepeatTimer timer;
    /**
     * Delay handed to RepeatTimer for states 2 and 8; decodeScript resets it to 1000 ms on each
     * entry, and $WAIT or $TUTWAIT overwrite it.
     */
    private long waitMillis;
    /**
     * Parsed rows of the current script, each a String array whose column 0 is either a command
     * starting with $ or a label that jumps look for.
     */
    private ArrayList scriptLines;
    /**
     * Row that decodeScript runs next; it survives across waits so the script resumes where it
     * paused, and startEvent resets it to 0.
     */
    private int lineIndex;
    private MessageFeedView windowView;
    private ModalView modalView;
    /**
     * Connection opened by $SYSMESSAGE or $SYSINVITE while the script sits in state 7; clearEvent
     * and dispose detach this view as its listener before dropping it.
     */
    private GameConnection cardDialog;
    public boolean tutorialFlag;    // ON, OFF
    /**
     * While true, startTimer sets state 1 without scheduling a run, so the script stays parked
     * after $TUTBUTTON until resetEvent or setTutorialWait(false) clears it.
     */
    private boolean tutorialWaiting;
    /**
     * startEvent, $WNDIN, $SYSCHANGE main, $TUTSET, onToggle and resetEvent set this false;
     * $BTSTART, $TUTWAIT, $TUTBUTTON, the state-10 wait and clearEvent set it true.
     */
    public boolean touchEnabled;
    /**
     * When set, the $SCEFFECT effects are handed to this listener instead of being built as child
     * views here.
     */
    private jp.co.bellatix.field.quest.ResponseListener eventListener;        // デリゲート
    public boolean eventLocked;
    private MainMapView mainMapView;
    private MainAreaView mainAreaView;
    private ItemGetView itemGetView;
    private MissionStartView missionStartView;
    private MissionEffectView missionEffectView;
    /**
     * Key that $TUTEVENT waits for; onTutorialHit resumes only when called with an equal string,
     * and then clears it.
     */
    public String tutorialTarget;
    /**
     * Set from outside through setTargetObject; $TUTSET forwards messages to it by its runtime
     * type, and $SYSUPLOADCOMBINECARD requires it to be a CardCombineView.
     */
    private Object targetObject;       // 対象オブジェクト
    /**
     * Map used by $MAPMOVE and $VIEWMOVE; when it is null both commands are skipped and the script
     * carries on.
     */
    public AreaMapView mapMover;

    static {
        APKExpansionFilesDownloaderActivitya.initialize();
        instance = null;
        TAG = ScriptEventView.class.getSimpleName();
        className = ScriptEventView.TAG;
    }
    
    /**
     * Private, so obtain is the only way in; it sizes the layer to RootViewController's screen
     * rectangle and builds the script views once, leaving them detached until startEvent.
     */
    private ScriptEventView(final Context context) {
    	super(context);
       
        this.waitMillis = 0L;
        this.tutorialFlag = false;
        this.tutorialWaiting = false;
        this.touchEnabled = true;
        this.eventListener = null;
        this.eventLocked = false;
        final Rect frame = RootViewController.getScreenRect();
        final FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(frame.width(), frame.height());
        // Gravity value 3 is Gravity.LEFT.
        params.gravity = 3;
        params.setMargins(frame.left, frame.top, frame.right, frame.bottom);
        this.setLayoutParams((ViewGroup.LayoutParams)params);
        (this.rootLayout = new ImageSubView(context)).setEnabled(false);
        this.rootLayout.setRect(new Rect(0, 0, frame.width(), frame.height()));
        this.state = 0;
        this.addView((View)this.rootLayout);
        // windowView must exist before initViews and startEvent, which attach it; clearEvent
        // replaces it with a fresh instance after each script.
        this.windowView = new MessageFeedView(context);
        this.initViews();
    }
    
    /**
     * Creates the instance on the first call, with the RootViewController instance as its context;
     * later calls return the same object until destroyInstance.
     */
    public static ScriptEventView obtain() {
        if (ScriptEventView.instance == null) {
        	ScriptEventView.instance = new ScriptEventView(RootViewController.getInstance());
        }
        return ScriptEventView.instance;
    }
    
    /**
     * Handles $BTSTART. It settles the outcome up front with BattleView.simulateBattle, updates
     * experience and the colosseum resume variables, then opens the battle view and returns the
     * simulated result, so decodeScript can pick the win or lose label before the player sees the
     * fight.
     */
    private boolean startBattle(final int n, final int n2) {
        GlUtils.logInfo(ScriptEventView.TAG, "battleEvent battleId=" + n + " max=" + n2);
        // The script waits in state 5 while its battle plays, in a tutorial or not; onToggle
        // resumes it.
        if (!this.tutorialFlag) {
            this.state = 5;
        }
        else {
            this.state = 5;
        }
        final ArrayList playerCards = Card.getDeck(0);
        final ArrayList enemyCards = Card.getEnemyCards(n, n2);
        final String backgroundName = Card.getBackgroundName(n);
        final boolean colosseum = Card.isColosseum(n);
        final String battleName = Card.getBattleName(n);
        final int battleTypeId = Card.getBattleTypeId(n);
        final int battleFlags = Card.getBattleFlags(n);
        final int playerUnits = Card.getPlayerUnits(n);
        final int enemyUnits = Card.getEnemyUnits(n);
        // SelectSymbol is the symbol chosen now, and BattleSymbol the one a lost colosseum battle
        // was saved for; the saved EnemyIndex is reused only when both match. Example:
        // SelectSymbol 7, BattleSymbol 7 and EnemyIndex 2 start at enemy 2, while SelectSymbol 8
        // starts at 0.
        final int intVariable = SaveDataManager.getInstance().getIntVariable("SelectSymbol");
        final int intVariable2 = SaveDataManager.getInstance().getIntVariable("BattleSymbol");
        int enemyIndex = SaveDataManager.getInstance().getIntVariable("EnemyIndex");
        if (intVariable != intVariable2) {
            enemyIndex = 0;
        }
        // 5 exp is granted unless the exp balance is 0; a balance of 0 grants 0.
        int exp = 5;
        if (SaveDataManager.getInstance().getExpBalance() == 0) {
            exp = 0;
        }

        final HashMap hashMap = new HashMap();

        // The same call with the same argument is repeated before setupMapBattle below.
        SaveDataManager.getInstance().nextSeededRandom(56789012);
        boolean b2, b3, b4;
        if (BattleView.simulateBattle(playerCards, enemyCards, enemyIndex)) {
            // The field friendMax is stored as beforeCardMax and the variable FriendMax as
            // beforeFriendMax, so the result map keeps both values from before any level-up.
            final int cardMax = SaveDataManager.getInstance().friendMax;
            final int friendMax = SaveDataManager.getInstance().getIntVariable("FriendMax");
            hashMap.put("beforeFriendMax", friendMax);
            hashMap.put("beforeCardMax", cardMax);
            hashMap.put("exp", exp);
            hashMap.put("playerExp", SaveDataManager.getInstance().getIntVariable("PlayerExp"));
            hashMap.put("nextExp", SaveDataManager.getInstance().getExpBalance());
            // tryLevelUp receives the exp chosen above. On success the new level is stored, and
            // cardLimit is added whenever the friendMax field did not drop, equal values included
            // (20 before and 20 after still adds 20); friendLimit is added only when the FriendMax
            // variable changed.
            if (SaveDataManager.getInstance().tryLevelUp(exp)) {
                final int intVariable4 = SaveDataManager.getInstance().getIntVariable("PlayerLevel");
                final int cardMax2 = SaveDataManager.getInstance().friendMax;
                final int intVariable5 = SaveDataManager.getInstance().getIntVariable("FriendMax");
                hashMap.put("lvUp", intVariable4);
                if (cardMax <= cardMax2) {
                    hashMap.put("cardLimit", cardMax2);
                }
                if (friendMax != intVariable5) {
                    hashMap.put("friendLimit", intVariable5);
                }
            }
            // On a win, b3 and b4 follow whether the battle defines player and enemy units; on a
            // loss both are false.
            b2 = true;
            b3 = playerUnits != 0;
            b4 = enemyUnits != 0;
        }
        else {
            b2 = false;
            b3 = false;
            b4 = false;
        }
        // After a lost colosseum battle, the count of enemy cards with a nonzero targetFlag is
        // saved together with the current symbol, so a retry on that symbol resumes there; every
        // other outcome clears both variables. Example: five enemies with two flagged and
        // SelectSymbol 7 give BattleSymbol 7 and EnemyIndex 2.
        if (!b2 && colosseum) {
            final int intVariable6 = SaveDataManager.getInstance().getIntVariable("SelectSymbol");
            final Iterator iterator = enemyCards.iterator();
            int n6 = 0;
            while (iterator.hasNext()) {
                if (((Card) iterator.next()).targetFlag != 0) {
                    n6++;
                }
            }
            GlUtils.logInfo("SCRIPT", String.format("SB%d,%d", Integer.valueOf(intVariable6), Integer.valueOf(n6)));
            if (n6 != 0) {
                SaveDataManager.getInstance().setIntVariable("BattleSymbol", intVariable6);
                SaveDataManager.getInstance().setIntVariable("EnemyIndex", n6);
            }
            else {
                SaveDataManager.getInstance().setIntVariable("BattleSymbol", 0);
                SaveDataManager.getInstance().setIntVariable("EnemyIndex", 0);
            }
        }
        else {
            SaveDataManager.getInstance().setIntVariable("BattleSymbol", 0);
            SaveDataManager.getInstance().setIntVariable("EnemyIndex", 0);
        }
        BattleView.startListThread(enemyCards);
        SaveDataManager.getInstance().nextSeededRandom(56789012);
        // enemyIndex here is the value read before the save variables were rewritten above.
        final BattleView battleView = new BattleView(this.getContext()).setupMapBattle(playerCards, enemyCards, battleName, battleTypeId, backgroundName, battleFlags, b3, b4, enemyIndex, b2, false, hashMap);
        battleView.enableCloseOnResult();
        // This view is handed over as bgEffect; its FlagCallback method onToggle later resumes the
        // script.
        battleView.bgEffect = this;
        battleView.gameMoneyCounter.set(battleFlags);
        battleView.normalTicketCounter.set(playerUnits);
        battleView.colosseumTicketCounter.set(enemyUnits);
        // The battle view is shown through RootViewController while this script waits in state 5.
        RootViewController.getInstance().onViewVisibilityChanged(battleView, true);
        GlUtils.logInfo(ScriptEventView.TAG, "★★★★★★★");
        GlUtils.logInfo(ScriptEventView.TAG, "BattleView生成");
        return b2;
    }
    
    /**
     * Tests one event.csv row. Column 0 names a script file, and each following triple is variable
     * name, operator and value, ending at an empty name; a triple counts only when s is null or
     * equals its name. The first satisfied triple loads the script and returns false, so triples
     * combine as OR, and true means nothing started. Example: ["ev1.csv","Flag","==","1",""] with
     * Flag 1 loads ev1.csv.
     */
    private boolean checkCondition(final String[] array, final String s) {
        final int length = array.length;
        boolean b = true;
       
        // Triples must be complete up to the empty name, because the value column is read at i + 2
        // and parsed with Integer.parseInt.
        for (int i = 1; i < length; i += 3) {
            final String s2 = array[i];
            if (s2.length() == 0) {
                break;
            }
            if (s == null || s.equals(s2)) {
                final String s3 = array[i + 1];
                final int int1 = Integer.parseInt(array[i + 2]);
                final int intVariable = SaveDataManager.getInstance().getIntVariable(s2);
                // Each clause passes when the operator is a different one, so the test reduces to
                // the named operator: with "<=", variable 3 and value 5, only 3 <= 5 decides. An
                // operator outside ==, <=, >= and != lets every clause pass and counts as
                // satisfied.
                if ((!s3.equals("==") || intVariable == int1) && (!s3.equals("<=") || intVariable <= int1)
                        && (!s3.equals(">=") || intVariable >= int1) && (!s3.equals("!=") || intVariable != int1)) {
                    b = false;
                    break;
                }
                // A failed triple keeps b true, and the scan moves on to the next triple.
                b = true;
            }
        }
        if (!b) {
            this.loadScript(array[0]);
        }
        return b;
    }
    
    public static boolean hasInstance() {
        return ScriptEventView.instance != null;
    }
    
    /**
     * clearEvent must run before dispose, because it uses the views and the connection that
     * dispose then nulls; afterwards obtain builds a new instance.
     */
    public static void destroyInstance() {
        if (ScriptEventView.instance != null) {
            ScriptEventView.instance.clearEvent();
            ScriptEventView.instance.dispose();
            ScriptEventView.instance = null;
        }
    }
    
    /**
     * Replaces the current rows with the named CSV file and restarts from row 0 through
     * startEvent.
     */
    private void loadScript(final String s) {
        this.scriptLines = null;
        this.scriptLines = CsvLoader.loadCsv(s);
        this.startEvent();
    }
    
    /**
     * Builds the movie player for name.mp4 and returns null on any failure, in which case $SCMOVIE
     * simply continues. Without StoreInfo.isSqmk the file comes from the patch path; otherwise it
     * is read from the APK expansion zip whose versions are kept in the expansionFilesName
     * preferences, falling back to the patch path when no zip opens.
     */
    private MoviePlayerView createMovie(final String str) {
        try {
            if (!StoreInfo.isSqmk()) {
                final String resolvePath = new PatchManager().resolvePatchPath(String.format("%s.mp4", str));
                GlUtils.logInfo(ScriptEventView.TAG, "play movie1.mp4");
                // The three trailing arguments are this view, which implements MediaPlayer's
                // completion, error and prepared listeners.
                return new MoviePlayerView(RootViewController.getInstance(), new FileInputStream(resolvePath), this, this, this);
            }
            // Both version numbers default to 0 when the preferences hold none.
            final SharedPreferences sharedPreferences = this.getContext().getSharedPreferences("expansionFilesName", 0);
            final int mainVersion = sharedPreferences.getInt("main_file_version", 0);
            final int patchVersion = sharedPreferences.getInt("patch_file_version", 0);
            final ZipResourceFile zipFile = APKExpansionSupport.getAPKExpansionZipFile(this.getContext().getApplicationContext(), mainVersion, patchVersion);
            if (zipFile == null) {
                GlUtils.logVerboseWith(ScriptEventView.TAG, "createVideoFileInputStreamError.");
                final String resolvePath2 = new PatchManager().resolvePatchPath(String.format("%s.mp4", str));
                String s;
                // An empty resolved path becomes null, and new FileInputStream(null) throws
                // NullPointerException, which is caught below, so the method returns null.
                if (resolvePath2.length() == 0) {
                    s = null;
                }
                else {
                    s = resolvePath2;
                }
                GlUtils.logInfo(ScriptEventView.TAG, "play movie1.mp4");
                return new MoviePlayerView(RootViewController.getInstance(), new FileInputStream(s), this, this, this);
            }
            final AssetFileDescriptor descriptor = zipFile.getAssetFileDescriptor(new StringBuilder(String.valueOf(str)).append(".mp4").toString());
            // A zip without the entry gives no descriptor, and the method falls through to null.
            if (descriptor != null) {
                GlUtils.logInfo(ScriptEventView.TAG, "play movie1.zip");
                return new MoviePlayerView(RootViewController.getInstance(), descriptor, this, this, this);
            }
        }
        catch (Exception ex) {
            GlUtils.logError(ScriptEventView.TAG, ex);
        }
        return null;
    }
    
    /**
     * Linear search for the first row whose column 0 equals the label; a missing label yields 0.
     * Since decodeScript increments lineIndex after every command, a jump resumes on the row after
     * its label, and a missing label resumes on row 1.
     */
    private int indexOfLabel(final String s) {
        int i = 0;
        while (i < this.scriptLines.size()) {
            if (s.equals(((String[]) this.scriptLines.get(i))[0])) {
                return i;
            }
            i++;
        }
        return 0;
    }
    
    /**
     * Replaces each <variable>NAME</variable> with the integer value of NAME from SaveDataManager,
     * so "Gold <variable>Gold</variable>" with Gold 120 becomes "Gold 120". String.replace swaps
     * every copy of that exact tag at once, and each pass removes at least one tag pair, so the
     * loop ends. An opening tag must come before its closing tag, or substring throws.
     */
    private String replaceVariables(String substring) {
        while (true) {
            final int index = substring.indexOf("<variable>");
            final int index2 = substring.indexOf("</variable>");
            if (index == -1 || index2 == -1) {
                break;
            }
            final String substring2 = substring.substring(index + "<variable>".length(), index2);
            substring = substring.replace("<variable>" + substring2 + "</variable>", String.valueOf(SaveDataManager.getInstance().getIntVariable(substring2)));
        }
        return substring;
    }
    
    /**
     * Reads event.csv on every call; callers start at row 1, skipping the header row, and the
     * first row whose condition fires wins.
     */
    private static ArrayList getEventCSV() {
        return CsvLoader.loadCsv("event.csv");
    }
    
    /**
     * Builds the script views from the i_event.csv layout without attaching them, because
     * startEvent attaches them for each script. Both overlays start disabled at alpha 0, and the
     * character views and skip button start hidden (8 is View.GONE).
     */
    private void initViews() {
        this.charViews[1] = null;
        this.charViews[2] = null;
        this.messageLabel = null;
        this.blackOverlay = null;
        this.overlayView = null;
        this.whiteOverlay = null;
        this.skipButton = null;
        this.messageSkipView = null;
        final Rect o = RootViewController.getScreenRect();
        final TutorialLayout tutorialLayout = new TutorialLayout("i_event.csv");
        (this.overlayView = new ImageSubView(this.getContext()).withRect(o)).setEnabled(false);
        this.charViews[1] = (ImageSubView)tutorialLayout.createView("char1");
        // The margins read now are the layout's resting position; $BSIN and $BSOUT restore the
        // offset from them before they animate.
        final FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams)this.charViews[1].getLayoutParams();
        this.charMargins[1] = new Rect(layoutParams.leftMargin, layoutParams.topMargin, layoutParams.rightMargin, layoutParams.bottomMargin);
        this.charViews[2] = (ImageSubView)tutorialLayout.createView("char2");
        final FrameLayout.LayoutParams layoutParams2 = (FrameLayout.LayoutParams)this.charViews[2].getLayoutParams();
        this.charMargins[2] = new Rect(layoutParams2.leftMargin, layoutParams2.topMargin, layoutParams2.rightMargin, layoutParams2.bottomMargin);
        this.charViews[1].setVisibility(8);
        this.charViews[2].setVisibility(8);
        (this.messageLabel = (TextView)tutorialLayout.createView("sc_label")).setGravity(17);
        this.itemViews = null;
        this.itemViews = new HashMap();
        (this.skipButton = (TouchButton)tutorialLayout.createView("skip")).delegate  = this;
        this.skipButton.setVisibility(8);
        (this.blackOverlay = new ImageSubView(this.getContext()).withRect(o)).setEnabled(false);
        this.blackOverlay.setAlpha(0);
        (this.whiteOverlay = new ImageSubView(this.getContext()).withRect(o)).setEnabled(false);
        this.whiteOverlay.setAlpha(0);
        (this.messageSkipView = new TouchButton(this.getContext()).withFrame(o)).delegate  = this;
        this.messageSkipView.setVisibility(8);
    }
    
    /**
     * Releases the message window and the movie player and nulls the views; only destroyInstance
     * calls it, after clearEvent.
     */
    private void dispose() {
        GlUtils.logInfo("TEST01", String.format("dealloc = %s", this.getClass().getName()));
        this.rootLayout.removeAllViews();
        this.rootLayout = null;
        if (this.windowView != null) {
            this.windowView.release();
            this.windowView = null;
        }
        this.blackOverlay = null;
        this.overlayView = null;
        this.charViews[1] = null;
        this.charViews[2] = null;
        this.messageLabel = null;
        this.itemViews = null;
        this.whiteOverlay = null;
        this.messageSkipView = null;
        this.modalView = null;
        this.skipButton = null;
        if (this.movieView != null) {
            this.movieView.releasePlayer();
            this.movieView = null;
        }
        this.scriptLines = null;
        this.tutorialTarget = null;
        if (this.cardDialog != null) {
            this.cardDialog.listener = null;
            this.cardDialog = null;
        }
    }
    
    /**
     * Runs script rows from lineIndex while state is 1. A command that must wait sets another
     * state, and the loop stops after that row's increment; the block after the loop then arranges
     * the wait. Rows whose column 0 matches no command, labels included, do nothing. A path that
     * reaches neither $EXIT nor a waiting command makes get throw once lineIndex passes the last
     * row.
     */
    final void decodeScript() {
        GlUtils.logInfo(ScriptEventView.TAG, "decodeScript");
        this.waitMillis = 1000L;
        if (this.scriptLines != null) {
            this.state = 1;
            // Resuming re-enables the layer and the TouchButton input that waiting states turned
            // off, and drops any modal still held.
            this.rootLayout.setEnabled(true);
            TouchButton.setStaticEnabled(true);
            if (this.modalView != null) {
                this.modalView.removeAllViews();
                this.modalView = null;
            }
            while (this.state == 1) {
                // Column 0 is the command, and its arguments follow in columns 1 to 5.
                final String[] array = (String[])this.scriptLines.get(this.lineIndex);
                final String s = array[0];
                GlUtils.logInfo(ScriptEventView.className, "line=" + Arrays.toString(array));
                // $COMMENT only logs, and the text it logs is the command name itself.
                if (s.equals("$COMMENT")) {
                    GlUtils.logInfo("SCRIPT", String.format("$COMMENT:%s", s));
                }
                else if (s.equals("$VMOV")) {
                    // $VMOV NAME VALUE stores the integer VALUE in the save variable NAME.
                    final String s2 = array[1];
                    final int int1 = Integer.parseInt(array[2]);
                    SaveDataManager.getInstance().setIntVariable(s2, int1);
                    GlUtils.logInfo("VMOV", "param1=" + s2 + " param2=" + int1);
                }
                else if (s.equals("$VADD")) {
                    final String s3 = array[1];
                    // Passes the name and the amount to spendResource without reading back a
                    // result.
                    SaveDataManager.getInstance().spendResource(s3, Integer.parseInt(array[2]));
                }
                else if (s.equals("$VCOM")) {
                    // $VCOM NAME VALUE EQ NE jumps to the EQ label when the variable equals VALUE,
                    // otherwise to the NE label.
                    final String s4 = array[1];
                    final int int2 = Integer.parseInt(array[2]);
                    if (int2 == SaveDataManager.getInstance().getIntVariable(s4)) {
                        this.lineIndex = this.indexOfLabel(array[3]);
                    }
                    else {
                        this.lineIndex = this.indexOfLabel(array[4]);
                    }
                }
                else if (s.equals("$VBIG")) {
                    // $VBIG compares with >=: against 10, a value of 10 takes the column-3 label
                    // and 9 takes the column-4 label.
                    final String s5 = array[1];
                    final int bigInt = Integer.parseInt(array[2]);
                    if (SaveDataManager.getInstance().getIntVariable(s5) >= bigInt) {
                        this.lineIndex = this.indexOfLabel(array[3]);
                    }
                    else {
                        this.lineIndex = this.indexOfLabel(array[4]);
                    }
                }
                else if (s.equals("$JUMP")) {
                    // $JUMP LABEL moves unconditionally to the row after LABEL.
                    this.lineIndex = this.indexOfLabel(array[1]);
                }
                else if (s.equals("$WAIT")) {
                    // The argument is in tenths of a second, so "15" gives 1.5 s and 1500 ms;
                    // state 2 makes the code after the loop start the timer with this delay.
                    this.waitMillis = (long)(Float.parseFloat(array[1]) / 10.0f * 1.0f * 1000.0f);
                    this.state = 2;
                }
                else if (s.equals("$MAPMOVE")) {
                	// $MAPMOVE passes an integer and a string to showAreaMap and does not pause
                	// the script.
                	final int int3 = Integer.parseInt(array[1]);
                	final String s6 = array[2];
                    if (mapMover != null) {
                    	mapMover.showAreaMap(int3, s6);
                    }
                }
                else if (s.equals("$VIEWMOVE")) {
                	final String s7 = array[1];
                    if (mapMover != null) {
                    	mapMover.scrollToSymbol(s7);
                    }
                }
                else if (s.equals("$BTSTART")) {
                	GlUtils.logFatal("時間計測2");
                	// $BTSTART ID MAX WIN LOSE: startBattle sets state 5 and returns the simulated
                	// result, so lineIndex points at the chosen label before the battle shows;
                	// after onToggle the script continues on the row below that label.
                	final int int4 = Integer.parseInt(array[1]);
                	final int int5 = Integer.parseInt(array[2]);
                	final String s8 = array[3];
                	final String s9 = array[4];
                    if (this.startBattle(int4, int5)) {
                    	lineIndex = indexOfLabel(s8);
                    }
                    else {
                    	lineIndex = indexOfLabel(s9);
                    }
                    // Touches reach the battle view while the script waits.
                    this.touchEnabled = true;
                }
                else if (s.equals("$SOUND")) {
                	final int int6 = Integer.parseInt(array[1]);
                	final int int7 = Integer.parseInt(array[2]);
                    // Type 0 with number 0 resumes all sound, type 0 with a number plays
                    // BGM<number>, and any other type with a number plays SE<number>; a nonzero
                    // type with number 0 does nothing. Example: 1,3 plays SE3.
                    if (int6 == 0) {
                        if (int7 == 0) {
                            SoundManager.getInstance().resumeAll();
                        }
                        else {
                            SoundManager.getInstance().playBgm("BGM" + int7);
                        }
                    }
                    else if (int7 != 0) {
                        SoundManager.getInstance().playSe("SE" + int7);
                    }
                }
                else if (s.equals("$SCFADEIN")) {
                	// Colour channels and durations are written at ten times their value: "2550"
                	// becomes 255, and a duration of "10" becomes 1.0 s, 1000 ms. The same scaling
                	// holds for $SCFADEOUT, $SCBG and the message fades.
                	final int n = Integer.parseInt(array[1]) / 10;
                	final int n2 = Integer.parseInt(array[2]) / 10;
                	final int n3 = Integer.parseInt(array[3]) / 10;
                	final float n4 = Float.parseFloat(array[4]) / 10.0f;
                    this.blackOverlay.setBackgroundColor(Color.argb(0, n, n2, n3));
                    final AlphaAnimation animation = new AlphaAnimation(1.0f, 0.0f);
                    animation.setDuration((long)(n4 * 1.0f * 1000.0f));
                    this.blackOverlay.startAnimation(animation);
                }
                else if (s.equals("$SCFADEOUT")) {
                	final int n5 = Integer.parseInt(array[1]) / 10;
                	final int n6 = Integer.parseInt(array[2]) / 10;
                	final int n7 = Integer.parseInt(array[3]) / 10;
                	final float n8 = Float.parseFloat(array[4]) / 10.0f;
                    // Unlike $SCFADEIN, the colour is opaque; the animation has no fill-after, so
                    // its alpha applies only while it runs.
                    this.blackOverlay.setBackgroundColor(Color.argb(255, n5, n6, n7));
                    final AlphaAnimation animation2 = new AlphaAnimation(1.0f, 0.0f);
                    animation2.setDuration((long)(n8 * 1.0f * 1000.0f));
                    this.blackOverlay.startAnimation(animation2);
                }
                else if (s.equals("$SCMSGIN")) {
                    final float n9 = Float.parseFloat(array[1]) / 10.0f;
                    final String s10 = array[2];
                    // The message text goes through replaceVariables, so it can embed variable
                    // values.
                    this.messageLabel.setText(this.replaceVariables(s10));
                    final AlphaAnimation animation3 = new AlphaAnimation(0.0f, 1.0f);
                    animation3.setDuration((long)(n9 * 1.0f * 1000.0f));
                    this.messageLabel.startAnimation(animation3);
                }
                else if (s.equals("$SCMSGOUT")) {
                    final float n10 = Float.parseFloat(array[1]) / 10.0f;
                    final AlphaAnimation animation4 = new AlphaAnimation(1.0f, 0.0f);
                    animation4.setDuration((long)(n10 * 1.0f * 1000.0f));
                    this.messageLabel.startAnimation(animation4);
                }
                else if (s.equals("$SCBG")) {
                	final int n11 = Integer.parseInt(array[1]) / 10;
                	final int n12 = Integer.parseInt(array[2]) / 10;
                	final int n13 = Integer.parseInt(array[3]) / 10;
                	// Here the alpha is scaled too, so "2550" gives a fully opaque alpha of 255.
                	final int i = Integer.parseInt(array[4]) / 10;
                    this.blackOverlay.setBackgroundColor(Color.argb(i, n11, n12, n13));
                }
                else if (s.equals("$SCMOVIE")) {
                	final String s11 = array[1];
                    // Clipping is turned off on this layer and its children, and the movie view is
                    // added to this layer itself, outside rootLayout.
                    this.setClipChildren(false);
                    this.rootLayout.setClipChildren(false);
                    this.blackOverlay.setClipChildren(false);
                    try {
                        // Only a created player moves the script into state 4 to wait for
                        // onCompletion; with a null player the script runs on without a movie.
                        if ((this.movieView = this.createMovie(s11)) != null) {
                            this.movieView.setLayoutParams(new LinearLayout.LayoutParams(-2, -2));
                            this.addView((View)this.movieView);
                            this.state = 4;
                        }
                	}
                    catch (Exception ex) {
                        GlUtils.logInfo("DEBUG", String.format("%s", ex.getMessage()));
                    }
                }
                else if (s.equals("$SCEFFECT")) {
                	// Effects do not change state, so the script keeps running while they play.
                	// With an eventListener the effect is delegated; otherwise a view is built
                	// here whose name string (comp, mapname, itemget, mission_start or
                	// mission_comp) matches the key onComplete uses to release it.
                	final String effectName = array[1];

                    if (TextUtils.equals(effectName, "comp")) {
                    	//コンプリート表示
                        GlUtils.logInfo("MAP_DEBUG,", "☆☆CMPLETE開始☆☆");
                        if (eventListener != null) {
                        	eventListener.onCompleteEffect(effectName, this);
                        }
                        else {
                        	mainMapView = new MainMapView(this.getContext(), this);
                        	mainMapView.name = effectName;
                        	rootLayout.addView(mainMapView);
                        	mainMapView.start();
                        }
                    }
                    else if (TextUtils.equals(effectName, "mapname")) {
                        //フィールド名表示
                        final Bitmap loadBitmap = DownloadManager.loadBitmap("mainmapname" + Integer.parseInt(array[2]) + ".png");
                        // Any earlier area-name view is released before the new one, so only one
                        // is held; the bitmap number comes from column 2, and "3" loads
                        // mainmapname3.png.
                        if (this.mainAreaView != null) {
                        	this.mainAreaView.release();
                            this.mainAreaView = null;
                        }
                        this.mainAreaView = new MainAreaView(this.getContext(), loadBitmap);
                        this.mainAreaView.areaName = "mapname";
                        this.rootLayout.addView(this.mainAreaView);
                        this.mainAreaView.bringToFront();
                        this.mainAreaView.listener = this;
                        this.mainAreaView.show();
                        this.rootLayout.setVisibility(0);
                    }
                    else if (TextUtils.equals(effectName, "item_gp")) {
                        //アイテム取得ビュー
                    	final HashMap hashMap2 = new HashMap<String, Integer>();
                        // item_gp, item_hunt and item_colosseum each pass a map from the effect
                        // name to 1, while item_material takes its count from column 2.
                        hashMap2.put(effectName, 1);
                        if (this.eventListener != null) {
                            this.eventListener.onItemGet(hashMap2, "itemget", this);
                        }
                        else {
                            if (this.itemGetView != null) {
                                this.itemGetView.release();
                                this.itemGetView = null;
                            }
                            (this.itemGetView = new ItemGetView(this.getContext())).areaName = "itemget";
                            this.itemGetView.listener = this;
                            this.itemGetView.setItems(hashMap2);
                            this.rootLayout.addView(this.itemGetView);
                        }
                    }
                    else if (TextUtils.equals(effectName, "item_hunt")) {
                    	final HashMap hashMap3 = new HashMap<String, Integer>();
                        hashMap3.put(effectName, 1);
                        if (this.eventListener != null) {
                            this.eventListener.onItemGet(hashMap3, "itemget", this);
                        }
                        else {
                            if (this.itemGetView != null) {
                                this.itemGetView.release();
                                this.itemGetView = null;
                            }
                            (this.itemGetView = new ItemGetView(this.getContext())).areaName = "itemget";
                            this.itemGetView.listener = this;
                            this.itemGetView.setItems(hashMap3);
                            this.rootLayout.addView(this.itemGetView);
                        }
                    }
                    else if (TextUtils.equals(effectName, "item_colosseum")) {
                    	final HashMap hashMap4 = new HashMap<String, Integer>();
                        hashMap4.put(effectName, 1);
                        if (this.eventListener != null) {
                            this.eventListener.onItemGet(hashMap4, "itemget", this);
                        }
                        else {
                            if (this.itemGetView != null) {
                                this.itemGetView.release();
                                this.itemGetView = null;
                            }
                            (this.itemGetView = new ItemGetView(this.getContext())).areaName = "itemget";
                            this.itemGetView.listener = this;
                            this.itemGetView.setItems(hashMap4);
                            this.rootLayout.addView(this.itemGetView);
                        }
                    }
                    else if (TextUtils.equals(effectName, "item_material")) {
                    	final int int9 = Integer.parseInt(array[2]);
                    	final HashMap hashMap5 = new HashMap<String, Integer>();
                        hashMap5.put(effectName, int9);
                        if (this.eventListener != null) {
                            this.eventListener.onItemGet(hashMap5, "itemget", this);
                        }
                        else {
                            if (this.itemGetView != null) {
                                this.itemGetView.release();
                                this.itemGetView = null;
                            }
                            (this.itemGetView = new ItemGetView(this.getContext())).areaName = "itemget";
                            this.itemGetView.listener = this;
                            this.itemGetView.setItems(hashMap5);
                            this.rootLayout.addView(this.itemGetView);
                        }
                    }
                    else if (TextUtils.equals(effectName, "mission_start")) {
                        GlUtils.logWarn("mission_start");
                        if (this.eventListener != null) {
                            // The existing mission-start view is released on both paths, including
                            // before delegating.
                            if (this.missionStartView != null) {
                                this.missionStartView.release();
                                this.missionStartView = null;
                            }
                            this.eventListener.onMissionStart(effectName, this);
                        }
                        else {
                            if (this.missionStartView != null) {
                                this.missionStartView.release();
                                this.missionStartView = null;
                            }
                            this.missionStartView = new MissionStartView(this.getContext());
                            this.missionStartView.message = "mission_start";
                            this.missionStartView.listener = this;
                            this.missionStartView.show();
                            this.rootLayout.addView(this.missionStartView);
                            this.missionStartView.bringToFront();
                        }
                    }
                    else if (TextUtils.equals(effectName, "mission_comp")) {
                        //ミッション完了ビュー表示
                        if (this.eventListener != null) {
                            this.eventListener.onMissionComplete(effectName, this);
                        }
                        else {
                            if (this.missionEffectView != null) {
                                this.missionEffectView.release();
                                this.missionEffectView = null;
                            }
                            (this.missionEffectView = new MissionEffectView(this.getContext())).missionName = "mission_comp";
                            this.missionEffectView.controller = this;
                            this.missionEffectView.prepare();
                            this.rootLayout.addView(this.missionEffectView);
                            this.missionEffectView.bringToFront();
                        }
                    }
                    else {
                        // Unknown effect names are only logged, and the script continues.
                        GlUtils.logInfo("", "ERROR? effectName=" + effectName);
                    }
                }
                else if (s.equals("$SC2FADEIN")) {
                	// The float parse accepts decimal arguments, and the result is truncated to an
                	// int channel after the division by ten.
                	final int n14 = (int)(Float.parseFloat(array[1]) / 10.0f);
                	final int n15 = (int)(Float.parseFloat(array[2]) / 10.0f);
                	final int n16 = (int)(Float.parseFloat(array[3]) / 10.0f);
                	final float n17 = Float.parseFloat(array[4]) / 10.0f;
                    this.whiteOverlay.setBackgroundColor(Color.argb(255, n14, n15, n16));
                    final AlphaAnimation animation5 = new AlphaAnimation(0.0f, 1.0f);
                    animation5.setDuration((long)(n17 * 1.0f * 1000.0f));
                    // Fill-after keeps the white overlay fully opaque once the fade ends, until a
                    // later animation replaces this one.
                    animation5.setFillAfter(true);
                    this.whiteOverlay.startAnimation(animation5);
                    this.whiteOverlay.setVisibility(0);
                }
                else if (s.equals("$SC2FADEOUT")) {
                    GlUtils.logInfo(ScriptEventView.TAG, "$SC2FADEOUT");
                	final int n18 = (int)(Float.parseFloat(array[1]) / 10.0f);
                	final int n19 = (int)(Float.parseFloat(array[2]) / 10.0f);
                	final int n20 = (int)(Float.parseFloat(array[3]) / 10.0f);
                	final float n21 = Float.parseFloat(array[4]) / 10.0f;
                    this.whiteOverlay.setBackgroundColor(Color.argb(255, n18, n19, n20));
                    final AlphaAnimation animation6 = new AlphaAnimation(1.0f, 0.0f);
                    animation6.setDuration((long)(n21 * 1.0f * 1000.0f));
                    animation6.setFillAfter(true);
                    this.whiteOverlay.startAnimation(animation6);
                    this.whiteOverlay.setVisibility(0);
                    // OverlayFadeEndListener is attached to the fade-out, and the flash below uses
                    // the same listener.
                    animation6.setAnimationListener(new OverlayFadeEndListener(this));
                }
                else if (s.equals("$SC2FLASH")) {
                	final int n22 = (int)(Float.parseFloat(array[1]) / 10.0f);
                	final int n23 = (int)(Float.parseFloat(array[2]) / 10.0f);
                	final int n24 = (int)(Float.parseFloat(array[3]) / 10.0f);
                	final float n25 = Float.parseFloat(array[4]) / 10.0f;
                	final int int10 = Integer.parseInt(array[4]);
                    this.whiteOverlay.setVisibility(0);
                    this.whiteOverlay.setBackgroundColor(Color.argb(255, n22, n23, n24));
                    final AlphaAnimation animation7 = new AlphaAnimation(1.0f, 0.0f);
                    // Column 4 sets both the length and the repeat count: "10" gives 1.0 × 0.1 s,
                    // or 100 ms per flash, and a repeat count of 10, so 11 flashes in all.
                    animation7.setDuration((long)((float)(n25 * 0.1) * 1.0f * 1000.0f));
                    animation7.setRepeatCount(int10);
                    this.whiteOverlay.startAnimation(animation7);
                    animation7.setAnimationListener(new OverlayFadeEndListener(this));
                }
                else if (s.equals("$WNDIN")) {
                    // Outside a tutorial, touches are held here while the window is open.
                    if (!this.tutorialFlag) {
                        this.touchEnabled = false;
                    }
                    this.windowView.setAnimation(null);
                    final AnimationSet set = new AnimationSet(true);
                    final AlphaAnimation animation8 = new AlphaAnimation(0.0f, 1.0f);
                    // The window shrinks from 1.2 times its size to its normal size around its
                    // centre, fading in over the same 200 ms.
                    final ScaleAnimation animation9 = new ScaleAnimation(1.2f, 1.0f, 1.2f, 1.0f, this.windowView.getLayoutParams().width / 2, this.windowView.getLayoutParams().height / 2);
                    animation8.setDuration(200L);
                    set.addAnimation(animation8);
                    animation9.setDuration(200L);
                    set.addAnimation(animation9);
                    animation8.setFillAfter(true);
                    animation9.setFillAfter(true);
                    this.windowView.setIsDrawing(true);
                    this.windowView.startAnimation(set);
                    this.windowView.setVisibility(0);
                }
                else if (s.equals("$WNDOUT")) {
                    // Hiding the message-skip area and clearing the name and text first leaves the
                    // next $WNDIN with an empty window.
                    this.messageSkipView.setVisibility(8);
                    this.windowView.setAnimation(null);
                    this.windowView.setName("");
                    this.windowView.startFeed("", false);
                    this.windowView.restart();
                    final AnimationSet set2 = new AnimationSet(true);
                    final AlphaAnimation animation10 = new AlphaAnimation(1.0f, 0.0f);
                    final ScaleAnimation animation11 = new ScaleAnimation(1.0f, 1.2f, 1.0f, 1.2f, this.windowView.getLayoutParams().width / 2, this.windowView.getLayoutParams().height / 2);
                    animation10.setDuration(200L);
                    set2.addAnimation(animation10);
                    animation11.setDuration(200L);
                    set2.addAnimation(animation11);
                    // Fill-after holds the window transparent and enlarged after the animation;
                    // its visibility is not changed here.
                    set2.setFillAfter(true);
                    this.windowView.setIsDrawing(false);
                    this.windowView.startAnimation(set2);
                }
                else if (s.equals("$WNDMSG")) {
                    // $WNDMSG takes the speaker name from column 2 and the text from column 3;
                    // state 3 then waits for a skip or message touch in onTouched.
                    final String a2 = array[2];
                    final String a3 = array[3];
                    this.messageSkipView.setVisibility(0);
                    this.windowView.setName(a2);
                    this.windowView.setMessage(this.replaceVariables(a3));
                    this.state = 3;
                }
                else if (s.equals("$WNDSHAKE")) {
                    final float float1 = Float.parseFloat(array[2]);
                    final float shakeSeconds = Float.parseFloat(array[3]) / 10.0f;
                    final int int11 = Integer.parseInt(array[3]);
                    // The shake distance is one percent of the black overlay's layout width plus
                    // column 2, truncated: width 1280 with "0" gives 12 px.
                    final int n26 = (int)((((FrameLayout.LayoutParams)this.blackOverlay.getLayoutParams()).width + float1) * 0.01);
                    final TranslateAnimation animation12 = new TranslateAnimation(0.0f, (float)n26, 0.0f, 0.0f);
                    // Column 3 is in tenths of a second and is also the repeat count: "2" gives
                    // 0.25 s per pass and two repeats, and repeat mode 2 (REVERSE) swings the
                    // window back each time.
                    animation12.setDuration((long)((shakeSeconds + 0.05f) * 1000.0f));
                    animation12.setRepeatCount(int11);
                    animation12.setRepeatMode(2);
                    this.windowView.startAnimation(animation12);
                }
                else if (s.equals("$BSIN")) {
                	// $BSIN SLOT DIR IMAGE: the image number is zero-padded to two digits, so "5"
                	// loads chr05.png.
                	final int int12 = Integer.parseInt(array[1]);
                	final int int13 = Integer.parseInt(array[2]);
                    Bitmap loadBitmap2 = DownloadManager.loadBitmap(String.format("chr%02d.png", Integer.valueOf(Integer.parseInt(array[3]))));
                    // Every slot except 2 shows its picture mirrored left to right.
                    if (int12 != 2) {
                        final Matrix matrix = new Matrix();
                        matrix.postScale(-1.0f, 1.0f);
                        loadBitmap2 = Bitmap.createBitmap(loadBitmap2, 0, 0, loadBitmap2.getWidth(), loadBitmap2.getHeight(), matrix, true);
                    }
                    this.charViews[int12].setImageBitmap(loadBitmap2);
                    this.charViews[int12].setOffset(this.charMargins[int12].left, this.charMargins[int12].top);
                    // Direction 1 starts the slide 40 px to the right of the resting place, and
                    // any other value 40 px to the left; both fade in over 200 ms.
                    final int n27 = int13 != 1 ? -40 : int13 != 2 ? 40 : 0;
                    final AnimationSet set3 = new AnimationSet(false);
                    final AlphaAnimation animation14 = new AlphaAnimation(0.0f, 1.0f);
                    final TranslateAnimation animation15 = new TranslateAnimation((float)n27, 0.0f, 0.0f, 0.0f);
                    animation14.setDuration(200L);
                    set3.addAnimation(animation14);
                    animation15.setDuration(200L);
                    set3.addAnimation(animation15);
                    set3.setFillAfter(true);
                    // Clearing the colour filter undoes any darkening that $BSFADE left on this
                    // slot.
                    this.charViews[int12].imageView.setColorFilter(null);
                    this.charViews[int12].setVisibility(0);
                    this.charViews[int12].startAnimation(set3);
                }
                else if (s.equals("$BSFADE")) {
                	final int int14 = Integer.parseInt(array[1]);
                	// Column 2, in tenths, sets the strength: "5" gives 0.5, which makes a black
                	// filter of alpha 127 drawn over the picture with SRC_ATOP.
                	final float n29 = 1.0f * (Float.parseFloat(array[2]) / 10.0f);
                    final AlphaAnimation animation16 = new AlphaAnimation(0.0f, n29);
                    animation16.setDuration(200L);
                    animation16.setFillAfter(true);
                    final PorterDuffColorFilter colorFilter = new PorterDuffColorFilter(Color.argb((int)(n29 * 255.0f), 0, 0, 0), PorterDuff.Mode.SRC_ATOP);
                    this.charViews[int14].imageView.setColorFilter(colorFilter);
                }
                else if (s.equals("$BSOUT")) {
                	final int int15 = Integer.parseInt(array[1]);
                	final int int16 = Integer.parseInt(array[2]);
                    this.charViews[int15].setOffset(this.charMargins[int15].left, this.charMargins[int15].top);
                    // The same direction rule as $BSIN applies, but the picture slides from its
                    // place out toward that side; IndexedViewHideListener receives the slot
                    // number.
                    final int n30 = int16 != 1 ? -40 : int16 != 2 ? 40 : 0;
                    final AnimationSet set4 = new AnimationSet(true);
                    final AlphaAnimation animation17 = new AlphaAnimation(1.0f, 0.0f);
                    final TranslateAnimation animation18 = new TranslateAnimation(0.0f, (float)n30, 0.0f, 0.0f);
                    animation17.setDuration(200L);
                    set4.addAnimation(animation17);
                    animation18.setDuration(200L);
                    set4.addAnimation(animation18);
                    set4.setFillAfter(true);
                    this.charViews[int15].startAnimation(set4);
                    set4.setAnimationListener(new IndexedViewHideListener(this, int15));
                }
                else if (s.equals("$SYSCHANGE")) {
                	final String s12 = array[1];
                    if (s12.equals("main")) {
                        //マップへ
                    	final View view = RootViewController.getInstance().getCurrentView();
                        // A new MainView is shown only when no view is current or the current one
                        // is already a MainView.
                        if (view == null || view instanceof MainView) {
                        	this.touchEnabled = false;
                        	final MainView mainView = new MainView(this.getContext());
                            RootViewController.getInstance().onViewVisibilityChanged(mainView, true);
                        }
                    }
                    else if (s12.equals("hunt")) {
                        //狩猟ステージ
                        final OverlayView overlay = new OverlayView(this.getContext()).setSize(1, 0);
                        // The hunt stage is entered by passing a new OverlayView to onViewClosed.
                        RootViewController.getInstance().onViewClosed(overlay, true);
                    }
                }
                else if (s.equals("$SYSMODAL")) {
                    // Column 2 is the timeout in tenths of a second, so "30" gives 3000 ms; state
                    // 6 waits until one of the modal callbacks resumes the script.
                    this.modalView = ModalView.showWithTimeout(array[1], (long)(Float.parseFloat(array[2]) / 10.0f * 1000.0f));
                    this.modalView.setModalViewDelegate(this);
                    this.rootLayout.addView(this.modalView);
                    this.state = 6;
                }
                else if (s.equals("$SYSUPLOAD")) {
                    // $SYSUPLOAD and $SYSALLUPLOAD start their requests without pausing the
                    // script.
                    SaveDataManager.getInstance().startShopRequest(2);
                }
                else if (s.equals("$SYSALLUPLOAD")) {
                    SaveDataManager.getInstance().startShopRequest(0);
                }
                else if (s.equals("$SYSUPLOADHUNT")) {
                	final GameConnection gameConnection = new GameConnection();
                    final ArrayList unlinkedCards = SaveDataManager.getInstance().getUnlinkedCards();
                    // More than five unlinked cards are required, and five or fewer throws; the
                    // request runs while the script continues in state 1.
                    if (unlinkedCards.size() <= 5) {
                        throw new RuntimeException("cards.sizeerror. " + unlinkedCards.toString());
                    }
                    gameConnection.requestHuntBatch(0, unlinkedCards, new ArrayList(), true);
                    gameConnection.setOffline(true);
                    gameConnection.listener = this;
                    gameConnection.retryOrSave();
                }
                else if (s.equals("$SYSUPLOADCOMBINECARD")) {
                	final GameConnection gameConnection2 = new GameConnection();
                    // The tutorial target must be a CardCombineView, and the same place number is
                    // passed as both arguments.
                    if (this.targetObject == null || !(this.targetObject instanceof CardCombineView)) {
                        throw new RuntimeException("tut_combviewcasterror.");
                    }
                    final CardCombineView cardCombineView = (CardCombineView)this.targetObject;
                    gameConnection2.requestCardEvolve(cardCombineView.getCombineCardPlaceNum(), cardCombineView.getCombineCardPlaceNum());
                    gameConnection2.setOffline(true);
                    gameConnection2.listener = this;
                    gameConnection2.retryOrSave();
                }
                else if (s.equals("$SYSUPLOADCOMBINEMATERIAL")) {
                	final ArrayList list = new ArrayList();
                    // The request holds one material built by createWithCount(1, 1).
                    list.add(Material.createWithCount(1, 1));
                    final GameConnection gameConnection3 = new GameConnection();
                    gameConnection3.requestMaterialExchange(list);
                    gameConnection3.setOffline(true);
                    gameConnection3.listener = this;
                    gameConnection3.retryOrSave();
                }
                else if (s.equals("$SYSMESSAGE")) {
                	final int int17 = Integer.parseInt(array[1]);
                    // Only values of zero or below start the request and wait in state 7; positive
                    // values fall through with no effect.
                    if (int17 <= 0) {
                        this.cardDialog = new GameConnection();
                        this.cardDialog.requestLink(int17);
                        this.cardDialog.listener = this;
                        this.cardDialog.retryOrSave();
                        this.state = 7;
                    }
                }
                else if (s.equals("$SYSMATERIAL")) {
                    Material.addMaterial(Material.createWithCount(Integer.parseInt(array[1]), Integer.parseInt(array[2])));
                }
                else if (s.equals("$SYSINVITE")) {
                    GlUtils.logInfo("DEBUG", "$SYSINVITE");
                    this.cardDialog = new GameConnection();
                    this.cardDialog.requestInventoryCheck();
                    this.cardDialog.listener = this;
                    this.cardDialog.retryOrSave();
                    this.state = 7;
                    // $SYSINVITE waits in state 7 for the inventory request and also starts
                    // LoadDataRunnable on a new thread.
                    new Thread(new LoadDataRunnable(this)).start();
                }
                else if (s.equals("$TUTFLAG")) {
                    // Only 1 turns tutorial mode on; any other number turns it off.
                    if (Integer.parseInt(array[1]) == 1) {
                        this.tutorialFlag = true;
                    }
                    else {
                        this.tutorialFlag = false;
                    }
                }
                else if (s.equals("$TUTEVENT")) {
                    this.tutorialTarget = null;
                    this.tutorialTarget = array[1];
                    // State 10 waits until onTutorialHit reports this key.
                    this.state = 10;
                }
                else if (s.equals("$TUTWAIT")) {
                	final float n32 = Float.parseFloat(array[1]);
                    // Unlike $WAIT, the value is whole milliseconds, not tenths: "1000" becomes
                    // 900 and then 899 ms after the two subtractions.
                    long waitMillis = (long)n32;
                    waitMillis -= 100L;
                    this.waitMillis = waitMillis;
                    this.waitMillis = (long)(this.waitMillis - 1.0f);
                    this.state = 8;
                    // TouchButton input is turned off statically during the wait, while touches
                    // pass through this layer.
                    TouchButton.setStaticEnabled(false);
                    this.touchEnabled = true;
                }
                else if (s.equals("$TUTBUTTON")) {
                    TouchButton.setCurrentKey(array[1]);
                    this.state = 9;
                    // tutorialWaiting stops startTimer from scheduling, so this wait ends only
                    // when resetEvent or setTutorialWait(false) clears the flag and a resume call
                    // follows.
                    this.tutorialWaiting = true;
                    this.touchEnabled = true;
                }
                else if (s.equals("$TUTSET")) {
                    this.touchEnabled = false;
                    final String s13 = array[1];
                    // A null target, or a target of any other type, ignores the message.
                    if (this.targetObject != null) {
                        if (targetObject instanceof HuntResultScreen) {
                            ((HuntResultScreen)this.targetObject).onMessage(s13);
                        }
                        else if (targetObject instanceof BattleView) {
                            ((BattleView)this.targetObject).onMessage(s13);
                        }
                        else if (targetObject instanceof CardCombineView) {
                            ((CardCombineView)this.targetObject).onMessage(s13);
                        }
                        else if (targetObject instanceof CardDeckView) {
                            ((CardDeckView)this.targetObject).onMessage(s13);
                        }
                    }
                }
                else if (s.equals("$TUTMODAL")) {
                    // The same state-6 wait as $SYSMODAL, but without a timeout.
                    this.modalView = ModalView.showTutorial(array[1]);
                    this.modalView.setModalViewDelegate(this);
                    this.rootLayout.addView(this.modalView);
                    this.state = 6;
                }
                else if (!s.equals("$TUTSELECT")) {
                    if (s.equals("$ILADD")) {
                        final String s16 = array[1];
                        // A second $ILADD with an existing name is ignored, and new views become
                        // children of overlayView.
                        if ((View)this.itemViews.get(s16) == null) {
                            final View handle2 = (View)new TutorialLayout("i_event.csv").createView(s16);
                            this.itemViews.put(s16, handle2);
                            this.overlayView.addView(handle2);
                        }
                    }
                    else if (s.equals("$ILDEL")) {
                    	final String s17 = array[1];
                    	final View view2 = (View)this.itemViews.get(s17);
                        if (view2 != null) {
                            view2.clearAnimation();
                            this.itemViews.remove(s17);
                            // The view is detached through ResourceUtil and, if it still has a
                            // parent, removed from that parent directly.
                            ResourceUtil.removeFromParent(view2);
                            final ViewGroup viewGroup = (ViewGroup)view2.getParent();
                            if (viewGroup != null) {
                                viewGroup.removeView(view2);
                            }
                        }
                    }
                    else if (s.equals("$ILANIMATION")) {
                    	// $ILANIMATION NAME KIND VALUE SECONDS: each animation repeats forever in
                    	// restart mode (1), with a length of SECONDS × 1000 ms.
                    	final String s18 = array[1];
                    	final String s19 = array[2];
                    	final float float2 = Float.parseFloat(array[3]);
                    	final float float3 = Float.parseFloat(array[4]);
                        if (!(Float.parseFloat(array[5]) < 0.0f)) {}
                        final View view3 = (View)this.itemViews.get(s18);
                        if (view3 != null) {
                            // alpha fades from 1 down to VALUE.
                            if (s19.equals("alpha")) {
                                final AlphaAnimation animation19 = new AlphaAnimation(1.0f, float2);
                                animation19.setDuration((long)(1000.0f * float3));
                                animation19.setRepeatMode(1);
                                animation19.setRepeatCount(-1);
                                view3.startAnimation(animation19);
                            }
                            else if (s19.equals("x")) {
                            	// x slides left by the layout width plus VALUE.
                            	final float n33 = ((FrameLayout.LayoutParams)view3.getLayoutParams()).width + float2;
                                final TranslateAnimation animation20 = new TranslateAnimation(0.0f, -n33, 0.0f, 0.0f);
                                animation20.setDuration((long)(1000.0f * float3));
                                animation20.setRepeatMode(1);
                                animation20.setRepeatCount(-1);
                                view3.startAnimation(animation20);
                            }
                            else if (s19.equals("y")) {
                            	// y moves between minus and plus half of the height plus VALUE:
                            	// height 100 with VALUE 20 swings from -60 to 60.
                            	final float n34 = ((FrameLayout.LayoutParams)view3.getLayoutParams()).height + float2;
                                final TranslateAnimation animation21 = new TranslateAnimation(0.0f, 0.0f, -n34 / 2.0f, n34 / 2.0f);
                                animation21.setDuration((long)(1000.0f * float3));
                                animation21.setRepeatMode(1);
                                animation21.setRepeatCount(-1);
                                view3.startAnimation(animation21);
                            }
                        }
                    }
                    else if (s.equals("$EXIT")) {
                        // $EXIT ends the loop, and the block below clears the event.
                        this.state = 0;
                    }
                }
                // Runs after every command, jumps included, which is why jumps land on the row
                // after their label.
                this.lineIndex++;
            }
            if (this.state == 0) {
                this.clearEvent();
                // Another event can start right away when the map screen is current.
                if (RootViewController.getInstance().getCurrentView() instanceof MainView) {
                    this.startPendingEvent();
                }
            }
            else if (this.state == 2) {
                // During $WAIT the skip button lets the player cut the wait short through
                // onTouched.
                this.skipButton.setVisibility(0);
                this.stopTimer();
                this.timer = new RepeatTimer();
                GlUtils.logInfo("MAP_DEBUG", "▲処理待ち");
                this.timer.startRepeating(new RefreshRunnable(this), this.waitMillis);
            }
            else if (this.state == 3) {
                // The message state has no timer, so only onTouched resumes it.
                this.skipButton.setVisibility(0);
                this.stopTimer();
            }
            else if (this.state == 7) {
                this.stopTimer();
            }
            else if (this.state == 4) {
                this.stopTimer();
            }
            else if (this.state == 6) {
                // Stopping the timer inline has the same effect as stopTimer.
                this.skipButton.setVisibility(8);
                if (this.timer != null) {
                    this.timer.stop();
                    this.timer = null;
                }
            }
            else if (this.state == 8) {
                // The tutorial timed wait disables rootLayout but keeps the skip button visible,
                // and runs the timer with the $TUTWAIT delay.
                this.rootLayout.setEnabled(false);
                this.skipButton.setVisibility(0);
                this.stopTimer();
                this.timer = new RepeatTimer();
                GlUtils.logInfo("MAP_DEBUG", "▲処理時間待ちはタイマーでおこなう2");
                this.timer.startRepeating(new RefreshRunnable(this), this.waitMillis);
            }
            else if (this.state == 5) {
                // During a battle the layer is disabled and the skip button is hidden until
                // onToggle.
                this.rootLayout.setEnabled(false);
                this.skipButton.setVisibility(8);
                this.stopTimer();
            }
            else if (this.state == 9) {
                this.rootLayout.setEnabled(false);
                this.skipButton.setVisibility(8);
                this.stopTimer();
            }
            else if (this.state == 10) {
                // The tutorial event wait lets touches through, so the player can hit the target.
                this.rootLayout.setEnabled(false);
                this.skipButton.setVisibility(8);
                this.touchEnabled = true;
                this.stopTimer();
            }
            return;
        }
    }
    
    /**
     * Stops and drops the repeating timer, and does nothing when no timer exists.
     */
    private void stopTimer() {
        if (this.timer != null) {
            this.timer.stop();
            this.timer = null;
        }
    }
    
    /**
     * Resumes the script: it sets state 1 and schedules RefreshRunnable through a fresh
     * RepeatTimer with no delay. When tutorialWaiting is true, state becomes 1 but nothing is
     * scheduled yet.
     */
    final void startTimer() {
        this.state = 1;
        this.stopTimer();
        if (!this.tutorialWaiting) {
            this.timer = new RepeatTimer();
            GlUtils.logInfo("MAP_DEBUG", "▲startTimer");
            this.timer.startRepeating(new RefreshRunnable(this), 0L);
        }
    }
    
    /**
     * Prepares the layer for a new script. The views are detached and re-added in a fixed order,
     * which sets their stacking since later children draw on top: black overlay, item overlay,
     * characters, label, white overlay, window, message-skip area and skip button. The movie view
     * is only detached. Touches are blocked, and decoding starts from row 0.
     */
    private void startEvent() {
        GlUtils.logInfo("MAP_DEBUG", "--- startEvent ---");
        this.touchEnabled = false;
        this.rootLayout.setEnabled(true);
        ResourceUtil.removeFromParent(this.blackOverlay);
        ResourceUtil.removeFromParent(this.overlayView);
        ResourceUtil.removeFromParent(this.charViews[1]);
        ResourceUtil.removeFromParent(this.charViews[2]);
        ResourceUtil.removeFromParent(this.messageLabel);
        ResourceUtil.removeFromParent(this.whiteOverlay);
        ResourceUtil.removeFromParent(this.windowView);
        ResourceUtil.removeFromParent(this.messageSkipView);
        ResourceUtil.removeFromParent(this.skipButton);
        ResourceUtil.removeFromParent(this.movieView);
        this.rootLayout.addView(this.blackOverlay);
        this.rootLayout.addView(this.overlayView);
        this.charViews[1].setVisibility(8);
        this.charViews[2].setVisibility(8);
        this.charViews[1].setImageBitmap((Bitmap)null);
        this.charViews[2].setImageBitmap((Bitmap)null);
        this.rootLayout.addView(this.charViews[1]);
        this.rootLayout.addView(this.charViews[2]);
        this.rootLayout.addView(this.messageLabel);
        this.rootLayout.addView(this.whiteOverlay);
        this.windowView.setVisibility(8);
        this.rootLayout.addView(this.windowView);
        this.rootLayout.addView(this.messageSkipView);
        this.rootLayout.addView(this.skipButton);
        this.lineIndex = 0;
        this.startTimer();
    }
    
    /**
     * Releases the player and drops the reference; the caller removes the view itself.
     */
    final void stopMovie() {
        if (this.movieView != null) {
            this.movieView.releasePlayer();
            this.movieView = null;
        }
    }
    
    /**
     * onViewHidden, onViewShown and onViewTapped each resume the script only for the modal it
     * currently holds, and they forget it first, so a second callback for that modal does nothing.
     */
    @Override
    public void onViewHidden(final View view) {
        if (this.modalView == view) {
            this.modalView = null;
            this.startTimer();
        }
    }
    
    /**
     * Replies with request types 10, 71 and 73 are ignored here; any other cancelled request
     * resumes the script and drops cardDialog. onSelected below follows the same rule.
     */
    @Override
    public void onCancelled(final GameConnection gameConnection) {
        switch (gameConnection.requestType) {
            case 10:
            case 71:
            case 73:
                break;
            default:
                this.startTimer();
                this.cardDialog = null;
                break;
        }
    }
    
    /**
     * The object stored here is what $TUTSET and $SYSUPLOADCOMBINECARD act on.
     */
    public void setTargetObject(final Object targetObject) {
        this.targetObject = targetObject;
    }
    
    /**
     * Called with the key of a tapped tutorial target. A matching key clears the wait, re-enables
     * the layer, shows the skip button, clears TouchButton's current key and resumes the script.
     */
    public void onTutorialHit(final String s) {
        if (this.tutorialTarget != null && this.tutorialTarget.equals(s)) {
            this.tutorialTarget = null;
            this.rootLayout.setEnabled(true);
            this.skipButton.setVisibility(0);
            TouchButton.setCurrentKey((String)null);
            this.startTimer();
        }
    }
    
    /**
     * FlagCallback from the battle view at its end: passes BattleCount and 1 to spendResource,
     * plus GAQuestWin and 1 when b is false, then blocks touches again and resumes the script
     * below the label that $BTSTART chose.
     */
    @Override
    public void onToggle(final boolean b) {
        this.touchEnabled = false;
        this.rootLayout.setEnabled(true);
        SaveDataManager.getInstance().spendResource("BattleCount", 1);
        if (!b) {
            SaveDataManager.getInstance().spendResource("GAQuestWin", 1);
        }
        this.startTimer();
    }
    
    @Override
    public void onTouched(final View view) {
        // The visibility applied to messageSkipView comes from a static field of
        // APKExpansionFilesDownloaderActivitya.
        final int visibility = APKExpansionFilesDownloaderActivitya.visibility;
        if (this.skipButton == view) {
            // In state 3 the skip button resumes the script whatever isReadyToAdvance returns.
            if (3 == this.state) {
                GlUtils.logWarn("EventModeMSG");
                this.windowView.isReadyToAdvance();
                this.messageSkipView.setVisibility(visibility);
                this.startTimer();
            }
            else if (2 == this.state) {
                GlUtils.logWarn("EventModeWait");
                // In state 2 the running timer is restarted with a 200 ms delay, so the wait ends
                // early.
                this.timer.startRepeating(new RefreshRunnable(this), 200L);
            }
        }
        else if (this.messageSkipView == view && 3 == this.state) {
        	// A touch on the message area resumes the script only when isReadyToAdvance returns
        	// false; when it returns true the script stays in state 3, and another touch is
        	// needed.
        	if (this.windowView.isReadyToAdvance()) {
        		GlUtils.logWarn("skipMessage = true");
            }
            else {
                GlUtils.logWarn("skipMessage = false");
                this.messageSkipView.setVisibility(visibility);
                this.startTimer();
            }
        }
    }
    
    @Override
    public void onViewShown(final View view) {
        if (this.modalView == view) {
            this.modalView = null;
            this.startTimer();
        }
    }
    
    @Override
    public void onSelected(final GameConnection gameConnection) {
        switch (gameConnection.requestType) {
            case 10:
            case 71:
            case 73:
                break;
            default:
                this.startTimer();
                this.cardDialog = null;
                break;
        }
    }
    
    /**
     * Only when idle, starts the first event.csv row that has a satisfied triple on variable s;
     * returns true when a script started.
     */
    public boolean triggerEvent(final String s) {
        if (this.isIdle()) {
            final ArrayList eventCSV = getEventCSV();
            final int size = eventCSV.size();
            for (int i = 1; i < size; i++) {
                if (!this.checkCondition((String[])eventCSV.get(i), s)) {
                    return true;
                }
            }
            return false;
        }
        return false;
    }
    
    @Override
    public void onViewTapped(final View view) {
        if (this.modalView == view) {
            this.modalView = null;
            this.startTimer();
        }
    }
    
    /**
     * Releases the effect view whose name matches s; the names match those set when decodeScript
     * built the views, and unknown names are ignored.
     */
    @Override
    public void onComplete(final String s) {
        if (s.equals("mapname")) {
            if (this.mainAreaView != null) {
            	this.mainAreaView.release();
                this.mainAreaView = null;
            }
        }
        else if (s.equals("comp")) {
            if (this.mainMapView != null) {
            	this.mainMapView.release();
                this.mainMapView = null;
            }
        }
        else if (s.equals("mission_start")) {
            if (this.missionStartView != null) {
                this.missionStartView.release();
                this.missionStartView = null;
            }
        }
        else if (s.equals("mission_comp")) {
            if (this.missionEffectView != null) {
                this.missionEffectView.release();
                this.missionEffectView = null;
            }
        }
        else if (s.equals("itemget") && this.itemGetView != null) {
            this.itemGetView.release();
            this.itemGetView = null;
        }
    }
    
    public boolean isIdle() {
        return this.state == 0;
    }
    
    /**
     * Resumes the script from outside: clears the tutorial button wait and TouchButton's key,
     * shows the skip button, blocks touches and restarts decoding.
     */
    public void resetEvent() {
        this.rootLayout.setEnabled(true);
        this.skipButton.setVisibility(0);
        this.tutorialWaiting = false;
        this.touchEnabled = false;
        TouchButton.setCurrentKey((String)null);
        this.startTimer();
    }
    
    /**
     * Works like triggerEvent but passes null, so every triple of each row is checked.
     */
    public boolean startPendingEvent() {
        if (this.isIdle()) {
            final ArrayList eventCSV = getEventCSV();
            for (int size = eventCSV.size(), i = 1; i < size; i++) {
                if (!this.checkCondition((String[])eventCSV.get(i), null)) {
                    return true;
                }
            }
            return false;
        }
        return false;
    }
    
    /**
     * Ends the script and returns to idle. It resets SelectSymbol to 0, detaches the script views,
     * stops the movie and timer, swaps in a new message window, re-enables TouchButton, sets state
     * 0, turns tutorial mode off and lets touches through.
     */
    public void clearEvent() {
        GlUtils.logTrace(ScriptEventView.TAG);
        SaveDataManager.getInstance().setIntVariable("SelectSymbol", 0);
        this.rootLayout.setEnabled(false);
        ResourceUtil.removeFromParent(this.blackOverlay);
        ResourceUtil.removeFromParent(this.overlayView);
        ResourceUtil.removeFromParent(this.messageLabel);
        ResourceUtil.removeFromParent(this.whiteOverlay);
        ResourceUtil.removeFromParent(this.windowView);
        this.messageSkipView.setVisibility(8);
        ResourceUtil.removeFromParent(this.messageSkipView);
        ResourceUtil.removeFromParent(this.skipButton);
        this.stopMovie();
        if (this.charViews[1] != null) {
            this.charViews[1].setVisibility(8);
            this.charViews[1].setImageBitmap((Bitmap)null);
            ResourceUtil.removeFromParent(this.charViews[1]);
        }
        if (this.charViews[2] != null) {
            this.charViews[2].setVisibility(8);
            this.charViews[2].setImageBitmap((Bitmap)null);
            ResourceUtil.removeFromParent(this.charViews[2]);
        }
        this.messageLabel.setText("");
        if (this.windowView != null) {
            ResourceUtil.removeFromParent(this.windowView);
            this.windowView.setVisibility(8);
            this.windowView.release();
            // A fresh window replaces the released one, so the next script starts with a clean
            // message state.
            this.windowView = new MessageFeedView(this.getContext());
            this.windowView.setVisibility(8);
        }
        this.stopTimer();
        TouchButton.setStaticEnabled(true);
        final Iterator<View> iterator = (Iterator<View>)this.itemViews.values().iterator();
        while (iterator.hasNext()) {
            final View view = iterator.next();
            if (view != null) {
                ResourceUtil.removeFromParent(view);
            }
        }
        if (this.modalView != null) {
            this.modalView.removeAllViews();
            this.modalView = null;
        }
        this.state = 0;
        this.tutorialFlag = false;
        if (this.cardDialog != null) {
            this.cardDialog.listener = null;
            this.cardDialog = null;
        }
        this.touchEnabled = true;
    }
    
    /**
     * Hands the call on to the message window's onFeedFinished.
     */
    public void advanceMessage() {
        this.windowView.onFeedFinished();
    }
    
    /**
     * When the movie finishes, removes and releases the player, then resumes the script from state
     * 4.
     */
    @Override
    public void onCompletion(final MediaPlayer mediaPlayer) {
        ResourceUtil.removeFromParent(this.movieView);
        this.stopMovie();
        this.startTimer();
    }
    
    /**
     * Shows a non-cancelable dialog whose OK button uses ConfirmClearListener. Returning true
     * tells MediaPlayer the error is handled, so onCompletion is not called for it, and the script
     * is not resumed from here.
     */
    @Override
    public boolean onError(final MediaPlayer mediaPlayer, final int n, final int n2) {
        final AlertDialog.Builder alertDialog = new AlertDialog.Builder(this.getContext());
        alertDialog.setMessage("MediaPlayer error.");
        alertDialog.setPositiveButton("OK", new ConfirmClearListener(this));
        alertDialog.setCancelable(false);
        alertDialog.create().show();
        return true;
    }
    
    /**
     * Playback starts only once the player reports that it is prepared.
     */
    @Override
    public void onPrepared(final MediaPlayer mediaPlayer) {
        if (mediaPlayer != null) {
            mediaPlayer.start();
        }
    }
    
    /**
     * While touchEnabled is false (a script runs), every touch is consumed here and does not reach
     * the views below; while it is true (idle, battles, tutorial button waits) touches pass.
     */
    @Override
    public boolean onTouchEvent(final MotionEvent motionEvent) {
        return !this.touchEnabled;
    }
    
    /**
     * Setting a listener makes $SCEFFECT delegate effects to it, and null brings back the local
     * views.
     */
    public void setEventScriptEffectListener(final jp.co.bellatix.field.quest.ResponseListener eventListener) {
        this.eventListener = eventListener;
    }
    
    /**
     * Lets outside code end the $TUTBUTTON wait; after it is cleared, the next startTimer call
     * schedules decoding again.
     */
    public void setTutorialWait(final boolean tutorialWaiting) {
        this.tutorialWaiting = tutorialWaiting;
    }
}
