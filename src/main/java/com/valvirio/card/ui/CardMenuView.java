/*
 * Runs the card menu screen: a background, the player's money, a character image and buttons that
 * open the merge list, deck editing and selling screens, or go back to the main view. pauseAll
 * builds the views from the i_card.csv layout, but the dim layer, message feed and full-screen
 * overlay button are only added in onAttachedToWindow, so they sit above the rest. onTouched
 * routes each button: menu buttons select a named scene on CardSceneManager and hand a new view to
 * RootViewController, and the overlay removes the intro layers. release cancels the loading task
 * and frees each view.
 */
package com.valvirio.card.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.valvirio.animation.BaseLayout;
import com.valvirio.animation.ResourceUtil;
import com.valvirio.config.dialog.ButtonDelegate;
import com.valvirio.config.dialog.CsvLoader;
import com.valvirio.config.dialog.ImageSubView;
import com.valvirio.config.dialog.InfoView;
import com.valvirio.config.dialog.LocalizedStrings;
import com.valvirio.config.dialog.MessageFeedDelegate;
import com.valvirio.config.dialog.MessageFeedView;
import com.valvirio.config.dialog.TouchButton;
import com.valvirio.config.dialog.TutorialLayout;
import com.valvirio.commu.friend2.MainView;
import com.valvirio.battle.SaveDataManager;
import com.valvirio.android_googleplay.guardiancrossE.APKExpansionFilesDownloaderActivitya;

import jp.co.fentevan.payment.RootViewController;
import jp.co.fentevan.payment.ScriptEventView;
import jp.co.bellatix.view.GlUtils;

public class CardMenuView extends BaseLayout implements MessageFeedDelegate, ButtonDelegate {

	private TouchButton backButton;

	private TouchButton mergeButton;

	private TouchButton deckButton;

	private TouchButton sellButton;
	
	private MessageFeedView nameView;
	
	private ImageSubView charaImage;
	
	private ImageSubView backgroundImage;
	
	private ImageSubView gpDisplay;
	
	private TextView gpNumberText;
	
	private InfoView infoView;
	
	/**
	 * Translucent black layer built in pauseAll and added in onAttachedToWindow beneath the
	 * message feed.
	 */
	private View dimView;
	
	/**
	 * Transparent button the size of the screen, added last so touches anywhere land on it first.
	 */
	private TouchButton overlayButton;
	
	private TouchButton footerButton;
	
	/**
	 * Copied from the script event view's tutorialFlag in pauseAll; when true, dismissing the
	 * intro layers reports the card_start tutorial hit.
	 */
	private boolean paymentEnabled;
	
	/**
	 * Started at the end of pauseAll even when no screen rect was found, and cancelled and dropped
	 * in release.
	 */
	private ImageCacheTask loadTask = new ImageCacheTask();
	
	static {
		APKExpansionFilesDownloaderActivitya.init();
	}
	
	//==============================================================================
	// Constructor
	//==============================================================================
	/**
	 * コンストラクタ
	 */
	public CardMenuView(Context c) {
		super(c);
	}

	//==============================================================================
	// Public methods
	//==============================================================================
	@Override
	public void onMessageFeedUpdate(MessageFeedView messageFeed) {
		// A finished or missing message feed is handled as a touch on the overlay button.
		onTouched(overlayButton);
	}
	
	@Override
	public void onTouched(View sender) {
		Context context = getContext();
		if (backButton == sender) {
			// Card caches are dropped before returning to the main view.
			Card.releaseCache();
			MainView mainView = new MainView(context);
			
			// 戻る
			RootViewController.getInstance().onViewClosed(mainView, true);

		} else if (mergeButton == sender) {
			// Each menu button selects its scene first, so the manager's current state already
			// belongs to that scene when the new view is created.
			CardSceneManager manager = CardSceneManager.getInstance();
			manager.selectScene("list");

			// 合成
			CardListView mergeView = new CardListView(context);
			RootViewController.getInstance().onViewClosed(mergeView, true);
			
		} else if (deckButton == sender) {
			CardSceneManager manager = CardSceneManager.getInstance();
			manager.selectScene("deck");

			// デッキ編成
			CardDeckView deckView = CardDeckView.create(context);
			RootViewController.getInstance().onViewClosed(deckView, true);
			
		} else if(sellButton == sender) {
			CardSceneManager manager = CardSceneManager.getInstance();
			manager.selectScene("sell");
			
			// 売却
			CardSellView sellView = new CardSellView(context);
			RootViewController.getInstance().onViewClosed(sellView, true);
		} else if (overlayButton != sender || nameView.isReadyToAdvance() == true) {
			// ノーアクション
		} else {
			if (nameView != null) {
				removeView(nameView);
			}
			if (dimView != null) {
				removeView(dimView);
			}
			if (overlayButton != null) {
				removeView(overlayButton);
			}
			if (paymentEnabled == true) {
				ScriptEventView.obtain().onTutorialHit("card_start");
			}
		}
	}
	
