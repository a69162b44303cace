/*
 * Shows an area map: a GL map view under overlay layers (black fade layer, dimmed panel holding a
 * minimap, name banner, floor badge, world-map and show-map buttons) laid out from i_map.csv, with
 * per-area settings read from areamap.csv rows keyed by map number. showAreaMap records the target
 * map and start symbol, saves the map number, and starts a handler-driven step sequence in
 * onTimerTick. That sequence fades to black, calls initMap, then plays either a floor-change
 * animation or a plain fade back. initMap builds the views on its first call and reloads size,
 * BGM, kind, name, floor and minimap from the CSV whenever the map number changes. Static
 * mapSymbol, nextSymbol, mapScrollPoint and mapScale are shared by all instances and decide where
 * updateMapScroll centers the map; releaseMap tears everything down so the next initMap rebuilds.
 */
package com.valvirio.commu.friend2;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.valvirio.android_googleplay.guardiancrossE.APKExpansionFilesDownloaderActivitya;
import com.valvirio.animation.ResourceUtil;
import com.valvirio.battle.KeyValueSink;
import com.valvirio.battle.SaveDataManager;
import com.valvirio.config.dialog.ButtonDelegate;
import com.valvirio.config.dialog.CsvLoader;
import com.valvirio.config.dialog.DownloadManager;
import com.valvirio.config.dialog.ImageSubView;
import com.valvirio.config.dialog.SoundManager;
import com.valvirio.config.dialog.TouchButton;
import com.valvirio.config.dialog.TutorialLayout;
import com.valvirio.config.dialog.ViewListener;
import jp.co.fentevan.payment.ActivityLifeCycleListener;
import jp.co.fentevan.payment.ActivityLifeCycleListenerList;
import jp.co.bellatix.field.quest.MapEventListener;
import jp.co.bellatix.field.quest.MapGLView;
import jp.co.bellatix.view.GlUtils;

import java.util.Arrays;
import java.util.HashMap;

import jp.co.fentevan.payment.RootViewController;

public class AreaMapView extends FrameLayout implements ViewListener, ButtonDelegate, KeyValueSink, ActivityLifeCycleListener, MapEventListener
{
	private static final String TAG;
	/**
	 * The map for which showAreaMap and resetIfCurrentMap force mapSymbol to 0, so the map centers
	 * instead of scrolling to a symbol.
	 */
	public static int defaultMapNumber;

	static {
		APKExpansionFilesDownloaderActivitya.initialize();
		defaultMapNumber = 101;
		TAG = AreaMapView.class.getSimpleName();
	}

	/**
	 * Called by onTouched when the world-map button is hit; it must be assigned before that touch,
	 * as it is called directly.
	 */
	public static OverlayCallback mapCallback;

	/**
	 * Created once by initMap and disposed in releaseMap; most methods use it directly, so initMap
	 * must run first.
	 */
	MapGLView mapView;
	/**
	 * Black cover that onTimerTick fades in before the map is rebuilt and fades out afterwards.
	 */
	ImageSubView fadeLayer;

	/**
	 * Drives onTimerTick: each step queues message 1 with its delay, and once this is null a tick
	 * that still arrives does nothing.
	 */
	private OverlayMessageHandler timerHandler;

	/**
	 * Set at the end of each initMap; while false, initMap builds all views. releaseMap clears it.
	 */
	private boolean isMapInitialized = false;

	/**
	 * Half-transparent black (alpha 127) touch panel over the map frame that holds the minimap;
	 * touching it hides it again.
	 */
	private TouchButton overlayPanel;

	private ImageSubView minimap;
	/**
	 * Copy of the previous minimap image, made on a floor change and blinked in step 13.
	 */
	private ImageSubView minimapSnapshot;

	private ImageSubView nameLayer;
	private TextView nameLabel;

	/**
	 * Column 11 of the area row; a negative value means no floor badge and lets
	 * updateButtonVisibility toggle the panel and show-map button.
	 */
	private int floorNumber;
	private ImageSubView floorBg;
	private ImageSubView floorLayer;
	/**
	 * Holds the previous floor image so it can slide out while floorLayer slides in.
	 */
	private ImageSubView floorLayerNext;

	private TouchButton worldMapButton;
	private TouchButton showMapButton;

	private ImageSubView tempLayer1;
	private ImageSubView tempLayer2;

	/**
	 * Column 9 of the area row, kept only when mapKind is negative; onViewShown passes it to
	 * showAreaMap as the start symbol.
	 */
	private String worldMapSymbol;

	/**
	 * Set by initMap when the area name changes and the floor does not rise; makes step 1 go to
	 * step 2 instead of step 5.
	 */
	private boolean hasFloorChange;

