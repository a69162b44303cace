/*
 * Main map screen that builds a status bar, top and bottom button bars and badge counters from the
 * "i_main.csv" layout. It routes button taps to other screens or to modal shops and keeps the
 * shown counts in step with saved game variables. pauseAll builds the views and the network
 * connection, and startup then waits until both onAttachedToWindow and dismiss have run.
 * completeStartup then refreshes the badges, subscribes to variable changes and either waits on a
 * running script event or requests a notice from the server, whose replies reach onSelected and
 * feed the ticker in the info bar. Views in buttonViews are found again by their Integer tag, so
 * the tag values tie the building code to onTouched, onPair and the badge updates, and release
 * undoes the registrations, timers, static hooks and view resources.
 */
package com.valvirio.commu.friend2;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Handler;
import android.util.Base64;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import com.valvirio.animation.BaseLayout;
import com.valvirio.animation.RepeatTimer;
import com.valvirio.animation.ResourceUtil;
import com.valvirio.appupdate.TitleView;
import com.valvirio.battle.GameConnection;
import com.valvirio.battle.HuntListener;
import com.valvirio.battle.KeyValueSink;
import com.valvirio.battle.SaveDataManager;
import com.valvirio.battle.view.FlagCallback;
import com.valvirio.card.ui.CardMenuView;
import com.valvirio.card.ui.ImageCacheTask;
import com.valvirio.colosseum.ColosseumView;
import com.valvirio.commu.friend.CommuScreen;
import com.valvirio.config.dialog.ButtonDelegate;
import com.valvirio.config.dialog.ConfigView;
import com.valvirio.config.dialog.CsvLoader;
import com.valvirio.config.dialog.DownloadManager;
import com.valvirio.config.dialog.ImageSubView;
import com.valvirio.config.dialog.InfoView;
import com.valvirio.config.dialog.LocalizedStrings;
import com.valvirio.config.dialog.ModalView;
import com.valvirio.config.dialog.NumberImageView;
import com.valvirio.config.dialog.PortalBridge;
import com.valvirio.config.dialog.PurchaseDialogs;
import com.valvirio.config.dialog.SoundManager;
import com.valvirio.config.dialog.TouchButton;
import com.valvirio.config.dialog.TutorialLayout;
import com.valvirio.config.dialog.ViewListener;
import com.valvirio.effect.overlay.CompletionListener;
import com.valvirio.effect.overlay.NumberPopupView;
import com.valvirio.a.a.hunt.HuntView;
import com.valvirio.mypage.MyPageView;
import com.valvirio.android_googleplay.guardiancrossE.APKExpansionFilesDownloaderActivitya;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;

import jp.co.fentevan.payment.RootViewController;
import jp.co.fentevan.payment.ScriptEventView;
import jp.co.fentevan.payment.StoreInfo;
import jp.co.bellatix.Accel.GuardedInt;
import jp.co.bellatix.billing.InAppBilling;
import jp.co.bellatix.billing.PurchaseListener;
import jp.co.bellatix.view.AlertButton;
import jp.co.bellatix.view.GlUtils;

/**
 * The interface methods below are entry points called by collaborators wired up in this class.
 * onTouched is reached through the TouchButton delegates set in pauseAll, onSelected and onError
 * through the GameConnection whose listener is this view, and onPair after completeStartup adds
 * this view to SaveDataManager. dismiss is part of the map-ready path described at
 * completeStartup.
 */
