/*
 * Shows one card's detail page. The constructor reads i_card_status.csv, builds bitmap layers for
 * the background, card picture, detail panel and experience bar, adds the back button and text
 * labels, then fills them through bindCard. The layers are drawn by hand in onDraw, while the
 * labels and the button are child views. The label positions and the bar are shifted by the detail
 * panel's bounds. Detaching from the window runs release, so a detached page cannot be shown
 * again.
 */
package com.valvirio.card.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.TextView;

import com.valvirio.animation.ResourceUtil;
import com.valvirio.battle.Ability;
import com.valvirio.config.dialog.BitmapLayer;
import com.valvirio.config.dialog.ButtonDelegate;
import com.valvirio.config.dialog.CsvLoader;
import com.valvirio.config.dialog.ImageSubView;
import com.valvirio.config.dialog.TouchButton;
import com.valvirio.config.dialog.TutorialLayout;

import com.valvirio.android_googleplay.guardiancrossE.APKExpansionFilesDownloaderActivitya;

import java.util.ArrayList;

import jp.co.fentevan.payment.RootViewController;

import jp.co.bellatix.gesture.ScrollLayout;
import jp.co.bellatix.view.GlUtils;

public class CardStatusView extends ScrollLayout {
	static {
		// Runs once at class initialization, before any page is built.
		APKExpansionFilesDownloaderActivitya.init();
	}

	/**
	 * Holds Card's simple name, not this class's name. release passes it to GlUtils.logFatal.
	 */
	private static final String TAG = Card.class.getSimpleName();

	private BitmapLayer background;
	private Rect cardRect;
	private BitmapLayer cardView;
	private BitmapLayer statusDetailView;
	private BitmapLayer expBarFrame;
	private BitmapLayer expBar;
	private TextView levelLabel;
	private TextView typeLabel;
	private TextView hpLabel;
	private TextView mpLabel;
	private TextView atkLabel;
	private TextView defLabel;
	private TextView spdLabel;
	private TextView intLabel;
	private TextView profileLabel;
	private TextView encountLabel;
	private ArrayList abilityLabels;
	TouchButton backButton;

	/**
	 * Full pixel width of the bar as laid out, read before the bar is shortened.
	 */
	private float expBarWidth = 0;

	/**
	 * Set through setCardStatusCloseListener and called by CardStatusBackListener after the page
	 * is removed.
	 */
	CardStatusCloseListener closeListener;