	/**
	 * Set when the world-map button is taken and cleared by onViewTapped; while set, onTouched
	 * ignores every touch.
	 */
	private boolean touchBlocked;

	/**
	 * Current step of onTimerTick; step 7 matches no branch, so the sequence stops there.
	 */
	private int timerCount;

	private int pendingState;
	private boolean pendingInit = false;
	/**
	 * Map number last built by initMap; -1 means none yet, which marks the next call as the first
	 * build. releaseMap resets it.
	 */
	private int lastMapNumber = -1;

	/**
	 * Column 8 of the area row; a negative value shows the world-map button, and onViewShown
	 * passes this value to showAreaMap as the map number.
	 */
	private int mapKind;
	private int mapNumber;


	/**
	 * One-shot scroll target that updateMapScroll uses and then clears.
	 */
	static Point mapScrollPoint;
	/**
	 * Scaled world size set by initMap; updateMapScroll does nothing until it exists.
	 */
	private Rect mapBounds;
	/**
	 * Symbol to scroll to; 0 means scroll to a computed position instead.
	 */
	private static int mapSymbol;
	/**
	 * Last NextSymbol value from save data or onPair, used as a fallback start symbol.
	 */
	private static int nextSymbol;
	/**
	 * Scale from the layout's map entry, applied to the CSV world size.
	 */
	private static double mapScale;

	/**
	 * Set by onResume; onTimerTick polls every 100 ms until it is true, and initMap clears it when
	 * it refreshes a paused map view.
	 */
	private boolean isReadyToRun = false;
	/**
	 * Set when step 1 runs while the root controller is inactive; onResume2 then runs the skipped
	 * initMap.
	 */
	private boolean hasDeferredInit = false;


	/**
	 * Rows keyed by the map number as text; the columns used are 1 name, 3-4 world size, 5-6 split
	 * counts, 7 BGM key, 8 kind, 9 world-map symbol, 10 area name, 11 floor, 12 minimap image.
	 */
	private static HashMap getAreaMapCSV(){ return CsvLoader.loadCsvAsMap("areamap.csv"); }
	public static void setMapSymbol( int v ){ mapSymbol = v; }
	public static void clearMapSymbol(){ mapSymbol = 0; }
	public static void setMapScrollPosition( Point p ){ mapScrollPoint = p; }

	/**
	 * Returns column 1 of the area row, or "no name" when the number has no row.
	 */
	public static String getAreaName(int mapNumber) {
		String csvLine[] = (String[])getAreaMapCSV().get(String.valueOf(mapNumber));

		return (csvLine != null)? csvLine[1] : "no name";
	}




	/**
	 * Bound to the thread that creates the view; onMove and onPause post their work through it.
	 */
	private Handler uiHandler = new Handler();


	/**
	 * True while a showAreaMap sequence or a world-map selection is under way; steps 6 and 12
	 * clear it, and so does onViewTapped when the view is enabled.
	 */
	boolean isBusy = false;

	/**
	 * Registers for activity lifecycle callbacks, which releaseMap removes; no child views exist
	 * until initMap.
	 */
	public AreaMapView(Context context){
		super(context);

		ActivityLifeCycleListenerList.getInstance().addListener(this);
	}

	/**
	 * Needs the views built by initMap, since the panel, minimap, show-map button and fade layer
	 * are used directly. Only a negative floor allows toggling: true shows the panel with the live
	 * minimap, false shows the show-map button instead. With a floor of 0 or more, both the panel
	 * and that button stay hidden.
	 */
	private void updateButtonVisibility( boolean hasTabButtons ){
		if( floorNumber < 0 ){
			if( hasTabButtons ){
				overlayPanel.setVisibility(View.VISIBLE);

				if(minimapSnapshot != null){
					minimapSnapshot.setVisibility(View.GONE);
				}
				minimap.setVisibility(View.VISIBLE);

				showMapButton.setVisibility(View.GONE);
			}
			else
			{
				overlayPanel.setVisibility(View.GONE);

				minimap.setVisibility(View.GONE);

				showMapButton.setVisibility(View.VISIBLE);
			}
			fadeLayer.setVisibility(View.GONE);
		}
		else
		{
			overlayPanel.setVisibility(View.GONE);

			showMapButton.setVisibility(View.GONE);
		}

		// Clearing animations drops fill-after effects left by the timer sequence, so each view
		// shows its real state before the view is re-enabled.
		if( hasTabButtons )
		{
			if( fadeLayer != null )
				fadeLayer.clearAnimation();
			if( floorLayer != null )
				floorLayer.clearAnimation();
			if( floorLayerNext != null )
				floorLayerNext.clearAnimation();
			overlayPanel.clearAnimation();

			if(minimapSnapshot != null){
				minimapSnapshot.clearAnimation();
			}
			if(minimap != null){
				minimap.clearAnimation();
			}

			setEnabled(true);
		}
	}

