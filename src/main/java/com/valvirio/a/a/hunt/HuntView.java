/*
 * Builds the hunt map screen and runs the path from picking a map to starting a battle. pauseAll
 * lays out the screen from i_hunt.csv and hunt_map.csv, and each map row becomes a button. A row
 * is locked when its save variable does not equal its condition value; otherwise its button shows
 * the share of its cards that are owned. Touching an open map opens a HuntModalView, and its mode
 * callbacks open a ModalView whose Integer tag onViewShown reads to pick a payment path and send
 * the start request. This view is the request's listener: onSelected starts the battle on success
 * or shows a modal keyed by result code. huntId, selectedMode and cost are shared state that must
 * be set before the request; release frees the views, lists and CSV files.
 */
package com.valvirio.a.a.hunt;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.media.AudioManager;
import android.os.Build;
import android.provider.Settings;
import android.view.View;
import android.widget.FrameLayout;

import com.valvirio.animation.BaseLayout;
import com.valvirio.animation.ResourceUtil;
import com.valvirio.battle.GameConnection;
import com.valvirio.card.ui.Card;
import com.valvirio.battle.HuntListener;
import com.valvirio.battle.SaveDataManager;
import com.valvirio.commu.friend2.MainView;
import com.valvirio.commu.friend2.StoreView;
import com.valvirio.config.dialog.ButtonDelegate;
import com.valvirio.config.dialog.CsvLoader;
import com.valvirio.config.dialog.DownloadManager;
import com.valvirio.config.dialog.ImageSubView;
import com.valvirio.config.dialog.InfoView;
import com.valvirio.config.dialog.LocalizedStrings;
import com.valvirio.config.dialog.MessageFeedView;
import com.valvirio.config.dialog.ModalView;
import com.valvirio.config.dialog.NumberImageView;
import com.valvirio.config.dialog.PurchaseDialogs;
import com.valvirio.config.dialog.TouchButton;
import com.valvirio.config.dialog.TutorialLayout;
import com.valvirio.config.dialog.ViewListener;
import com.valvirio.android_googleplay.guardiancrossE.APKExpansionFilesDownloaderActivitya;

import java.util.ArrayList;
import java.util.Iterator;

import jp.co.fentevan.payment.Host;
import jp.co.fentevan.payment.RootViewController;
import jp.co.fentevan.payment.ScriptEventView;
import jp.co.fentevan.payment.StoreInfo;
import jp.co.bellatix.effect.HuntCardEffect;
import jp.co.bellatix.hunt.GuardianInfoList;
import jp.co.bellatix.hunt.HuntResultScreen;
import jp.co.bellatix.bookcard.GLBookView;
import jp.co.bellatix.view.GlUtils;