	public CardStatusView(Context context, Card target, ButtonDelegate backDelegate) {
		super(context);

		Rect Safe = RootViewController.getClipRect();
		// Without a clip rectangle, construction stops here. No layers, button or labels exist and
		// bindCard is not run, so onDraw draws nothing of its own.
		if (Safe == null) return;

		// The page goes into a screen that already sits on the safe area: it covers that screen
		// from its corner, and the layers keep their layout coordinates.
		LayoutParams params = ResourceUtil.createLayoutParamsFromRect(new Rect(0, 0, Safe.width(), Safe.height()));

		setLayoutParams(params);
		setBackgroundColor(Color.TRANSPARENT);

		TutorialLayout source = new TutorialLayout("i_card_status.csv");
		background = BitmapLayer.createFromSource((ImageSubView) source.createView("bg"), true, false);

		cardRect = source.getBounds("card_view");
		cardView = new BitmapLayer();
		cardView.setBounds(cardRect);

		backButton = (TouchButton) source.createView("back");
		if (backDelegate != null) {
			backButton.setDelegate(backDelegate);
		} else {
			// backListener is a field initializer, which Java runs before the constructor body, so
			// it is already set here even though it is declared lower down.
			backButton.setDelegate(backListener);
		}
		addView(backButton);

		statusDetailView = BitmapLayer.createFromSource((ImageSubView) source.createView("card_status_detail"), true, true);

		Rect statusDetailBounds = statusDetailView.getBounds();

		expBarFrame = BitmapLayer.createFromSource((ImageSubView) source.createView("expbarframe"), true, true);
		expBarFrame.offsetBounds(statusDetailBounds);

		// 現在の経験値に応じて exp バーを伸ばす
		expBar = BitmapLayer.createFromSource((ImageSubView) source.createView("expbar"), true, true);
		expBar.offsetBounds(statusDetailBounds);

		expBarWidth = 0.f;

		Rect expBarBounds = expBar.getBounds();
		expBarWidth = expBarBounds.width();
		// If the next-level experience is 0 or less, the width stays 0; experience above it gives
		// the full width. Example: a 200 px bar with exp 30 and next 120 gives 200*30/120 = 50, so
		// right = left + 50. Experience equal to next also fills the bar.
		int maxLevel = target.getNextExp();
		float width = 0.f;
		if (0 < maxLevel) {
			if (target.exp > maxLevel) {
				width = expBarWidth;
			} else {
				width = (expBarWidth * target.exp / maxLevel);
			}
		}

		// The cast truncates, so a fill of 49.9 px becomes 49.
		expBarBounds.right = (int) (expBarBounds.left + width);

		expBar.setBounds(expBarBounds);

		levelLabel = (TextView) source.createView("card_label_lv");
		levelLabel.setGravity(Gravity.RIGHT);
		layoutLabel(levelLabel, statusDetailBounds);
		addView(levelLabel);

		typeLabel = (TextView) source.createView("card_label_type");
		typeLabel.setGravity(Gravity.RIGHT);
		layoutLabel(typeLabel, statusDetailBounds);
		addView(typeLabel);

		hpLabel = (TextView) source.createView("card_label_hp");
		hpLabel.setGravity(Gravity.RIGHT);
		layoutLabel(hpLabel, statusDetailBounds);
		addView(hpLabel);

		mpLabel = (TextView) source.createView("card_label_mp");
		mpLabel.setGravity(Gravity.RIGHT);
		layoutLabel(mpLabel, statusDetailBounds);
		addView(mpLabel);

		atkLabel = (TextView) source.createView("card_label_atk");
		atkLabel.setGravity(Gravity.RIGHT);
		layoutLabel(atkLabel, statusDetailBounds);
		addView(atkLabel);

		defLabel = (TextView) source.createView("card_label_def");
		defLabel.setGravity(Gravity.RIGHT);
		layoutLabel(defLabel, statusDetailBounds);
		addView(defLabel);

		spdLabel = (TextView) source.createView("card_label_spd");
		spdLabel.setGravity(Gravity.RIGHT);
		layoutLabel(spdLabel, statusDetailBounds);
		addView(spdLabel);

		intLabel = (TextView) source.createView("card_label_int");
		intLabel.setGravity(Gravity.RIGHT);
		layoutLabel(intLabel, statusDetailBounds);
		addView(intLabel);

		profileLabel = (TextView) source.createView("card_label_profile");
		profileLabel.setLines(3);
		profileLabel.setGravity(Gravity.LEFT);
		layoutLabel(profileLabel, statusDetailBounds);
		addView(profileLabel);

		encountLabel = (TextView) source.createView("card_label_encount");
		layoutLabel(encountLabel, statusDetailBounds);
		addView(encountLabel);

		abilityLabels = new ArrayList();
		// Three ability slots are always made, named card_label_ability1 to card_label_ability3,
		// whatever the card holds.
		for (int i = 0; i < 3; ++i) {
			TextView abilityView = (TextView) source.createView("card_label_ability" + (i + 1));
			layoutLabel(abilityView, statusDetailBounds);
			addView(abilityView);

			abilityLabels.add(abilityView);
		}


		bindCard(target);

		// アーカイブリソースを解放
		source.release();
	}

	public static CardStatusView create(Context context, Card target) {
		return new CardStatusView(context, target, null);
	}