	/**
	 * The default target centers the screen in the world: a 2000x1200 world on a 1280x720 screen
	 * gives (720/2 - 0.5) = 359 and (480/2 - 0.5) = 239. A pending scroll point replaces that
	 * target and is consumed. Otherwise, before the first build, a positive nextSymbol becomes
	 * mapSymbol. A nonzero mapSymbol jumps straight to that symbol (duration 0), and only a zero
	 * mapSymbol uses x and y.
	 */
	final void updateMapScroll(){
		if( mapBounds != null ){
			Rect frame = RootViewController.getScreenRect();

			int x = (int)((mapBounds.width() -frame.width()) /2 -0.5f);
			int y = (int)((mapBounds.height() -frame.height()) /2 -0.5f);

		    GlUtils.logInfo(TAG, "MainMapView.mapSymbol=" + mapSymbol);
		    GlUtils.logInfo(TAG, "MainMapView.nextSymbol=" + nextSymbol);
		    GlUtils.logInfo(TAG, "MainMapView.mapScrollPoint=" + mapScrollPoint);

			if( mapScrollPoint != null ){
				x = mapScrollPoint.x;
				y = mapScrollPoint.y;
				mapScrollPoint = null;
			}
			else if( !isMapInitialized && nextSymbol >0 ){
				mapSymbol = nextSymbol;
			}
			if( mapSymbol != 0 )
				mapView.queueScrollToSymbol( mapSymbol, 0 );
			else
		        mapView.queueTimedSymbol( x, y );
		}
	}

	@Override
	public void onMove(int dx, int dy){
		// Hands the drag delta to uiHandler's thread as a TouchTimeTask.
		uiHandler.post( new TouchTimeTask( this, dx, dy ) );
	}

	/**
	 * Disables the view and marks it busy until the step sequence ends, then picks the start
	 * symbol, e.g. "SB12" gives 12.
	 */
	public void showAreaMap(int mapNumber, String areaName){
		setEnabled(false);
		isBusy = true;
		this.mapNumber = mapNumber;

		// a symbol string carries its number after a two-letter prefix
		if( areaName != null && areaName.length() > 2){
			mapSymbol = Integer.parseInt(areaName.substring(2));

		    GlUtils.logInfo("", "MainMapView.mapSymbol=" + mapSymbol);
		}
		else{
			// Without a usable name, mapSymbol becomes 0 unless this is not the default map and
			// nextSymbol is negative, in which case nextSymbol is copied.
			if( this.mapNumber == this.defaultMapNumber || nextSymbol >= 0 ){
			    GlUtils.logInfo("", "MainMapView.mapSymbol=0");
				mapSymbol = 0;
			}
			else
			{
			    GlUtils.logInfo("", "MainMapView.nextSymbol=" + nextSymbol);
				mapSymbol = nextSymbol;
			}
		}

		// Saved so a later first build of initMap reads the same map number back.
		SaveDataManager.getInstance().setIntVariable("AreaMap", mapNumber);

		if( timerHandler == null)
		{
			timerHandler = null;
		}
		// A fresh handler starts the sequence at step 0 with an immediate tick.
		timerHandler = new OverlayMessageHandler(this);
		timerHandler.sendEmptyMessage(1);
		timerCount = 0;
	}


	@Override
	public void onViewShown(View subview){
		updateButtonVisibility(false);

		showAreaMap(mapKind, worldMapSymbol);
	}

	public void scrollToSymbol(String symbol){
		// Uses the same two-character prefix as showAreaMap, but animates over 1000 instead of
		// jumping; a shorter or non-numeric string throws.
		int symbolNum = Integer.parseInt(symbol.substring(2));
		mapView.queueScrollToSymbol(symbolNum, 1000);
	}

	@Override
	public void onPair(String key, String value){
		// Save-data pairs: NextSymbol is stored and sent to the map, and a key containing "SB" is
		// read as SB plus a symbol number, e.g. ("SB7", "3") queues pair 7 to event 3.
		if( key.equals("NextSymbol") )
		{
			nextSymbol = Integer.parseInt(value);
			mapView.queueSymbolState(nextSymbol);
		}
		else if( key.indexOf("SB")!=-1 )
		{
			int symbol = Integer.parseInt(key.substring(2));
			int eventId = Integer.parseInt(value);
			mapView.queueSymbolPair(symbol, eventId);
		}
	}

