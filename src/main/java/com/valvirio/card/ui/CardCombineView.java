/*
 * Builds and drives the card combine screen: the base card with its level label and exp bar, a
 * slot area for the cards chosen as material, the player's money against the combine cost, and an
 * OK button. Nothing is built until pauseAll, which reads the selection and tutorial state, calls
 * createViews to lay out views from the "i_card_combine.csv" layout, and then enters mode 0.
 * setMode swaps between the combine frame and a CardCombineSelectView, applyMode rebuilds the slot
 * contents, and mode 3 posts a CombineEffectStarter. Separate listener classes share this view's
 * package-private fields and call back into setMode and openCardSelect, while release tears the
 * views down and drops the references.
 */
package com.valvirio.card.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.valvirio.animation.BaseLayout;
import com.valvirio.animation.ResourceUtil;
import com.valvirio.battle.Ability;
import com.valvirio.battle.GameConnection;
import com.valvirio.battle.HuntListener;
import com.valvirio.battle.SaveDataManager;
import com.valvirio.config.dialog.ButtonDelegate;
import com.valvirio.config.dialog.CsvLoader;
import com.valvirio.config.dialog.ImageSubView;
import com.valvirio.config.dialog.InfoView;
import com.valvirio.config.dialog.LocalizedStrings;
import com.valvirio.config.dialog.ScrollLayout;
import com.valvirio.config.dialog.ScrollListener;
import com.valvirio.config.dialog.TouchButton;
import com.valvirio.config.dialog.TutorialLayout;
import com.valvirio.config.dialog.ViewListener;
import com.valvirio.effect.overlay.CompletionListener;
import com.valvirio.android_googleplay.guardiancrossE.APKExpansionFilesDownloaderActivitya;

import java.util.ArrayList;

import jp.co.fentevan.payment.RootViewController;
import jp.co.fentevan.payment.ScriptEventView;
import jp.co.bellatix.view.GlUtils;

/**
 * Construction only stores the card; views, handler and selection come from pauseAll, so setMode
 * and the update methods expect pauseAll to have run.
 */
@SuppressLint("ViewConstructor")
public class CardCombineView extends BaseLayout
{
	/**
	 * Set in the static block after APKExpansionFilesDownloaderActivitya.initialize(), and passed
	 * to GlUtils.logFatal on release.
	 */
	private static final String TAG;
	
	/**
	 * Current screen state as set by setMode; it stays -1 until the first setMode call.
	 */
	int mode;
	/**
	 * Chooses between the scrolling slot list (false) and a single card button (true) in
	 * buildCombineList, and is passed to the selection view in mode 1.
	 */
	boolean multipleSelect;
	/**
	 * Copied from ScriptEventView's tutorialFlag in pauseAll; it also turns on deck reloads in
	 * onMessage.
	 */
	boolean paymentEnabled;
	
	/**
	 * Width of the exp bar's layout rect when it was created, used as the 100% length in
	 * updateLevel.
	 */
	private float expBarFullWidth;
	private boolean checkAbility;
	
	/**
	 * Parent of the base card, combine frame, arrow and cost window, hidden as a whole in mode 1.
	 */
	private FrameLayout contentFrame;
	/**
	 * Full-screen black layer added above contentFrame but left GONE here.
	 */
	FrameLayout blackOverlay;
	
	private InfoView infoText;
	private ImageSubView background;
	private ImageSubView mainLeftArrow;
	private ImageSubView baseFrame;
	private ImageSubView baseExpFrame;
	private ImageSubView baseExpBar;
	ImageSubView baseCard;
	
	/**
	 * Receives whichever slot content the mode needs: the single and multiple frames in mode 0, or
	 * the scroll list or card button in mode 2.
	 */
	private ImageSubView combineFrame;
	/**
	 * Created without a parent; applyMode(0) attaches this frame and combineMultipleFrame, and
	 * modes 1 and 2 detach them.
	 */
	private ImageSubView combineSingleFrame;
	private ImageSubView combineMultipleFrame;
    TouchButton combineSingleButton;
    private ImageSubView combineUpButton;
    private ImageSubView combineDownButton;
    private TextView combineNumberLabel;
    