	@Override
	public void onFocusState(boolean isTouched) {
		FrameLayout.LayoutParams lp = null;
		Animation animation = null;
		// Each animated view starts one layout width away from its place and slides in linearly
		// over 500 ms, the character from the left and the three menu buttons from the right; with
		// a width of 200 the character starts 200 px to the left. Views without layout params are
		// not animated.
		final long duration = 500L;

		if(charaImage != null) {
			lp = (FrameLayout.LayoutParams)charaImage.getLayoutParams();
			if(lp != null) {
				animation = new TranslateAnimation(-lp.width, 0, 0, 0);
				animation.setInterpolator(new LinearInterpolator());
				animation.setFillAfter(false);
				animation.setDuration(duration);
				charaImage.startAnimation(animation);
			}
		}
		if(deckButton != null) {
			lp = (FrameLayout.LayoutParams)deckButton.getLayoutParams();
			if(lp != null) {
				animation = new TranslateAnimation(lp.width, 0, 0, 0);
				animation.setInterpolator(new LinearInterpolator());
				animation.setDuration(duration);
				deckButton.startAnimation(animation);
			}
		}
		if(mergeButton != null) {
			lp = (FrameLayout.LayoutParams)mergeButton.getLayoutParams();
			if(lp != null) {
				animation = new TranslateAnimation(lp.width, 0, 0, 0);
				animation.setInterpolator(new LinearInterpolator());
				animation.setDuration(duration);
				mergeButton.startAnimation(animation);
			}
		}
		if(sellButton != null) {
			lp = (FrameLayout.LayoutParams)sellButton.getLayoutParams();
			if(lp != null) {
				animation = new TranslateAnimation(lp.width, 0, 0, 0);
				animation.setInterpolator(new LinearInterpolator());
				animation.setDuration(duration);
				sellButton.startAnimation(animation);
			}
		}
	}
	