public class HuntView extends BaseLayout implements ViewListener, ButtonDelegate,
		HuntModalDelegate, HuntListener {

	private TouchButton backButton;
	private TouchButton exitButton;
	private TouchButton bookButton;
	/**
	 * Package-private so InfoRefreshListener can re-lay out its text.
	 */
	InfoView infoText;
	private MessageFeedView messageDialog;
	private ImageSubView backgroundImage;
	private ImageSubView characterImage;
	private NumberImageView mapNumberView;

	private TouchButton mapSelectButton;
	/**
	 * Holds only the buttons of open maps, in CSV order. onTouched searches it to find which map
	 * was touched.
	 */
	private ArrayList mapButtons;
	/**
	 * Rows of hunt_map.csv as String arrays. The layout loop skips row 0.
	 */
	private ArrayList huntMapRows;
	private GameConnection apiRequest;
	private int huntId;
	/**
	 * 0 for the normal hunt and 1 for the special hunt. The mode callbacks set it before any start
	 * request.
	 */
	private int selectedMode;
	/**
	 * Coin price of a special hunt. pauseAll fixes it at 300, or at 100 once PremiumFlag is set.
	 */
	private int cost;
	private HuntModalView huntModalView;
	/**
	 * Until setFromHuntResult(true) is called, isEnabled reports false.
	 */
	private boolean fromHuntResult;
	private boolean tutorialMode;
	private ImageSubView dimOverlay;

	static {
		APKExpansionFilesDownloaderActivitya.init();
	}

	private void startBattle(GuardianInfoList selectedCard, GuardianInfoList aucCard) {
		// Spends one GAHunt, then replaces this screen with the result screen, built from the
		// start response's block and blockResult.
		SaveDataManager.getInstance().spendResource("GAHunt", 1);

		HuntResultScreen result = new HuntResultScreen(getContext()).setup(huntId, selectedMode, selectedCard, aucCard);
		RootViewController.getInstance().onViewClosed(result, true);
	}
	
    public static void applyVibrationSetting() {
		// Sets HuntCardEffect.vibrationDisabled from system state. From API 16 it is true when
		// vibrate_when_ringing is 1; below that it takes the ringer's shouldVibrate. If the
		// setting is missing, the flag keeps its old value, and with no audio service nothing
		// changes.
		AudioManager am = (AudioManager) RootViewController.getInstance().getSystemService(Context.AUDIO_SERVICE);
		if (am != null) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				ContentResolver contentResolver = RootViewController.getInstance().getApplicationContext().getContentResolver();
				try {
					HuntCardEffect.vibrationDisabled = Settings.System.getInt(contentResolver, "vibrate_when_ringing") == 1;
				} catch (Settings.SettingNotFoundException e) {
					GlUtils.logError(HuntView.class.getSimpleName(), e);
				}
			} else {
				boolean ret = am.shouldVibrate(AudioManager.VIBRATE_TYPE_RINGER);
				HuntCardEffect.vibrationDisabled = ret;
				GlUtils.logInfo(HuntView.class.getSimpleName(), "shouldVibrate done.");
			}
		}
	}

	private static ArrayList getHuntmapCSV() {
	    // Each call goes through CsvLoader. onTouched calls it again to fetch the touched row by
	    // index.
	    return CsvLoader.loadCsv("hunt_map.csv");
	    }

	@Override
	public void onViewShown(View view) {
		if (Host.APP_MODE != 2) {
			// Any APP_MODE other than 2 ends this callback with an Error before a tag is read.
			throw new Error("Host.APP_MODE:2 Hunt unsupported");
		}

		applyVibrationSetting();

			// Each tag maps to a payment path, and the last two arguments of requestHuntStart
			// change with it: 1 is free (11, 1), 2 is premium ticket (0, 0), 3 is normal ticket
			// (0, 0), 4 is paid with coins (12, cost). Tag 5 (short of coins) opens the store.
			// A view without an Integer tag throws.
			if((Integer)view.getTag() == 1){

				  apiRequest.requestHuntStart(huntId, selectedMode, tutorialMode, 11, 1);
				apiRequest.retryOrSave();
				
			}else if((Integer)view.getTag() == 2){
				SaveDataManager.getInstance().spendResource("PremiumTicket", -1);
				
				apiRequest.requestHuntStart(huntId, selectedMode, tutorialMode, 0, 0);
				  apiRequest.retryOrSave();
			}else if((Integer)view.getTag() == 3){
				  SaveDataManager.getInstance().  spendResource("NormalTicket", -1);
				  apiRequest.requestHuntStart(huntId, selectedMode, tutorialMode, 0, 0);
				  apiRequest.retryOrSave();
				  
			}else if((Integer)view.getTag() == 4){
				if(SaveDataManager.getInstance().getIntVariable("PremiumFlag") == 0)
					SaveDataManager.getInstance().  setIntVariable("PremiumFlag", 1);
				  
				  apiRequest.requestHuntStart(huntId, selectedMode, tutorialMode, 12, cost);
				  apiRequest.retryOrSave();
			}else if((Integer)view.getTag() == 5){
				StoreView store = new StoreView(getContext());
				store.setFromHuntFlag(true);
				RootViewController.getInstance().onViewVisibilityChanged(store, true);
			}
			// Releases the modal after whichever branch ran, including a tag that matches no
			// branch.
			if(view instanceof ModalView) 
				((ModalView)view).release();
		
	}

	@Override
	public void onSelected(GameConnection request) {
		if (request.isDataReady()) {
			// On success the response holds block and blockResult, which become the selected and
			// auction card lists for startBattle.
			Object block = request.responseData.get("block");
			Object blockResult = request.responseData.get("blockResult");
			
			GlUtils.logInfo("HuntView", "block=" + block);

			
			startBattle(new GuardianInfoList(block), new GuardianInfoList(blockResult));
		} else {
			// On failure the result entry must be present and numeric, or this line throws.
			int result = Integer.parseInt(request.responseData.get("result").toString());
			
			
			switch (result) {
			// Code 7 shows the short-of-points message when isSqmk is true. Otherwise it opens a
			// yes/no modal tagged 5, which onViewShown turns into a store visit.
			case 7:
					
				if(StoreInfo.isSqmk()){
				
					PurchaseDialogs.showModalMessage( getContext(), this, LocalizedStrings.get("android_short_of_point_sphunt") );
					
				}else{
					ModalView modal = ModalView.showChoice(LocalizedStrings.get("hunt_modal6"), "yes", "no");
					modal.setTag(5);
					modal.setModalViewDelegate(this);
					addView(modal);
				}
				
				break;
						
			// Code 11 shows only the maintenance text. No retry is offered.
			case 11:
				ModalView modal2 = ModalView.showOk(LocalizedStrings.get("android_sphunt_sqmk_api_maintenance"));
				addView(modal2);
				break;
			default:
				// Any other code is formatted into the start error text. For example, result 3
				// fills the format slot with 3.
				ModalView modal = ModalView.showOk(String.format(LocalizedStrings.get("android_sphunt_start_error"), result));
				addView(modal);
				break;
			}
		}
	}

	@Override
	public void onCancelled(GameConnection request) {
		// Only logs. No modal appears and the screen stays as it is.
		GlUtils.logInfo("HuntTicketError", "errorGameConnection");					
		
	}
	
	
	public HuntView(Context context) {
		// Builds nothing. The whole layout is created in pauseAll.
		super(context);
	}

	@Override
	public void pauseAll() {
		super.pauseAll();

		// Each pauseAll makes a new request object and sets this view as its listener for
		// onSelected and onCancelled.
		apiRequest = new GameConnection();
		apiRequest.listener = this;
		
		Rect screen = RootViewController.getScreenRect();
		int screenW = screen.width() ;
		int screenH = screen.height();

		FrameLayout.LayoutParams baseLp = new FrameLayout.LayoutParams(screenW, screenH);
		this.setLayoutParams(baseLp);

		tutorialMode = ScriptEventView.obtain().tutorialFlag;

		// チュートリアル時true
		int leaveMessageFlag = 0;
		// A flag of 1 keeps the dim overlay, character, message and exit button off screen. The
		// tutorial and the two limit cases below set it.
		if (tutorialMode) {
			leaveMessageFlag = 1;
		}

		TutorialLayout layout = new TutorialLayout("i_hunt.csv");

		backgroundImage = (ImageSubView) layout.createView("bg");
		// Screen-sized rectangle. The CSV's x and y values are fractions of its width and height.
		Rect baseRect = new Rect(baseLp.leftMargin, baseLp.topMargin, baseLp.leftMargin + baseLp.width,
				baseLp.topMargin + baseLp.height);
		addView(backgroundImage);

		infoText = new InfoView(getContext());
		infoText.setText(LocalizedStrings.get("info_hunt"));
		addView(infoText);
		backButton = (TouchButton) layout.createView("back");
		backButton.delegate = this;
		bookButton = (TouchButton) layout.createView("book");
		bookButton.delegate = this;
		addView(bookButton);

		// In the tutorial, back and book get no delegate, so touching them does nothing.
		if(tutorialMode){
			backButton.delegate = null;
			bookButton.delegate = null;
				
		}

		cost = 300;
		// For example, PremiumFlag 0 keeps cost at 300, and any other value sets it to 100.
		if(SaveDataManager.getInstance().  getIntVariable("PremiumFlag") != 0)
			cost = 100;
	
		mapButtons = new ArrayList();
		huntMapRows = getHuntmapCSV();
		// Starts at 1, skipping row 0. Columns used: 0 hunt id, 2 locked image, 3 condition
		// variable, 4 required value, 5 open image, 7 and 8 relative x and y, and 9 onward card
		// ids up to the first negative.
		for(int i = 1; i < huntMapRows.size(); i++)
		{
			String[] aRow = (String[]) huntMapRows.get(i);
			String conditionCheck = aRow[3];
			int conditionVal = Integer.parseInt(aRow[4]);
			float x = Float.parseFloat(aRow[7]);
			float y = Float.parseFloat(aRow[8]);
			boolean enabled = false;
					 
			// 条件チェック
			int dataVal = SaveDataManager.getInstance().  getIntVariable(conditionCheck);
			
			// In the tutorial only the HuntTutorial row is kept, and it is forced open. Outside
			// the tutorial that row is dropped.
			if(tutorialMode){
				if(conditionCheck.equals("HuntTutorial"))
				{
					dataVal = 1;
				}else{
					continue;
				}
			}	else{
				if(conditionCheck.equals("HuntTutorial"))
				{
					continue;
				}
			}

			// A map opens only on an exact match. For example, a variable of 2 against a condition
			// of 3 stays locked.
			enabled = (dataVal == conditionVal);
			if(!enabled)
			{
				// 条件を満たさないマップは選択できないボタンとして表示
				x = x * baseRect.width();
				y = y * baseRect.height();

				// A locked button gets no delegate and is not put in mapButtons, so onTouched
				// never acts on it.
				mapSelectButton = (TouchButton) layout.createView("map_select");

				FrameLayout.LayoutParams lockedLp = (FrameLayout.LayoutParams) mapSelectButton.getLayoutParams();

				if(lockedLp != null)
				{
					// Margin is the scaled point plus half the button size. For example, x 0.5 on
					// a 1280-wide screen with a 100-wide button gives 640 + 50 = 690.
					lockedLp.leftMargin = (int)x + lockedLp.width / 2;
					lockedLp.topMargin = (int)y + lockedLp.height / 2;

					mapSelectButton.setLayoutParams(lockedLp);
				}
				// The literal text null in column 2 means the locked button gets no image.
				mapSelectButton.setOffImage(!aRow[2].equals("null")
						? DownloadManager.loadScaledBitmap(aRow[2], lockedLp.width, lockedLp.height) : null);
				mapSelectButton.setTag(i);
				addView(mapSelectButton);
				continue;
			}
			
			x = x * baseRect.width();
			y = y * baseRect.height();
			
			// ボタンを作成
			mapSelectButton = (TouchButton) layout.createView("map_select");
			
			FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mapSelectButton.getLayoutParams();
			
			if(lp != null)
			{
				lp.leftMargin = (int)x + lp.width / 2;
				lp.topMargin = (int)y + lp.height / 2;

				mapSelectButton.setLayoutParams(lp);
				mapSelectButton.setOffImage(DownloadManager.loadScaledBitmap(aRow[5], lp.width, lp.height));
				mapSelectButton.setTag(i);
				mapSelectButton.delegate = this;
			}
			
			int totalCardCount = 0;
			// 所持しているか
			float haveCount = 0;
			// Reads card ids from column 9 until the first negative. A row with no negative is
			// read to its end.
			for(int j = 9; j < aRow.length; j++)
			{
				int cardId = Integer.parseInt(aRow[j]);
				if(cardId < 0)
				{
					break;
				}
				++totalCardCount;
				Card cardData = Card.create( cardId, 1 );
				// Counts cards whose owned count is 0 or less, so ratio is the missing share, not
				// the owned share.
				if(cardData.getCount() <= 0){
					haveCount += 1.0f;
				}
			}
			
			// For example, 1 missing card out of 4 gives 0.25.
			float ratio = haveCount / totalCardCount;
			
			// 完了具合を表示
			if(ratio != 1.0f)
			{
				backgroundImage = (ImageSubView) layout.createView("map_image1");
				
				mapSelectButton.addView(backgroundImage);
				backgroundImage = (ImageSubView) layout.createView("map_bar1");

				FrameLayout.LayoutParams  barLp = (FrameLayout.LayoutParams) backgroundImage.getLayoutParams();
				// The bar loses the missing share of its width: 0.25 leaves three quarters.
				// backgroundImage is reused here, so after the loop it points to the last map's
				// bar image.
				barLp.width -= barLp.width * ((float)ratio);
				backgroundImage.setLayoutParams(barLp);

				mapSelectButton.addView(backgroundImage);
			}else
			{
				backgroundImage = (ImageSubView) layout.createView("map_image2");

				mapSelectButton.addView(backgroundImage);

				backgroundImage = (ImageSubView) layout.createView("map_bar2");

				mapSelectButton.addView(backgroundImage);
			}
			
			mapNumberView = (NumberImageView) layout.createView("map_number");
			
			// Percent owned, truncated. For example, 1 missing out of 3 gives 100 - 33.33 = 66.67,
			// shown as 66.
			mapNumberView.setNumber((int)(100.0f - ratio * 100.0f));
			mapNumberView.setBackgroundColor(0x00000000);
			mapSelectButton.addView(mapNumberView);
			
			addView(mapSelectButton);
			
			mapButtons.add(mapSelectButton);
		}
		
		// Added after the map buttons, so it comes later in child order.
		addView(backButton);
		
		Rect textRect = RootViewController.getScreenRect();
		Context c = getContext();
		dimOverlay = new ImageSubView(c).withRect(textRect);

			dimOverlay.setBackgroundColor(Color.argb(0x99, 0x00, 0x00, 0x00));
             		 
			characterImage = (ImageSubView) layout.createView("chara");
		// メッセージ
		int linkedCount = SaveDataManager.getInstance().getUnlinkedCards().size();
		int linkMax = SaveDataManager.getInstance().friendMax;

		// Releases any dialog left from an earlier pauseAll before a new one is made.
		if (messageDialog != null) {
			messageDialog.release();
			messageDialog = null;
		}

		messageDialog = new MessageFeedView(getContext());
		messageDialog.setName(LocalizedStrings.get("hunt_name"));
		if (linkedCount >= linkMax) {
			// Both limit cases set the flag too, so the intro group is added only when message 1
			// was chosen.
			leaveMessageFlag = 1;
			messageDialog.setMessage(LocalizedStrings.get("hunt_message3"));
		} else if (linkedCount + 1 == linkMax) {
			leaveMessageFlag = 1;
			messageDialog.setMessage(String.format (LocalizedStrings.get("hunt_message2"), linkMax - linkedCount));
		} else {
			messageDialog.setMessage(LocalizedStrings.get("hunt_message1"));
		}
		// Screen-sized button added last in the intro group, so a tap anywhere over the intro
		// reaches onTouched.
		exitButton = new TouchButton(getContext()).withFrame(RootViewController.getScreenRect());
		exitButton.delegate = this;
		
		if(leaveMessageFlag == 0)
		{
			addView(dimOverlay);
			addView(characterImage);
			addView(messageDialog);
			addView(exitButton);
		}

		// Frees the layout loader once every view has been created from it.
		layout.release();

	}

	@Override
	public void onViewHidden(View view) {
		  if(view instanceof ModalView)
                  ((ModalView)view).release();
		  // Asks for collection after a modal is released.
		  GlUtils.requestGc(this);
	}

	@Override
	public void onViewTapped(View view) {
	}

	@Override
	public void onTouched(View view) {
	  
	  Context context = getContext();
		
	  if (view == backButton) {
		  // Back replaces this screen with the main view.
		  MainView main = new MainView(context);
		  RootViewController.getInstance().onViewClosed(main, true);
		  return;
	  }
		
	  if (view == bookButton) {
		  // The listener re-lays out infoText when the book view calls it.
		  GLBookView dialog = new GLBookView(context, new InfoRefreshListener(this));
		  RootViewController.getInstance().onViewVisibilityChanged(dialog, true);
		  return;
	  }

		// The exit button closes the intro only when the message can no longer advance. At the
		// card limit it goes to MainView; below it, it removes the overlay parts in place.
		if (view == exitButton) {
			if (!messageDialog.isReadyToAdvance()) {
				   if(SaveDataManager.getInstance().getUnlinkedCards().size() == SaveDataManager.getInstance().friendMax)
					   {
						   MainView main = new MainView(context);
						   RootViewController.getInstance().onViewClosed(main, true);
					   }else{
						   ResourceUtil.removeFromParent(messageDialog);
						   ResourceUtil.removeFromParent(characterImage);
							ResourceUtil.removeFromParent(exitButton);
							// Clears any animation and hides the overlay rather than removing it.
							this.setAnimation(null);
							this.dimOverlay.setVisibility(GONE);

					   }
			}
			return;

		}
		
		// Matches by identity. The button's tag is its CSV row index, which is used to reload that
		// row.
		Iterator iter = mapButtons.iterator();
		while (iter.hasNext()) {
			
			TouchButton button =  (TouchButton) iter.next();
			if(view == button)
			{
				int index = (Integer)button.getTag();
				String[] map = (String[]) getHuntmapCSV().get(index);
				  // Set here and later sent by requestHuntStart.
				  huntId = Integer.parseInt(map[0]);

				// Releases any earlier mode modal, so only one is attached at a time.
				if(huntModalView != null)
				{
					huntModalView.release();
					huntModalView = null;
				}

				huntModalView = HuntModalView.create(map);
				huntModalView.setHuntModalViewDelegate(this);
				huntModalView.setBackgroundColor(0x00000000);
				addView(huntModalView);
				
				break;
			}

		}
	}
	@Override
	public void release() {
		
		// Recycles and detaches the whole view tree before each field is released and cleared.
		ResourceUtil.recycleViewTree(this);
		ResourceUtil.removeAllChildren(this);
		ResourceUtil.removeFromParent(this);
		
	    if (this.infoText != null) {
            this.infoText.release();
		    this.infoText = null;
	    }

	  	if(huntModalView != null)
	  	{
	  		huntModalView.release();
	  		huntModalView = null;
	  	}
		
		if (messageDialog != null) {
			messageDialog.release();
			messageDialog = null;	
		}

		if(backButton != null){
			backButton.recycle();
			backButton = null;
		}
	
		if(bookButton != null){
				bookButton.recycle();
				bookButton = null;
			} 
			
		if(exitButton != null){
		exitButton.recycle();
		exitButton = null;
	} 

	if(mapSelectButton != null){
		mapSelectButton.recycle();
		mapSelectButton = null;
	} 
	
	if(backgroundImage != null){
		backgroundImage.release();
		backgroundImage = null;
	} 

	if(mapNumberView != null){
		mapNumberView.release();
		mapNumberView = null;
	} 

	if(dimOverlay != null){
		dimOverlay.release();
		dimOverlay = null;
	} 
	
	if(characterImage != null){
		characterImage.release();
		characterImage = null;
	} 


			
		if (messageDialog != null) { 
			messageDialog.release();
			messageDialog = null;
		}

		if(mapButtons != null){
			Iterator iter = mapButtons.iterator();
			while (iter.hasNext()) {
				TouchButton button =  (TouchButton) iter.next();
				if(button != null)
					button.recycle();
			}
			
			mapButtons.clear();
			mapButtons = null;
		}
		
		if(huntMapRows != null){
			Iterator iter2 = huntMapRows.iterator();
			while (iter2.hasNext()) {
				String[] map = (String[]) iter2.next();
				for(int i = 0; i < map.length;  i++)
				{
					String o = map[i];
				}
			}
			
			huntMapRows.clear();
			huntMapRows = null;
		}

	    if (apiRequest != null) {
			// Clears the request state and drops it, so no later response reaches this view
			// through it.
			apiRequest.clearState();
	    	apiRequest = null;
	    }
		// Releases, by name, the map CSV and the i_hunt_modal.csv file.
		CsvLoader.releaseFile("hunt_map.csv");
		CsvLoader.releaseFile("i_hunt_modal.csv");
		super.release();
	}

	

	// ノーマルハント選択
	@Override
	public void onNormalHuntSelected(View view) {
		// 選択したモードを適用
		selectedMode = 0;

		// huntModalView must be non-null here, because it is released without a check.
		huntModalView.release();
		huntModalView = null;

		// The tutorial sets NormalTicket to 0 and starts at once, with no payment and no
		// confirmation modal.
		if(tutorialMode){
			
			SaveDataManager.getInstance().setIntVariable("NormalTicket", 0);
			apiRequest.requestHuntStart(huntId, selectedMode, tutorialMode, 0, 0);
			apiRequest.onSessionChanged(true);
		}
		else if(1 == SaveDataManager.getInstance().getIntVariable("FreeHunt")){
			
			ModalView modal = ModalView.showChoice( LocalizedStrings.get("hunt_modal1"), "yes", "no");
			modal.setTag(1);
			modal.setModalViewDelegate(this);
			addView(modal);
		}
		else if(1 <= SaveDataManager.getInstance().getIntVariable("NormalTicket") ){
	
				ModalView modal = ModalView.showChoice( LocalizedStrings.get("hunt_modal3"), "yes", "no");
				modal.setTag(3);
				modal.setModalViewDelegate(this);
				addView(modal);
			}
			else {
			
			  ModalView modal = ModalView.showOk( LocalizedStrings.get("hunt_modal5") );
			  addView(modal);
			}

	}

	@Override
	public void onSpecialHuntSelected(View view) {
		
		huntModalView.release();
		huntModalView = null;
		
		// 選択したモードを適用
		selectedMode = 1;
		
		// A premium ticket is offered first, as tag 2. Without one, the path depends on isSqmk.
		if(1 <= SaveDataManager.getInstance().getIntVariable("PremiumTicket"))
		{
			ModalView modal = ModalView.showChoice( LocalizedStrings.get("hunt_modal2"), "yes", "no");
			modal.setTag(2);
			modal.setModalViewDelegate(this);
			addView(modal);
		}	
		else
		{
			if(!StoreInfo.isSqmk()){
				
				int prePay = SaveDataManager.getInstance().getIntVariable("PremiumFlag");

				boolean f;
				
				if(prePay == 0)
					f = false;
				else
					f = true;
				
				// When isSqmk is false, the purchase flow starts, with PremiumFlag passed as a
				// boolean: 0 becomes false and any other value true.
				PurchaseDialogs.startSpHuntPurchase( getContext(), this, huntId, f, this ) ;
				
			}else{
				
			// Coins must be strictly more than cost. For example, 300 coins at cost 300 gets the
			// short-of-coins modal tagged 5.
			if(cost < SaveDataManager.getInstance().getIntVariable("GameCoin") ){
		
			  ModalView modal = ModalView.showChoice( String.format(LocalizedStrings.get("hunt_modal4") , cost) , "yes", "no" );
			  modal.setTag(4); 
			  modal.setModalViewDelegate(this); 
			  addView(modal); 
			}
			else {
				ModalView modal = ModalView.showChoice( LocalizedStrings.get("hunt_modal6"), "yes", "no");
				modal.setTag(5);
				modal.setModalViewDelegate(this);
				addView(modal);
			}
			}
		}
	}

	
	
	@Override
	public void onRareHuntSelected(View view) {
		// Only closes the mode modal. No mode is set and no request is sent.
		if(huntModalView != null)
		{
			huntModalView.release();
			huntModalView = null;
		}
	}
	
	@Override
	public boolean isEnabled() {
		// Reports disabled unless the view was flagged as coming from a hunt result.
		if (!fromHuntResult) {
			return false;
		}
		return super.isEnabled();
	}

	public void setFromHuntResult(boolean flag) {
		this.fromHuntResult = flag;
	}

}