    /**
     * Holds one slot button per card in single-select mode; it is created detached and attached by
     * buildCombineList.
     */
    private ScrollLayout combineScroll;
    
    TouchButton combineMultipleButton;
    TouchButton backButton;
    TouchButton okButton;
	
    private ImageSubView costWindow;
    private TextView baseLevelLabel;
    private TextView mainMoneyLabel;
    private TextView mainCostLabel;
    
    /**
     * Created in pauseAll; mode 3 posts the effect starter to it.
     */
    Handler handler;
    
    Card cardData;
    
    /**
     * placeNum sent as the first argument of requestCardEvolve; it is clamped to zero or more in
     * the constructor and refreshed by CardCombineSelectListener.
     */
    int combinePlaceNum;

	
    /**
     * Cards chosen as material, as a raw list of Card; entry i belongs to the slot button at index
     * i of combineViews.
     */
    ArrayList selectedCards;
    /**
     * Slot buttons from buildCombineList; clearCombineViews recycles them and sets the list to
     * null, so applyMode(2) must recreate it.
     */
    ArrayList combineViews;
    
    /**
     * Each listener is handed this view and reads or writes its package-private fields directly.
     */
    private HuntListener selectListener = new CardCombineSelectListener(this);

    private ButtonDelegate clickListener = new CardCombineClickListener(this);
	
    ViewListener modalListener = new CardCombineModalListener(this);

	
    CardCombineSelectDelegate selectViewDelegate = new CardListLoadCallback(this);

	
    CompletionListener viewDelegate = new CardCombineCallback(this);

    private ScrollListener scrollDelegate = new EffectEndAdapter(this);
    
    
	/**
	 * Made once in createViews and added first, so later views cover it until setMode(1) brings it
	 * to the front.
	 */
	CardCombineSelectView cardSelectView;
	
    CardCombineScreen loader;

	
    public CardCombineView(Context context, Card card)
    {
        super(context);
        
    	cardData				=	card;

    	// A negative placeNum is raised to 0, so -1 becomes 0 while 5 stays 5.
    	combinePlaceNum			=	Math.max(0, card.placeNum);
    	
    	checkAbility			=	false;
    	
    	// -1 matches no mode, so the first setMode(0) from pauseAll passes the same-mode check.
    	mode = -1;
    }
    
    public int getCombineCardPlaceNum()
	{
		return combinePlaceNum;
	}

    public void setCheckAbility(boolean checkAbility)
	{
		this.checkAbility = checkAbility;
	}
	
	public void setMultipleSelect(boolean multipleSelect)
	{
		this.multipleSelect = multipleSelect;
	}

	public static CardCombineView create(Context context, Card card)
    {
        return new CardCombineView(context, card);
    }
    
	// 0 and 2: combine screen, 1: card selection, 3: start the combine effect
	void setMode(int mode)
    {
        // A repeated mode is ignored, so entering mode 3 posts the effect only once, and pauseAll
        // running again while in mode 0 does not refresh the costs or level.
        if (this.mode == mode)
        {
        	return;
        }
        
        this.mode = mode;
    	
    	switch (mode)
		{
		case 0:
			
			// The selection view is hidden, also when coming back from mode 1, where the combine
			// frame is GONE and the selection view shows.
			if (cardSelectView != null)
			{
				cardSelectView.setVisibility(INVISIBLE);
			}
			
			contentFrame.setVisibility(VISIBLE);
			contentFrame.bringToFront();
			applyMode(mode);
			// Costs are computed after applyMode(0) has cleared selectedCards, so with no material
			// the OK button ends up disabled.
			updateCosts();
			updateLevel();
			
			break;
		case 1:
			
			// GONE rather than INVISIBLE also takes the combine frame out of layout while the
			// selection view is shown.
			contentFrame.setVisibility(GONE);
			
			cardSelectView.setVisibility(VISIBLE);
			cardSelectView.bringToFront();
			cardSelectView.setSelectMode(multipleSelect);
			
			// The info text and back button are raised above the selection view so they stay
			// visible and can be touched.
			infoText.bringToFront();
			backButton.bringToFront();
			
			applyMode(mode);
			
			break;
		case 2:
			
			// Mode 2 requires cardSelectView, which createViews makes.
			cardSelectView.setVisibility(GONE);
			
			contentFrame.setVisibility(VISIBLE);
			contentFrame.bringToFront();
			
			applyMode(mode);
			// Here the costs reflect the current selection, since applyMode(2) keeps
			// selectedCards.
			updateCosts();
			updateLevel();
			
			break;
		case 3:
			
			// Posted rather than run inline, so the effect starts only after the current touch or
			// modal callback has returned.
			handler.post(new CombineEffectStarter(this));
			
			break;

		}
		
    }
        
