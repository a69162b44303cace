/*
 * Hosts the game's whole interface in one activity: a black root frame holds a container with a
 * single current BaseLayout screen, a black fade view used for transitions and a shared loading
 * overlay with a spinner. Screen changes go through setPendingView, onViewClosed,
 * onViewVisibilityChanged and onViewFocusChanged, which disable the current screen, set
 * transitioning and either swap at once or fade the fade view in and hand a listener object the
 * animation. viewHistory keeps screens that can be returned to, and reuseView brings back its last
 * entry. onStart runs startApp, which resolves the storage path, loads config and shows a
 * SplashView. onStop tears the screens down through destroyApp unless shouldKeepAlive says
 * otherwise. Static fields expose the instance, screen size and context to other code, and billing
 * and license checks also start here.
 */
package jp.co.fentevan.payment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Rect;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.provider.Settings;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.google.android.vending.licensing.AESObfuscator;
import com.google.android.vending.licensing.LicenseChecker;
import com.google.android.vending.licensing.LicenseCheckerCallback;
import com.google.android.vending.licensing.ServerManagedPolicy;
import com.valvirio.android_googleplay.guardiancrossE.APKExpansionFilesDownloaderActivitya;
import com.valvirio.animation.BaseLayout;
import com.valvirio.animation.ResourceDownloader;
import com.valvirio.animation.ResourceDownloader2;
import com.valvirio.animation.ResourceUtil;
import com.valvirio.card.ui.Card;
import com.valvirio.a.a.hunt.HuntView;
import com.valvirio.commu.friend2.MainView;
import com.valvirio.battle.KeyValueSink;
import com.valvirio.battle.SaveDataManager;
import com.valvirio.config.dialog.CsvLoader;
import com.valvirio.config.dialog.LocalizedStrings;
import com.valvirio.config.dialog.SessionStore;
import com.valvirio.config.dialog.SoundManager;
import com.valvirio.config.dialog.TouchButton;
import com.valvirio.appupdate.SplashView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import jp.co.bellatix.Accel.Accel;
import jp.co.bellatix.billing.InAppBilling;
import jp.co.bellatix.billing.PurchaseListener;
import jp.co.bellatix.gl.GLSurfaceViewList;
import jp.co.bellatix.hunt.HuntResultScreen;
import jp.co.bellatix.view.GlUtils;

public class RootViewController extends Activity implements View.OnTouchListener, KeyValueSink, ViewEventListener {
    static final String TAG = RootViewController.class.getSimpleName();

    /**
     * Screen size with the longer side as width, set by updateScreenRect in onCreate and used to
     * size the loading spinner.
     */
    private static Rect screenRect;
    /**
     * Set to this activity in onCreate so other code can report screen events through
     * getViewEventListener.
     */
    private static ViewEventListener viewEventListener;
    private static Context appContext;
    /**
     * Set in onCreate and not cleared by onDestroy; the static helpers below read it, and isBusy
     * dereferences it without a null check, so onCreate must have run first.
     */
    private static RootViewController instance;

    public static float scale = 1.0f;
    public static Rect clipRect = null;
    /**
     * Base directory for saved data, resolved once by startApp and kept across activity restarts
     * because it is static.
     */
    private static String sdCardPath;

    /**
     * True between onResume and onPause.
     */
    private boolean active;

    private Display display;
    private PhoneStateListener phoneStateListener;
    /**
     * The screen currently attached to viewContainer; transition methods disable it while a change
     * runs and re-enable it when the change ends.
     */
    BaseLayout currentView;
    /**
     * Screen waiting to become current; the swap methods copy it into currentView, so it must be
     * set before they run.
     */
    BaseLayout pendingView;
    /**
     * Set when a transition starts and cleared only by onTransitionDone, onTransitionHidden or
     * onTransitionHiddenReuse; isBusy reports it.
     */
    boolean transitioning;
    private FrameLayout rootFrame;
    private FrameLayout viewContainer;

    /**
     * Created lazily by getOrCreateLoadingLayout; its Integer tag counts nested showLoadingLayout
     * calls so hideLoadingLayout removes it only on the last hide.
     */
    private FrameLayout loadingLayout;
    /**
     * Black full-screen view faded over the screens during transitions; its touch listener returns
     * true, so it takes every touch while it is visible.
     */
    private View fadeView;

    /**
     * Set by launchPurchase and consumed and cleared by onActivityResult, so one purchase result
     * goes to one listener.
     */
    private PurchaseListener purchaseListener = null;

    /**
     * Created when the activity is constructed, so it posts to the main thread; postToHandler uses
     * it.
     */
    Handler handler = new Handler();

    /**
     * Created on the first startSession call and reused afterwards; onDestroy shuts it down and
     * sets it to null.
     */
    private LicenseChecker sessionManager;
    private BackKeyHandler backKeyHandler = null;

    /**
     * Guards startApp and destroyApp so each body runs once per start and stop cycle; startApp
     * sets it and destroyApp clears it.
     */
    private boolean started = false;
    /**
     * One-shot request read by shouldKeepAlive: when set, the next onStop tears the screens down
     * and the flag resets.
     */
    private boolean keepAlive = false;
    /**
     * Also a one-shot teardown request for shouldKeepAlive; forceStopBgm uses it to stop music
     * even when the screen is already off.
     */
    boolean backgroundFlag = false;
    private ConnectivityManager connectivityManager;

