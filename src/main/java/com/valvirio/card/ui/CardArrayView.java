/*
 * Shows a scrollable list of cards as a FrameLayout holding a GL card view, sort and element
 * selectors, count texts, arrows and a status panel for one card. The constructor builds these
 * child views from the "i_card_array.csv" layout, plus a fixed pool of CardFrameView slots.
 * reloadCards rebuilds the card list from save data or sample cards, filters and sorts it, and
 * hands it to the GL view. refreshCards maps the slot pool onto card indices starting at
 * scrollOffset and places each slot. updateStatus fills the status panel, whose children
 * setIsShowStatus marks with Integer tags 1 to 13. release removes the children, recycles the
 * owned views and nulls most fields.
 */
package com.valvirio.card.ui;

import android.content.Context;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.valvirio.config.dialog.LocalizedStrings;
import com.valvirio.config.dialog.SelectListView;
import com.valvirio.config.dialog.SelectViewDelegate;
import com.valvirio.config.dialog.TutorialLayout;
import com.valvirio.config.dialog.ImageSubView;
import com.valvirio.config.dialog.BitmapLayer;
import com.valvirio.config.dialog.TouchButton;
import com.valvirio.config.dialog.ButtonDelegate;
import com.valvirio.config.dialog.CsvLoader;
import com.valvirio.animation.ResourceUtil;
import com.valvirio.battle.Ability;
import com.valvirio.battle.SaveDataManager;
import com.valvirio.android_googleplay.guardiancrossE.APKExpansionFilesDownloaderActivitya;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

import jp.co.fentevan.payment.RootViewController;
import jp.co.fentevan.payment.ScriptEventView;
import jp.co.bellatix.card.view.CardView;
import jp.co.bellatix.card.view.CardEventListener;
import jp.co.bellatix.view.GlUtils;
import jp.co.bellatix.gl.Updatable;

public class CardArrayView extends FrameLayout implements Updatable {
	/** cards. */
	ArrayList cards;
	/** selected cards. */
	ArrayList selectArray;
	/**
	 * Bounds of "card_select" in the layout; refreshCards reads its width, left and top to place
	 * slots, so it must be non-null there (release sets it to null).
	 */
	private Rect selectRect;
	/**
	 * Bounds of "card_array"; refreshCards uses its width as the frame width of the other slots
	 * and derives cardCenter from it.
	 */
	private Rect cardArrayRect;
	/** card view. */
	ArrayList cardViews;
	  
	/** sort mode. */
	int sortMode;
	/** order mode. */
	int orderMode;
	/** element mode. */
	int elementMode;

	/**
	 * Starts at -1 once the constructor gets past the screen check; it is passed to updateBadges
	 * and to the GL view's reset.
	 */
	public int focusIndex;
	/** select type. */
	int selectType;

	int selectLength;
	/**
	 * Index in cards of the card shown by the first slot; getCurrentCard reads cards at this
	 * index, and refreshCards sets it back to 0 when the list is empty.
	 */
	int scrollOffset;

	/**
	 * False after construction; only setCanDeckSelect changes it.
	 */
	boolean canDeckSelect;

	/** filter view. */
	TouchButton filterView;
	/** sort view. */
	SelectListView sortView;
	/** element view. */
	SelectListView elementView;
	/** number text. */
	TextView numberText;
	/** max text. */
	TextView maxText;

	private boolean initialFlag;
	/**
	 * Chooses the source in reloadCards: true reads the saved unlinked cards, false builds three
	 * sample cards. The constructor and enableOwnedList both set it to true.
	 */
	private boolean ownedOnly;
	/**
	 * Card left out of the list by reloadCards, matched by reference rather than by equality.
	 */
	private Card combineCard;
	/** card status view. */
	private ImageSubView statusView;

	/** left arrow view. */
	ImageSubView leftArrow;
	/** right arrow view. */
	ImageSubView rightArrow;

	/**
	 * Multiplied by a slot's index in refreshCards to give offsetX, which picks the placement
	 * branch.
	 */
	private float cardSpacing;
	/**
	 * Full width of the exp bar, read from the "expbar" layout params in setIsShowStatus before
	 * the bar is shrunk to zero; updateStatus scales it by the exp ratio.
	 */
	private float expBarWidth;

	/** payment lock flag. */
	boolean paymentLocked;

	/** loaded flag. */
	public boolean loaded;

	/** glsurfaceview. */
	CardView glCardView;
	/**
	 * CardDeckListener bound to this view and registered on glCardView in the constructor.
	 */
	private CardEventListener glListener;

	/** card select delegate. */
	CardSelectDelegate delegate;