    /**
     * Rebuilds the combine frame's children for the mode: 0 shows the single/multiple choice, 1
     * empties it for the selection view, and 2 shows the chosen cards. Modes 0 and 1 also clear
     * selectedCards in place and recycle the slot buttons.
     */
    private void applyMode(int mode)
    {
    	
    	switch (mode)
		{
		case 0:

			if (combineScroll != null)
			{
				ResourceUtil.removeFromParent(combineScroll);
			}

			if (combineUpButton != null)
			{
				ResourceUtil.removeFromParent(combineUpButton);
			}

			if (combineDownButton != null)
			{
				ResourceUtil.removeFromParent(combineDownButton);
			}

			if (combineNumberLabel != null)
			{
				ResourceUtil.removeFromParent(combineNumberLabel);
			}
			
			if (selectedCards != null)
			{
				selectedCards.clear();
			}
			
			clearCombineViews();
			
			// createViews builds these two frames detached, so this is where they join
			// combineFrame; modes 1 and 2 detach them again.
			combineFrame.addView(combineSingleFrame);
			combineFrame.addView(combineMultipleFrame);
			
			break;
		case 1:
			
			if (combineSingleFrame != null)
			{
				ResourceUtil.removeFromParent(combineSingleFrame);
			}
			
			if (combineMultipleFrame != null)
			{
				ResourceUtil.removeFromParent(combineMultipleFrame);
			}

			if (combineScroll != null)
			{
				ResourceUtil.removeFromParent(combineScroll);
			}

			if (combineUpButton != null)
			{
				ResourceUtil.removeFromParent(combineUpButton);
			}

			if (combineDownButton != null)
			{
				ResourceUtil.removeFromParent(combineDownButton);
			}

			if (combineNumberLabel != null)
			{
				ResourceUtil.removeFromParent(combineNumberLabel);
			}

			if (selectedCards != null)
			{
				selectedCards.clear();
			}
			
			clearCombineViews();
			
			break;
		case 2:
			
			if (combineSingleFrame != null)
			{
				ResourceUtil.removeFromParent(combineSingleFrame);
			}
			
			if (combineMultipleFrame != null)
			{
				ResourceUtil.removeFromParent(combineMultipleFrame);
			}

			if (combineViews == null)
			{
				// A fresh list is made when clearCombineViews has dropped the old one, before
				// buildCombineList adds the new entries.
				combineViews = new ArrayList();
			}
			
			buildCombineList();
			
			break;
		}
    	
    }
    
