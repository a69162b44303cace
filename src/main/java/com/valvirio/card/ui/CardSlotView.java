/*
 * Draws one deck slot: a base image, a slot number, a touchable card image and a replace button,
 * placed by the layout's card_area entry for its index. setCard renders the card's bitmap into the
 * card image, and showStatus builds or removes a translucent overlay listing level, attack and
 * defense. CardDeckView2 creates the slots, reads their package-visible fields and buttons
 * directly, and lends them the two base bitmaps.
 */
package com.valvirio.card.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.valvirio.animation.ResourceUtil;
import com.valvirio.config.dialog.ImageSubView;
import com.valvirio.config.dialog.LocalizedStrings;
import com.valvirio.config.dialog.TouchButton;
import com.valvirio.config.dialog.TutorialLayout;
import com.valvirio.android_googleplay.guardiancrossE.APKExpansionFilesDownloaderActivitya;

class CardSlotView extends FrameLayout {

	final CardDeckView2 owner;

	/**
	 * Card shown in this slot, or null when empty; changed only through setCard or release.
	 */
	Card card;

	ImageSubView fieldBaseImage;

	private ImageSubView numberImage;

	TouchButton cardImage;

	TouchButton replaceButton;

	/**
	 * Borrowed from the owner, which recycles it; release here only drops the reference.
	 */
	Bitmap fieldBase;

	Bitmap colosseumBase;

	static {
		APKExpansionFilesDownloaderActivitya.init();
	}

	public CardSlotView(CardDeckView2 owner, Context context, int index, TutorialLayout layout, Bitmap fieldBase, Bitmap colosseumBase) {
		super(context);
		this.owner = owner;
		// Layout names are one-based: index 0 reads card_area1 and card_number1.
		Rect slotBounds = layout.getBounds(String.format("card_area%d", index + 1));
		// With no bounds the slot gets no children and every view field stays null.
		if (slotBounds == null) {
			return;
		}
		setTag(index);
		setBackgroundColor(0);
		setLayoutParams(ResourceUtil.createLayoutParamsFromRect(slotBounds));
		// Children are added back to front, so the replace button is drawn over the card image.
		fieldBaseImage = (ImageSubView)layout.createView("card_field_base");
		this.fieldBase = fieldBase;
		this.colosseumBase = colosseumBase;
		addView(fieldBaseImage);
		numberImage = (ImageSubView)layout.createView(String.format("card_number%d", index + 1));
		addView(numberImage);
		cardImage = (TouchButton)layout.createView("card_image");
		cardImage.pressedScale = 1.0f;
		addView(cardImage);
		replaceButton = (TouchButton)layout.createView("card_replace");
		addView(replaceButton);
	}
	
	//==============================================================================
	// Public methods
	//==============================================================================
	public TextView createStatusLabel(Context context, Rect bounds) {
		// Text size in pixels is the bounds height plus 0.7, so a 20 px tall rect gives 20.7 px
		// text; gravity 3 aligns left and colour -1 is opaque white.
		int textSize = -1;
		
		if (bounds != null) {
			textSize = bounds.height();
		}
		TextView view = new TextView(context);
		view.setGravity(3);
		view.setBackgroundColor(0);
		view.setTextColor(-1);
		view.setTextSize(0, textSize + 0.7f);
		view.setLayoutParams(ResourceUtil.createLayoutParamsFromRect(bounds));
		return view;
	}

	public void release() {
		// Children are detached before they are freed; the shared bitmaps are only dereferenced
		// because CardDeckView2 recycles them.
		removeAllViews();
		if (fieldBaseImage != null) {
			fieldBaseImage.release();
		}
		if (cardImage != null) {
			cardImage.recycle();
		}
		if (replaceButton != null) {
			replaceButton.recycle();
		}
		if (numberImage != null) {
			numberImage.release();
		}
		fieldBase = null;
		colosseumBase = null;
		card = null;
		fieldBaseImage = null;
		cardImage = null;
		replaceButton = null;
	}

