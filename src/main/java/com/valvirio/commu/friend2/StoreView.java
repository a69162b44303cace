/*
 * Coin store screen. pauseAll builds the views from "i_store.csv" and creates the GameConnection
 * whose replies come back to onSelected and onCancelled; attaching to a window sends a point
 * reward request and subscribes to SaveDataManager so onPair can refresh the coin label. A 2001
 * reply becomes a product map that billing fills in and returns through onQueried, which lays out
 * one row per product. Tapping an enabled buy button stores the product and shows a confirmation
 * dialog whose listener calls sendRequest, and onVerified or onError ends the purchase. Leaving
 * goes through openStoreMenu, which calls release.
 */
package com.valvirio.commu.friend2;

import android.content.Context;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.valvirio.a.a.hunt.HuntView;
import com.valvirio.animation.BaseLayout;
import com.valvirio.animation.ResourceUtil;
import com.valvirio.android_googleplay.guardiancrossE.APKExpansionFilesDownloaderActivitya;
import com.valvirio.battle.GameConnection;
import com.valvirio.battle.HuntListener;
import com.valvirio.battle.KeyValueSink;
import com.valvirio.battle.SaveDataManager;
import com.valvirio.config.dialog.ButtonDelegate;
import com.valvirio.config.dialog.ImageSubView;
import com.valvirio.config.dialog.InfoView;
import com.valvirio.config.dialog.LocalizedStrings;
import com.valvirio.config.dialog.MessageFeedView;
import com.valvirio.config.dialog.ScrollLayout;
import com.valvirio.config.dialog.ScrollListener;
import com.valvirio.config.dialog.TouchButton;
import com.valvirio.config.dialog.TutorialLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;

import jp.co.fentevan.payment.RootViewController;
import jp.co.bellatix.billing.DialogCallback;
import jp.co.bellatix.billing.InAppBilling;
import jp.co.bellatix.billing.PurchaseListener;
import jp.co.bellatix.billing.ResourceEntry;
import jp.co.bellatix.view.AlertButton;
import jp.co.bellatix.view.GlUtils;

public class StoreView extends BaseLayout implements ScrollListener,ButtonDelegate,HuntListener,KeyValueSink,PurchaseListener
{
	
	/**
	 * Maps product id to ResourceEntry in insertion order, which is also the order rows are laid
	 * out; setProductsView stores each built row's buy button on its entry.
	 */
	private LinkedHashMap products ;
	
	private ImageSubView characterView;

	private ImageSubView downButton;

	private ImageSubView upButton;
	
	private ScrollLayout storeScroll;
	
	private TouchButton backButton;
	
	private TextView coinLabel;
	
	private MessageFeedView messageDialog;

	private TouchButton overlayButton;
	
	/**
	 * Chooses the screen openStoreMenu returns to: HuntView when true, MainView otherwise; release
	 * resets it to false.
	 */
	private boolean fromHunt = false;
	
	/**
	 * Created only in pauseAll, so pauseAll must run before onAttachedToWindow, onVerified or
	 * updateButtons use it; release clears its state and drops it.
	 */
	private GameConnection request;
	private InfoView     titleLabel;
	
	/**
	 * 選択した商品
	 */
	ResourceEntry pendingProduct = null;
	
	/**
	 * 購入処理中
	 */
	boolean purchasing = false;
	
	private final String tag = "StoreView";
	
	/**
	 * Runs once when the class is loaded, before any StoreView is constructed.
	 */
	static
	{
		APKExpansionFilesDownloaderActivitya.initialize();
	}
	
	public StoreView(Context context)
	{
		super(context);
		
		fromHunt = false;
	}

	/**
	 * Records the product as pending, then shows the "coin_buy" dialog; the ProductDialogListener
	 * starts billing only if pendingProduct is still set when the dialog is dismissed.
	 */
	private void startPurchase(ResourceEntry product)
	{
		pendingProduct = product;
		
		DialogCallback callback = new ProductDialogListener(this, product );
		
		InAppBilling.getInstance( ).createDialog("coin_buy", callback );
	}
	
	
	/**
	 * Sends a point reward request on the shared connection, then retryOrSave; the reply arrives
	 * in onSelected or onCancelled because this view is the connection's listener.
	 */
	private void updateButtons()
	{
	    request.requestPointReward( );
		request.retryOrSave( );
	}
	