    /**
     * Each view is built only when its field is null, so this can run on every pauseAll and reuse
     * the existing views. The order of the addView calls sets the stacking: the selection view at
     * the bottom, then background, contentFrame and blackOverlay, with infoText and the back
     * button on top.
     */
    private void createViews()
    {
    	Context context = getContext();
        
        // Views are looked up by key in this layout file, which buildCombineList reads again for
        // the slot entries.
        TutorialLayout tutorialLayout = new TutorialLayout("i_card_combine.csv");
        
        if (cardSelectView == null)
        {
        	cardSelectView = new CardCombineSelectView(context, cardData);
        	
        	cardSelectView.setCardCombineSelectViewDelegate(selectViewDelegate);
        	
        	cardSelectView.pauseAll();
        	addView(cardSelectView);
        }
        
        if (background == null)
        {
        	background = (ImageSubView) tutorialLayout.createView("bg");
        	addView(background);
        }
        
        if (contentFrame == null)
        {
        	contentFrame = new FrameLayout(context);
        	contentFrame.setLayoutParams(new FrameLayout.LayoutParams(-1, -1));
        	addView(contentFrame);
        }
        
        if (blackOverlay == null)
        {
        	blackOverlay = new FrameLayout(context);
        	blackOverlay.setLayoutParams(new FrameLayout.LayoutParams(-1, -1));
        	blackOverlay.setBackgroundColor(android.graphics.Color.BLACK);
        	blackOverlay.setVisibility(GONE);
        	addView(blackOverlay);
        }
        
        if (baseFrame == null)
        {
        	baseFrame = (ImageSubView) tutorialLayout.createView("base_frame");
        	contentFrame.addView(baseFrame);
        }
        
        if (baseExpFrame == null)
        {
        	baseExpFrame = (ImageSubView) tutorialLayout.createView("base_expframe");
        	baseFrame.addView(baseExpFrame);
        }
        
        if (baseExpBar == null)
        {
        	baseExpBar = (ImageSubView) tutorialLayout.createView("base_expbar");
        	// Read before updateLevel ever resizes the bar, so it holds the full length.
        	expBarFullWidth = baseExpBar.getRect().width();
        	baseFrame.addView(baseExpBar);
        }
        
        if (baseLevelLabel == null)
        {
        	baseLevelLabel = (TextView) tutorialLayout.createView("base_level");
        	baseLevelLabel.setGravity(Gravity.RIGHT);
        	baseFrame.addView(baseLevelLabel);
        }
        
        if (baseCard == null)
        {
        	baseCard = (ImageSubView) tutorialLayout.createView("base_card");
        	// The card picture is rendered to the size of the placeholder's rect.
        	baseCard.setBitmap(cardData.renderBitmap(baseCard.getRect()), false);
        	contentFrame.addView(baseCard);
        }
        
        if (combineFrame == null)
        {
        	combineFrame = (ImageSubView) tutorialLayout.createView("combine_frame");
        	combineFrame.setEnabled(true);
        	contentFrame.addView(combineFrame);
        }
        
        // The single and multiple frames, scroll list, arrows and number label are created without
        // a parent; applyMode and buildCombineList attach them.
        if (combineSingleFrame == null)
        {
        	combineSingleFrame = (ImageSubView) tutorialLayout.createView("combine_single");
        	combineSingleFrame.setEnabled(true);
        }
        
        if (combineSingleButton == null)
        {
        	combineSingleButton = (TouchButton) tutorialLayout.createView("combine_single_button");
			combineSingleButton.setDelegate(clickListener);
			combineSingleFrame.addView(combineSingleButton);
        }
		
		if (combineMultipleFrame == null)
        {
        	combineMultipleFrame = (ImageSubView) tutorialLayout.createView("combine_multiple");
        	combineMultipleFrame.setEnabled(true);
        }
        
        if (combineMultipleButton == null)
        {
        	combineMultipleButton = (TouchButton) tutorialLayout.createView("combine_multiple_button");
        	combineMultipleButton.setDelegate(clickListener);
        	combineMultipleFrame.addView(combineMultipleButton);
        }
        
        if (combineScroll == null)
        {
        	combineScroll = (ScrollLayout) tutorialLayout.createView("combine_scroll");
        	combineScroll.scrollListener = scrollDelegate;
        }

        if (combineUpButton == null)
        {
        	combineUpButton = (ImageSubView) tutorialLayout.createView("combine_up");
        }

        if (combineDownButton == null)
        {
        	combineDownButton = (ImageSubView) tutorialLayout.createView("combine_down");
        }

        if (combineNumberLabel == null)
        {
        	combineNumberLabel = (TextView) tutorialLayout.createView("combine_number");
        	combineNumberLabel.setGravity(Gravity.RIGHT);
        }
        
        if (mainLeftArrow == null)
        {
        	mainLeftArrow = (ImageSubView) tutorialLayout.createView("main_leftarrow");
        	contentFrame.addView(mainLeftArrow);
        }
        
        if (costWindow == null)
        {
        	costWindow = (ImageSubView) tutorialLayout.createView("main_cost_window");
        	costWindow.setEnabled(true);
        	contentFrame.addView(costWindow);
        }
        
        if (mainMoneyLabel == null)
        {
        	mainMoneyLabel = (TextView) tutorialLayout.createView("main_money_label");
        	mainMoneyLabel.setGravity(Gravity.RIGHT);
        	costWindow.addView(mainMoneyLabel);
        }
        
        if (mainCostLabel == null)
        {
        	mainCostLabel = (TextView) tutorialLayout.createView("main_cost_label");
        	mainCostLabel.setGravity(Gravity.RIGHT);
        	costWindow.addView(mainCostLabel);
        }
        
        if (okButton == null)
        {
        	okButton = (TouchButton) tutorialLayout.createView("main_ok_button");
        	okButton.setDelegate(clickListener);
        	costWindow.addView(okButton);
        }
        
        if (infoText == null)
        {
        	infoText = new InfoView(context);
        	infoText.setText(LocalizedStrings.get("info_combine"));
        	addView(infoText);
        }
        
        if (backButton == null)
        {
        	backButton = (TouchButton) tutorialLayout.createView("back");
    		backButton.setDelegate(clickListener);
            addView(backButton);
        }
        
    }
    