	public void initMap(boolean inProgress){
		GlUtils.logInfo(TAG, "initMAP : "+lastMapNumber+" => "+mapNumber+", isInitMap = "+isMapInitialized);
		pendingInit = false;
		// A map already built is skipped; the view is built only when the number changes (the
		// first call, with no map read yet, builds it).
		if( mapNumber!=0 && lastMapNumber==mapNumber )return;

		// A first build always uses BGM mode 0 below.
		boolean isFirstInit = lastMapNumber<0;
	        lastMapNumber = mapNumber;

	        if(lastMapNumber != 3 ){
	        	GlUtils.logInfo("","");
	        }

	    // Builds the view tree once; views added later draw above earlier ones, so the map is
	    // lowest and the buttons are on top.
	    if( isMapInitialized == false )
	    {
	    	mapView = MapGLView.create(RootViewController.getAppContext(), this, CsvLoader.loadCsvAsMap("areamap.csv"));

	    	addView(mapView);

	    	timerHandler = new OverlayMessageHandler(this);

	    	TutorialLayout loginLayout = new TutorialLayout("i_map.csv");
	    	// The layout's map entry gives this view's size and margins, and the same rect is used
	    	// for the touch area, fade layer and panel.
	    	Rect frame = loginLayout.getBounds("map");
	    	FrameLayout.LayoutParams prms = new FrameLayout.LayoutParams((int)frame.width(), (int)frame.height());
	    	prms.gravity = Gravity.LEFT;
	    	prms.setMargins( frame.left, frame.top, frame.right, frame.bottom );
	        this.setLayoutParams(prms);
	        this.setClipChildren(false);

	        mapScale = loginLayout.getScaledValue("map");

	        mapView.setTouchLocalRect(new RectF(0, 0, frame.width(), frame.height()));

	        OverlayTouchView touchView = new OverlayTouchView(this, RootViewController.getAppContext());
	        addView(touchView);

	        fadeLayer = new ImageSubView(getContext()).withRect(frame);
	        fadeLayer.setBackgroundColor(Color.BLACK);
	        fadeLayer.setVisibility(View.GONE);
	        addView(fadeLayer);

	        overlayPanel = new TouchButton(getContext()).withFrame(frame);
	        overlayPanel.setBackgroundColor(Color.argb(127, 0, 0, 0));
	        overlayPanel.setDelegate(this);
	        overlayPanel.pressedScale = 1;
	        addView(overlayPanel);

	        minimap = (ImageSubView)loginLayout.createView("minimap");
	        overlayPanel.addView(minimap);
	        
	        this.nameLayer = (ImageSubView)loginLayout.createView("name");
	        addView(this.nameLayer);
	        nameLabel = (TextView)loginLayout.createView("name_label");
	        nameLabel.setGravity(Gravity.CENTER);
	        // Triples the layout's text size in raw pixels for the area name.
	        nameLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, nameLabel.getTextSize()*3);
	        nameLabel.setSingleLine(true);
	        nameLayer.addView(nameLabel);
	        
	        floorBg = (ImageSubView)loginLayout.createView("floor_bg");
	        floorBg.setVisibility(View.VISIBLE);
	        floorBg.setClipChildren(false);
	        addView(floorBg);
	        
	        floorLayer = (ImageSubView)loginLayout.createView("floor");
	        floorLayer.setClipChildren(false);
	        floorBg.addView(floorLayer);

	        // Both floor images come from the same floor entry, so they share one position inside
	        // floorBg.
	        floorLayerNext = (ImageSubView)loginLayout.createView("floor");
	        floorLayerNext.setVisibility(View.GONE);
	        floorLayerNext.setClipChildren(false);
	        floorBg.addView(floorLayerNext);
	        
	        this.worldMapButton = (TouchButton)loginLayout.createView("worldmap");
	        this.worldMapButton.setDelegate(this);
	        addView(this.worldMapButton);
	        
	        showMapButton = (TouchButton)loginLayout.createView("showmap");
	        showMapButton.setDelegate(this);
	        addView(showMapButton);

	        SaveDataManager sdm = SaveDataManager.getInstance();
	        // On the first build, the map number and next symbol come from save data, which
	        // showAreaMap wrote earlier.
	        mapNumber = sdm.getIntVariable("AreaMap");
	        nextSymbol = sdm.getIntVariable("NextSymbol");
	        GlUtils.logInfo(TAG, String.format("mapNumber=%d  nextSymbol=%d", mapNumber, nextSymbol));
	        
	        loginLayout.release();
	    }

	    // 0 falls back to BGM1 unless the area uses BGM6
	    int bgmMode;
	    // Later builds keep the CSV's BGM key only when inProgress is true.
	    if( isMapInitialized || !isFirstInit ){
	    	if( inProgress ){
	    		bgmMode = 1;
	    	} else {
	    		pendingInit = inProgress;
	    		bgmMode = 0;
	    	}
	    } else {
	    	bgmMode = 0;
	    }