	/**
	 * 所持コイン数に応じて購入ボタンの有効状態を更新
	 */
	private void refreshCoins()
	{
		// The balance is read fresh from saved data on each call, not from the coin label.
		int current = SaveDataManager.getInstance().getIntVariable("GameCoin");
		
		for(Iterator iterator = products.keySet().iterator(); iterator.hasNext();)
		{
			ResourceEntry entry = (ResourceEntry)products.get(iterator.next());
			TouchButton check = entry.getHandler();
			
			if(check != null)
			{
				if(entry.getStatus() == 0 && 20000 != entry.getStatus() + current)
				{
					check.setEnabled(true);
				}
				else
				{
					check.setEnabled(false);
				}
			}
			
		}
	}
	
	/**
	 * Sets each arrow image to one of two shared alpha levels; it runs after the rows are laid out
	 * and whenever a scroll starts.
	 */
	private void updateScrollAlpha( )
	{
		final int idle = APKExpansionFilesDownloaderActivitya.ALPHA_IDLE;
		final int active = APKExpansionFilesDownloaderActivitya.ALPHA_ACTIVE;
		
		//スクロール位置が下にある時スクロール下に隠れている半透明矢印
		if ( storeScroll.getScrollY( ) > 0 )
			upButton.setAlpha( active );
		else
			upButton.setAlpha( idle );
		
		//スクロール位置が上にある時スクロール上に隠れている半透明矢印
		if ( ( storeScroll.getContentOffsetY( ) - storeScroll.getRect( ).height( ) ) <= storeScroll.getContentSize( ).height( ) )
			downButton.setAlpha( active );
		else
			downButton.setAlpha( idle );
	}
	
	
	private void openStoreMenu( )
	{
		// Leaving the store goes back to the hunt view when the hunt flag is set, otherwise to the
		// main view; the store is released either way.
		if(fromHunt)
		{
			HuntView view = new HuntView(getContext());
			RootViewController.getInstance().onViewClosed(view, true);
		}
		else
		{
			MainView view = new MainView(getContext());
			RootViewController.getInstance().onViewClosed(view, true);
		}
		release();
	}
	
	/**
	 * Set a list of products and show 
	 * @param newProducts
	 */
	private void setProductsView( LinkedHashMap newProducts )
	{
	
		// The same map instance means the rows are already built, so only the loading layout is
		// hidden.
		if(products == newProducts)
		{
			RootViewController.hideLoadingLayout();
			return;
		}
		
		if(products != null)
		{
			// Old buy buttons are detached and the old map emptied before the new one is adopted,
			// so no stale button stays in the scroll.
			for(Iterator iterator = products.keySet().iterator(); iterator.hasNext(); ResourceUtil.removeFromParent(((ResourceEntry)products.get(iterator.next())).getHandler()));
			products.clear();
			products = null;
		}
		
		products = newProducts;
		
		TutorialLayout layout = new TutorialLayout("i_store.csv");
        int row = 0;
        
        for(Iterator it = products.keySet().iterator(); it.hasNext(); )
        {
        	ResourceEntry product = (ResourceEntry)products.get(it.next());
        	// Rows are built only for non-null entries with a status of zero or more; skipped
        	// entries get no button here and take no height.
        	if(product == null || product.getStatus() < 0)
        		continue;
        	
        	ImageSubView base = (ImageSubView)layout.createView("item_base");
        	FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)base.getLayoutParams();
        	int height = params.height;
        	
        	// Rows stack downwards: with height 100 the rows sit at 0, 100, 200, and row ends at
        	// 300.
        	params.topMargin = row;
        	params.bottomMargin = row + height;
        	
        	base.setLayoutParams(params);
        	base.setEnabled(true);
        	
        	// Without a scroll, when pauseAll found no clip rect, rows are still built and wired
        	// but never shown.
        	if(storeScroll != null)
        		storeScroll.addView(base);
        	
        	ImageSubView image = (ImageSubView)layout.createView("item_image");
            base.addView(image);
        	
        	TextView title_label = (TextView)layout.createView("item_title");
        	title_label.setText(product.getUrl());
        	base.addView(title_label);
        	
        	TextView price_label = (TextView)layout.createView("item_price");
        	price_label.setGravity(5);
        	price_label.setText(product.getVersion());
        	base.addView(price_label);

        	TouchButton buy = (TouchButton)layout.createView("item_buy");
        	buy.setDelegate(this);
        	base.addView(buy);
        	
        	// Storing the buy button on its entry is how onTouched, refreshCoins and release find
        	// it again.
        	product.setHandler(buy);
        	row += height;
        }
        