	/**
	 * Can be called again to show another card. Every label and all three ability slots are
	 * overwritten, so nothing of the previous card stays. It needs a fully built page, because
	 * after release the layers and labels are null.
	 */
	public void bindCard(Card target) {
		// The layer gets its own copy of the picture at the size of cardRect. The fitted rectangle
		// is replaced at once by cardRect, so the card ends up at cardRect.
		cardView.setImage(target.renderBitmap(cardRect));
		cardView.setBounds(target.fitRect(cardRect));
		cardView.setBounds(cardRect);

		// Numeric stats get a trailing space, like the sell screen's "%d " labels.
		levelLabel.setText(target.level + " ");
		typeLabel.setText(target.getTypeName());
		hpLabel.setText(target.hp + " ");
		mpLabel.setText(target.mp + " ");
		atkLabel.setText(target.attack + " ");
		intLabel.setText(target.magic + " ");
		defLabel.setText(target.defense + " ");
		spdLabel.setText(target.speed + " ");
		encountLabel.setText(target.encount);
		profileLabel.setText(target.profile);

		for (int i = 0; i < 3; ++i) {
			TextView abilityView = (TextView) abilityLabels.get(i);
			// Slots past the card's ability count are blanked. Each filled slot shows the name
			// followed directly by the description, with no separator.
			if (i < target.abilities.size()) {
				Ability ability = (Ability) target.abilities.get(i);
				abilityView.setText(String.valueOf(ability.name) + ability.description);
			} else {
				abilityView.setText("");
			}
		}


	}

	/**
	 * The label's layout rect is relative to the status detail panel; moves it by the panel's origin.
	 */
	private void layoutLabel(TextView label, Rect rect) {
		// The cast needs FrameLayout parameters. A label with no layout parameters is left where
		// it is.
		android.widget.FrameLayout.LayoutParams lp = (android.widget.FrameLayout.LayoutParams) label.getLayoutParams();
		if (lp != null) {
			lp.setMargins(lp.leftMargin + rect.left, lp.topMargin + rect.top, lp.rightMargin + rect.left, lp.bottomMargin + rect.top);
			label.setLayoutParams(lp);
		}
	}


	@Override
	public void release() {
		GlUtils.logFatal(TAG);

		// Children are removed before their backing objects are recycled. Each field is
		// null-checked, so a repeated call skips work already done.
		ResourceUtil.removeAllChildren(this);

		if (backButton != null) {
			backButton.recycle();
			backButton = null;
		}
		if (background != null) {
			background.recycle();
			background = null;
		}
		if (cardView != null) {
			cardView.recycle();
			cardView = null;
		}
		if (statusDetailView != null) {
			statusDetailView.recycle();
			statusDetailView = null;
		}
		if (expBarFrame != null) {
			expBarFrame.recycle();
			expBarFrame = null;
		}
		if (expBar != null) {
			expBar.recycle();
			expBar = null;
		}
		if (levelLabel != null) {
			levelLabel = null;
		}
		if (typeLabel != null) {
			typeLabel = null;
		}
		if (hpLabel != null) {
			hpLabel = null;
		}
		if (mpLabel != null) {
			mpLabel = null;
		}
		if (atkLabel != null) {
			atkLabel = null;
		}
		if (defLabel != null) {
			defLabel = null;
		}
		if (spdLabel != null) {
			spdLabel = null;
		}
		if (intLabel != null) {
			intLabel = null;
		}
		if (profileLabel != null) {
			profileLabel = null;
		}
		if (encountLabel != null) {
			encountLabel = null;
		}
		if (abilityLabels != null) {
			abilityLabels.clear();
			abilityLabels = null;
		}

		CsvLoader.releaseFile("i_card_status.csv");

	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();

		// Detaching releases everything, so the page must be built anew to show it again.
		release();
	}

	@Override
	public void onDraw(Canvas canvas) {
		// Drawing order sets the stacking: background, card, detail panel, bar frame, then the bar
		// on top. Child views such as the labels are drawn after onDraw, above all the layers.
		if (background != null)
			background.draw(canvas, null);
		if (cardView != null)
			cardView.draw(canvas, null);
		if (statusDetailView != null)
			statusDetailView.draw(canvas, null);
		if (expBarFrame != null)
			expBarFrame.draw(canvas, null);
		if (expBar != null)
			expBar.draw(canvas, null);

		super.onDraw(canvas);
	}

	/**
	 * Returns true without calling super, so ScrollLayout's own touch handling never runs for this
	 * view.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// 背面にタッチを通さない
		return true;
	}

	/**
	 * Default back handler, used when the constructor gets no delegate.
	 */
	private ButtonDelegate backListener = new CardStatusBackListener(this);

	/**
	 * Holds one listener: a new call replaces the old one, and null stops the close notice.
	 */
	public void setCardStatusCloseListener(CardStatusCloseListener listener) {
		closeListener = listener;
	}
}