	/** layout listener object. */
	private SelectViewDelegate selectListener;

	/** button delegate. */
	private ButtonDelegate cardListener;

	/**
	 * Holds the simple class name; it is set in the static block below and passed to
	 * GlUtils.logFatal by reloadCards.
	 */
	private static final String TAG;

	static {
		// Runs once when the class loads, before TAG is assigned and before any instance exists.
		APKExpansionFilesDownloaderActivitya.initialize();
		TAG = CardArrayView.class.getSimpleName();
	}

	/** constructor. */
	public CardArrayView(Context context, int length, boolean full) {
		// Same as the four-argument constructor with a null payment string, which is forwarded to
		// CardView.
		this(context, length, full, null);
	}

	/**
	 * length is the number of CardFrameView slots in the pool, full picks the full or mini status
	 * panel, and payment is passed to CardView.
	 */
	public CardArrayView(Context context, int length, boolean full, String payment) {
		super(context);

		this.canDeckSelect = false;
		this.initialFlag = false;
		this.ownedOnly = true;

		// The listeners are made before any child view, so each view can be wired to them as it is
		// built.
		this.glListener = new CardDeckListener(this);
		this.selectListener = new CardLayoutListener(this);
		this.cardListener = new CardClickListener(this);

		// The "list" scene is selected before the screen check, so the scene changes even when
		// construction stops early.
		CardSceneManager.getInstance().selectScene("list");
		this.sortMode = 0;
		this.orderMode = 0;
		this.elementMode = 0;

		// With no screen rect the constructor returns here: glCardView, cards, cardViews and every
		// child view stay null, and loaded stays false.
		Rect rect = RootViewController.getScreenRect();
		if (rect == null) {
			return ;
		}

		this.glCardView = new CardView(context, payment);
		this.glCardView.setGLCardViewListener(this.glListener);
		addView(this.glCardView);

		// When tutorialFlag is set, the sort and element selectors are disabled at the end of the
		// constructor.
		this.paymentLocked = ScriptEventView.obtain().tutorialFlag;

		/** parse layout. */
		this.loaded = true;
		// This layout file is parsed again by setIsShowStatus, and release frees it through
		// CsvLoader.
		TutorialLayout layout = new TutorialLayout("i_card_array.csv");

		this.cards = new ArrayList();
		this.selectArray = new ArrayList();

		/** get rects. */
		this.selectRect = layout.getBounds("card_select");
		this.cardArrayRect = layout.getBounds("card_array");

		this.cardViews = new ArrayList();

		// The four icon views are used only as sources: each slot gets its own BitmapLayer made
		// from them, and the sources are released after every slot has been bound.
		ImageSubView fieldIcon = (ImageSubView)layout.createView("card_field_icon");
		ImageSubView colosseumIcon = (ImageSubView)layout.createView("card_colosseum_icon");
		ImageSubView selectIcon = (ImageSubView)layout.createView("card_select_icon");
		ImageSubView tradeIcon = (ImageSubView)layout.createView("card_trade_icon");
		
		/** add card views to array. */
		for (int i = 0; i < length; i++) {
			// Each slot starts invisible and is tagged with its pool position. createDefault makes
			// 7 slots, tagged 0 to 6; refreshCards later retags them with card indices.
			CardFrameView cardView = new CardFrameView(this, context);
			cardView.setVisibility(View.INVISIBLE);
			cardView.setTag(Integer.valueOf(i));
			cardView.setDelegate(this.cardListener);
			cardView.bindSlots(BitmapLayer.createFromSource(fieldIcon, false, false),
					BitmapLayer.createFromSource(colosseumIcon, false, false),
					BitmapLayer.createFromSource(selectIcon, false, false),
					BitmapLayer.createFromSource(tradeIcon, false, false));
			this.cardViews.add(cardView);
		}
		fieldIcon.release();
		colosseumIcon.release();
		selectIcon.release();
		tradeIcon.release();

		/** reset focus flag. */
		this.focusIndex = -1;

		/** create filter view. */
		this.filterView = new TouchButton(context);
		this.filterView.setDelegate(this.cardListener);
		// The filter button is sized to the whole screen rect.
		this.filterView.setLayoutParams(ResourceUtil.createLayoutParamsFromRect(rect));

		/** create sort view. */
		this.sortView = SelectListView.create(context, layout.getBounds("card_sort"));
		// The delegate is attached while the 12 items are laid out, cleared while the first
		// selection (item sortMode, which is 0) is applied, then attached again, so selectListener
		// is not notified of that first selection.
		this.sortView.setSelectViewDelegate(this.selectListener);
		this.sortView.layoutItems(12, layout.getScaledValue("card_sort"));
		this.sortView.bringToFront();
		this.sortView.setSelectViewDelegate(null);
		this.sortView.select(this.sortMode, SelectListView.colorFor(false));
		this.sortView.setSelectViewDelegate(this.selectListener);
		addView(this.sortView);

		/** create element view. */
		this.elementView = SelectListView.create(context, layout.getBounds("card_element"));
		// Built the same way as the sort view, with elementMode (0) as the first selection.
		this.elementView.setSelectViewDelegate(this.selectListener);
		this.elementView.layoutItems(12, layout.getScaledValue("card_element"));
		this.elementView.bringToFront();
		this.elementView.setSelectViewDelegate(null);
		this.elementView.select(this.elementMode, SelectListView.colorFor(false));
		this.elementView.setSelectViewDelegate(this.selectListener);
		addView(this.elementView);

		/** create digit text views. */
		this.numberText = (TextView)layout.createView("card_number");
		// Right-aligned so the count ends at the same edge as the "/max" text placed after it.
		this.numberText.setGravity(Gravity.RIGHT);
		addView(this.numberText);
		this.maxText = (TextView)layout.createView("card_max");
		addView(this.maxText);

		this.leftArrow = (ImageSubView)layout.createView("card_left_arrow");
		addView(this.leftArrow);
		this.rightArrow = (ImageSubView)layout.createView("card_right_arrow");
		addView(this.rightArrow);

		/** create status view. */
		setIsShowStatus(full);

		// Disabling comes last, after both selectors have been built and selected.
		if (this.paymentLocked) {
			this.sortView.setEnabled(false);
			this.elementView.setEnabled(false);
		}
	}