        if(storeScroll != null)
        {
	        // row is the total height of all rows; -1 leaves the width unchanged.
	        storeScroll.setContentSize(-1F, row);
	        updateScrollAlpha();
        }
        
        // Released only after every row has been created from it.
        layout.release();
        
        // The loading layout is hidden on both paths, the early return and the full rebuild.
        RootViewController.hideLoadingLayout();
	}
	
	@Override
	public void onResult( int resultCode, String msg )
	{
	    // Shows the network error dialog with the result code, then logs code and message under
	    // the view's tag.
	    GlUtils.showErrorDialog( "alert_message_data", "alert_title_network", resultCode, null, AlertButton.ERR_DIALOG_BUTTON_OK );
		GlUtils.logVerboseWith(tag,"errorCode :" + (new StringBuilder( String.valueOf( resultCode ) ) ).append( " " ).append( msg ) );
	}
	
	@Override
	public void onVerified( int responseCode, String signedData, String signature )
	{
		// ポイント購入レスポンス取得
		if (responseCode != 0 )
		{
			// 受信データに異常があった場合
		    GlUtils.showErrorDialog( "alert_message_data", "alert_title_network", responseCode, null, AlertButton.ERR_DIALOG_BUTTON_OK );
		}
		else
		{
			// 正常時にはサーバーへPOST
			request.requestPurchase(signedData, signature);
			// retryOrSave follows the request as in updateButtons, and the reply comes back
			// through onSelected.
			request.retryOrSave( );
		}
		
		// Cleared on both branches, so taps are accepted again after either an error or a
		// successful post.
		purchasing = false;
	}
	
	@Override
	public void onScrollStart( ScrollLayout layout )
	{
		updateScrollAlpha( );		
	}
	
	@Override
	public void onFling( ScrollLayout sl, boolean flag )
	{
		
	}
	
	@Override
	public void onSelected( GameConnection connection )
	{
		// Dispatches on requestType; any other type is ignored.
		switch( connection.requestType )
		{
			case 2000:
			// Only the "point_ok" dialog depends on isDataReady; refreshCoins runs for every 2000
			// reply.
			if( connection.isDataReady( ) )
				InAppBilling.getInstance( ).createDialog("point_ok", null );
			
				refreshCoins();
				break;
			
			case 2001:
				// Each element of the price list is a map of strings; for example product_id "p1",
				// buy_point "100" and product_name "Coins" become entry p1 with status 100 and
				// "Coins" as its url. A duplicate id replaces the earlier entry but keeps its
				// first position in the map, and a non-numeric buy_point makes parseInt throw
				// NumberFormatException.
				ArrayList priceList = (ArrayList)connection.responseData.get( "price" );
				LinkedHashMap productMap = new LinkedHashMap();
				
				for( int i = 0; i < priceList.size(); i++)
				{
					String id = (String)((HashMap)priceList.get( i )).get( "product_id" );
					String amount = (String)((HashMap)priceList.get( i )).get( "buy_point" );
					String description = (String)((HashMap)priceList.get( i )).get( "product_name" );
					
					ResourceEntry entry = new ResourceEntry( id );
					entry.setStatus( Integer.parseInt( amount ) );
					entry.setUrl( description );
					
					productMap.put( id, entry );
				}
				
				// Billing fills in the items asynchronously, with this view as the listener that
				// receives the finished list.
				InAppBilling.getInstance( ).queryPurchaseItemListAsync(RootViewController.getInstance(), this, productMap );
				break;
		}
	}
	
	
	
	@Override
	public void onPair( String key, String value )
	{	
		// Only the "GameCoin" key is shown, and only once pauseAll has built the label; a null
		// value clears the text.
		if( key.equals( "GameCoin" ) && coinLabel != null )
		{
			if( value != null )
				coinLabel.setText( ( new StringBuilder( String.valueOf( value ) ) ).append( " " ).toString( ) );
			else
				coinLabel.setText( "" );
		}	
	}
	
	
	@Override
	public void onQueried( LinkedHashMap list )
	{
		// A null list leaves the current rows and the loading layout unchanged; otherwise the rows
		// are rebuilt and their buttons enabled or disabled from the balance.
		if( list != null )
		{
			setProductsView( list );
			refreshCoins( );
		}
	}
	
	@Override
	public void onTouched( View view )
	{
		// While a purchase runs, every tap is ignored, the back button included.
		if(purchasing)
			return;
			
		if(backButton == view)
			openStoreMenu();
		else
		{
			// Product buttons are matched by identity against each entry's stored button; a
			// matching but disabled button just ends the search.
			if(view != overlayButton)
			{
				for(Iterator it = products.keySet().iterator(); it.hasNext();)
				{
					ResourceEntry product = (ResourceEntry)products.get(it.next());
					
					if(view == product.getHandler())
					{
						if(view.isEnabled())
							startPurchase(product);
						
						return;
					}
				}
				
			}
			else if(!messageDialog.isReadyToAdvance())
			{
				// A tap on the full-screen overlay removes both the message and the overlay, but
				// only while isReadyToAdvance returns false.
				ResourceUtil.removeFromParent(messageDialog);
				ResourceUtil.removeFromParent(overlayButton);
			}
		}
	}
	
	@Override
	public void pauseAll()
	{
		super.pauseAll();
		
		Context ctx = getContext();
		// All views are built only when a clip rect is available; the connection below is created
		// either way.
		Rect rect = RootViewController.getClipRect();
		if (rect != null)
		{
			setLayoutParams(ResourceUtil.createLayoutParamsFromRect(rect));
			
	
		    int currentCoinValue = SaveDataManager.getInstance( ).getIntVariable( "GameCoin" );
		    
			TutorialLayout layout = new TutorialLayout("i_store.csv");
			ImageSubView bgImage = (ImageSubView)layout.createView("bg");
			addView(bgImage);
			
	        titleLabel = new InfoView(ctx);
			titleLabel.setText(LocalizedStrings.get("info_store"));
	
			backButton = (TouchButton)layout.createView("back");
			backButton.setDelegate(this);
			characterView = (ImageSubView)layout.createView( "chara" );
			addView(characterView);
			
			ImageSubView baseLayout = (ImageSubView)layout.createView("store_base");
			baseLayout.setEnabled(true);
			addView(baseLayout);

			storeScroll = (ScrollLayout)layout.createView("store_scroll");
			storeScroll.scrollListener =this;
			baseLayout.addView(storeScroll);

			upButton = (ImageSubView)layout.createView("up");
			baseLayout.addView(upButton);
			
			downButton = (ImageSubView)layout.createView("down");
			baseLayout.addView(downButton);
			
			ImageSubView coin_base = (ImageSubView)layout.createView("coin_base");
			addView(coin_base);
			
			coinLabel = (TextView)layout.createView("coin_number");
			coinLabel.setGravity(5);
			
			// The balance is shown as the number followed by a space, so 250 becomes "250 ", the
			// same form onPair uses.
			coinLabel.setText(String.format("%d ", new Object[] {
					Integer.valueOf(currentCoinValue)
				}));
			addView(coinLabel);
			
			addView(titleLabel);

			// A message view left from an earlier call is released before a new one replaces it.
			if(messageDialog != null)
			{
				messageDialog.release();
				messageDialog = null;
			}
			messageDialog = new MessageFeedView(ctx);
			messageDialog.setName(LocalizedStrings.get("store_name"));
			messageDialog.setMessage(LocalizedStrings.get("store_message"));
			addView(messageDialog);
			overlayButton = new TouchButton(ctx);
			// The overlay button spans the whole clip rect from 0,0 and is added after the
			// message, so it stacks above every view but the back button.
			overlayButton.setLayoutParams(ResourceUtil.createLayoutParams(0, 0, rect.width(), rect.height()));
			overlayButton.setDelegate(this);
			addView(overlayButton);
			
			// Added last so it stacks above the overlay button.
			addView(backButton);
			
			// Each build starts with no product pending, so a later dismiss of an older dialog
			// does not start a purchase.
			pendingProduct = null;
		}
		
		request = new GameConnection();
		request.listener = this;
	}
	
	
	@Override
	public void onError( int code, String message )
    {
		// Only code 15 shows a dialog; every error clears purchasing and is logged.
		if( code == 15 )
		    GlUtils.showErrorDialog( "alert_message_data", "alert_title_network", code, null, AlertButton.ERR_DIALOG_BUTTON_OK );
		
		purchasing = false;
		GlUtils.logVerboseWith( tag,"errorCode :" + ( new StringBuilder( String.valueOf( code ) ) ).append( " " ).append( message ) );
    }
	
	@Override
	public void onScrollUpdate( ScrollLayout layout )
	{
		
	}
	
	@Override
	public void onCancelled( GameConnection connection )
	{
		switch(connection.requestType)
		{
			// A cancelled 2001 request leaves the store.
			case 2001:
				openStoreMenu();
				break;
		}
	}
	
	public void sendRequest(String s)
	{
		// Starts the billing flow for the given product key with this view as the purchase
		// listener.
		RootViewController.getInstance( ).launchPurchase( RootViewController.getInstance(), s, this );
	}
	
	@Override
	public void release( )
	{
		// Unsubscribed first, so no coin update reaches views that are being torn down.
		SaveDataManager.getInstance( ).removeListener( this );
		
		if ( messageDialog != null )
		{
			messageDialog.release( );
			messageDialog = null;
		}
		
		if ( titleLabel != null )
		{
			titleLabel.release( );
			titleLabel = null;
		}
		
		if ( backButton != null )
		{
			backButton.recycle();
			backButton = null;
		}
		
		if ( storeScroll != null )
		{
			storeScroll.reset();
			storeScroll = null;
		}
		
		if ( upButton != null )
		{
			upButton.release( );
			upButton = null;
		}
		
		if ( downButton != null )
		{
			downButton.release( );
			downButton = null;
		}
		
		if ( characterView != null )
		{
			characterView.release( );
			characterView = null;
		}
		
		if ( messageDialog != null )
		{
			messageDialog.release( );
			messageDialog = null;
		}
		
		if ( overlayButton != null )
		{
			overlayButton.recycle( );
			overlayButton = null;
		}
		
		if ( products != null )
		{
			// Each product's buy button is recycled and unlinked from its entry before the map is
			// emptied.
			for ( Iterator iter = products.keySet( ).iterator( ); iter.hasNext( ); )
			{
				ResourceEntry entry = (ResourceEntry)products.get( iter.next( ) );
				TouchButton button = entry.getHandler( );

				if ( button != null )
				{
					button.recycle( );
					entry.setHandler( null );
				}
			}
			
			products.clear( );
			products = null;
		}
		
		if( request != null )
		{
			request.clearState( );
			request = null;
		}
		
		fromHunt = false;
		
		// super.release runs last, after every child reference here has been dropped.
		super.release( );
	}
	
	@Override
	public void onScrollFinished( ScrollLayout layout )
	{
		
	}
	
	@Override
	public void onAttachedToWindow( )
	{
		super.onAttachedToWindow( );
		if ( this.getRootView( ) != null )
		{
			// Needs the connection made in pauseAll; the subscription lets onPair update the coin
			// label while attached.
			updateButtons( );
			SaveDataManager.getInstance( ).addListener( this );
		}
		else
			SaveDataManager.getInstance( ).removeListener( this );
	}
	
	@Override
	public void onDetachedFromWindow( )
	{
		super.onDetachedFromWindow( );
		// Unsubscribing on detach stops coin updates reaching a view that is off screen.
		SaveDataManager.getInstance( ).removeListener( this );
	}
	
	@Override
	public boolean onTouchEvent( MotionEvent motionEvent )
	{
		// Consuming every touch keeps taps from reaching views behind the store.
		return true;
	}
	
	public void setFromHuntFlag( boolean isFromHunt )
	{
		fromHunt = isFromHunt;
	}
	
}