	    HashMap map = getAreaMapCSV();
	    String csvStr = String.format("%d",mapNumber);
	    String csvLine[] = (String[])map.get(csvStr);

	    String bgmKey = "";

	    GlUtils.logInfo(TAG, Arrays.toString(csvLine));

	    if( csvLine != null ){
	    	float worldW = Float.parseFloat(csvLine[3]);
	    	float worldH = Float.parseFloat(csvLine[4]);
	    	int worldSplitX = Integer.parseInt(csvLine[5]);
	    	int worldSplitY = Integer.parseInt(csvLine[6]);
	    	// Scales each split tile and multiplies back, e.g. width 1000, scale 1.5, split 3
	    	// gives 500, then 1500 for mapBounds.
	    	worldW = (float)(worldW*mapScale/worldSplitX);
	    	worldH = (float)(worldH*mapScale/worldSplitY);
	    	worldW *= worldSplitX;
	    	worldH *= worldSplitY;
	    	mapBounds = new Rect(0, 0, (int)worldW, (int)worldH);
	        mapView.setTouchWorldRect(new RectF(0, 0, worldW, worldH));
	    	
	    	bgmKey = csvLine[7];

	        mapKind = Integer.parseInt(csvLine[8]);

	        // Only a negative kind shows the world-map button, with column 9 as its target.
	        if( mapKind<0 )
	        {
		    	this.worldMapSymbol = null;
		    	this.worldMapSymbol = csvLine[9];

	    		this.worldMapButton.setVisibility(View.VISIBLE);
	        }
	        else
	        {
	    		this.worldMapButton.setVisibility(View.GONE);
	        }
            this.showMapButton.setVisibility(View.GONE);

	        
	        hasFloorChange = false;
	        int lastFloor = floorNumber;
	        String areaName = csvLine[10];
	        floorNumber = Integer.parseInt(csvLine[11]);
	        if( floorNumber >= 0 )
	        {
	        	// A change needs a new name and a floor no higher than before, e.g. floor 2 to
	        	// floor 1 counts, but 1 to 2 does not.
	        	if( !areaName.equals(this.nameLabel.getText()) && lastFloor >= floorNumber )
	        	{
        	        hasFloorChange = true;

        	        // The snapshot copies the minimap image before it is replaced below; any older
        	        // snapshot is released first so only one exists.
        	        if( this.minimapSnapshot != null)
        	        {
        	        	ResourceUtil.removeFromParent(this.minimapSnapshot);
        	        	this.minimapSnapshot.release();
        	        	this.minimapSnapshot = null;
        	        }

        	        minimapSnapshot = new ImageSubView(getContext());
        	        ViewGroup.LayoutParams lp = this.minimap.getLayoutParams();
        	        minimapSnapshot.setRect(new Rect(0, 0, lp.width, lp.height));
        	        minimapSnapshot.setImageBitmap(this.minimap.getImageBitmap());
        	        minimapSnapshot.setVisibility(View.GONE);
        	        this.minimap.addView(minimapSnapshot);
        	        this.minimap.setVisibility(View.GONE);

        	    	// The old floor image moves to floorLayerNext before floorLayer gets the new
        	    	// one, which makes the slide in step 2 possible.
        	    	this.floorLayerNext.setImageBitmap(this.floorLayer.getImageBitmap());
        	    	this.floorLayerNext.setVisibility(View.VISIBLE);
        	    	this.floorLayer.setVisibility(View.GONE);
	        	}

				// For example, floor 3 loads main_floor3.png.
				this.floorLayer.setBitmap(DownloadManager.loadBitmap(String.format("main_floor%d.png", floorNumber)), false);
				
		        this.minimap.setBitmap(DownloadManager.loadBitmap(csvLine[12]), false);

		        floorBg.setVisibility(View.VISIBLE);
	        }
	        else
	        {
	        	floorBg.setVisibility(View.GONE);
	        	// A map with no floor also forces BGM mode 0.
	        	bgmMode = 0;
	        }
	        this.nameLabel.setText(areaName);
	    }


	    if( bgmMode==0 && !TextUtils.equals("BGM6", bgmKey) )
	    	bgmKey = "BGM1";