    /**
     * Frees every slot button and leaves combineViews null rather than empty, so any code adding
     * slots must create a new list first.
     */
    private void clearCombineViews()
    {
    	if (combineViews != null)
    	{
    		for (TouchButton view : (ArrayList<TouchButton>) combineViews)
    		{
    			if (view != null)
    			{
    				// Children are removed from the end backwards so each removal does not shift
    				// indices not yet visited; with 3 children the order is 2, then 1, then 0.
    				for (int i = view.getChildCount() - 1; i >= 0; i--)
    				{
        				View childView = view.getChildAt(i);
        				ResourceUtil.removeFromParent(childView);
        				
        				if (childView != null)
        				{
        					if (childView instanceof TextView)
							{
        						((TextView) childView).clearAnimation();
							}
        					
        					else if (childView instanceof ImageSubView)
        					{
        						((ImageSubView) childView).release();
        					}
        				}
					}
    				ResourceUtil.removeFromParent(view);
    				view.recycle();
    			}
    		}
    		
    		combineViews.clear();
    		combineViews = null;
    	}
    	
    }
	
	/**
	 * While the card has more than three abilities, shows a modal for the one at index 3, and
	 * CardCombineModalListener removes one ability and calls back here. With 5 abilities this
	 * gives a modal, 4 left, another modal, 3 left, and then the evolve request with
	 * combinePlaceNum and the card's own placeNum.
	 */
	final void openCardSelect()
	{
		if (cardData.abilities.size() > 3)
		{
			Ability effect = (Ability) cardData.abilities.get(3);
			
			AbilityModalView modalView = AbilityModalView.createDefault(getContext(), cardData, effect);
			modalView.listener = modalListener;
			addView(modalView);
		}
		
		else
		{
			GameConnection connection = new GameConnection();
			connection.listener = selectListener;
			connection.requestCardEvolve(combinePlaceNum, cardData.placeNum);
			connection.retryOrSave();
		}
		
	}
	