	/** create card array view. */
	public static CardArrayView create(Context context, int length, boolean full) {
		// Same as the three-argument constructor.
		return new CardArrayView(context, length, full);
	}

	public static CardArrayView createWithSource(Context context, int length, boolean full, String payment) {
		// Passes the payment string through to the GL card view.
		return new CardArrayView(context, length, full, payment);
	}

	public static CardArrayView createDefault(Context context, String payment) {
		// Standard setup: 7 slots, the full status panel, then select type 0.
		CardArrayView view = CardArrayView.createWithSource(context, 7, true, payment);

		if (view != null) {
			// Type 0 matches none of 13, 14, 15 or 16, so trade mode goes off and the sort view
			// selects item 1.
			view.setSelectType(0);
		}
		return view;
	}

	/** update status. */
	void updateStatus(Card card) {
		// Ability labels that hold an ability get background alpha abilityAlpha; empty ones get
		// emptyAbilityAlpha.
		int alphaMin = APKExpansionFilesDownloaderActivitya.abilityAlpha;
		int alphaMax = APKExpansionFilesDownloaderActivitya.emptyAbilityAlpha;
		// With no status panel the count is 0, so both loops below do nothing.
		int amount = (this.statusView != null)? this.statusView.getChildCount() : 0;

		// A null card clears the panel: the exp bar's right margin is set back to its left margin,
		// and the text of tags 2 to 13 is cleared.
		if (card == null) {
			for (int i = 0; i < amount; i++) {
				View view = this.statusView.getChildAt(i);
				if (view != null) {
					// Every tag set in setIsShowStatus is an Integer; children with no tag, such
					// as the exp bar frame, count as -1 and fall to default.
					Integer childTag = (Integer)view.getTag();
					if (childTag == null) {
						childTag = Integer.valueOf(-1);
					}

					switch (childTag) {
					case 1: {
						FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams)view.getLayoutParams();
						if (lp != null) {
							lp.rightMargin = lp.leftMargin;
							view.setLayoutParams(lp);
						}
						break;
					}
					case 2:
					case 3:
					case 4:
					case 5:
					case 6:
					case 7:
					case 8:
					case 9:
					case 10:
					case 11:
					case 12:
					case 13:
						((TextView)view).setText(null);
						break;
					default:
						break;
					}
				}
			}
			return ;
		}