	    // A paused map view gets a queued refresh, and the timer waits again until onResume.
	    if( mapView != null && mapView.isPaused() ){
	    	mapView.queueRefresh();
	    	
	    	isReadyToRun = false;
	    }
	    SoundManager.getInstance().playBgm(bgmKey);
	    isMapInitialized = true;
	    CsvLoader.releaseFile("i_map.csv"); 
	}

	@Override
	public void onViewHidden(View subview){
	}

	/**
	 * Runs initMap again, which returns early unless the map number changed. It shows the floor
	 * badge only for floors above 0 and slides the name and floor in from the left and the buttons
	 * from the right, each over 500. The inProgress argument is not read.
	 */
	public void playEntryAnimation(boolean inProgress){
		initMap(pendingInit);

		updateButtonVisibility(false);

		if( floorNumber>0 )
		{
	        floorBg.setVisibility(View.VISIBLE);
	        // Starts at index 1, so the first child of floorBg keeps its current visibility.
	        for( int index=1; index<floorBg.getChildCount(); index++ )
	        {
	        	floorBg.getChildAt(index).setVisibility(View.VISIBLE);
	        }
	        floorLayerNext.setVisibility(View.GONE);
			floorBg.setAlpha(255);
		}
		else
		{
			floorBg.setVisibility(View.GONE);
		}
		fadeLayer.setVisibility(View.GONE);

        TranslateAnimation anim = new TranslateAnimation(-this.nameLayer.getWidth(), 0, 0, 0);
        anim.setInterpolator(new DecelerateInterpolator());
        anim.setDuration(500);
	    nameLayer.startAnimation(anim);

        anim = new TranslateAnimation(-floorBg.getWidth(), 0, 0, 0);
        anim.setInterpolator(new DecelerateInterpolator());
        anim.setDuration(500);
	    floorBg.startAnimation(anim);

        anim = new TranslateAnimation(this.worldMapButton.getWidth(), 0, 0, 0);
        anim.setInterpolator(new DecelerateInterpolator());
        anim.setDuration(500);
        this.worldMapButton.startAnimation(anim);

        anim = new TranslateAnimation(this.showMapButton.getWidth(), 0, 0, 0);
        anim.setInterpolator(new DecelerateInterpolator());
        anim.setDuration(500);
        this.showMapButton.startAnimation(anim);
	}

	@Override
	public void onViewTapped(View subview){
		// Ends the busy state only when the view is enabled, but always lets touches through
		// again.
		if( this.isEnabled() )
			isBusy = false;
		touchBlocked = false;
	}

	@Override
	public void onPause(){
		// Hiding the overlay is posted to uiHandler rather than done in the callback.
		uiHandler.post( new OverlayHideTask(this) );
	}

	@Override
	public void onResume(){
		// Lets a waiting onTimerTick continue and reapplies the scroll target.
		isReadyToRun = true;
		updateMapScroll();
	}

	public void releaseMap()
	{
		// Stops the handler first so no tick touches views as they are released. Afterwards
		// isMapInitialized is false and lastMapNumber is -1, so the next initMap rebuilds
		// everything; the static scroll fields are kept.
		GlUtils.logInfo(TAG, "MainMapView dealloc" );

		if( timerHandler != null )
		{
			timerHandler.removeCallbacksAndMessages(null);
			timerHandler = null;
		}

		ResourceUtil.recycleViewTree(this);
		
		GlUtils.disposeIfNotNull(mapView);

		SaveDataManager.getInstance().removeListener(this);

		if( mapBounds != null ){
			mapBounds = null;
		}
		if(overlayPanel != null){
			overlayPanel.recycle();
			overlayPanel = null;
		}
		if(worldMapButton != null){
			worldMapButton.recycle();
			worldMapButton = null;
		}
		if(showMapButton != null){
			showMapButton.recycle();
			showMapButton = null;
		}
		if(fadeLayer != null){
			fadeLayer.release();
			fadeLayer = null;
		}
		if(minimap != null){
			minimap.release();
			minimap = null;
		}
		if(minimapSnapshot != null){
			minimapSnapshot.release();
			minimapSnapshot = null;
		}
		if(nameLayer != null){
			nameLayer.release();
			nameLayer = null;
		}		
		if(floorBg != null){
			floorBg.release();
			floorBg = null;
		}
		if(floorLayer != null){
			floorLayer.release();
			floorLayer = null;
		}
		if(floorLayerNext != null){
			floorLayerNext.release();
			floorLayerNext = null;
		}
		if(tempLayer1 != null){
			tempLayer1.release();
			tempLayer1 = null;
		}
		if(tempLayer2 != null){
			tempLayer2.release();
			tempLayer2 = null;
		}
		if(nameLabel != null){
			nameLabel = null;
		}
		if(worldMapSymbol == null){
			worldMapSymbol = null;
		}
		CsvLoader.releaseFile("i_map.csv");
		CsvLoader.releaseFile("areamap.csv");

		isMapInitialized = false;
		lastMapNumber = -1;
		
		ActivityLifeCycleListenerList.getInstance().removeListener(this);
	}

	public void startTimer(){
		if( timerHandler==null || pendingState!=0 )
		{
		}
	}

	/**
	 * Step machine run by timerHandler: 0 fade in, 1 init, then 2-10-11-12-13-14-15-3 after a
	 * floor change or 5-6 for a plain change; each step queues the next with its delay.
	 */
	public void onTimerTick()
	{
		if( timerHandler == null )
			;
		else
		{
			// Polls every 100 ms until onResume has run.
			if( isReadyToRun == false )
			{
				timerHandler.sendEmptyMessageDelayed(1, 100);
			}
			else if( timerCount == 0 )
			{
				GlUtils.logInfo(TAG, "MainMapView.timerCount == 0" );

				AlphaAnimation anim = new AlphaAnimation(0.0f, 1.0f);
				anim.setDuration(200);
				fadeLayer.startAnimation(anim);
				fadeLayer.setVisibility(View.VISIBLE);

				if( timerHandler != null )
				{
					timerHandler.sendEmptyMessageDelayed(1, 200);
				}
				timerCount = 1;
			}
			else if( timerCount == 1 )
			{
				GlUtils.logInfo(TAG, "MainMapView.timerCount == 1" );

				// An inactive root controller defers initMap to onResume2, but the sequence still
				// advances using hasFloorChange from the previous build.
				if( !RootViewController.getInstance().isActive() )
				{
					hasDeferredInit = true;
				}
				else
				{
					initMap(pendingInit);
				}

				if( hasFloorChange )
				{
					timerCount = 2;
				}
				else
				{
					timerCount = 5;
				}
				if( timerHandler != null )
				{
					timerHandler.sendEmptyMessageDelayed(1, 100);
				}
			}
			else if( timerCount == 2 )
			{
				GlUtils.logInfo(TAG, "MainMapView.timerCount == 2" );

				// The fade layer fades out from 1000 to 1600, the old floor slides right and fades
				// between 500 and 1000, and the new floor slides in over 1000.
				AlphaAnimation anim = new AlphaAnimation(1.0f, 0.0f);
				anim.setStartOffset(1000);
				anim.setDuration(600);
				anim.setFillAfter(true);
				fadeLayer.startAnimation(anim);

				floorLayerNext.setVisibility(View.VISIBLE);
				AnimationSet animSet = new AnimationSet(true);
				anim = new AlphaAnimation(1.0f, 0.0f);
				anim.setStartOffset(500);
				anim.setDuration(500);
				anim.setFillAfter(true);
				TranslateAnimation moveAnim = new TranslateAnimation(0, floorLayerNext.getRect().width(), 0, 0);
				moveAnim.setDuration(1000);
				moveAnim.setFillAfter(true);
				animSet.addAnimation(anim);
				animSet.addAnimation(moveAnim);
				floorLayerNext.startAnimation(animSet);

				floorLayer.setVisibility(View.VISIBLE);
				animSet = new AnimationSet(true);
				anim = new AlphaAnimation(-1.0f, 1.0f);
				anim.setDuration(1000);
				anim.setFillAfter(true);
				moveAnim = new TranslateAnimation(floorLayer.getRect().width(), 0, 0, 0);
				moveAnim.setDuration(1000);
				moveAnim.setFillAfter(true);
				animSet.addAnimation(anim);
				animSet.addAnimation(moveAnim);
				floorLayer.startAnimation(animSet);

				if( timerHandler != null )
					timerHandler.sendEmptyMessageDelayed(1, 1000);

				timerCount = 10;
			}
			else if( timerCount == 10 )
			{
				GlUtils.logInfo(TAG, "MainMapView.timerCount == 10" );

				// Steps 10 and 11 fire at 1000 and 1600 after step 2 starts, when the old floor
				// slide and the fade-out have ended.
				floorLayerNext.setVisibility(View.GONE);
				if( timerHandler != null )
					timerHandler.sendEmptyMessageDelayed(1, 600);
				timerCount = 11;
			}
			else if( timerCount == 11 )
			{
				GlUtils.logInfo(TAG, "MainMapView.timerCount == 11" );

				fadeLayer.setVisibility(View.GONE);
				if( timerHandler != null )
					timerHandler.sendEmptyMessageDelayed(1, 600);
				timerCount = 12;
			}
			else if( timerCount == 12 )
			{
				GlUtils.logInfo(TAG, "MainMapView.timerCount == 12" );

				// The panel reappears with the minimap fading in over 400.
				updateButtonVisibility(true);
				isBusy = false;
				minimap.setVisibility(View.VISIBLE);
				AlphaAnimation anim = new AlphaAnimation(0.0f, 1.0f);
				anim.setDuration(400);
				anim.setFillAfter(true);
				minimap.startAnimation(anim);

				if( timerHandler != null )
					timerHandler.sendEmptyMessageDelayed(1, 400);
				timerCount = 13;

			}
			else if( timerCount == 13 )
			{
				GlUtils.logInfo(TAG, "MainMapView.timerCount == 13" );

				// The snapshot blinks in reverse mode with repeat count 3, four passes of 400;
				// step 14 hides it 400 later.
				minimap.clearAnimation();
				AlphaAnimation anim = new AlphaAnimation(0.0f, 1.0f);
				anim.setDuration(400);
				anim.setRepeatCount(3);
				anim.setRepeatMode(Animation.REVERSE);
				minimapSnapshot.startAnimation(anim);
				minimapSnapshot.setVisibility(View.VISIBLE);
				if( timerHandler != null )
					timerHandler.sendEmptyMessageDelayed(1, 400);
				timerCount = 14;
			}
			else if( timerCount == 14 )
			{
				GlUtils.logInfo(TAG, "MainMapView.timerCount == 14" );

				minimapSnapshot.setVisibility(View.GONE);
				if( timerHandler != null )
					timerHandler.sendEmptyMessageDelayed(1, 2600);
				timerCount = 15;
			}
			else if( timerCount == 15 )
			{
				GlUtils.logInfo(TAG, "MainMapView.timerCount == 15" );

				// After a 2600 wait, the minimap fades out over 400 before step 3.
				AlphaAnimation anim = new AlphaAnimation(1.0f, 0.0f);
				anim.setDuration(400);
				anim.setFillAfter(true);
				minimap.startAnimation(anim);
				if( timerHandler != null )
					timerHandler.sendEmptyMessageDelayed(1, 400);
				timerCount = 3;
			}
			else if( timerCount == 3 )
			{
				GlUtils.logInfo(TAG, "MainMapView.timerCount == 3" );

				// Ends the floor sequence with the panel hidden; no further tick is queued here.
				timerCount = 6;
				updateButtonVisibility(false);

				if( timerHandler == null )
				{
					timerHandler = null;
				}
				setEnabled(true);
			}
			else if( timerCount == 5 )
			{
				GlUtils.logInfo(TAG, "MainMapView.timerCount == 5" );

				// Plain change: fades the black layer out over 200 and moves to step 6 on a new
				// handler with an immediate tick.
				updateButtonVisibility(false);
				AlphaAnimation anim = new AlphaAnimation(1.0f, 0.0f);
				anim.setDuration(200);
				fadeLayer.startAnimation(anim);
				anim.setAnimationListener( new OverlayAnimationListener(this) );

				timerCount = 6;
				setEnabled(true);

				if( timerHandler == null )
				{
					timerHandler = null;
				}
				timerHandler = new OverlayMessageHandler(this);
				timerHandler.sendEmptyMessage(1);
			}
			else if( timerCount == 6 )
			{
				GlUtils.logInfo(TAG, "MainMapView.timerCount == 6" );

				// Clears the busy state and drops the handler, so the sequence ends at step 7.
				isBusy = false;
				if( timerHandler != null )
				{
					timerHandler = null;
				}

				timerCount = 7;
			}
		}
	}

	@Override
	public void onPause2(){

	}


	@Override
	public void onResume2(){
		// Runs the initMap that step 1 skipped while the controller was inactive.
		if(hasDeferredInit == true ){
			initMap(pendingInit);
			hasDeferredInit = false;
			GlUtils.logInfo(TAG, "resevedInitMap done.");
		}
	}

	@Override
	public void onTouched(View subview){
		// Touches are ignored between a world-map selection and the next onViewTapped. The
		// world-map button acts only while the view is enabled; the panel hides itself, and the
		// show-map button brings the panel back.
		if (touchBlocked) {

		} else {

			if(worldMapButton == subview && this.isEnabled() ){
				touchBlocked = true;
				mapCallback.onItemSelected(this);
				isBusy = true;
			}
			else if( overlayPanel == subview ){
				updateButtonVisibility(false);
			}
			else if( showMapButton == subview ){
				updateButtonVisibility(true);
			}
		}
	}
	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();

		// Attaching builds the map or reloads it for a changed number, then registers for
		// save-data pairs.
		initMap(pendingInit);

    	// A view in a window registers for save data updates; otherwise it unregisters and stops
    	// the timer.
    	if( getRootView() != null ){
    		SaveDataManager.getInstance().addListener(this);
    	}
    	else{
    		SaveDataManager.getInstance().removeListener(this);

    		if( timerHandler != null ){
    			timerHandler = null;
    		}
    	}
	}

	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();

		// Unregisters and drops the handler so later ticks do nothing.
		SaveDataManager.getInstance().removeListener(this);

		if( timerHandler != null ){
			timerHandler = null;
		}
	}

	public void resetIfCurrentMap(){
		// For the default map, clears mapSymbol so the next scroll centers instead of following a
		// symbol.
		if (mapNumber == defaultMapNumber)
			mapSymbol = 0;
	}

}