	/**
	 * Sizes the exp bar to exp / nextExp of its full width, using the whole width when exp exceeds
	 * nextExp or nextExp is 0 or less. With exp 30, nextExp 120 and a full width of 200, the bar
	 * is 50 wide.
	 */
	private void updateLevel()
	{
		
		Card data = cardData;
		
		// Skipped entirely until createViews has made the card view and the label.
		if (baseCard != null && data != null && baseLevelLabel != null)
		{
			baseCard.setVisibility(View.VISIBLE);
			
			float frameWidth = 1.0f;
			
			if (data.exp <= data.getNextExp() && data.getNextExp() > 0)
			{
				frameWidth = (float) data.exp / data.getNextExp();
			}
			
			frameWidth = expBarFullWidth * frameWidth;
			
			FrameLayout.LayoutParams frameParams = (FrameLayout.LayoutParams) baseExpBar.getLayoutParams();
			
			if (frameParams != null)
			{
				frameParams.width = (int) frameWidth;
				frameParams.rightMargin = (int) (frameWidth + frameParams.leftMargin);
				baseExpBar.setLayoutParams(frameParams);
			}
			
			baseLevelLabel.setText(new StringBuilder(String.valueOf(cardData.level)).append(" ").toString());
		}

	}
	
	/**
	 * Shows the money from the "GameMoney" save variable next to the cost of combining the current
	 * selection. OK is enabled only when at least one card is chosen, the cost is not above the
	 * money, and the base card is not locked; with 1000 money and a cost of 1200, OK stays
	 * disabled.
	 */
	private void updateCosts()
	{
		
		int combinedGold = SaveDataManager.getInstance().getIntVariable("GameMoney");
		int gold = cardData.getCombineCost(selectedCards);
		
		mainMoneyLabel.setText(new StringBuilder(String.valueOf(combinedGold)).append(" ").toString());
		mainCostLabel.setText(new StringBuilder(String.valueOf(gold)).append(" ").toString());
		
		boolean enable;
		
		if (selectedCards != null && selectedCards.size() > 0 && gold <= combinedGold && !cardData.isLocked())
		{
			enable = true;
		}
		else
		{
			enable = false;
		}
		
		okButton.setEnabled(enable);
		
	}
	
	/**
	 * Fills the combine frame from selectedCards: in single-select mode a scrolling stack of one
	 * button per card with thumbnail, name and element, otherwise a single button showing the
	 * first card's image.
	 */
	private void buildCombineList()
	{
		
		TouchButton combineCard;
		
		TutorialLayout tutorialLayout = new TutorialLayout("i_card_combine.csv");
        
		if (!multipleSelect)
		{
			// Buttons are stacked by adding each one's height to topMargin; with three windows 80
			// high, the tops are 0, 80 and 160 and the content height becomes 240.
			float layoutPosY = 0.0f;
			float topMargin = 0.0f;
			
			for (Card card : (ArrayList<Card>) selectedCards)
			{
				
				combineCard = (TouchButton) tutorialLayout.createView("combine_window");
				
		        if (combineCard != null)
		        {
		        	FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) combineCard.getLayoutParams();
		            
		            if (layoutParams != null)
		            {
		            	layoutParams.topMargin = (int) topMargin;
		            	layoutPosY = layoutParams.height;
		                combineCard.setLayoutParams(layoutParams);
		            }
		            
		        	combineCard.pressedScale = 1.0f;
		        	combineCard.delegate = clickListener;
		            
		        	ImageSubView combineThum = (ImageSubView) tutorialLayout.createView("combine_thum");

		            if (combineThum != null)
		            {
		            	combineThum.setImageBitmap(card.getThumbnail(combineThum.getRect()));
		            	combineCard.addView(combineThum);
		            }
		        	
		            TextView combineName = (TextView) tutorialLayout.createView("combine_name");
		        	
		        	if (combineName != null)
		        	{
		        		combineName.setText(card.name);
		            	combineCard.addView(combineName);
		        	}
		            
		        	TextView combineElementLabel = (TextView) tutorialLayout.createView("combine_element_label");
		        	
		            if (combineElementLabel != null)
		            {
		            	combineElementLabel.setGravity(Gravity.RIGHT);
		            	combineElementLabel.setText(card.elementName);
		            	combineCard.addView(combineElementLabel);
		            }
		        	
					ImageSubView combineElementImage = (ImageSubView) tutorialLayout.createView("combine_element_image");

		            if (combineElementImage != null)
		            {
		            	combineElementImage.setImageBitmap(card.getElementImage(combineElementImage.getRect()));
		            	combineCard.addView(combineElementImage);
		            }
					
		        	// Added in the same order as selectedCards, which the click listener relies on
		        	// to map a touched slot to its card.
		        	combineViews.add(combineCard);
					combineScroll.addView(combineCard);
					topMargin += layoutPosY;
		        }
        
			}
			
			Rect rect1 = combineScroll.getContentSize();
			
			// The scroll list is attached only when it reports a content size.
			if (rect1 != null)
			{
				combineScroll.setContentSize(rect1.width(), topMargin);
	        	combineFrame.addView(combineScroll);
			}
			
        	// The label and arrows are attached here, and updateScrollArrows sets the arrows'
        	// first state.
        	combineNumberLabel.setText(new StringBuilder(String.valueOf(selectedCards.size())).append(" ").toString());
			combineFrame.addView(combineNumberLabel);
			
			combineFrame.addView(combineUpButton);
			combineFrame.addView(combineDownButton);
			
			updateScrollArrows();
			
		}
		