	@Override
	public void pauseAll() {
		super.pauseAll();
		
		// Every scene state and the selected card are cleared each time this menu is built.
		CardSceneManager.getInstance().reset();

		TutorialLayout lt = new TutorialLayout("i_card.csv");

		GlUtils.requestGc(this);
		Rect screenRect = RootViewController.getScreenRect();
		// Without a screen rect nothing below is built, and the null checks in the later methods
		// cover that case.
		if (screenRect != null) {
			Context context = getContext();
			paymentEnabled = ScriptEventView.obtain().tutorialFlag;
			
			// Each later addView draws over the earlier ones, so the background goes first.
			backgroundImage = (ImageSubView)lt.createView("bg");
			addView(backgroundImage);

			/*
			 * info_card
			 */
			do {
				// The do/while(false) works as a breakable block: without the info_card string no
				// info view is created.
				String str = LocalizedStrings.get("info_card");
				if (str == null) {
					break;
				}
				
				infoView = new InfoView(context);
				infoView.setText(str);
				addView(infoView);
			} while (false);

			backButton = (TouchButton)lt.createView("back");
			backButton.setDelegate(this);
			addView(backButton);

			gpDisplay = (ImageSubView)lt.createView("gp_display");
			addView(gpDisplay);

			gpNumberText = (TextView)lt.createView("gp_number");
			// The money count comes from the save data variable GameMoney and is shown as a plain
			// decimal number.
			int gp = SaveDataManager.getInstance().getIntVariable("GameMoney");
			gpNumberText.setText(String.format("%d", gp));
			addView(gpNumberText);
			
			charaImage = (ImageSubView)lt.createView("chara");
			addView(charaImage);

			mergeButton = (TouchButton)lt.createView("merge_button");
			mergeButton.delegate = this;
			addView(mergeButton);

			deckButton = (TouchButton)lt.createView("deck_button");
			deckButton.delegate = this;
			addView(deckButton);

			sellButton = (TouchButton)lt.createView("sell_button");
			sellButton.delegate = this;
			addView(sellButton);

			dimView = new View(context);
			// Alpha 0x99 is about 60 percent opaque black.
			dimView.setBackgroundColor(Color.argb(0x99, 0, 0, 0));
			
			String cardName = LocalizedStrings.get("card_name");
			if (cardName == null) {
				cardName = "";
			}
			// A feed left by an earlier pauseAll is released before a new one replaces it.
			if (nameView != null) {
				nameView.release();
				nameView = null;
			}

			// The feed, dim layer and overlay are built here but only added in onAttachedToWindow.
			nameView = new MessageFeedView(getContext());
			nameView.setDelegate(this);
			nameView.setName(cardName);
			nameView.setVisibility(View.VISIBLE);
			
			overlayButton = new TouchButton(context);
			// Spans the whole screen from 0,0 with a transparent background, so any touch on it
			// reaches onTouched.
			overlayButton.setLayoutParams(ResourceUtil.createLayoutParams(0, 0, (int)screenRect.width(), (int)screenRect.height()));
			overlayButton.setDelegate(this);
			overlayButton.setBackgroundColor(0);
		}
		
		loadTask.execute(0, 1);
	}
	
	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();

		// Added in the order dim layer, feed, overlay, so the overlay is topmost and catches
		// touches while the feed shows its message.
		if (dimView != null) {
			addView(dimView);
		}
		if (nameView != null) {
			addView(nameView);
			String cardMessage = LocalizedStrings.get("card_message");
			if (cardMessage != null) {
				nameView.clearText();
				nameView.setMessage(cardMessage);
			} else {
				onMessageFeedUpdate(nameView);
			}
		}
		if (overlayButton != null) {
			addView(overlayButton);
		}
	}
	
	@Override
	public void onDetachedFromWindow() {
		// Each view is removed only if it still has a parent, since an overlay touch may already
		// have removed the intro layers.
		if(dimView != null && dimView.getParent() != null) {
			removeView(dimView);
		}
		if(charaImage != null && charaImage.getParent() != null) {
			removeView(charaImage);
		}
		if(nameView != null && nameView.getParent() != null) {
			removeView(nameView);
		}
		if(overlayButton != null && overlayButton.getParent() != null) {
			removeView(overlayButton);
		}
		super.onDetachedFromWindow();
	}
	
	@Override
	public void release() {
		super.release();
		
		// The loading task is cancelled before any view is freed.
		if (loadTask != null) {
			loadTask.cancel(true);
			loadTask = null;
		}
		
		if (footerButton != null) {
			footerButton.recycle();
			footerButton = null;
		}
		
		if (infoView != null) {
			infoView.release();
			infoView = null;
		}
		
		if (backButton != null) {
			backButton.recycle();
			backButton = null;
		}
		
		if (mergeButton != null) {
			mergeButton.recycle();
			mergeButton = null;
		}
		
		if (deckButton != null) {
			deckButton.recycle();
			deckButton = null;
		}
		
		if (sellButton != null) {
			sellButton.recycle();
			sellButton = null;
		}
		
		if (nameView != null) {
			nameView.release();
			nameView = null;
		}
		
		if (charaImage != null) {
			charaImage.release();
			charaImage = null;
		}
		
		if (backgroundImage != null) {
			backgroundImage.release();
			backgroundImage = null;
		}
		
		if (gpDisplay != null) {
			gpDisplay.release();
			gpDisplay = null;
		}
		
		if (gpNumberText == null) {
			gpNumberText = null;
		}
		
		if (dimView == null) {
			dimView = null;
		}
		
		if(overlayButton != null) {
			overlayButton.recycle();
			overlayButton = null;
		}
		
		// Drops the cached layout file read in pauseAll.
		CsvLoader.releaseFile("i_card.csv");
	}
}