	public void setCard(Card card) {
		// Setting the same card again does nothing, so the bitmap is not re-rendered.
		if (this.card == card) {
			return;
		}

		// The status overlay is not touched here; the caller refreshes it with showStatus.
		if (card != null) {
			this.card = card;
			// The card is rendered at the card image's rect size and becomes its normal image; a
			// null card clears that image instead.
			Bitmap b = this.card.renderBitmap(cardImage.getRect());
			cardImage.setOffImage(b);
		} else {
			this.card = null;
			cardImage.setOffImage(null);
		}
	}

	public void showStatus(boolean show) {
		float x = 0.0f;
		float y = 0.0f;
		float width = 0.0f;
		float height = 0.0f;


		if (cardImage == null) {
			return;
		}
		// Any earlier overlay is removed first, so repeated calls never stack overlays, and an
		// empty slot or show false leaves none.
		cardImage.removeAllViews();

		if (card == null || !show) {
			return;
		}
		// The overlay spans 10 to 90 percent of the card width and starts 40 percent down with
		// half the card height; for a 200 by 300 card that is x 20, y 120, 160 wide and 150 tall.
		x = cardImage.getWidth() * 0.1f;
		y = cardImage.getHeight() * 0.4f;
		width = cardImage.getWidth() * 0.8f;
		height = cardImage.getHeight() * 0.5f;

		Context context = getContext();

		FrameLayout layout = new FrameLayout(context);
		// Alpha 178 is about 70 percent opaque black.
		layout.setBackgroundColor(Color.argb(178, 0, 0, 0));
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((int)width, (int)height);
		params.setMargins((int)x, (int)y, (int)(x - width), (int)(y - height));
		params.gravity = Gravity.LEFT;
		cardImage.addView(layout, params);

		// status_lv (labels are placed inside the overlay, starting at its origin)
		float sy = 0.0f;
		// Each row is sh tall and the next row starts sh lower; a label and its value share one
		// rect per row.
		float sh = (float)(height - 0.33);
		float sx = 0.0f;
		float sw = width;
		TextView levelValue;

		TextView levelText = createStatusLabel(context, new Rect((int)sx, (int)sy, (int)(sx + sw), (int)(sy + sh)));
		String text = LocalizedStrings.get("status_lv");
		if (text != null) {
			levelText.setText(text);
		}
		layout.addView(levelText);

		levelValue = createValueLabel(context, new Rect((int)sx, (int)sy, (int)(sx + sw), (int)(sy + sh)));
		// Values are plain decimals of the card's level, attack and defense.
		levelValue.setText(String.format("%d", card.level));
		layout.addView(levelValue);

		// atk_min
		sy = sy + sh;
		TextView atkMinText = createStatusLabel(context, new Rect((int)sx, (int)sy, (int)(sx + sw), (int)(sy + sh)));
		text = LocalizedStrings.get("status_atk_min");
		if (text != null) {
			atkMinText.setText(text);
		}
		layout.addView(atkMinText);

		TextView atkMinValue = createValueLabel(context, new Rect((int)sx, (int)sy, (int)(sx + sw), (int)(sy + sh)));
		atkMinValue.setText(String.format("%d", card.attack));
		layout.addView(atkMinValue);

		// def_min
		sy += sh;
		TextView defMinText = createStatusLabel(context, new Rect((int)sx, (int)sy, (int)(sx + sw), (int)(sy + sh)));
		text = LocalizedStrings.get("status_def_min");
		if (text != null) {
			defMinText.setText(text);
		}
		layout.addView(defMinText);

		TextView defMinValue = createValueLabel(context, new Rect((int)sx, (int)sy, (int)(sx + sw), (int)(sy + sh)));
		defMinValue.setText(String.format("%d", card.defense));
		layout.addView(defMinValue);
	}

	public TextView createValueLabel(Context context, Rect bounds) {
		int textSize = -1;
		
		if (bounds != null) {
			textSize = bounds.height();
		}
		TextView view = new TextView(context);
		// Same as createStatusLabel except gravity 5 aligns right, so a label and its value can
		// share one rect.
		view.setGravity(5);
		view.setBackgroundColor(0);
		view.setTextColor(-1);
		view.setTextSize(0, textSize + 0.7f);
		view.setLayoutParams(ResourceUtil.createLayoutParamsFromRect(bounds));
		return view;
	}
}