		else if (selectedCards != null)
		{
			// get(0) needs a non-empty list; the back handler enters mode 2 only when the stored
			// list has entries.
			Card combinedCard = (Card) selectedCards.get(0);
			
			TouchButton cardButton = (TouchButton) tutorialLayout.createView("combine_card");
			
			if (combinedCard != null)
			{
				// A copy, as the button recycles its image and the card's picture is shared.
				cardButton.setOffImage(combinedCard.getImage().copy(Bitmap.Config.ARGB_8888, false));
			}
			
			cardButton.setDelegate(clickListener);
			combineViews.add(cardButton);
			combineFrame.addView(cardButton);
			
			// Clipping is turned off on both parents so the card button can draw outside their
			// bounds.
			combineFrame.setClipChildren(false);
			contentFrame.setClipChildren(false);
			
		}
		
	}
	
	/**
	 * Dims the up arrow when the list is at the top (offset 0 or less), and dims the down arrow
	 * when the offset minus the scroll view's height exceeds the content height; otherwise each
	 * arrow uses alphaEnabled. With a height of 300 and content of 240, an offset of 0 gives -300,
	 * which is not above 240, so the down arrow stays at alphaEnabled.
	 */
	final void updateScrollArrows()
	{
		
		int topAlpha = APKExpansionFilesDownloaderActivitya.alphaEnabled;
		int bottomAlpha = APKExpansionFilesDownloaderActivitya.alphaDisabled;
		
		if (combineScroll != null)
		{
			if (combineUpButton != null)
			{
				if (combineScroll.getContentOffsetY() <= 0)
				{
					combineUpButton.setAlpha(bottomAlpha);
				}
				else
				{
					combineUpButton.setAlpha(topAlpha);
				}
			}
			
			if (combineDownButton != null)
			{
				FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) combineScroll.getLayoutParams();
				Rect rect = combineScroll.getContentSize();
				int layoutHeight = 0;
				int bottomBound = 0;
				
				if (params != null)
				{
					// If the layout params or the content size are missing, these stay at 0.
					layoutHeight = params.height;
				}
				
				if (rect != null)
				{
					bottomBound = rect.height();
				}
				
				if (combineScroll.getContentOffsetY() - layoutHeight > bottomBound)
				{
					combineDownButton.setAlpha(bottomAlpha);
				}
				else
				{
					combineDownButton.setAlpha(topAlpha);
				}
			}
			
		}
		
	}
    
	/**
	 * Acts only in the tutorial: any message other than "card" makes the selection view reload its
	 * deck.
	 */
	@Override
	public void onMessage(String message)
	{
		if (paymentEnabled && !message.equals("card"))
		{
			cardSelectView.initDeck();
		}
	}
	
	/**
	 * Reads the handler, the tutorial flag, the select mode from CardSceneManager.isLocked and the
	 * stored card list before createViews needs them, then enters mode 0. Nothing happens when
	 * RootViewController has no instance.
	 */
	@Override
	public void pauseAll()
	{
		super.pauseAll();
		
		if (RootViewController.getInstance() != null)
		{
			handler							= new Handler();
			paymentEnabled					= ScriptEventView.obtain().tutorialFlag;
			multipleSelect					= CardSceneManager.getInstance().isLocked();
			selectedCards					= CardSceneManager.getInstance().getCards();
			
			createViews();
			
			setMode(0);
			
			if (paymentEnabled)
			{
				// During the tutorial, this view is registered as the script's target object.
				ScriptEventView.obtain().setTargetObject(this);
			}
			
		}
		
	}
	
    /**
     * Slot buttons go first through clearCombineViews, then the selection view and the other owned
     * views, each released or recycled and its field set to null so a second call skips it. Labels
     * and contentFrame are only dropped, with no release call, and the effect CSV is freed before
     * super.release.
     */
    @Override
    public void release()
    {
    	GlUtils.logFatal(TAG);

    	clearCombineViews();
    	
    	if (cardSelectView != null)
    	{
    		cardSelectView.release();
    		cardSelectView = null;
    	}
    	
    	if (loader != null)
    	{
    		loader.release();
    		loader = null;
    	}
    	
    	if (combineScroll != null)
    	{
    		combineScroll.reset();
    		combineScroll = null;
    	}
    	
    	if (combineSingleButton != null)
		{
			combineSingleButton.recycle();
			combineSingleButton = null;
		}
        
		if (combineMultipleButton != null)
		{
			combineMultipleButton.recycle();
			combineMultipleButton = null;
		}
		
		if (baseFrame != null)
    	{
    		baseFrame.release();
    		baseFrame = null;
    	}
    	
    	if (baseExpFrame != null)
    	{
    		baseExpFrame.release();
    		baseExpFrame = null;
    	}
    	
    	if (combineUpButton != null)
    	{
    		combineUpButton.release();
    		combineUpButton = null;
    	}
    	
    	if (combineDownButton != null)
    	{
    		combineDownButton.release();
    		combineDownButton = null;
    	}
    	
    	if ( background != null)
    	{
    		background.release();
    		background = null;
    	}

    	if (mainLeftArrow != null)
    	{
    		mainLeftArrow.release();
    		mainLeftArrow = null;
    	}
        
    	if (costWindow != null)
    	{
    		costWindow.release();
    		costWindow = null;
    	}

    	if (selectedCards != null)
    	{
    		selectedCards.clear();
    		selectedCards = null;
    	}

    	if (infoText != null)
    	{
    		infoText.release();
    		infoText = null;
    	}

		if (backButton != null)
		{
	        backButton.recycle();
			backButton = null;
		}
		
		if (baseCard != null)
    	{
    		baseCard.release();
    		baseCard = null;
    	}
    	
    	if (combineFrame != null)
    	{
    		combineFrame.release();
    		combineFrame = null;
    	}
    	
    	if (combineSingleFrame != null)
    	{
    		combineSingleFrame.release();
    		combineSingleFrame = null;
    	}
    	
    	if (combineMultipleFrame != null)
    	{
    		combineMultipleFrame.release();
    		combineMultipleFrame = null;
    	}
    	
    	if (baseExpBar != null)
    	{
    		baseExpBar.release();
    		baseExpBar = null;
    	}

		if (okButton != null)
		{
			okButton.recycle();
			okButton = null;
		}

		if (cardData == null)
		{
			cardData = null;
		}
		
    	contentFrame			=	null;
    	
    	baseLevelLabel			=	null;
    	mainMoneyLabel			=	null;
    	mainCostLabel			=	null;
    	combineNumberLabel		=	null;
    	
        handler					=	null;
        
        CsvLoader.releaseFile("i_card_combine_effect.csv");
        super.release();
    }
    
    /**
     * Runs once when the class loads; initialize is called before TAG is set.
     */
    static
    {
    	APKExpansionFilesDownloaderActivitya.initialize();
    	TAG				=	CardCombineView.class.getSimpleName();
    }
    
}