    /**
     * Screens kept for return and cleanup: transitions append to it, replaceView and
     * replaceCurrentView release and clear it, and reuseView takes its last entry.
     */
    ArrayList viewHistory;
    public static long getMaxMemory() {
        return Runtime.getRuntime().maxMemory();
    }

    public static long getTotalMemory() {
        return Runtime.getRuntime().totalMemory();
    }

    /**
     * Does nothing when no activity has been created yet.
     */
    public static void finishActivity() {
        if (instance != null) {
            instance.finish();
        }
    }

    public static Rect getScreenRect() {
        return screenRect;
    }

    public static float getScale() {
        return scale;
    }

    public static final Rect getClipRect() {
        return clipRect;
    }

    /**
     * Compares the masked screen-size bits with 4, the xlarge size class; below
     * LARGE_SCREEN_MIN_SDK it returns false. It needs appContext, which onCreate sets.
     */
    public static boolean isLargeScreen() {
        boolean isLarge = false;
        Context context = RootViewController.getAppContext();
        if (Build.VERSION.SDK_INT >= APKExpansionFilesDownloaderActivitya.LARGE_SCREEN_MIN_SDK) {
            isLarge = (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == 4;
        }
        return isLarge;
    }

    /**
     * Drops the CSV, localized string and card caches; destroyApp calls it while tearing down.
     */
    public static void releaseData() {
        CsvLoader.releaseAll();
        LocalizedStrings.clear();
        Card.releaseCache();
    }

    /**
     * Math.random() is below 1, so the result runs from 0 to 999,999,999.
     */
    public static int randomInt() {
        return (int) (Math.random() * (1000000000.0));
    }

    public boolean isActive() {
        return active;
    }

    public final ViewGroup getContainer() {
        return viewContainer;
    }

    private static int counter = 0;
    private static int appState = 0;

    /**
     * Starts the billing flow only when StoreInfo.isSqmk() is true; the listener is kept so
     * onActivityResult can report the result to it.
     */
    public void launchPurchase(Activity activity, String sku, PurchaseListener listener) {
        if (StoreInfo.isSqmk()) {
            InAppBilling.getInstance().launchPurchaseFlow(this, sku, listener);
            this.purchaseListener = listener;
        }
    }

    /**
     * Salt for the license check built in the static block and passed to the key in startSession.
     */
    private static final byte[] keyBytes;

    static {
        APKExpansionFilesDownloaderActivitya.ensureLoaded();
        // salt for the license obfuscator; the values below are placeholders
        byte[] salt = new byte[APKExpansionFilesDownloaderActivitya.SALT_LENGTH];
        byte[] saltValues = {
                0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
                0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
        // Copies the 20 listed values into an array of SALT_LENGTH bytes; a shorter SALT_LENGTH
        // makes arraycopy throw and class initialization fail, and a longer one leaves the extra
        // bytes at zero.
        System.arraycopy(saltValues, 0, salt, 0, saltValues.length);
        keyBytes = salt;
    }

    /**
     * Builds the license checker once, keyed by the salt, the package name and the device's
     * ANDROID_ID, with a ServerManagedPolicy and the public key from StoreInfo. Later calls reuse
     * it, and each checkAccess call reports to the callback it is given.
     */
    public final void startSession(LicenseCheckerCallback callback) {

        if (sessionManager == null) {
            AESObfuscator credentials
                    = new AESObfuscator(keyBytes, getPackageName(),
                    Settings.Secure.getString(getContentResolver(),
                            Settings.Secure.ANDROID_ID));
            ServerManagedPolicy connector = new ServerManagedPolicy(this, credentials);
            sessionManager = new LicenseChecker(this, connector,
                    StoreInfo.getPublicKey(this));

        }
        sessionManager.checkAccess(callback);

    }

    /**
     * Same as onViewClosed with animated true.
     */
    @Override
    public void onViewShown(BaseLayout animatable) {
        onViewClosed(animatable, true);
    }

    /**
     * Releases and detaches the current screen, then installs whatever setPendingView stored in
     * pendingView. Every other history entry is released and the history cleared, so the new
     * screen is the only one left alive.
     */
    public void replaceView(BaseLayout view, boolean animated) {
        if (currentView != null) {
            viewHistory.remove(currentView);
            viewContainer.removeView(currentView);
            currentView.release();
        }

        currentView = pendingView;

        if (currentView != null) {
            GlUtils.logInfo(TAG, "NEW VIEW => " + currentView.getClass().getName());
            initSubView(currentView, false);
            for (int i = 0; i < viewHistory.size(); i++) {
                BaseLayout historyView = (BaseLayout) viewHistory.get(i);
                if (historyView != null && historyView != currentView) {
                    historyView.release();
                }
            }
            viewHistory.clear();
        }
    }

    public void setProgress(String value, float pur) {

    }

    /**
     * Looks the id up in the achievement.csv map and returns null when there is no such row.
     */
    private String[] getAchievementRow(String achievementId) {
        Map<String, String[]> rows = CsvLoader.loadCsvAsMap("achievement.csv");
        return (String[]) rows.get(achievementId);
    }

    /**
     * progress must parse as an int or a NumberFormatException escapes. Each column from index 1
     * is read as a target count and turned into a percentage clamped to 0 through 100. For
     * example, progress 5 against a count of 20 gives 25, and 30 against 20 gives 150, which is
     * clamped to 100.
     */
    @Override
    public void onPair(String achievementID, String progress) {
        String[] achievement = getAchievementRow(achievementID);
        if (achievement != null) {
            double max = 100.0d;
            double current = (double) Integer.parseInt(progress);
            int i = 1;
            while (i < achievement.length) {
                double count = Double.parseDouble(achievement[i]);
                String key = achievement[i * 0];
                double percent = current * max / count;
                if (percent >= max) {
                    percent = max;
                } else if (percent < 0.0d) {
                    percent = 0.0d;
                }

                setProgress(key, (float) percent);
                i++;
            }
        }
    }

    /**
     * Same as onViewVisibilityChanged with animated true, which swaps to the screen at once
     * through showPendingView(true).
     */
    @Override
    public void onViewHidden(BaseLayout animatable) {
        onViewVisibilityChanged(animatable, true);
    }

    /**
     * Queues the screen and records it in the history. With a current screen the fade view fades
     * in and ViewAnimationListener receives the animation. For the very first screen it swaps at
     * once through replaceView and ends the transition with onTransitionHidden.
     */
    public void setPendingView(BaseLayout animatable, boolean animated) {
        transitioning = true;
        if (currentView != null) {
            currentView.setEnabled(false);
        }
        pendingView = animatable;

        viewHistory.add(pendingView);
        if (currentView != null) {
            fadeIn().setAnimationListener(new ViewAnimationListener(this, animatable, animated));
        } else {
            replaceView(animatable, animated);
            onTransitionHidden();
        }
    }

    public void setKeepAlive(boolean keepAlive) {
        this.keepAlive = keepAlive;
    }

    /**
     * Same as onViewFocusChanged with animated true, which closes the screen and brings back the
     * last history entry without a fade-in.
     */
    @Override
    public void onViewDestroyed(BaseLayout animatable) {
        onViewFocusChanged(animatable, true);
    }

    /**
     * Chooses between three paths. If animated and there is no current screen, the fade view fades
     * in and ShowViewAnimationListener gets the animation. If animated and a screen is showing,
     * replaceCurrentView(true) swaps at once and ends the transition. If not animated,
     * replaceCurrentView(false) swaps and then fades out. startApp takes the last path for the
     * splash screen.
     */
    @Override
    public void onViewClosed(BaseLayout animatable, boolean animated) {

        transitioning = true;
        if (currentView != null) {
            currentView.setEnabled(false);
        }

        pendingView = animatable;
        viewHistory.add(pendingView);
        if (animated) {
            if (currentView == null) {
                fadeIn().setAnimationListener(new ShowViewAnimationListener(this));
            } else {
                replaceCurrentView(true);
            }
        } else {
            replaceCurrentView(false);
        }
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    /**
     * Runs PostToHandlerTask on a new thread so the caller does not wait for it.
     */
    public void restartBgmAsync(BaseLayout animatable, boolean animated) {
        new Thread(new PostToHandlerTask(this, animatable)).start();
    }

    /**
     * Every touch is recorded by backKeyHandler before normal dispatch.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (backKeyHandler != null) {
            backKeyHandler.updateLastEvent(ev);
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Pushes the outgoing screen, not the new one, onto the history so reuseView can return to it
     * later. currentView must be non-null here. When animated is false the fade view fades in
     * first; when it is true showPendingView swaps at once and then fades out.
     */
    @Override
    public void onViewVisibilityChanged(BaseLayout animatable, boolean animated) {
        pendingView = animatable;
        viewHistory.add(currentView);

        transitioning = true;
        currentView.setEnabled(false);

        if (!animated) {
            fadeIn().setAnimationListener(new VisibilityAnimationListener(this, animated));
        } else {
            showPendingView(animated);
        }
    }

    /**
     * Acts only when the given screen is the current one; otherwise the call is ignored. When
     * animated is false the fade view fades in and ShowAnimationListener takes over; when it is
     * true reuseView(false) releases the screen and restores the last history entry at once.
     */
    @Override
    public void onViewFocusChanged(BaseLayout animatable, boolean animated) {
        if (currentView == animatable) {
            transitioning = true;
            currentView.setEnabled(false);
            if (!animated) {
                fadeIn().setAnimationListener(new ShowAnimationListener(this));
            } else {
                reuseView(false);
            }
        }
    }

    public boolean isTransitioning() {
        return transitioning;
    }

    public View getCurrentView() {
        return currentView;
    }

    /**
     * Request codes that billing does not own go to the default handling. A nonzero billing result
     * is reported to the stored listener with the message key alert_title_network, so a listener
     * must have been stored by launchPurchase. The listener is then cleared in every billing case.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (InAppBilling.getInstance().isOtherRequest(requestCode)) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }
        int result = InAppBilling.getInstance().handleActivityResult(this, requestCode, resultCode, data, purchaseListener);
        if (result != 0) {
            purchaseListener.onError(result, "alert_title_network");
        }
        GlUtils.logInfo(TAG, "onActivityResult " + requestCode + " " + resultCode + " " + result);
        purchaseListener = null;
    }

    /**
     * The default handling is not called, so the back key does not finish the activity here;
     * backKeyHandler decides what happens.
     */
    @Override
    public void onBackPressed() {
        if (backKeyHandler != null) {
            backKeyHandler.onBackKey();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        GlUtils.logInfo(TAG, "on" + " ConfigurationChanged");
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Order matters here: instance and display are set before updateScreenRect, and appContext is
     * set before SessionStore reads it. The fade view is created but not attached; startApp adds
     * it to the empty container.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AccelerationHelper accelerationHelper = new AccelerationHelper();
        accelerationHelper.applyAccelerationIfAllowed(getWindow());
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        Accel.initialize(getApplicationContext());
        this.started = false;
        instance = this;
        // The string "window" is the value of Context.WINDOW_SERVICE.
        this.display = ((WindowManager) getSystemService("window")).getDefaultDisplay();


        backKeyHandler = new BackKeyHandler();

        viewHistory = new ArrayList();
        rootFrame = (FrameLayout) getLayoutInflater().inflate(LayoutIds.main, null);
        rootFrame.setBackgroundColor(Color.BLACK);
        setContentView(rootFrame);
        // The screen container is a second inflation of the same layout, nested inside the root
        // frame so overlays can sit above it.
        viewContainer = (FrameLayout) getLayoutInflater().inflate(LayoutIds.main, null);
        rootFrame.addView(viewContainer);
        this.fadeView = new View(this);
        this.fadeView.setBackgroundColor(Color.BLACK);
        this.fadeView.setVisibility(View.INVISIBLE);
        // -1 is MATCH_PARENT in both directions, so the fade view covers the whole container.
        this.fadeView.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
        this.fadeView.setOnTouchListener(this);
        viewEventListener = this;
        appContext = this;
        this.connectivityManager = (ConnectivityManager) getSystemService("connectivity");
        if (StoreInfo.isSqmk()) {
            InAppBilling.getInstance().bind(this);
        }
        updateScreenRect();
        SessionStore.INSTANCE.loadSid(getAppContext());
        registerPhoneStateListener();



    }

    /**
     * Listens for the events in PHONE_LISTEN_EVENTS through PhoneCallStateListener; if the device
     * has no telephony service, no listener is registered.
     */
    private void registerPhoneStateListener() {
        phoneStateListener = new PhoneCallStateListener(this);
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager != null) {
            telephonyManager.listen(phoneStateListener, APKExpansionFilesDownloaderActivitya.PHONE_LISTEN_EVENTS);
        }
    }

    /**
     * For example, metrics of 1080 by 1920 give a rect of 1920 wide and 1080 high, and 1920 by
     * 1080 stays as it is.
     */
    private void updateScreenRect() {
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        // width and height are swapped when the display is taller than wide (landscape game)
        if (metrics.heightPixels > metrics.widthPixels) {
            screenRect = new Rect(0, 0, metrics.heightPixels, metrics.widthPixels);
        } else {
            screenRect = new Rect(0, 0, metrics.widthPixels, metrics.heightPixels);
        }
    }

    /**
     * Returns null while finishing or for ids other than 0 and 1. Id 0 is the error dialog shown
     * by showErrorMessage: its title comes from the downloaded resource map, and a fixed Japanese
     * message is used when no message was passed. Id 1 is the yes or no dialog used by
     * showExitDialog. Neither can be dismissed with back.
     */
    @Override
    protected Dialog onCreateDialog(int id, Bundle args) {
        String message = null;
        if (isFinishing()) {
            return null;
        }
        if (id == 0) {
            HashMap<String, String> messages = ResourceDownloader.loadResourceMap(getApplicationContext());
            if (args != null) {
                message = args.getString("message");
            }
            if (message == null) {
                message = "エラーが発生しました";
            }
            String title = (String) messages.get("error_dialog_title");
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(title);
            builder.setMessage(message);
            builder.setPositiveButton("閉じる", new ConfirmDialogListener(this));
            builder.setCancelable(false);
            return builder.create();
        } else if (id != 1) {
            return null;
        } else {
            // Without args the message stays null, because message is still null on this path.
            String message2 = args != null ? args.getString("message") : message;
            AlertDialog.Builder builder2 = new AlertDialog.Builder(this);

            builder2.setMessage(message2);
            builder2.setPositiveButton("YES", new CancelDialogListener(this));
            builder2.setNeutralButton("NO", new DismissDialogListener(this));
            builder2.setCancelable(false);
            return builder2.create();
        }
    }

    /**
     * destroyApp does nothing here if onStop already tore down, because started is then false.
     */
    @Override
    public void onDestroy() {
        destroyApp();
        if (StoreInfo.isSqmk()) {
            InAppBilling.getInstance().unbind(this);
        }
        if (sessionManager != null) {
            sessionManager.onDestroy();
            sessionManager = null;
        }
        super.onDestroy();
    }

    /**
     * Pauses GL surfaces, lifecycle listeners and the hunt result renderer before stopping music
     * and marking the activity inactive.
     */
    @Override
    public void onPause() {
        super.onPause();
        GLSurfaceViewList.getInstance().pauseAll();
        ActivityLifeCycleListenerList.getInstance().notifyPause();
        if (currentView != null && (currentView instanceof HuntResultScreen)) {
            ((HuntResultScreen) currentView).pauseRenderer();
        }
        forceStopBgm();
        setActive(false);
    }

    /**
     * Music is stopped only while the screen is on or backgroundFlag is set; if the screen turned
     * off first without the flag, the sound state is left alone.
     */
    private void forceStopBgm() {
        GlUtils.logInfo(TAG, "forceStopBGM called.");
        PowerManager power = (PowerManager) getSystemService("power");
        if (power != null && (power.isScreenOn() || this.backgroundFlag)) {
            SoundManager.getInstance().setActivityValid(false, null);
        }
    }

    @Override
    public void onRestart() {
        super.onRestart();
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Mirrors onPause: surfaces and listeners resume, music restarts for the current screen, a
     * pending script event message advances, and the activity becomes active.
     */
    @Override
    public void onResume() {
        super.onResume();
        GLSurfaceViewList.getInstance().resumeAll();
        ActivityLifeCycleListenerList.getInstance().notifyResume();
        if (currentView != null) {
            restartBgm(currentView);
            if (currentView instanceof HuntResultScreen) {
                ((HuntResultScreen) currentView).resumeRenderer();
            }
        }
        if (ScriptEventView.hasInstance()) {

            ScriptEventView.obtain().advanceMessage();
        }
        setActive(true);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Allocates a throw-away array sized from the heap headroom, then requests a GC before
     * starting the app. With a max of 268435456 and a total of 104857600, the size is 83047219
     * after the int cast. Any result of zero or less allocates a single byte.
     */
    @Override
    public void onStart() {
        super.onStart();
        // allocates a block sized from the free heap headroom
        int remaining = (int) (getMaxMemory() * 0.7 - getTotalMemory());
        byte[] reserve = new byte[remaining <= 0 ? 1 : remaining];
        // The GC request follows the allocation, and the app start comes after both.
        GlUtils.requestGc(this);
        startApp();
    }

    /**
     * The save-data listener is removed and sound is invalidated on every stop, even when the
     * screens are kept alive; startApp adds the listener back on the next start.
     */
    @Override
    public void onStop() {
        super.onStop();
        SaveDataManager saveDataManager = SaveDataManager.getInstance();
        saveDataManager.removeListener((KeyValueSink) this);
        SoundManager.getInstance().setActivityValid(false, null);
        if (!shouldKeepAlive()) {
            destroyApp();
        }
    }

    /**
     * Returns true when there is no current screen. The hunt screens are always torn down on stop.
     * Otherwise a set keepAlive or backgroundFlag forces one teardown and is reset, with keepAlive
     * checked first. For example, with a MainView showing and backgroundFlag set, the first stop
     * returns false and the next returns true.
     */
    private boolean shouldKeepAlive() {
        boolean shouldKeepAlive = true;
        if (currentView != null) {
            String className = currentView.getClass().getName();
            if (className.equals(HuntResultScreen.class.getName())) {
                shouldKeepAlive = false;
            } else if (className.equals(HuntView.class.getName())) {
                shouldKeepAlive = false;
            } else if (this.keepAlive) {
                this.keepAlive = false;
                shouldKeepAlive = false;
            } else if (this.backgroundFlag) {
                this.backgroundFlag = false;
                shouldKeepAlive = false;
            }
        }
        return shouldKeepAlive;
    }

    /**
     * Runs only after startApp has set started. It releases the screens, caches, sound, script
     * view, button state and loading overlay, then clears started so the next onStart rebuilds
     * from a SplashView.
     */
    private void destroyApp() {
        if (this.started) {
            GlUtils.logInfo(TAG, "destroyApp");
            GlUtils.requestGc(backKeyHandler);
            if (viewHistory != null) {
                viewHistory.clear();
            }
            if (currentView != null) {
                currentView.release();
            }
            if (viewContainer != null) {
                viewContainer.removeView(currentView);
                // This also detaches the fade view; startApp re-adds it because the container is
                // empty again.
                viewContainer.removeAllViews();
            }
            currentView = null;
            pendingView = null;
            releaseData();
            SoundManager.getInstance().release();
            ScriptEventView.destroyInstance();
            TouchButton.setCurrentKey((String) null);
            TouchButton.setStaticEnabled(true);
            if (!(instance == null || instance.loadingLayout == null)) {
                ResourceUtil.removeFromParent(instance.loadingLayout);
                instance.loadingLayout.clearAnimation();
                instance.loadingLayout = null;
            }
            this.started = false;
        }
    }

    /**
     * Shows the fade view and fades it from clear to black over 100 ms on top of the screens.
     * Callers attach their listener to the returned animation.
     */
    final Animation fadeIn() {
        GlUtils.logInfo("FADE", "RootViewController.fadeIn");
        fadeView.setVisibility(View.VISIBLE);
        AlphaAnimation anim = new AlphaAnimation(0.0f, 1.0f);
        anim.setDuration(100);
        fadeView.startAnimation(anim);
        fadeView.bringToFront();
        return anim;
    }

    /**
     * The reverse of fadeIn: from black to clear over 100 ms.
     */
    final Animation fadeOut() {
        fadeView.setVisibility(View.VISIBLE);
        AlphaAnimation animationOut = new AlphaAnimation(1.0f, 0.0f);
        animationOut.setDuration(100);
        fadeView.startAnimation(animationOut);
        fadeView.bringToFront();
        return animationOut;
    }

    /**
     * Ends a transition and removes the fade view from layout (GONE), whereas onTransitionHidden
     * only makes it INVISIBLE.
     */
    final void onTransitionDone() {
        transitioning = false;
        if (currentView != null) {
            currentView.setEnabled(true);
        }
        if (fadeView != null) {
            fadeView.setVisibility(View.GONE);
        }
    }

    final void onTransitionHidden() {
        transitioning = false;
        if (currentView != null) {
            currentView.setEnabled(true);
        }
        if (fadeView != null) {
            fadeView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * The outgoing screen is hidden and detached but not released, so a copy kept in viewHistory
     * can still be reused.
     */
    final void swapToPendingView() {
        if (currentView != null) {
            currentView.setVisibility(View.INVISIBLE);
            viewContainer.removeView(currentView);
        }
        currentView = pendingView;
        if (currentView != null) {
            GlUtils.logInfo(TAG, "ADD VIEW => " + currentView.getClass().getName());
            initSubView(currentView, false);
        }
    }

    /**
     * Like swapToPendingView, then fades out and lets ControllerAnimationListener finish, or ends
     * the transition at once when not animated. With no pending screen nothing ends the transition
     * here.
     */
    final void showPendingView(boolean animated) {
        if (currentView != null) {
            currentView.setVisibility(View.INVISIBLE);
            viewContainer.removeView(currentView);
        }
        currentView = pendingView;
        if (currentView != null) {
            GlUtils.logInfo(TAG, "ADD VIEW => " + currentView.getClass().getName());
            initSubView(currentView, false);
            if (animated) {
                fadeOut().setAnimationListener(new ControllerAnimationListener(this));
            } else {
                onTransitionHidden();
            }
        }
    }

    /**
     * Releases the current screen and restores the newest history entry, removing it from the
     * history. With an empty history the container is left without a screen and none of the
     * transition-ending methods run here. Exceptions while reattaching are swallowed so the fade
     * step still runs.
     */
    final void reuseView(boolean animated) {
        if (currentView != null) {
            viewContainer.removeView(currentView);
            currentView.release();
        }

        currentView = null;
        if (viewHistory != null) {
            int count = viewHistory.size();
            if (count > 0) {
                currentView = (BaseLayout) viewHistory.get(count - 1);
            }
        }
        if (currentView != null) {
            GlUtils.logInfo("DEBUG", "REUSE VIEW : " + currentView.getClass().getName());
            try {
                currentView.setEnabled(false);
                currentView.setVisibility(View.VISIBLE);
                // Index 0 puts the screen beneath the fade view and any overlays already in the
                // container.
                viewContainer.addView(currentView, 0);
                viewHistory.remove(currentView);
                currentView.onFocusState(true);
            } catch (Exception exception) {
            }
            if (animated) {
                fadeOut().setAnimationListener(new CloseAnimationListener(this));
            } else {
                onTransitionHiddenReuse();
            }
        }
    }

    /**
     * Same steps as onTransitionHidden, used after a screen is reused.
     */
    final void onTransitionHiddenReuse() {
        transitioning = false;
        if (currentView != null) {
            currentView.setEnabled(true);
        }
        if (fadeView != null) {
            fadeView.setVisibility(View.INVISIBLE);
        }
    }

    public static ViewEventListener getViewEventListener() {
        return viewEventListener;
    }

    /**
     * Appended last, so the script event view sits above the screen, which sits at index 0.
     */
    public static void attachScriptEventView() {
        if (instance != null && instance.viewContainer != null) {
            ScriptEventView scriptEventView = ScriptEventView.obtain();
            if (scriptEventView != null) {
                instance.viewContainer.addView(scriptEventView);
            }
        }
    }

    /**
     * New screens start paused and with the given enabled state, placed beneath the fade view, and
     * then get focus; the transition-ending methods enable them later.
     */
    private void initSubView(BaseLayout view, boolean enabled) {
        if (view != null && viewContainer != null) {
            view.pauseAll();
            view.setEnabled(enabled);
            viewContainer.addView(view, 0);
            view.onFocusState(true);
            GlUtils.logInfo(TAG, "initializeSubView");
        } else {
            GlUtils.logVerboseWith(TAG, "initializeSubViewError.");
        }
    }

    public static Context getAppContext() {
        return appContext;
    }

    public static boolean isBusy() {
        return instance.isTransitioning();
    }

    /**
     * Stores the tag as the overlay's counter. startApp passes 0, which creates the overlay if
     * needed and resets its counter without attaching or detaching it.
     */
    public static FrameLayout getTaggedLayout(int tag) {
        FrameLayout layout = getOrCreateLoadingLayout(getAppContext());
        if (layout != null) {
            if (tag != 0 && layout.getRootView() == null) {
                instance.rootFrame.addView(layout);
            } else if (tag > 0 && layout.getRootView() != null) {
                instance.rootFrame.removeView(layout);
            }
            layout.setTag(Integer.valueOf(tag));
        }
        return layout;
    }

    /**
     * Returns null before onCreate. The spinner is 12.9% of the screen height and centered. For a
     * 1920 by 1080 rect that is 139 pixels, placed at (890, 470). The overlay swallows touches
     * through onTouch while it is shown.
     */
    public static FrameLayout getOrCreateLoadingLayout(Context context) {
        FrameLayout layout = null;
        if (instance != null) {
            if (instance.loadingLayout == null) {
                Rect rect = getScreenRect();
                int loadingSize = (int) (((float) rect.height()) * 0.129f);
                instance.loadingLayout = new FrameLayout(context);
                instance.loadingLayout.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
                instance.loadingLayout.setVisibility(View.INVISIBLE);
                instance.loadingLayout.setTag(Integer.valueOf(0));
                instance.loadingLayout.setOnTouchListener(instance);
                ProgressBar progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyle);
                progressBar.setLayoutParams(ResourceUtil.createLayoutParams((rect.width() - loadingSize) / 2, (rect.height() - loadingSize) / 2, loadingSize, loadingSize));
                instance.loadingLayout.addView(progressBar);
            }
            layout = instance.loadingLayout;
        }
        return layout;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        if (hasFocus) {
            // Music restart is attempted on every focus gain, even when no screen is current, in
            // which case it receives null.
            restartBgm(currentView);
        }
        if (currentView != null) {
            currentView.onWindowFocusChanged(hasFocus);
        }
        GlUtils.logInfo(TAG, "on" + " Window_FocusChanged " + hasFocus);
        super.onWindowFocusChanged(hasFocus);
    }

    /**
     * Serves the fade view and the loading overlay: returning true consumes the touch so the
     * screens below get no input.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return true;
    }

    public static void setLoadingVisible(boolean visible) {
        if (visible) {
            showLoadingLayout();
        } else {
            hideLoadingLayout();
        }
    }

    /**
     * Returns false when no activity exists; otherwise it returns the result of showDialog. A null
     * message leaves the bundle null, so the dialog uses its fallback text.
     */
    public static boolean showErrorMessage(String message) {
        boolean wasShown = false;
        if (instance != null) {
            Bundle bundle = null;
            if (message != null) {
                bundle = new Bundle();
                bundle.putString("message", message);
            }
            wasShown = instance.showDialog(0, bundle);
        }
        return wasShown;
    }

    /**
     * Resolves the storage path only while it is unset. An external path becomes
     * external/Android/data/<package>; if it is null or "no mount", the parent of the app's files
     * directory is used instead. If no path can be found, an error dialog is shown and startup
     * stops. The directory is created if needed. The rest of startup runs once per started cycle.
     */
    public void startApp() {
        GlUtils.logInfo("DEBUG", "startApp");
        SaveDataManager saveDataManager = SaveDataManager.getInstance();
        File file;
        if (getStoragePath() == null) {
            setSdCardPath(ResourceUtil.getSdCardPath());
            if (getStoragePath() == null || getStoragePath().equals("no mount")) {
                setSdCardPath(getFilesDir().getParent());
                if (getStoragePath() == null) {
                    showErrorMessage("保存先のパスが取得できませんでした");
                    return;
                }
            } else {
                setSdCardPath(getStoragePath() + "/Android/data/" + getPackageName());
            }
            if (getStoragePath() != null) {
                file = new File(getStoragePath());
                if (!file.exists()) {
                    file.mkdirs();
                }
            }
        }
        saveDataManager.addListener((KeyValueSink) this);
        if (!this.started) {
            saveDataManager.cancelRequest();
            saveDataManager.loadConfig((Context) this);
            SoundManager.getInstance().pauseAll();
            TouchButton.setCurrentKey((String) null);
            TouchButton.setStaticEnabled(true);
            getTaggedLayout(0);
            // The fade view is attached only when the container is empty and the fade view has no
            // parent, so a restart after destroyApp does not add it twice.
            if (viewContainer.getChildCount() == 0 && fadeView.getParent() == null) {
                viewContainer.addView(fadeView);
            } else {
                GlUtils.logVerboseWith(TAG, "addViewError.");
            }
            // With no current screen this takes the non-animated branch: the splash is installed
            // through replaceCurrentView(false) and then fades in from black.
            onViewClosed(new SplashView(this), false);
            this.started = true;
        }
    }

    /**
     * Each call raises the counter kept in the tag; attaching the overlay resets it to 1. For
     * example, two calls leave it at 2, so the first hideLoadingLayout keeps the overlay and the
     * second removes it.
     */
    public static FrameLayout showLoadingLayout() {
        FrameLayout layout = getOrCreateLoadingLayout(getAppContext());
        if (layout != null) {
            int tag;
            if (layout.getTag() == null) {
                tag = 0;
            } else {
                tag = (Integer) layout.getTag();
            }
            if (layout.getParent() == null) {
                instance.rootFrame.addView(layout);
                tag = 1;
            } else if (tag >= 0) {
                tag += 1;
            } else {
                tag = 1;
            }
            layout.setTag(Integer.valueOf(tag));
            layout.bringToFront();
            layout.setVisibility(View.VISIBLE);
            instance.rootFrame.invalidate();
        }
        return layout;
    }

    public static void setSdCardPath(String path) {
        sdCardPath = path;
    }

    /**
     * Detaches and hides the overlay when the counter is 1 or less; otherwise it only decrements
     * the counter and keeps the overlay in front. The tag is written back in every case, so a
     * detached overlay ends at 0.
     */
    public static FrameLayout hideLoadingLayout() {
        int newTag = 0;
        FrameLayout layout = getOrCreateLoadingLayout(getAppContext());
        if (layout != null) {
            int tag;
            if (layout.getTag() == null) {
                tag = 0;
            } else {
                tag = (Integer) layout.getTag();
            }
            if (layout.getParent() == null) {
                layout.setVisibility(View.INVISIBLE);
            } else if (tag <= 1) {
                instance.rootFrame.removeView(layout);
                layout.setVisibility(View.INVISIBLE);
            } else {
                newTag = tag - 1;
                layout.bringToFront();
            }
            layout.setTag(Integer.valueOf(newTag));
            instance.rootFrame.invalidate();
        }
        return layout;
    }


    /**
     * Cancel of a resource download dialog: the download stops, and the game cannot go on without
     * its resources, so the activity finishes.
     */
    public static void cancelDownload() {
        if (ResourceDownloader.getInstance() != null) {
            ResourceDownloader.getInstance().reset();
        }
        ResourceDownloader2.release();
        finishActivity();
    }

    /**
     * Start phase reached by the splash screen (2 = resources and sounds loaded).
     */
    public static void setState(int state) {
        appState = state;
    }

    /**
     * Buttons fire on release in this build; press-trigger mode is not used.
     */
    public static boolean isPressTriggerEnabled() {
        return false;
    }

    /**
     * Loads the given audio index on a new thread through AudioLoadTask.
     */
    public static void loadAudioAsync(int index) {
        new Thread(new AudioLoadTask(index)).start();
    }

    /**
     * Music restarts only when a track name is set, the keyguard is not showing and the screen is
     * on.
     */
    private void restartBgm(BaseLayout view) {
        GlUtils.logInfo(TAG, "restartBGM");
        PowerManager power = (PowerManager) getSystemService("power");
        boolean isLocked = ((KeyguardManager) getSystemService("keyguard")).inKeyguardRestrictedInputMode();
        if (SoundManager.getInstance().getBgmName()
                != null && !isLocked && power.isScreenOn()) {
            SoundManager.getInstance().setActivityValid(true, view);
        }
    }

    /**
     * Installs pendingView after releasing and detaching the current screen. When skipAnimation is
     * true the transition ends at once with the fade view GONE; otherwise the fade view fades out
     * and SwitchViewAnimationListener takes over. With no pending screen the container is left
     * empty and the transition is not ended here.
     */
    void replaceCurrentView(boolean skipAnimation) {
        GlUtils.logFatal(TAG);
        if (currentView != null) {
            currentView.release();
            viewHistory.remove(currentView);
            viewContainer.removeView(currentView);
        }

        currentView = pendingView;
        if (currentView != null) {
            GlUtils.logInfo(TAG, "NEW VIEW => " + currentView.getClass().getSimpleName());
            // The views left in history are released before the new view sets itself up, so a
            // released home cannot clear the hooks the new one has just set.
            for (int i = 0; i < viewHistory.size(); i++) {
                BaseLayout view = (BaseLayout) viewHistory.get(i);
                if (view != null && view != currentView) {
                    view.release();
                }
            }
            viewHistory.clear();
            initSubView(currentView, false);
            if (skipAnimation) {
                onTransitionDone();
                return;
            } else {
                fadeOut().setAnimationListener(new SwitchViewAnimationListener(this));
                return;
            }
        }
    }

    /**
     * Creates the overlay as a side effect if it does not exist yet; 0 is View.VISIBLE.
     */
    public static boolean isLoadingShown() {
        FrameLayout view = getOrCreateLoadingLayout(getAppContext());
        return (view == null || view.getVisibility() != 0) ? false : true;
    }

    /**
     * Reports false while a MainView is the current screen.
     */
    @Override
    public boolean isInteractive() {
        return !(currentView instanceof MainView);
    }

    /**
     * Uses dialog id 1, the yes or no dialog, with text looked up through ResourceDownloader, so
     * that downloader must already exist.
     */
    public void showExitDialog() {
        Bundle bundle = new Bundle();
        bundle.putString("message", ResourceDownloader.getInstance().getString3(getAppContext(), "root_view_dialog_close"));
        showDialog(1, bundle);
    }

    public BackKeyHandler getBackKeyHandler() {
        return this.backKeyHandler;
    }

    public static RootViewController getInstance() {
        return instance;
    }

    public static String getStoragePath() {
        return sdCardPath;
    }

    public void postToHandler() {
        // Goes through the static instance's handler, so the runnable runs on the main thread of
        // the most recently created activity.
        getInstance().handler.post(new DeferredAnimationRunnable(this));
    }

    /**
     * Starts AnimationStartRunnable on its own thread rather than the main thread.
     */
    public void startWorker() {
        new Thread(new AnimationStartRunnable(this)).start();
    }
}