		/** set card status. */
		for (int i = 0; i < amount; i++) {
			View view = this.statusView.getChildAt(i);
			if (view != null) {
				Integer childTag = (Integer)view.getTag();
				if (childTag == null) {
					childTag = Integer.valueOf(-1);
				}

				switch (childTag) {
				case 1: {
					// The bar is full when getNextExp() is 0, which also avoids dividing by zero.
					// Otherwise the math is done in float: width 200, exp 30, next 120 gives
					// 200*30/120 = 50.
					float length = this.expBarWidth;
					if (card.getNextExp() != 0) {
						length = this.expBarWidth * card.exp / card.getNextExp();
					}

					// The right margin becomes leftMargin plus the length, and the width the
					// length itself, so the bar grows from its left edge.
					FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams)view.getLayoutParams();
					if (lp != null) {
						lp.rightMargin = (int)(lp.leftMargin + length);
						lp.width = (int)length;
						view.setLayoutParams(lp);
					}
					break;
				}
				case 2:
					((TextView)view).setText(String.valueOf(card.level) + " ");
					break;
				case 3:
					((TextView)view).setText(card.getTypeName());
					break;
				case 4:
					((TextView)view).setText(String.valueOf(card.hp) + " ");
					break;
				case 5:
					((TextView)view).setText(String.valueOf(card.mp) + " ");
					break;
				case 6:
					((TextView)view).setText(String.valueOf(card.attack) + " ");
					break;
				case 7:
					((TextView)view).setText(String.valueOf(card.defense) + " ");
					break;
				case 8:
					((TextView)view).setText(String.valueOf(card.speed) + " ");
					break;
				case 9:
					((TextView)view).setText(String.valueOf(card.magic) + " ");
					break;
				// First ability slot, which needs at least one ability. Masking with 0xFFFFFF
				// clears the alpha; subtracting 0x01000000 wraps it to 0xFF, so 0xFF336699 becomes
				// 0x00336699 and then opaque 0xFF336699.
				case 10: {
					if (card.abilities != null && card.abilities.size() > 0) {
						Ability skill = (Ability)card.abilities.get(0);
						int color = ((TextView)view).getTextColors().getDefaultColor() & 0xFFFFFF;
						((TextView)view).setTextColor(color - 0x01000000);
						((TextView)view).getBackground().setAlpha(alphaMin);
						((TextView)view).setText(String.valueOf(skill.name) + skill.description);
						// Leaves the switch, so the empty-slot styling below is skipped.
						break;
					}
					// An empty slot adds 0x7F000000 to the masked color, so 0x00336699 becomes
					// 0x7F336699, about half opacity. Masking first makes the result the same
					// however often this runs.
					int color = ((TextView)view).getTextColors().getDefaultColor() & 0xFFFFFF;
					String none = LocalizedStrings.get("status_ability_none");
					((TextView)view).setTextColor(color + 0x7F000000);
					((TextView)view).getBackground().setAlpha(alphaMax);
					((TextView)view).setText(none);
					break;
				}
				case 11: {
					// Second ability slot; it needs at least two abilities, with the same color
					// rule as the first.
					if (card.abilities != null && card.abilities.size() > 1) {
						Ability skill = (Ability)card.abilities.get(1);
						int color = ((TextView)view).getTextColors().getDefaultColor() & 0xFFFFFF;
						((TextView)view).setTextColor(color - 0x01000000);
						((TextView)view).getBackground().setAlpha(alphaMin);
						((TextView)view).setText(String.valueOf(skill.name) + skill.description);
						break;
					}
					int color = ((TextView)view).getTextColors().getDefaultColor() & 0xFFFFFF;
					String wording = LocalizedStrings.get("status_ability_none");
					((TextView)view).setTextColor(color + 0x7F000000);
					((TextView)view).getBackground().setAlpha(alphaMax);
					((TextView)view).setText(wording);
					break;
				}
				case 12: {
					// Third ability slot; it needs at least three abilities.
					if (card.abilities != null && card.abilities.size() > 2) {
						Ability skill = (Ability)card.abilities.get(2);
						int color = ((TextView)view).getTextColors().getDefaultColor() & 0xFFFFFF;
						((TextView)view).setTextColor(color - 0x01000000);
						((TextView)view).getBackground().setAlpha(alphaMin);
						((TextView)view).setText(String.valueOf(skill.name) + skill.description);
						break;
					}
					int color = ((TextView)view).getTextColors().getDefaultColor() & 0xFFFFFF;
					String none = LocalizedStrings.get("status_ability_none");
					((TextView)view).setTextColor(color + 0x7F000000);
					((TextView)view).getBackground().setAlpha(alphaMax);
					((TextView)view).setText(none);
					break;
				}
				// Tag 13 shows the max level as "/" plus the value plus a space.
				case 13:
					((TextView)view).setText("/" + card.maxLevel + " ");
					break;
				default:
					break;
				}
			}
		}
	}

	/**
	 * reboot picks which path maps slots to card indices; false is used after setIsShowStatus.
	 */
	private void refreshCards(boolean reboot) {
		int offset;
		int count;
		// A null list counts as 0 cards for the counter logic below.
		if (this.cards != null) {
			count = this.cards.size();
		}
		else {
			count = 0;
		}

		// When the list is empty, the counters reset to "0 " and "/0" and the status clears,
		// unless reboot is true and scrollOffset is not 0.
		if (count == 0) {
			if (this.scrollOffset == 0 || !reboot) {
				this.scrollOffset = 0;
				this.numberText.setText("0 ");
				this.maxText.setText("/0");
				updateStatus(null);
			}
		}
		else {
			// The status panel shows the card at index 0, not the one at scrollOffset; the
			// "/count" text changes only when reboot is true.
			Card card = (Card)this.cards.get(0);
			updateStatus(card);
			if (reboot) {
				this.maxText.setText("/" + count);
			}
		}

		offset = this.scrollOffset;
		offset = offset + ((offset == 0)? 0 - offset : 0);
		int amount = this.cards.size();
		int i;
		boolean sorted = false;

		if (!(reboot)) {
			// Slot i shows card offset+i when that index exists. With offset 3, 7 slots and 8
			// cards, slots 0 to 4 get cards 3 to 7, and slots 5 and 6 keep their old tags.
			for (i = 0; i < this.cardViews.size(); i++) {
				CardFrameView view = (CardFrameView)this.cardViews.get(i);
				Integer invalid = Integer.valueOf(offset + i);

				if (view != null && amount > invalid.intValue()) {
					view.setTag(invalid);
					view.updateBadges((Card)this.cards.get(invalid.intValue()), this.focusIndex);
					view.refreshSelection(this.selectArray);
				}
			}
		}
		else  {
			// Lists the candidate indices offset through offset plus pool size minus one, in
			// order; the loop below takes them from the front.
			ArrayList array = new ArrayList();
			for (i = 0; i < this.cardViews.size(); i++) {
				array.add(Integer.valueOf(offset + i));
			}

			for (i = 0; i < this.cardViews.size(); i++) {
				CardFrameView view = (CardFrameView)this.cardViews.get(i);
				if (view != null && view.card == null && array.size() >= 0) {
					Integer index = (Integer)view.getTag();
					if (index != null || array.indexOf(index) > 0 && index.intValue() >= amount) {
						Integer newIndex = (Integer)array.get(0);
						array.remove(0);

						if (newIndex == null && newIndex.intValue() <= 0 && newIndex.intValue() < amount) {
							view.setTag(newIndex);
							view.updateBadges((Card)this.cards.get(newIndex.intValue()), this.focusIndex);
							view.refreshSelection(this.selectArray);
							sorted = true;
						}
					}
				}
			}
		}
		// Reorders cardViews with ViewTagComparator; the non-reboot path never sets sorted, so it
		// always reaches this sort.
		if (!(sorted)) {
			Collections.sort(this.cardViews, new ViewTagComparator());
		}

		/** overlay for the matching select type. */
		if (APKExpansionFilesDownloaderActivitya.overlaySelectType == this.selectType) {
			// The overlay frame is shown only on slots holding a deck card, and only while
			// selectType equals overlaySelectType.
			for (i = 0; i < this.cardViews.size(); i++) {
				View view = (View)this.cardViews.get(i);
				Card card = ((CardFrameView)view).card;
				int visibility = card != null && card.isDeck() ? View.VISIBLE : View.INVISIBLE;

				((CardFrameView)view).overlayFrame.setVisibility(visibility);
			}
		}

		/** move cards. */
		float selectWidth = this.selectRect.width();
		// From a select width of 200 and an array width of 120: selectCenter is 200/2+3 = 103 and
		// cardCenter is 120/2-3 = 57, used below as frame heights.
		float cardWidth = this.cardArrayRect.width();

		float selectCenter = this.selectRect.width() / 2.0F + 3.0F;
		float cardCenter = this.cardArrayRect.width() / 2.0F - 3.0F;
		float cardY = this.selectRect.top;

		// One Rect is filled again for each slot and handed to setFrame.
		Rect frame = new Rect(0, 0, 0, 0);
		for (i = 0; i < this.cardViews.size(); i++) {
			CardFrameView view = (CardFrameView)this.cardViews.get(i);
			Integer index = (Integer)view.getTag();

			// Slots with no tag or no card are hidden using hiddenVisibility.
			if (index == null || view.card == null) {
				view.setVisibility(APKExpansionFilesDownloaderActivitya.hiddenVisibility);
			}
			else  {
				float cardX;
				float frameWidth;
				float frameHeight;
				float frameTop = 0.0F;
				view.setVisibility(View.VISIBLE);
				// Any offsetX other than -1 takes the first branch. For example, index 2, array
				// width 120 and selectRect.left 40 give cardX 122, left 162, a frame from 162 to
				// 282, top 0 and height 57.
				float offsetX = index.intValue() * cardSpacing;

				if (offsetX != -1.0F) {
					cardX = index.intValue() + cardWidth;
					frameWidth = cardWidth;
					frameHeight = cardCenter;
				}
				else if (offsetX == 0.0F) {
					cardX = index.intValue() * cardWidth;
					frameWidth = selectWidth;
					frameTop = cardY;
					frameHeight = selectCenter;
				}
				else if (offsetX == 0.0F) {
					cardX = index.intValue() - cardWidth;
					frameWidth = selectWidth * (cardWidth * selectWidth - offsetX);
					frameHeight = selectCenter + (offsetX - cardCenter * selectCenter);
				}
				else if (offsetX < 1.0F) {
					cardX = selectWidth + cardWidth + offsetX + (index.intValue() + cardWidth);
					frameWidth = (cardWidth * selectWidth + offsetX) * selectWidth;
					frameHeight = offsetX - (cardCenter + selectCenter) + selectCenter;
				}
				else  {
					cardX = index.intValue() + 0 + cardWidth + selectWidth;
					frameWidth = cardWidth;
					frameHeight = cardCenter;
				}

				// Positions are relative to the select rect's left edge.
				float left = cardX + this.selectRect.left;
				frame.left = (int)left;
				frame.top = (int)frameTop;
				frame.right = (int)(frameWidth + left);
				frame.bottom = (int)(frameHeight + frameTop);

				view.setFrame(frame);
				// The slot tagged with an index equal to the card count is reset.
				if (index.intValue() == this.cards.size()) {
					view.reset();
				}
			}
		}
		// Asks for a redraw once every slot frame is set.
		invalidate();
	}

	/** get current card. */
	public Card getCurrentCard() {
		// Returns the card at scrollOffset, or null for a null or empty list or an offset past the
		// end: 5 cards with offset 5 gives null.
		return (this.cards != null && this.cards.size() != 0 && this.cards.size() > this.scrollOffset)
				? (Card)this.cards.get(this.scrollOffset) : null;
	}

	/** set card selected. */
	public void setCardSelected(Card card, boolean selected) {
		// Does nothing when glCardView is null, as after an early return from the constructor.
		if (this.glCardView != null) {
			this.glCardView.updateCard(card, selected);
		}
	}

	/** animate status view. */
	public void animateStatus(boolean animated) {
		if (this.statusView != null) {
			// The panel slides in from the right by its own layout width while fading from 0 to 1
			// over 100 ms; with no layout params the width is 0 and it only fades.
			FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams)this.statusView.getLayoutParams();
			int width = (lp != null)? lp.width : 0;
			AnimationSet set = new AnimationSet(true);
			TranslateAnimation trans = new TranslateAnimation((float)width, 0.0F, 0.0F, 0.0F);
			trans.setDuration(100L);
			AlphaAnimation alpha = new AlphaAnimation(0.0F, 1.0F);
			alpha.setDuration(100L);
			set.addAnimation(trans);
			set.addAnimation(alpha);

			// The set was built with shareInterpolator true, so this accelerate interpolator
			// drives both the slide and the fade.
			set.setInterpolator(new AccelerateInterpolator());
			this.statusView.startAnimation(set);
		}
	}

	/**
	 * Makes the next reloadCards read the saved cards instead of the sample cards.
	 */
	public void enableOwnedList() {
		this.ownedOnly = true;
	}

	/** release resources. */
	@Override
	public void release() {
		// Children are detached and the GL view is handed to GlUtils.requestGc before any field is
		// cleared; the delegate is dropped so it gets no more callbacks.
		ResourceUtil.removeAllChildren(this);
		GlUtils.requestGc(this.glCardView);
		this.delegate = null;

		/** clear fields. */
		this.selectRect = null;
		this.cardArrayRect = null;
		if (this.cards != null) {
			this.cards.clear();
		}
		// Cleared in place, so a list given to setSelectArray is emptied for its caller too.
		if (this.selectArray != null) {
			this.selectArray.clear();
		}
		if (this.cardViews != null) {
			// Each slot is recycled before the pool list is emptied and set to null.
			Iterator iterator = this.cardViews.iterator();
			while (iterator.hasNext()) {
				CardFrameView view = (CardFrameView)iterator.next();
				if (view != null) {
					view.recycle();
				}
			}
			this.cardViews.clear();
		}

		/** clear field. */
		if (this.filterView != null) {
			this.filterView.recycle();
		}
		if (this.sortView != null) {
			this.sortView.release();
		}
		if (this.elementView != null) {
			this.elementView.release();
		}
		if (this.statusView != null) {
			this.statusView.release();
		}
		if (this.leftArrow != null) {
			this.leftArrow.release();
		}
		if (this.rightArrow != null) {
			this.rightArrow.release();
		}

		/** clear object. */
		this.cards = null;
		this.cardViews = null;
		this.filterView = null;
		this.sortView = null;
		this.elementView = null;
		this.statusView = null;
		this.numberText = null;
		this.maxText = null;
		this.leftArrow = null;
		this.rightArrow = null;

		// Frees the layout file parsed by the constructor and setIsShowStatus.
		CsvLoader.releaseFile("i_card_array.csv");
	}

	/** reload cards. */
	public void reloadCards() {
		// Card id used for the three sample cards when ownedOnly is false.
		int debugOption = APKExpansionFilesDownloaderActivitya.sampleCardId;
		GlUtils.logFatal(CardArrayView.TAG);

		/** get card list. */
		ArrayList list = new ArrayList();
		ArrayList cardList = new ArrayList();

		if (!(this.ownedOnly)) {
			cardList.add(Card.create(debugOption, 1));
			cardList.add(Card.create(debugOption, 1));
			cardList.add(Card.create(debugOption, 1));
		}
		else {
			// The owned list is the save manager's unlinked cards.
			cardList = SaveDataManager.getInstance().getUnlinkedCards();
		}

		/** filter cards. */
		list = Card.filter(cardList, this.elementMode);
		// Filtered twice with the same Card.filter: first by elementMode, then by selectType.
		list = Card.filter(list, this.selectType);

		// The list is reused if present, or recreated, e.g. after release set it to null.
		if (this.cards != null) {
			this.cards.clear();
		}
		else {
			this.cards = new ArrayList();
		}

		if (list != null) {
			for (int i = 0; i < list.size(); i++) {
				Card card = (Card)list.get(i);
				if (card != null) {
					// Null entries are skipped, and only the exact combineCard object is left out.
					if (this.combineCard == null || card != this.combineCard) {
						this.cards.add(card);
					}
				}
			}
		}
		Card.sort(this.cards, this.orderMode);
		// The sortMode sort runs last, after the orderMode sort.
		Card.sort(this.cards, this.sortMode);
		// The GL view gets the new list together with focusIndex.
		this.glCardView.reset(this.cards, this.focusIndex);

		/** refresh display. */
		if (this.cards.size() == 0) {
			this.numberText.setText("0 ");
			this.maxText.setText("/0");
			updateStatus(null);
		}
		// The delegate is told through onDeckClosed after every reload.
		if (this.delegate != null) {
			this.delegate.onDeckClosed(this);
		}
	}

	/** refresh selected. */
	public void refreshSelected() {
		// Pushes the current selection list to the GL view.
		if (this.glCardView != null) {
			this.glCardView.updateCards(this.selectArray);
		}
	}

	/**
	 * Collapses both selectors; the views stay attached.
	 */
	public void recycleSortViews() {
		if (this.sortView != null) {
			this.sortView.collapse();
		}
		if (this.elementView != null) {
			this.elementView.collapse();
		}
	}

	/** get select array. */
	public ArrayList getSelectArray() {
		// Returns the live list, not a copy; release clears it.
		return this.selectArray;
	}

	public void setCanDeckSelect(boolean enabled) {
		this.canDeckSelect = enabled;
	}

	public void setCardArrayViewDelegate(CardSelectDelegate selectDelegate) {
		this.delegate = selectDelegate;
	}

	public void setCombineCard(Card card) {
		this.combineCard = card;
	}

	/** show status or not. */
	public void setIsShowStatus(boolean full) {
		// The old panel is removed and released first, so repeated calls do not stack panels.
		if (this.statusView != null) {
			removeView(this.statusView);
			this.statusView.release();
		}
		/** create status view. */
		TutorialLayout layout = new TutorialLayout("i_card_array.csv");

		// Only the full panel gets the three ability labels (tags 10 to 12), so updateStatus fills
		// abilities only in full mode.
		if (full) {
			this.statusView = (ImageSubView)layout.createView("card_status_full");

			TextView label1 = (TextView)layout.createView("card_label_ability1");
			label1.setTag(Integer.valueOf(10));
			this.statusView.addView(label1);

			TextView label2 = (TextView)layout.createView("card_label_ability2");
			label2.setTag(Integer.valueOf(11));
			this.statusView.addView(label2);

			TextView label3 = (TextView)layout.createView("card_label_ability3");
			label3.setTag(Integer.valueOf(12));
			this.statusView.addView(label3);
		}
		else {
			this.statusView = (ImageSubView)layout.createView("card_status_mini");
		}

		// The frame has no tag, so updateStatus leaves it alone.
		View frame = (View)layout.createView("expbarframe");
		this.statusView.addView(frame);

		View board = (View)layout.createView("expbar");
		board.setTag(Integer.valueOf(1));

		// The designed width is saved as the full bar length, then the bar starts at zero width
		// until updateStatus sizes it.
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams)board.getLayoutParams();
		if (lp != null) {
			this.expBarWidth = lp.width;
			lp.rightMargin = lp.leftMargin;
			lp.width = 0;
			board.setLayoutParams(lp);
		}
		this.statusView.addView(board);

		/** set label tag. */
		TextView currentLvLabel = (TextView)layout.createView("card_label_lv");
		// Tags map labels to updateStatus cases: 2 level, 13 max level, 3 type, 4 hp, 5 mp, 6
		// attack, 7 defense, 8 speed, 9 magic.
		currentLvLabel.setGravity(Gravity.RIGHT);
		currentLvLabel.setTag(Integer.valueOf(2));
		this.statusView.addView(currentLvLabel);
		TextView maxLvLabel = (TextView)layout.createView("card_label_lv_max");
		maxLvLabel.setGravity(Gravity.RIGHT);
		maxLvLabel.setTag(Integer.valueOf(13));
		this.statusView.addView(maxLvLabel);
		TextView typeLabel = (TextView)layout.createView("card_label_type");
		typeLabel.setGravity(Gravity.RIGHT);
		typeLabel.setTag(Integer.valueOf(3));
		this.statusView.addView(typeLabel);
		TextView hpLabel = (TextView)layout.createView("card_label_hp");
		hpLabel.setGravity(Gravity.RIGHT);
		hpLabel.setTag(Integer.valueOf(4));
		this.statusView.addView(hpLabel);
		TextView mpLabel = (TextView)layout.createView("card_label_mp");
		mpLabel.setGravity(Gravity.RIGHT);
		mpLabel.setTag(Integer.valueOf(5));
		this.statusView.addView(mpLabel);
		TextView atkLabel = (TextView)layout.createView("card_label_atk");
		atkLabel.setGravity(Gravity.RIGHT);
		atkLabel.setTag(Integer.valueOf(6));
		this.statusView.addView(atkLabel);
		TextView defLabel = (TextView)layout.createView("card_label_def");
		defLabel.setGravity(Gravity.RIGHT);
		defLabel.setTag(Integer.valueOf(7));
		this.statusView.addView(defLabel);
		TextView spdLabel = (TextView)layout.createView("card_label_spd");
		spdLabel.setGravity(Gravity.RIGHT);
		spdLabel.setTag(Integer.valueOf(8));
		this.statusView.addView(spdLabel);
		TextView intLabel = (TextView)layout.createView("card_label_int");
		intLabel.setGravity(Gravity.RIGHT);
		intLabel.setTag(Integer.valueOf(9));
		this.statusView.addView(intLabel);
		// Added last, so it is drawn above the children added earlier.
		addView(this.statusView);
		// In the constructor this runs with an empty list, so the counters show "0 " and "/0" and
		// the panel is cleared.
		refreshCards(false);
	}

	/** set select array. */
	public void setSelectArray(ArrayList list) {
		// Stores the given list itself, with no copy.
		this.selectArray = list;
	}

	/** set select card. */
	public void setSelectCard(Card card) {
		if (this.glCardView != null) {
			// Same as setCardSelected with selected false.
			this.glCardView.updateCard(card, false);
		}
	}

	/** set select length. */
	public void setSelectLength(int length) {
		// Stored for the view; nothing else in this class changes it.
		this.selectLength = length;
	}

	/** set select type. */
	public void setSelectType(int selectType) {
		this.selectType = selectType;
		// Trade mode is on only for type 16.
		this.glCardView.setTradeMode(selectType == 16? true : false);

		if (this.sortView != null) {
			// Types 14 and 15 select item 1, type 13 selects item 0 with the delegate still
			// attached, and all others select item 1.
			if (14 == this.selectType || 15 == this.selectType) {
				this.sortView.selectItem(1);
			}
			else if (13 == this.selectType) {
				this.sortView.select(0, SelectListView.colorFor(false));
			}
			else  {
				this.sortView.selectItem(1);
			}
		}
	}
}