public class MainView extends BaseLayout
    implements CompletionListener, ButtonDelegate, OverlayCallback, HuntListener, KeyValueSink, PurchaseListener
{
    /**
     * Runs once when the class is first loaded, before any instance is built.
     */
    static
    {
        APKExpansionFilesDownloaderActivitya.init();
    }

	/**
	 * Static, so the last ticker text is shared by every MainView instance and outlives any single
	 * screen. completeStartup reads an empty value as the signal to request the movement list
	 * instead of maintenance info.
	 */
	private static String displayedText = "";
	static final String TAG = MainView.class.getSimpleName();
	public TextView clockLabel;
	public TextView modalMessage;
	public TextView battleTimeLabel;
	/**
	 * Ticker text built by showNotice. onFocusState starts the info bar's hide timer only when
	 * this is non-null.
	 */
	private String contentText;
	/**
	 * Set only by the constructors and passed to the first initMap call in pauseAll. Later initMap
	 * calls read battleEnded instead.
	 */
	private boolean battleEnd;
	private InfoView infoBar;
    TextView netInfoLabel;
    private ImageSubView batteryIcon;
    private ImageSubView topBg;
    private ImageSubView bottomBg;
    private ImageSubView huntNumberBg;
    private ImageSubView colosseumNumberBg;
    private ImageSubView giftNumberBg;
    private ImageSubView mailNumberBg;
    private NumberImageView huntNumber;
    private NumberImageView colosseumNumber;
    private NumberImageView giftNumber;
    private NumberImageView mailNumber;
    /**
     * A single repeating timer shared by showNotice, completeStartup and onSelected. Each path
     * checks or stops the current timer before creating a new one, so this field never holds more
     * than one running timer.
     */
    private RepeatTimer refreshTimer;
	/**
	 * Set from outside this class. dismiss calls it once with a flag, then clears it together with
	 * guardedCounter.
	 */
	public FlagCallback flagCallback = null;
	/**
	 * Read only in dismiss, where a value of 1 makes the callback flag false. It is set to null
	 * after that use and in release, so any code running afterwards must not touch it.
	 */
	public GuardedInt guardedCounter = new GuardedInt();
	/**
	 * Public flag read by dismiss, completeStartup and onFocusState. When it is true, dismiss
	 * fires the "battle_result_end" tutorial event.
	 */
	public boolean battleEnded = false;
	/**
	 * Set by enableRefresh. pauseAll checks it to start a background thread.
	 */
	private boolean refreshRequested = false;
	/**
	 * Gates all of onTouched. The store path clears it while portal points are checked.
	 */
	boolean touchEnabled = true;
	/**
	 * Installed on the top and bottom bar backgrounds.
	 */
	private android.view.View.OnTouchListener touchListener = new TouchBlocker(this);
	private ConnectivityReceiver connectivityReceiver = null;

    private AreaMapView mapView;
    private NumberPopupView numberPopup;
    /**
     * Tagged views looked up by tag: 7 is the GameMoney number, 8 the coin number, 9 the store
     * button, 10 the battle ticket number and 12 the shop button. Tags 1 to 6 are the bottom
     * buttons, 13 is gift and 14 is mail. The badge number views themselves are not in this list.
     */
    private ArrayList buttonViews;
	/**
	 * Set when the config modal, the potion shop or the confirmation dialog opens. While it is
	 * true, those shop buttons do nothing and containsPoint returns false.
	 */
	boolean modalOpen;
	ConfigView shopModal;
	private GameConnection purchaseManager;
	/**
	 * Delegate given to each modal opened from this view.
	 */
	private ViewListener modalDelegate = new ShopModalListener(this);

    /**
     * The two startup flags are set by onAttachedToWindow and dismiss respectively.
     * completeStartup does its work only once both are true.
     */
    private boolean attachedToWindow = false;
    private boolean mapReady = false;

    /**
     * Constructor for returning from a battle: battle_end is logged and kept for the first map
     * init. The views are built later, in pauseAll, not here.
     */
    public MainView(Context context, boolean battle_end)
    {
        super(context);
        GlUtils.logInfo("MainView", (new StringBuilder()).append("battle_end = ").append(battle_end).toString());
        battleEnd = battle_end;
    }

    public MainView(Context context)
    {
        super(context);
        battleEnd = false;
    }

    /**
     * Shows or hides one badge through the visibility of its parent background view.
     */
    private void updateBadge(NumberImageView numberimageview, int i)
    {
        int max = APKExpansionFilesDownloaderActivitya.BADGE_MAX;
        // A count of zero or less hides the badge's parent view. A positive count shows it and
        // sets the number.
        if(i <= 0)
        {
            ((View)numberimageview.getParent()).setVisibility(APKExpansionFilesDownloaderActivitya.HIDDEN_VISIBILITY);
            return;
        }
        // The number shown is capped at max.
        int j = i >= max ? max : i;
        ((View)numberimageview.getParent()).setVisibility(0);
        numberimageview.setNumber(j);
    }

    /**
     * Builds the ticker text from the notice content and the movement entries.
     */
	private final void showNotice(GameConnection gameconnection)
	{
        // Resetting to an empty string first means a reply with neither "content" nor "movement"
        // still yields a non-null, empty ticker text.
        contentText = null;
        contentText = new String();
        // Base64 flag 0 is Base64.DEFAULT, and the decoded bytes are read as UTF-8. If UTF-8 is
        // reported unsupported, the content is skipped and only the movement entries remain.
        String base64 = (String)gameconnection.responseData.get("content");
        if(base64 != null)
        {
            byte abyte0[] = Base64.decode(base64, 0);
            try
            {
                String through = new String(abyte0, "UTF-8");
                contentText = contentText.concat(through);
            }
            catch(UnsupportedEncodingException _ex) { }
        }
        // Each movement entry is a map whose "name" is Base64 text and whose "movement" text may
        // contain "#player". For example, content "News " plus one entry whose name decodes to
        // "P1" with movement "#player won" gives "News P1 won" followed by five spaces.
        ArrayList arraylist = (ArrayList)gameconnection.responseData.get("movement");
        if(arraylist != null && arraylist.size() > 0)
        {
            Iterator iterator = arraylist.iterator();
            while(iterator.hasNext())
            {
                HashMap hashmap = (HashMap)iterator.next();
                byte abyte1[] = Base64.decode((String)hashmap.get("name"), 0);
                // Decoded with the platform default charset, unlike the content above.
                String s = new String(abyte1);
                contentText = contentText.concat((String)hashmap.get("movement"));
                if(contentText.indexOf("#player") != -1)
                {
                    // replace runs over the whole accumulated text, but placeholders from earlier
                    // entries were already replaced, so only this entry's placeholders are still
                    // present.
                    contentText = contentText.replace("#player", s);
                }
                contentText = contentText.concat("     ");
            }
        }
        // Stored in the static field so that completeStartup on a later instance sees a notice has
        // already been loaded.
        displayedText = contentText;
        infoBar.setText(contentText);
        // Starts a one-second repeating task only when no timer is running; an existing timer is
        // kept as it is.
        if(refreshTimer == null)
        {
            refreshTimer = new RepeatTimer();
            refreshTimer.startRepeating(new ReloadStoreTask2(this), 1000L);
        }
    }

	/**
	 * Handles replies of request type 2000. When the connection reports data ready it shows the
	 * "point_ok" dialog. It then parses the GameCoin variable and writes it back as parsed, so
	 * "007" is stored as "7", and a missing or non-integer value throws NumberFormatException
	 * here.
	 */
	private final synchronized void updateCoinBalance(GameConnection gameconnection)
	{
        if(gameconnection.isDataReady())
        {
            InAppBilling.getInstance().createDialog("point_ok", null);
        }
        int j = Integer.parseInt(SaveDataManager.getInstance().getVariable("GameCoin"));
        SaveDataManager.getInstance().setStringVariable("GameCoin", String.valueOf(j));
        GlUtils.logInfo(TAG, "connectionResultPnt230" + j);
	}

	/**
	 * Opened from containsPoint when the cost is higher than the battle tickets held. modalOpen is
	 * set first, so containsPoint and the shop buttons stay blocked while the dialog shows. The
	 * dialog is tagged 2 for the shared delegate, and updateClock keeps its message current while
	 * modalMessage is set.
	 */
	private void showConfirmDialog()
	{
        modalOpen = true;
        ModalView modalview = ModalView.showChoice(null, "yes", "no");
        modalview.setTag(Integer.valueOf(2));
        modalview.setModalViewDelegate(modalDelegate);
        ImageSubView imagesubview = modalview.getBaseView();
        TutorialLayout tutoriallayout = new TutorialLayout("i_modal.csv");
        modalMessage = (TextView)tutoriallayout.createView("message");
        // Gravity 17 is Gravity.CENTER.
        modalMessage.setGravity(17);
        setModalLabel(modalMessage);
        imagesubview.addView(modalMessage);
        addView(modalview);
        // Releases the layout helper only; the CSV file itself is freed in release.
        tutoriallayout.release();
	}

	/**
	 * Registering a null receiver returns the last sticky battery intent without subscribing to
	 * updates. The level is turned into a percentage and mapped to one of four icons.
	 */
	private void updateBatteryIcon()
	{
        Intent intent = getContext().registerReceiver(null, new IntentFilter("android.intent.action.BATTERY_CHANGED"));
        // Integer division giving a percentage. With level 50 and scale 100 this is 5000 / 100 = 50.
        int i = (100 * intent.getIntExtra("level", 0))
                / intent.getIntExtra("scale", APKExpansionFilesDownloaderActivitya.BATTERY_SCALE_DEFAULT);
        // Thresholds are checked from highest to lowest and the first match wins: 80 takes
        // battery1, and anything below BATTERY3_LEVEL falls through to battery4.
        if(i >= 75)
        {
            batteryIcon.setImageBitmap(DownloadManager.loadBitmap("battery1.png"));
            return;
        }
        if(i >= APKExpansionFilesDownloaderActivitya.BATTERY2_LEVEL)
        {
            batteryIcon.setImageBitmap(DownloadManager.loadBitmap("battery2.png"));
            return;
        }
        if(i >= APKExpansionFilesDownloaderActivitya.BATTERY3_LEVEL)
        {
            batteryIcon.setImageBitmap(DownloadManager.loadBitmap("battery3.png"));
            return;
        } else
        {
            batteryIcon.setImageBitmap(DownloadManager.loadBitmap("battery4.png"));
            return;
        }
	}

	/**
	 * Called from pauseAll. release unregisters the receiver stored in connectivityReceiver.
	 */
	private void registerConnectivityReceiver()
	{
        connectivityReceiver = new ConnectivityReceiver(this);
        IntentFilter intentfilter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
        getContext().registerReceiver(connectivityReceiver, intentfilter);
	}

	// Called from onAttachedToWindow and when the map reports ready.
	private void completeStartup()
	{
		GlUtils.logFatal(new StringBuilder(String.valueOf(TAG)).append("_1").toString());
	    // The body runs only when attachedToWindow and mapReady are both true. Both callers set
	    // their own flag before calling, so the later of those two events runs this block.
	    if(attachedToWindow && mapReady)
	    {
	        // When getRootView returns null, the else branch stops the timer and removes the
	        // save-data listener instead of starting up.
	        if(getRootView() != null)
	        {
	            GlUtils.logInfo(TAG, "this.getRootView() != null");
                // Refreshes the four badges from saved counts. The mail badge shows the sum of the
                // friend, trade and message counts, for example 2 + 0 + 3 = 5.
                Iterator iterator = buttonViews.iterator();
                while(iterator.hasNext())
                {
                    View v = (View)iterator.next();
                    if(((Integer)v.getTag()).intValue() == 14)
                    {
                        int k = SaveDataManager.getInstance().getIntVariable("FriendNumber")
                                + SaveDataManager.getInstance().getIntVariable("TradeNumber")
                                + SaveDataManager.getInstance().getIntVariable("MessageNumber");
                        updateBadge(mailNumber, k);
                        continue;
                    }
                    if(((Integer)v.getTag()).intValue() == 13)
                    {
                        updateBadge(giftNumber, SaveDataManager.getInstance().getIntVariable("GiftNumber"));
                        continue;
                    }
                    if(((Integer)v.getTag()).intValue() == 1)
                    {
                        updateBadge(huntNumber, SaveDataManager.getInstance().getIntVariable("NormalTicket"));
                        continue;
                    }
                    if(((Integer)v.getTag()).intValue() == 2)
                    {
                        updateBadge(colosseumNumber, SaveDataManager.getInstance().getIntVariable("ColosseumTicket"));
                    }
                }
                // Added after the initial badge values are set; from here on, onPair keeps them
                // current.
                SaveDataManager.getInstance().addListener(this);
                ScriptEventView.obtain().startPendingEvent();
                // While a script event is running, a one-second repeating task is started and no
                // server request is made here.
                if(!ScriptEventView.obtain().isIdle())
                {
                    if(refreshTimer == null)
                    {
                        refreshTimer = new RepeatTimer();
                        refreshTimer.startRepeating(new ReloadStoreTask1(this), 1000L);
                    }
                } else
                {
					// A non-empty static ticker text means a notice was already loaded, so
					// maintenance info is requested; otherwise the movement list is requested.
					// Each request is followed by retryOrSave, as in onVerified.
					if(displayedText != null && displayedText.length() > 0)
					{
				        purchaseManager.requestMaintenanceInfo();
			        	purchaseManager.retryOrSave();
					}
					else
					{
                    	purchaseManager.requestMovementList();
                    	purchaseManager.retryOrSave();
					}
	                // The idle path stops any running timer; onSelected starts a new one when the
	                // reply arrives.
	                if(refreshTimer != null)
	                {
	                    refreshTimer.stop();
	                    refreshTimer = null;
	                }
                }
                // mapView is built in pauseAll and cleared in release.
                if(mapView != null)
                {
                    GlUtils.logInfo(TAG, "initMap.beginEventScript");
                    mapView.initMap(battleEnded);
                }
	        }
	        else
	        {
	            if(refreshTimer != null)
	            {
                    refreshTimer.stop();
                    refreshTimer = null;
	            }
	            SaveDataManager.getInstance().removeListener(this);
	        }
	        GlUtils.logFatal(new StringBuilder(String.valueOf(TAG)).append("_2").toString());
	        // Runs whenever both flags are true, including on the null-root-view path, so the
	        // loading layout is hidden either way.
	        RootViewController.hideLoadingLayout();
		}
    }

	/**
	 * Called when the map is ready: sets mapReady and runs any pending flag callback once before
	 * trying completeStartup. The callback gets false only when guardedCounter holds 1, and true
	 * otherwise. Both fields are then nulled, so a later call skips this block.
	 */
	@Override
	public void dismiss()
	{
        boolean modal_flagged = true;
        GlUtils.logInfo(TAG, "MainMapView.onMapReady begin");
        mapReady = true;
        if(flagCallback != null)
        {
            // After a battle, script touches are turned off before the result tutorial event
            // fires.
            if(battleEnded)
            {
                ScriptEventView.obtain().touchEnabled = false;
				ScriptEventView.obtain().onTutorialHit("battle_result_end");
            }
            if(guardedCounter.get() == 1)
	 			modal_flagged = false;
            flagCallback.onToggle(modal_flagged);
            guardedCounter.clear();
            flagCallback = null;
            guardedCounter = null;
        }
        completeStartup();
	}

    @Override
    public synchronized void onResult(int code, String s)
    {
    }

    /**
     * Purchase verification result. Code 0 sends the product and order data through the
     * connection; any other code shows a network error dialog carrying that code. purchaseManager
     * must already exist, so pauseAll has to have run.
     */
    @Override
    public synchronized void onVerified(int result_code, String product_id, String orderdata)
    {
        if(result_code == 0)
        {
            purchaseManager.requestPurchase(product_id, orderdata);
            purchaseManager.retryOrSave();
            GlUtils.logInfo(TAG, "onConsumePurchaseItemFinished");
        } else
        {
            GlUtils.showErrorDialog("alert_message_data", "alert_title_network", result_code, null, AlertButton.ERR_DIALOG_BUTTON_OK);
        }
    }

    /**
     * Shows a yes/no dialog with the "map_world" text and sets the caller's listener as its
     * delegate, so this view does not handle the answer itself.
     */
    @Override
    public void onItemSelected(ViewListener viewlistener)
    {
        ModalView modalview = ModalView.showChoice(LocalizedStrings.get("map_world"), "yes", "no");
        modalview.setModalViewDelegate(viewlistener);
        addView(modalview);
    }

    /**
     * Server reply handler; replies without response data are ignored. Type 3 parses "result": a
     * value of 8 clears the script event and current key, resumes sound and switches to the title
     * screen. Any other result puts the stored ticker text back and restarts the timer. Type 12
     * builds the ticker text, and type 2000 updates the coin balance.
     */
    @Override
    public synchronized void onSelected(GameConnection gameconnection)
    {
		if(gameconnection != null && gameconnection.responseData != null)
		{
        	switch(gameconnection.requestType)
	        {
	        case 3:
	        {
    			// parseInt throws NumberFormatException when "result" is missing or is not an
    			// integer.
    			int result = Integer.parseInt((String)gameconnection.responseData.get("result"));
				GlUtils.logInfo(TAG, "resut:" + result);
				if(8 == result)
				{
					ScriptEventView.obtain().clearEvent();
			        TouchButton.setCurrentKey((String)null);
			        SoundManager.getInstance().resumeAll();
			        TitleView titleview = new TitleView(getContext());
			        RootViewController.getInstance().onViewVisibilityChanged(titleview, true);
			        break;
				}
	        	infoBar.setText(displayedText);
	            if(refreshTimer != null)
                {
		            refreshTimer.stop();
                    refreshTimer = null;
                }
                // Unlike showNotice, this path always replaces the timer, so the newest task is
                // the one that repeats.
                refreshTimer = new RepeatTimer();
                refreshTimer.startRepeating(new ReloadStoreTask3(this), 1000L);
            	break;
	        }
	        case 12:
                showNotice(gameconnection);
                break;
			case 2000:
    	        updateCoinBalance(gameconnection);
	        	break;
	        default:
    	        break;
	        }
		}
    }

    /**
     * Updates views after a saved variable changes: s is the variable name and s1 its new value as
     * text. Text counters are found by tag in buttonViews, and badge counts are parsed with
     * Integer.parseInt, which throws on non-numeric text. Names with no branch change nothing, and
     * so does every branch while buttonViews is null.
     */
    @Override
    public void onPair(String s, String s1)
    {
        // Coin and portal-point views are matched against this constant rather than a literal tag.
        int coinTag = APKExpansionFilesDownloaderActivitya.HIDDEN_VISIBILITY;
        Iterator iterator;
        View v;
        if(s.equals("GameMoney"))
        {
	        if(buttonViews != null)
	        {
	            iterator = buttonViews.iterator();
	            while(iterator.hasNext())
	            {
	                v = (View)iterator.next();
	                if(((Integer)v.getTag()).intValue() == 7)
		            {
		                ((NumberImageView)v).setText(s1);
	    			}
	            }
	            // Returns early; the other branches finish by falling out of the if chain.
	            return;
	        }
        }
        else if(s.equals("GameCoin"))
        {
            // Coin and portal points are shown only in StoreInfo.isSqmk mode; otherwise the coin
            // view keeps its initial value.
            if(StoreInfo.isSqmk() && buttonViews != null)
            {
                for(iterator = buttonViews.iterator(); iterator.hasNext();)
                {
                    v = (View)iterator.next();
                    if(((Integer)v.getTag()).intValue() == coinTag)
                    {
                        ((NumberImageView)v).setText(s1);
                    }
                }
            }
        }
        else if(s.equals("SQMKPoint"))
        {
            if(StoreInfo.isSqmk() && buttonViews != null)
            {
                iterator = buttonViews.iterator();
                while(iterator.hasNext())
                {
                    v = (View)iterator.next();
                    if(((Integer)v.getTag()).intValue() == coinTag)
                    {
                        ((NumberImageView)v).setText(s1);
                    }
                }
            }
        }
        else if(s.equals("BattleTicket"))
        {
            // The ticket text is left untouched while the save data reports a level-up.
            if(!SaveDataManager.getInstance().isLevelingUp() && buttonViews != null)
            {
	            iterator = buttonViews.iterator();
            	while(iterator.hasNext())
            	{
                	v = (View)iterator.next();
                    if(((Integer)v.getTag()).intValue() == APKExpansionFilesDownloaderActivitya.BATTLE_NUMBER_TAG)
					{
                    	((NumberImageView)v).setText(s1);
                    }
            	}
            }
        }
        else if(s.equals("GiftNumber"))
        {
			if(buttonViews != null)
			{
                iterator = buttonViews.iterator();
                while(iterator.hasNext())
                {
                    v = (View)iterator.next();
                    if(((Integer)v.getTag()).intValue() == APKExpansionFilesDownloaderActivitya.GIFT_BUTTON_TAG)
                    {
                        updateBadge(giftNumber, Integer.parseInt(s1));
                    }
                }
			}
        }
        else if(!s.equals("FriendNumber") && !s.equals("TradeNumber") && !s.equals("MessageNumber"))
        {
            // Reached for any name other than the three mail counts; only hunt and colosseum
            // tickets are acted on here.
            if(s.equals("NormalTicket"))
            {
                if(buttonViews != null)
                {
                    iterator = buttonViews.iterator();
                    while(iterator.hasNext())
                    {
                        v = (View)iterator.next();
                        if(((Integer)v.getTag()).intValue() == 1)
                        {
                            updateBadge(huntNumber, Integer.parseInt(s1));
                        }
                    }
                }
            }
            else if(s.equals("ColosseumTicket") && buttonViews != null)
            {
                iterator = buttonViews.iterator();
                while(iterator.hasNext())
                {
                    v = (View)iterator.next();
                    if(((Integer)v.getTag()).intValue() == 2)
                    {
                        updateBadge(colosseumNumber, Integer.parseInt(s1));
                    }
                }
            }
        }
        else if(buttonViews != null)
        {
            // A change to the friend, trade or message count recomputes the mail badge from all
            // three saved values and ignores s1. For example, friend 1, trade 2 and message 0
            // shows 3.
            iterator = buttonViews.iterator();
            while(iterator.hasNext())
            {
                v = (View)iterator.next();
                if(((Integer)v.getTag()).intValue() == APKExpansionFilesDownloaderActivitya.MAIL_BUTTON_TAG)
                {
                    int k = SaveDataManager.getInstance().getIntVariable("FriendNumber")
                            + SaveDataManager.getInstance().getIntVariable("TradeNumber")
                            + SaveDataManager.getInstance().getIntVariable("MessageNumber");
                    updateBadge(mailNumber, k);
                }
            }
        }
    }

    @Override
    public synchronized void onQueried(LinkedHashMap linkedhashmap)
    {
    }

    /**
     * Map symbol check, where key is the symbol and cost the battle tickets it needs. It returns
     * false and does nothing while a script event runs, a modal is open, the root controller is
     * busy or a purchase dialog shows. Otherwise it returns true, even when it only opens the
     * confirmation dialog because there are too few tickets.
     */
    @Override
    public boolean containsPoint(int key, int cost)
    {
        boolean flag;
		if(ScriptEventView.obtain().isIdle() && !modalOpen && !RootViewController.isBusy()
				&& !PurchaseDialogs.isDialogShowing())
		{
	        if(cost > SaveDataManager.getInstance().getIntVariable("BattleTicket"))
	        {
	            showConfirmDialog();
	        }
	        else
	        {
	        	// Passes the negated cost, so a cost of 2 is passed as -2; the chosen symbol is
	        	// then saved under "SelectSymbol".
	        	SaveDataManager.getInstance().spendResource("BattleTicket", -cost);
	        	SaveDataManager.getInstance().setIntVariable("SelectSymbol", key);
	            // A free symbol with cost 0 skips the popup and the map symbol update.
	            if(cost != 0)
	            {
	                // the battle ticket counter
	                View v = null;
	                for(Iterator iterator = buttonViews.iterator(); iterator.hasNext();)
	                {
	                    View candidate = (View)iterator.next();
	                    if(((Integer)candidate.getTag()).intValue() == APKExpansionFilesDownloaderActivitya.BATTLE_NUMBER_TAG)
	                    {
	                        v = candidate;
	                        break;
	                    }
	                }
	                if(v != null)
	                {
	                	//show number pop
                    	android.widget.FrameLayout.LayoutParams framelayoutparams = (android.widget.FrameLayout.LayoutParams)v.getLayoutParams();
                    	// Each coordinate is the margin plus half the size. For example,
                    	// leftMargin 10 and width 40 give 10 + 20 = 30.
                    	Point point1 = new Point(framelayoutparams.leftMargin + (framelayoutparams.width / 2), framelayoutparams.topMargin + (framelayoutparams.height / 2));
                    	// Only one popup exists at a time, so an unfinished one is released first.
                    	// onComplete releases it when it reports "number".
                    	if(numberPopup != null)
                    	{
                        	numberPopup.release();
                        	numberPopup = null;
                    	}
	                	numberPopup = new NumberPopupView(getContext());
	                	numberPopup.listener = this;
	                	numberPopup.message = "number";
	                	// Shows the negative amount, for example -2 for a cost of 2, at the
	                	// counter's center.
	                	numberPopup.showNumber(-cost, point1, 0xffff0000);
	                	addView(numberPopup);
		            	// Runs only when the battle counter view was found in buttonViews.
		            	AreaMapView.setMapSymbol(key);
	                }
	            }
	        }
	        flag = true;
		}
		else
		{
	        flag = false;
        }
        return flag;
    }

    /**
     * Dispatches button taps by tag, and only while touchEnabled is true. Tags 1 to 5, 13 and 14
     * reset the map if it is current and switch to a full screen through RootViewController. Tags
     * 6 and 12 open modals only when none is open, and 9 opens the store.
     */
    @Override
    public void onTouched(View view)
    {
        if(touchEnabled)
        {
            Context context = getContext();
            int i = ((Integer)view.getTag()).intValue();
            if(i == 1)
            {
                mapView.resetIfCurrentMap();
                HuntView huntview = new HuntView(context);
                RootViewController.getInstance().onViewVisibilityChanged(huntview, true);
            } else
            if(i == 2)
            {
                mapView.resetIfCurrentMap();
                ColosseumView colosseumview = new ColosseumView(context);
                RootViewController.getInstance().onViewVisibilityChanged(colosseumview, true);
            } else
            if(i == 3)
            {
                mapView.resetIfCurrentMap();
                CardMenuView cardmenuview = new CardMenuView(context);
                RootViewController.getInstance().onViewVisibilityChanged(cardmenuview, true);
            } else
            if(i == 4)
            {
                mapView.resetIfCurrentMap();
                MyPageView mypageview = new MyPageView(context);
                GlUtils.logFatal("MainView");
                // The my-page screen goes through onViewClosed rather than
                // onViewVisibilityChanged.
                RootViewController.getInstance().onViewClosed(mypageview, true);
            } else
            if(i == 5)
            {
                mapView.resetIfCurrentMap();
                CommuScreen commuscreen = new CommuScreen(context);
                RootViewController.getInstance().onViewVisibilityChanged(commuscreen, true);
            } else
            if(i == 6)
            {
                if(!modalOpen)
                {
                    modalOpen = true;
                    // This tag is for the shared modal delegate and is separate from the store
                    // button's own view tag.
                    shopModal = new ConfigView(context);
                    shopModal.setTag(Integer.valueOf(9));
                    shopModal.setModalViewDelegate(modalDelegate);
                    addView(shopModal);
                }
            } else
            if(i == 9)
            {
                // Touch input is turned off here; only the isSqmk branch turns it back on within
                // this method.
                touchEnabled = false;
                if(!StoreInfo.isSqmk())
                {
                    PurchaseDialogs.checkPortalPoints(new PostPurchaseListener(this, context), 1);
                } else
                {
                    StoreView storeview = new StoreView(context);
                    RootViewController.getInstance().onViewVisibilityChanged(storeview, true);
                    touchEnabled = true;
                }
            } else
            if(i == 12)
            {
                if(!modalOpen)
                {
                    modalOpen = true;
                    // Tagged 1 for the shared delegate and given this view as its user-data
                    // delegate.
                    PotionShopView potionshopview = PotionShopView.create();
                    potionshopview.setTag(Integer.valueOf(1));
                    potionshopview.setModalViewDelegate(modalDelegate);
                    potionshopview.setUserDataDelegate(this);
                    addView(potionshopview);
                }
            } else
            if(i == 13)
            {
                mapView.resetIfCurrentMap();
                PresentBoxView presentboxview = new PresentBoxView(context);
                RootViewController.getInstance().onViewVisibilityChanged(presentboxview, true);
            } else
            if(i == 14)
            {
                mapView.resetIfCurrentMap();
                MailboxView mailboxview = new MailboxView(context);
                RootViewController.getInstance().onViewVisibilityChanged(mailboxview, true);
            }
		}
	}

    /**
     * Replays the entry animation. It re-inits the map with battleEnded and starts the ticker hide
     * timer if text exists. The top bar slides down from one bar height above, the bottom bar up
     * from one height below, and the gift and mail buttons in from one width to the right, each
     * over 500 ms. It needs the views from pauseAll, and the tag 13 and 14 buttons must be in
     * buttonViews.
     */
    @Override
    public void onFocusState(boolean flag)
    {
        View giftButton = null;
        View mailButton = null;
        for(Iterator iterator = buttonViews.iterator(); iterator.hasNext();)
        {
            View v = (View)iterator.next();
            int i = ((Integer)v.getTag()).intValue();
            if(13 == i)
            {
                giftButton = v;
                continue;
            }
		    if(14 == i)
                mailButton = v;
		}

        if(mapView != null)
        {
            GlUtils.logInfo(TAG, "initMap.startAnimation");
            mapView.initMap(battleEnded);
            mapView.playEntryAnimation(true);
		}
        if(infoBar != null && contentText != null)
            infoBar.startHideTimer();
    	GlUtils.logFatal("時間はかりたい");
        android.widget.FrameLayout.LayoutParams framelayoutparams = (android.widget.FrameLayout.LayoutParams)topBg.getLayoutParams();
        // TranslateAnimation takes fromX, toX, fromY and toY, so a top bar 100 high starts at -100
        // and ends at 0.
        TranslateAnimation translateanimation = new TranslateAnimation(0.0F, 0.0F, -framelayoutparams.height, 0.0F);
        translateanimation.setDuration(500L);
        topBg.startAnimation(translateanimation);
        framelayoutparams = (android.widget.FrameLayout.LayoutParams)bottomBg.getLayoutParams();
        TranslateAnimation translateanimation1 = new TranslateAnimation(0.0F, 0.0F, framelayoutparams.height, 0.0F);
        translateanimation1.setDuration(500L);
        bottomBg.startAnimation(translateanimation1);
        framelayoutparams = (android.widget.FrameLayout.LayoutParams)giftButton.getLayoutParams();
        TranslateAnimation translateanimation2 = new TranslateAnimation(framelayoutparams.width, 0.0F, 0.0F, 0.0F);
        translateanimation2.setDuration(500L);
        giftButton.startAnimation(translateanimation2);
        framelayoutparams = (android.widget.FrameLayout.LayoutParams)mailButton.getLayoutParams();
        TranslateAnimation translateanimation3 = new TranslateAnimation(framelayoutparams.width, 0.0F, 0.0F, 0.0F);
        translateanimation3.setDuration(500L);
        mailButton.startAnimation(translateanimation3);
	}

    /**
     * Builds the whole screen: it stops sounds, registers the connectivity receiver and creates
     * the GameConnection with this view as its listener. It then creates the map, info bar, top
     * bar, bottom buttons and the gift and mail buttons from "i_main.csv". Children are added in
     * drawing order: the map first, then the bars, then the info bar over them, and the gift and
     * mail buttons last.
     */
    @Override
    public void pauseAll()
    {
        GlUtils.logInfo(TAG, "## MainView.onCreate");
        super.pauseAll();
        SoundManager.getInstance().stopAll();
        Context context = getContext();
        registerConnectivityReceiver();
        purchaseManager = new GameConnection();
        purchaseManager.listener = this;
        TutorialLayout tutoriallayout = new TutorialLayout("i_main.csv");
        if(tutoriallayout != null)
        {
            GlUtils.logInfo(TAG, "initMap.onCreate");
            // Static hooks that point at this view and its map; release clears both.
            AreaMapView.mapCallback = this;
	        mapView = new AreaMapView(context);
	        mapView.initMap(battleEnd);
            addView(mapView);
            ScriptEventView.obtain().mapMover = mapView;
			infoBar = new InfoView(context);
            infoBar.setMainInfo(true);
            netInfoLabel = (TextView)tutoriallayout.createView("info_net");
            infoBar.addView(netInfoLabel);
            clockLabel = (TextView)tutoriallayout.createView("info_time");
            infoBar.addView(clockLabel);
            batteryIcon = (ImageSubView)tutoriallayout.createView("info_battery");
            infoBar.addView(batteryIcon);
            // The battery icon is set once here and needs batteryIcon created just above.
            updateBatteryIcon();
            buttonViews = new ArrayList();
            topBg = (ImageSubView)tutoriallayout.createView("main_top_bg");
            topBg.setEnabled(true);
            Rect rect = topBg.getRect();
            topBg.setOnTouchListener(touchListener);
            // Places the top bar directly under the info bar while keeping its own left edge,
            // width and height.
            topBg.setLayoutParams(ResourceUtil.createLayoutParams(rect.left, infoBar.getRect().bottom, rect.width(), rect.height()));
            addView(topBg);
            View v = (View)tutoriallayout.createView("main_icon1");
            topBg.addView(v);
            NumberImageView numberimageview = (NumberImageView)tutoriallayout.createView("main_gp_number");
            numberimageview.setTag(Integer.valueOf(7));
            numberimageview.setNumber(SaveDataManager.getInstance().getIntVariable("GameMoney"));
            numberimageview.setBackgroundColor(0);
            topBg.addView(numberimageview);
            buttonViews.add(numberimageview);
            v = (View)tutoriallayout.createView("main_icon2");
            topBg.addView(v);
            // -1 marks "no portal value". Any portal result below zero also falls back to the
            // saved GameCoin, for example getPoints returning -1.
            int i = -1;
            if(StoreInfo.isSqmk())
            {
                PortalBridge portalbridge = PurchaseDialogs.getPortal();
                if(portalbridge != null)
                    i = portalbridge.getPoints();
            }
            if(i < 0)
                i = SaveDataManager.getInstance().getIntVariable("GameCoin");
            numberimageview = (NumberImageView)tutoriallayout.createView("main_coin_number");
            numberimageview.setTag(Integer.valueOf(8));
            numberimageview.setNumber(i);
            numberimageview.setBackgroundColor(0);
            topBg.addView(numberimageview);
            buttonViews.add(numberimageview);
            TouchButton touchbutton = (TouchButton)tutoriallayout.createView("main_store");
            touchbutton.setDelegate(this);
            touchbutton.setTag(Integer.valueOf(9));
            topBg.addView(touchbutton);
            buttonViews.add(touchbutton);
            v = (View)tutoriallayout.createView("main_icon4");
            topBg.addView(v);
            numberimageview = (NumberImageView)tutoriallayout.createView("main_battle_number");
            numberimageview.setTag(Integer.valueOf(10));
            numberimageview.setNumber(SaveDataManager.getInstance().getIntVariable("BattleTicket"));
            numberimageview.setBackgroundColor(0);
            topBg.addView(numberimageview);
            buttonViews.add(numberimageview);
            v = (View)tutoriallayout.createView("main_battle_max");
            topBg.addView(v);
            battleTimeLabel = (TextView)tutoriallayout.createView("main_battle_time_label");
            battleTimeLabel.setGravity(3);
            topBg.addView(battleTimeLabel);
            touchbutton = (TouchButton)tutoriallayout.createView("main_shop");
            touchbutton.setDelegate(this);
            touchbutton.setTag(Integer.valueOf(12));
            topBg.addView(touchbutton);
            buttonViews.add(touchbutton);
            bottomBg = (ImageSubView)tutoriallayout.createView("main_bottom_bg");
            bottomBg.setEnabled(true);
            bottomBg.setClipChildren(false);
            bottomBg.setOnTouchListener(touchListener);
            addView(bottomBg);
            // The order of these names fixes the tags, so reordering them changes which screen
            // each button opens in onTouched.
            String[] buttonNames = {
                "main_button1", "main_button2", "main_button3", "main_button4", "main_button5", "main_button6"
            };
            for(int j = 0; j < buttonNames.length; j++)
            {
                touchbutton = (TouchButton)tutoriallayout.createView(buttonNames[j]);
                touchbutton.setDelegate(this);
				// Bottom buttons get tags j + 1, so j = 0..5 gives 1 (hunt) .. 6 (config).
				touchbutton.setTag(Integer.valueOf(j + 1));
                touchbutton.setClipChildren(false);
                bottomBg.addView(touchbutton);
                buttonViews.add(touchbutton);
                // Only the hunt and colosseum buttons get badges here, and both badges are built
                // from the same "main_number" layout entry.
                int k = ((Integer)touchbutton.getTag()).intValue();
                if(1 == k)
                {
                    huntNumberBg = (ImageSubView)tutoriallayout.createView("main_hunt_number_bg");
                    huntNumberBg.setClipChildren(false);
                    touchbutton.addView(huntNumberBg);
                    huntNumber = (NumberImageView)tutoriallayout.createView("main_number");
                    huntNumber.setBackgroundColor(0);
                    huntNumber.setClipToPadding(false);
                    huntNumber.centered = true;
                    huntNumberBg.addView(huntNumber);
                } else
                if(2 == k)
                {
                    colosseumNumberBg = (ImageSubView)tutoriallayout.createView("main_colosseum_number_bg");
                    colosseumNumberBg.setClipChildren(false);
                    touchbutton.addView(colosseumNumberBg);
                    colosseumNumber = (NumberImageView)tutoriallayout.createView("main_number");
                    colosseumNumber.setBackgroundColor(0);
                    colosseumNumber.centered = true;
                    colosseumNumberBg.addView(colosseumNumber);
                }
            }
            addView(infoBar);
            setClipChildren(false);
            // The gift and mail buttons are added to this view directly rather than to a bar, and
            // onFocusState animates them separately.
            touchbutton = (TouchButton)tutoriallayout.createView("main_gift");
            touchbutton.setDelegate(this);
            touchbutton.setTag(Integer.valueOf(13));
            touchbutton.setClipChildren(false);
            addView(touchbutton);
            giftNumberBg = (ImageSubView)tutoriallayout.createView("main_gift_number_bg");
            giftNumberBg.setClipChildren(false);
            touchbutton.addView(giftNumberBg);
            giftNumber = (NumberImageView)tutoriallayout.createView("main_number");
            giftNumber.centered = true;
            giftNumber.setBackgroundColor(0);
            giftNumberBg.addView(giftNumber);
            buttonViews.add(touchbutton);
            touchbutton = (TouchButton)tutoriallayout.createView("main_mail");
            touchbutton.setDelegate(this);
            touchbutton.setTag(Integer.valueOf(14));
            touchbutton.setClipChildren(false);
            addView(touchbutton);
            mailNumberBg = (ImageSubView)tutoriallayout.createView("main_mail_number_bg");
            touchbutton.addView(mailNumberBg);
            mailNumber = (NumberImageView)tutoriallayout.createView("main_number");
            mailNumber.centered = true;
            mailNumber.setBackgroundColor(0);
            mailNumberBg.addView(mailNumber);
            buttonViews.add(touchbutton);
            // Releases the layout helper only; the CSV file is freed in release.
            tutoriallayout.release();
        }
        // Runs only if enableRefresh was called earlier. The Handler is bound to the calling
        // thread's Looper and handed, together with this view, to a runnable started on a new
        // thread.
        if(refreshRequested)
        {
            Handler handler = new Handler();
            (new Thread(new DelayedPostRunnable(this, handler, this))).start();
		}
        // Started on every call, with the single argument 0.
        new ImageCacheTask().execute(new Integer[] {
            Integer.valueOf(0)
        });
        GlUtils.logFatal("時間はかりたい");
    }

    /**
     * Any connection error shows a network error dialog, then logs the code with its message.
     */
    @Override
    public synchronized void onError(int errorCode, String s)
    {
		GlUtils.showErrorDialog("alert_message_data", "alert_title_network", errorCode, null, AlertButton.ERR_DIALOG_BUTTON_OK);
	    GlUtils.logVerboseWith(getClass().getSimpleName(), (new StringBuilder()).append("errorCode :").append(errorCode).append(" ").append(s).toString());
    }

    @Override
    public void onCancelled(GameConnection gameconnection)
    {
    }

    /**
     * Unregisters the receiver, removes the save-data listener, clears the counter and timer, and
     * drops the static hooks so they no longer reach this view. It then releases the map, info
     * bar, bars, tagged controls, badges and connection state, and frees both CSV files.
     */
    @Override
    public void release()
    {
		if(connectivityReceiver != null)
	        getContext().unregisterReceiver(connectivityReceiver);
        SaveDataManager.getInstance().removeListener(this);
        if(guardedCounter != null)
        {
            guardedCounter.clear();
            guardedCounter = null;
        }
        if(refreshTimer != null)
        {
            refreshTimer.stop();
            refreshTimer = null;
        }
        AreaMapView.mapCallback = null;
        ScriptEventView.obtain().mapMover = null;
        if(mapView != null)
        {
            mapView.releaseMap();
            mapView = null;
        }
        if(infoBar != null)
		{
            infoBar.release();
            infoBar = null;
		}
        clockLabel = null;
        netInfoLabel = null;
        modalMessage = null;
        battleTimeLabel = null;
        if(batteryIcon != null)
		{
            batteryIcon.release();
            batteryIcon = null;
		}
        if(topBg != null)
        {
            topBg.release();
            topBg = null;
		}
        if(bottomBg != null)
		{
            bottomBg.release();
            bottomBg = null;
		}
		if(buttonViews != null)
		{
            for(Iterator iterator = buttonViews.iterator(); iterator.hasNext();)
            {
                View v = (View)iterator.next();
				if(v != null)
	        	{
					// Buttons are recycled and number views released; any other view type in the
					// list is only dropped.
					if(v instanceof TouchButton)
					{
	                    ((TouchButton)v).recycle();
	                    continue;
					}
					if(v instanceof NumberImageView)
	                    ((NumberImageView)v).release();
				}
            }
            buttonViews.clear();
            buttonViews = null;
        }
		// Badge backgrounds and numbers are not in buttonViews, so each one is released here.
		if(huntNumberBg != null)
			huntNumberBg.release();
		if(colosseumNumberBg != null)
        	colosseumNumberBg.release();
		if(giftNumberBg != null)
			giftNumberBg.release();
        if(mailNumberBg != null)
			mailNumberBg.release();
        if(huntNumber != null)
        	huntNumber.release();
        if(colosseumNumber != null)
			colosseumNumber.release();
	    if(giftNumber != null)
        	giftNumber.release();
		if(mailNumber != null)
		{
			mailNumber.release();
		}
	    if(purchaseManager != null)
		{
		    purchaseManager.clearState();
		    purchaseManager = null;
		}
		CsvLoader.releaseFile("i_main.csv");
        CsvLoader.releaseFile("i_modal.csv");
        // The base release runs last, after every child held in these fields.
        super.release();
    }

    /**
     * Popup end callback: only the message "number", set in containsPoint, releases the popup.
     */
    @Override
    public void onComplete(String s)
    {
        if(s.equals("number") && numberPopup != null)
        {
            numberPopup.release();
            numberPopup = null;
        }
    }

    /**
     * Must be called before pauseAll to have any effect, since only pauseAll reads the flag.
     */
    public void enableRefresh()
    {
        refreshRequested = true;
    }

    /**
     * Shows the clock, adds battle tickets that have regenerated and shows the time left to the
     * next one. Each ticket takes 180 seconds of server time past the saved BattleTime, and the
     * count is capped at BATTLE_TICKET_MAX.
     */
    public void updateClock()
    {
        Calendar calendar = Calendar.getInstance();
        clockLabel.setText(String.format("%02d:%02d", new Object[] {
            Integer.valueOf(calendar.get(APKExpansionFilesDownloaderActivitya.CALENDAR_HOUR)),
            Integer.valueOf(calendar.get(APKExpansionFilesDownloaderActivitya.CALENDAR_MINUTE))
        }));
        double d = 0.0D;
		if(SaveDataManager.getInstance().getVariable("BattleTime") != null)
        	d = Double.parseDouble(SaveDataManager.getInstance().getVariable("BattleTime"));
		double d1 = SaveDataManager.getInstance().getServerTime();
        int i = SaveDataManager.getInstance().getIntVariable("BattleTicket");
        int j = APKExpansionFilesDownloaderActivitya.BATTLE_TICKET_MAX;
		// Example: with BattleTime 1000 and server time 1400, the loop adds 180 three times to
		// reach 1540 and three tickets, and the label then shows 140 seconds as 2:20.
		if(d <= d1)
        {
            // A BattleTime that is 0 or missing starts a new 180-second countdown from now without
            // adding any tickets.
            if(d != 0.0D)
            {
				while(!(d > d1))
				{
					d += 180D;
					i++;
				}
                if(i >= j)
                    i = j;
                SaveDataManager.getInstance().setIntVariable("BattleTicket", i);
            } else
            {
                d = d1 + 180D;
            }
            // Saved with two decimals, only when the countdown had run out.
            SaveDataManager.getInstance().setStringVariable("BattleTime", String.format("%.2f", new Object[] {
                Double.valueOf(d)
            }));
        }
        // At the cap the countdown restarts, so the label shows a full 180 seconds as 3:00.
        if(i == j)
        {
            d = d1 + 180D;
            SaveDataManager.getInstance().setStringVariable("BattleTime", String.format("%.2f", new Object[] {
                Double.valueOf(d)
            }));
        }
        int k = (int)(d - d1);
        if((double)k == 180D)
            k = (int)180D;
        int l = k / 60;
        k %= 60;
		battleTimeLabel.setText(String.format("%d:%02d", new Object[] {
        		Integer.valueOf(l), Integer.valueOf(k)
        }));
		// Refreshes the confirmation dialog text while it is shown; setModalLabel ignores a null
		// label.
		setModalLabel(modalMessage);
    }

    @Override
    public void onAttachedToWindow()
    {
        super.onAttachedToWindow();
        // Sets its own flag before calling completeStartup, just as dismiss does.
        attachedToWindow = true;
        completeStartup();
    }

    /**
     * Stops the repeating timer and stops listening for saved-variable changes; only
     * completeStartup adds the listener again.
     */
    @Override
    public void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();
        if(refreshTimer != null)
        {
            refreshTimer.stop();
            refreshTimer = null;
        }
        SaveDataManager.getInstance().removeListener(this);
    }

    @Override
    protected void onWindowVisibilityChanged(int i)
    {
		// 0 is View.VISIBLE. Each time the window becomes visible, the portal points are checked
		// unless a purchase dialog flag is set.
		if(i == 0)
        {
            if(!PurchaseDialogs.isModalFlagged())
                PurchaseDialogs.checkPortalPoints(new CoinBalanceListener(this), 1);
        }
        super.onWindowVisibilityChanged(i);
    }

    /**
     * Fills the confirmation text with the time until battle tickets are full and the potion
     * count. The time is the seconds to the next ticket plus 180 for each further missing ticket:
     * 100 seconds with three tickets short gives 100 + 2 * 180 = 460, shown as 0:07:40. BattleTime
     * must hold a number, since Double.parseDouble throws on null or other text.
     */
    public void setModalLabel(TextView modalMessage2)
    {
        double d = 0.0D;
        if(modalMessage2 != null)
        {
            int savePotion = SaveDataManager.getInstance().getIntVariable("BattlePotion");
            double battleTime = Double.parseDouble(SaveDataManager.getInstance().getVariable("BattleTime"));
            double serverTime = SaveDataManager.getInstance().getServerTime();
            int battleTicket = SaveDataManager.getInstance().getIntVariable("BattleTicket");
            double spanHealTime = battleTime - serverTime
                    + (double)(APKExpansionFilesDownloaderActivitya.BATTLE_TICKET_MAX - battleTicket - 1) * 180D;
            if(spanHealTime != 0.0D)
                d = spanHealTime;
        	// The int casts drop fractions, so 3725.9 seconds shows as 1:02:05.
        	int bat_hours = (int)d / 3600;
        	int bat_time = (int)d / 60 % 60;
           	int bat_sec = (int)d % 60;
            String s = String.format("%d:%02d:%02d", new Object[] {Integer.valueOf(bat_hours), Integer.valueOf(bat_time), Integer.valueOf(bat_sec)});
            // A zero or negative potion count uses "main_modal1" and a positive one "main_modal2";
            // both formats receive the time string and the count.
            if(savePotion <= 0)
            	modalMessage2.setText(String.format(LocalizedStrings.get("main_modal1"), new Object[] {
            	    s, Integer.valueOf(savePotion)
            	}));
			else
            	modalMessage2.setText(String.format(LocalizedStrings.get("main_modal2"), new Object[] {
            	    s, Integer.valueOf(savePotion)
            	}));
        }
    }
}
