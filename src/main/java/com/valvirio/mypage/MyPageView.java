/*
 * Builds the player's profile page from a layout file, fills it from saved data and from a server
 * reply, and sends its buttons to other screens. pauseAll creates the connection, and the first
 * onFocusState builds the views. Unless languageId is 2, that first call also starts the request
 * and hides the status window. A type-8 reply reaches onSelected, which calls
 * setConnectionEndSetting to add colosseum, record and invite-code details, mark the page
 * initialized and call onFocusState again to animate the status window in. A type-8 failure opens
 * the main menu instead. onRecord and dialogOpen keep the inquiry modal and the book from opening
 * twice.
 */
package com.valvirio.mypage;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Base64;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import com.valvirio.animation.BaseLayout;
import com.valvirio.appupdate.SupportCodeView;
import com.valvirio.battle.GameConnection;
import com.valvirio.battle.HuntListener;
import com.valvirio.battle.SaveDataManager;
import com.valvirio.colosseum.CharacterChangeView;
import com.valvirio.commu.friend2.AreaMapView;
import com.valvirio.commu.friend2.MainView;
import com.valvirio.config.dialog.ButtonDelegate;
import com.valvirio.config.dialog.DownloadManager;
import com.valvirio.config.dialog.ImageSubView;
import com.valvirio.config.dialog.InfoView;
import com.valvirio.config.dialog.LocalizedStrings;
import com.valvirio.config.dialog.ModalView;
import com.valvirio.config.dialog.TouchButton;
import com.valvirio.config.dialog.TutorialLayout;
import com.valvirio.config.dialog.ViewListener;
import com.valvirio.android_googleplay.guardiancrossE.APKExpansionFilesDownloaderActivitya;

import jp.co.fentevan.payment.EnvironmentConfig;
import jp.co.fentevan.payment.RootViewController;
import jp.co.bellatix.bookcard.ActionCallback;
import jp.co.bellatix.bookcard.GLBookView;
import jp.co.bellatix.view.GlUtils;

public class MyPageView extends BaseLayout implements ViewListener, ButtonDelegate, HuntListener
{
	/**
	 * Passed to each GlUtils.logTrace call in this class.
	 */
	private static final String CLASS_NAME;

	static
	{
		// Runs once when the class is loaded, before CLASS_NAME is assigned.
		APKExpansionFilesDownloaderActivitya.initialize();
		CLASS_NAME = MyPageView.class.getSimpleName();
	}

	/**
	 * Creates each named view from i_my_page.csv; setConnectionEndSetting releases and nulls it,
	 * so every createView call must come before that.
	 */
	private TutorialLayout calculator;	// レイアウトデータ

	private TouchButton backButton;
	private TouchButton cardButton;
	private TouchButton memberButton;
	private TouchButton recordButton;
	private TouchButton genreButton;

	private ImageSubView backImage;
	private ImageSubView mypageImage;
	private ImageSubView nameImage;
	private ImageSubView statusImage;
	private ImageSubView colosseumTypeImage;
	private ImageSubView colosseumRankImage;
	private ImageSubView colosseumLastTypeImage;
	private ImageSubView colosseumLastRankImage;
	private ImageSubView nameStage;

	private TextView nameClass;
	private TextView nameLevel;
	private TextView nameNextExp;
	private TextView nameColosseum;
	private TextView nameColosseumLast;
	private TextView nameStageCode;
	private TextView colosseumRankLabel;
	private TextView colosseumLastRankLabel;

	private TextView stageArea;
	private TextView questCount;
	private TextView victoryCount;
	private TextView victoryRate;

	/**
	 * Package-private so MyPageDialogListener can re-lay out its text when the book closes.
	 */
	InfoView mainTitle;
	/**
	 * Created in pauseAll with this view as listener; onFocusState uses it to start the request,
	 * and release clears it.
	 */
	private GameConnection api;

	/**
	 * support_code from the type-8 reply, passed into the inquiry modal's text; it stays null
	 * until that reply arrives.
	 */
	private String commandResponse;

	/**
	 * Set only by setConnectionEndSetting; decides whether onFocusState builds the page or runs
	 * the entrance animation.
	 */
	private boolean onInitialized;
	/**
	 * True while the inquiry-code modal is open; blocks the back button and a second modal until
	 * onViewTapped clears it.
	 */
	private boolean onRecord;
	/**
	 * True while the book view is open; package-private so MyPageDialogListener can clear it.
	 */
	boolean dialogOpen;

	/**
	 * One instance shared by every GLBookView opened here.
	 */
	private ActionCallback listener = new MyPageDialogListener(this);

	public MyPageView(Context context)
	{
		super(context);
		GlUtils.logTrace(CLASS_NAME);

		onInitialized = false;
		onRecord = false;
		dialogOpen = false;
	}

	private void createViews()
	{
		calculator = new TutorialLayout("i_my_page.csv");

		backImage = (ImageSubView)calculator.createView("bg");
		addView(backImage);

		mainTitle = new InfoView(getContext());
		mainTitle.setText(LocalizedStrings.get("info_myPage"));
		addView(mainTitle);

		backButton = (TouchButton)calculator.createView("back");
		backButton.setDelegate(this);
		addView(backButton);

		mypageImage = (ImageSubView)calculator.createView("chara");
		addView(mypageImage);

		// 名前枠
		nameImage = (ImageSubView)calculator.createView("player_name_window");
		addView(nameImage);

		// 名前
		nameClass = (TextView)calculator.createView("player_name_label");
		// CorpsName is stored Base64-encoded; the decoded bytes become a String in the platform
		// default charset.
		String rawName = new String(Base64.decode(SaveDataManager.getInstance().getVariable("CorpsName"), Base64.DEFAULT));
		nameClass.setText(rawName);
		nameClass.setGravity(Gravity.CENTER);
		nameImage.addView(nameClass);

		// レベル
		nameLevel = (TextView)calculator.createView("player_level_label");
		nameLevel.setGravity(Gravity.RIGHT);
		// The trailing space, here and on the other right-aligned labels, leaves a gap before the
		// right edge.
		nameLevel.setText(SaveDataManager.getInstance().getIntVariable("PlayerLevel") + " ");
		nameImage.addView(nameLevel);
		// Lets the child labels draw outside nameImage's bounds.
		nameImage.setClipChildren(false);

		// 次のレベルまでの経験値
		int nextExp = SaveDataManager.getInstance().getExpBalance() - SaveDataManager.getInstance().getIntVariable("PlayerExp");
		String nextText = "-";
		if (nextExp >= 0)
		{
			nextText = nextExp + " ";
		}
		nameNextExp = (TextView)calculator.createView("player_next_label");
		nameNextExp.setGravity(Gravity.RIGHT);
		nameNextExp.setText(nextText);
		nameImage.addView(nameNextExp);

		// ステータス枠
		statusImage = (ImageSubView)calculator.createView("status_window");
		statusImage.setClipChildren(false);
		addView(statusImage);

		// 進行状況
		stageArea = (TextView)calculator.createView("area_label");
		stageArea.setGravity(Gravity.RIGHT);
		// AreaMap holds an area number that AreaMapView turns into its display name.
		stageArea.setText(AreaMapView.getAreaName(SaveDataManager.getInstance().getIntVariable("AreaMap")) + " ");
		statusImage.addView(stageArea);

		questCount = (TextView)calculator.createView("quest_label");
		questCount.setGravity(Gravity.RIGHT);
		questCount.setText(String.format(LocalizedStrings.get("record_count"), SaveDataManager.getInstance().getIntVariable("QuestCount")) + " ");
		statusImage.addView(questCount);

		// Win count and rate stay empty until setConnectionEndSetting fills them from the reply.
		victoryCount = (TextView)calculator.createView("victory_label");
		victoryCount.setGravity(Gravity.RIGHT);
		statusImage.addView(victoryCount);

		victoryRate = (TextView)calculator.createView("percentage_label");
		victoryRate.setGravity(Gravity.RIGHT);
		statusImage.addView(victoryRate);

		// 招待コード枠
		nameStage = (ImageSubView)calculator.createView("invitecode_window");
		addView(nameStage);

		// 招待コード
		nameStageCode = (TextView)calculator.createView("invitecode_label");
		nameStageCode.setGravity(Gravity.CENTER);
		nameStage.addView(nameStageCode);

		// Each button reports presses to onTouched through this view as delegate.
		cardButton = (TouchButton)calculator.createView("serialcode_button");
		cardButton.delegate = this;
		addView(cardButton);

		memberButton = (TouchButton)calculator.createView("change_type_button");
		memberButton.delegate = this;
		addView(memberButton);

		recordButton = (TouchButton)calculator.createView("inquirycode_button");
		recordButton.delegate = this;
		addView(recordButton);

		genreButton = (TouchButton)calculator.createView("book_button");
		genreButton.delegate = this;
		addView(genreButton);
	}

	@Override
	public void onViewShown(View w)
	{
		// Web ページを開く
		String webUrl = EnvironmentConfig.getSupportUrl();
		Uri webUri = Uri.parse(webUrl);
		Intent intent = new Intent(Intent.ACTION_VIEW, webUri);
		RootViewController.getInstance().startActivity(intent);
	}

	@Override
	public void onSelected(GameConnection api)
	{
		// 「SAV120」の返信受信時
		int code = api.requestType;
		switch (code)
		{
		case 8:
			if (api.isDataReady())
			{
			    GlUtils.logVerboseWith("DEBUG", String.format("sav120\u901a\u4fe1\u6210\u529f %s", api.responseData.get("name")));

				// Kept for the inquiry-code modal that recordButton opens.
				commandResponse = (String)api.responseData.get("support_code");

			    // On failure this is skipped, so the reply-driven details are never added and the
			    // status window stays hidden.
			    setConnectionEndSetting(api);
			}
			else
			{
			    GlUtils.logVerboseWith("DEBUG", "sav120\u901a\u4fe1\u5931\u6557");
			}
			break;
		}
	}

	@Override
	public void onTouched(View w)
	{
		// ボタン押下時

		if (w == backButton && onRecord)
		{
			// ダイアログが開いてる時は機能させない
			return;
		}

		if (w == backButton)
		{
			GlUtils.logTrace(CLASS_NAME);
			// Disabled at once so further taps are ignored while the menu is being shown.
			backButton.setEnabled(false);

			MainView menu = new MainView(this.getContext());
			RootViewController.getInstance().onViewClosed(menu, true);
		}
		else if (w == recordButton && onRecord == false)
		{
			// Set before the modal is added, so back and a second record tap do nothing until
			// onViewTapped resets it.
			onRecord = true;

			// 問い合わせコードのモーダル表示
			ModalView modal = ModalView.showChoice(String.format(LocalizedStrings.get("record_modal1"), commandResponse), "web", "back");
			// The modal's callbacks come back to this view's ViewListener methods.
			modal.setModalViewDelegate(this);
			addView(modal);

		}
		else if (w == genreButton && dialogOpen == false)
		{
			// Cleared only by MyPageDialogListener.execute, so the book opens again only after its
			// callback runs.
			dialogOpen = true;
			GLBookView book = new GLBookView(getContext(), listener);
			RootViewController.getInstance().onViewVisibilityChanged(book, false);
		}
		else if (w == memberButton)
		{
			// 最前面が同じ画面なら重ねて開かない
			if (!getChildAt(getChildCount() - 1).getClass().equals(CharacterChangeView.class))
			{
				// タイプ変更画面
				RootViewController.getInstance().onViewVisibilityChanged(new CharacterChangeView(getContext(), null), true);
			}
		}
		else if (w == cardButton)
		{
			// 最前面が同じ画面なら重ねて開かない
			if (!getChildAt(getChildCount() - 1).getClass().equals(SupportCodeView.class))
			{
				// シリアルコード画面
				addView(new SupportCodeView(getContext()));
			}
		}
	}

	@Override
	public void onFocusState(boolean isSuccess)
	{
		// False on the first call, so that call builds the page; setConnectionEndSetting sets it
		// and calls back in to run the animation.
		if (onInitialized)
		{
			// アニメーション有りで表示
			AnimationSet animation = new AnimationSet(true);
			// Slides in from half the status window's width: a 400-pixel-wide window starts 200
			// pixels right and reaches 0 over 300 ms while fading from 0 to 1.
			TranslateAnimation move = new TranslateAnimation(
					statusImage.getRect().width() / 2,
					0,
					0,
					0);
			AlphaAnimation alpha = new AlphaAnimation(0, 1);
			move.setDuration(300);
			move.setInterpolator(new DecelerateInterpolator());
			animation.addAnimation(move);

			alpha.setDuration(300);
			alpha.setInterpolator(new DecelerateInterpolator());
			animation.addAnimation(alpha);
			// Made visible here because the request branch hid it after building.
			statusImage.setVisibility(View.VISIBLE);
			statusImage.startAnimation(animation);
		}
		else
		{
			// With languageId 2 the page is built without the request, so the status window stays
			// visible and the reply-driven details are not added.
			if (EnvironmentConfig.languageId == 2)
			{
				createViews();
			}
			else
			{
				// Relies on pauseAll having created api; the request is started before
				// createViews, and its result arrives in onSelected or onCancelled.
				api.requestSaveLoad();
				api.retryOrSave();

				createViews();
				// Hidden until setConnectionEndSetting fills it and triggers the animation.
				statusImage.setVisibility(View.INVISIBLE);
			}
		}
	}

	@Override
	public void pauseAll()
	{
		super.pauseAll();

		GlUtils.logTrace(CLASS_NAME);

		// A fresh connection each time, with this view as its listener for onSelected and
		// onCancelled.
		api = new GameConnection();
		api.listener = this;
	}

	@Override
	public void onViewHidden(View w)
	{
	}

	@Override
	public void onCancelled(GameConnection api)
	{
		// 「SAV120」のエラー受信時
		int code = api.requestType;
		switch (code)
		{
		// A failed type-8 request builds a MainView and hands it to RootViewController, as the
		// back button does.
		case 8:
			MainView menu = new MainView(this.getContext());
			RootViewController.getInstance().onViewClosed(menu, true);
			break;
		}
	}

	@Override
	public void release()
	{
		GlUtils.logTrace(CLASS_NAME);

		// Each non-null image and button is released or recycled and then nulled; text labels are
		// only nulled.
		if (mainTitle != null)
		{
			mainTitle.release();
			mainTitle = null;
		}

		if (backButton != null)
		{
			backButton.recycle();
			backButton = null;
		}

		if (recordButton != null)
		{
			recordButton.recycle();
			recordButton = null;
		}

		if (genreButton != null)
		{
			genreButton.recycle();
			genreButton = null;
		}

		if (memberButton != null)
		{
			memberButton.recycle();
			memberButton = null;
		}

		if (cardButton != null)
		{
			cardButton.recycle();
			cardButton = null;
		}

		if (statusImage != null)
		{
			statusImage.release();
			statusImage = null;
		}

		if (backImage != null)
		{
			backImage.release();
			backImage = null;
		}

		if (mypageImage != null)
		{
			mypageImage.release();
			mypageImage = null;
		}

		if (nameImage != null)
		{
			nameImage.release();
			nameImage = null;
		}

		if (colosseumTypeImage != null)
		{
			colosseumTypeImage.release();
			colosseumTypeImage = null;
		}

		if (colosseumLastTypeImage != null)
		{
			colosseumLastTypeImage.release();
			colosseumLastTypeImage = null;
		}

		if (colosseumRankImage != null)
		{
			colosseumRankImage.release();
			colosseumRankImage = null;
		}

		if (colosseumLastRankImage != null)
		{
			colosseumLastRankImage.release();
			colosseumLastRankImage = null;
		}

		if (nameStage != null)
		{
			nameStage.release();
			nameStage = null;
		}

		if (colosseumRankLabel != null)
		{
			colosseumRankLabel = null;
		}

		if (colosseumLastRankLabel != null)
		{
			colosseumLastRankLabel = null;
		}

		if (nameClass != null)
		{
			nameClass = null;
		}

		if (nameLevel == null)
		{
			nameLevel = null;
		}

		if (nameNextExp != null)
		{
			nameNextExp = null;
		}

		if (stageArea == null)
		{
			stageArea = null;
		}

		if (questCount != null)
		{
			questCount = null;
		}

		if (nameColosseum == null)
		{
			nameColosseum = null;
		}

		if (nameColosseumLast == null)
		{
			nameColosseumLast = null;
		}

		if (victoryCount != null)
		{
			victoryCount = null;
		}

		if (victoryRate != null)
		{
			victoryRate = null;
		}

		if (nameStageCode == null)
		{
			nameStageCode = null;
		}

		if (api != null)
		{
			api.clearState();
			api = null;
		}

		commandResponse = null;
		// The parent release runs last, after this view's own views and connection are let go.
		super.release();
	}

	@Override
	public void onViewTapped(View w)
	{
		// Clears the modal guard so the back and inquiry buttons work again.
		onRecord = false;
	}

	/**
	 * 通信結果を画面に反映します
	 *
	 * @param api 通信結果
	 */
	public void setConnectionEndSetting(GameConnection api)
	{
		// コロシアム階級
		Object colosseumTypeId = api.responseData.get("class_id");
		Object colosseumRankId = api.responseData.get("rank_id");
		Object colosseumOrder = api.responseData.get("order");
		// class_id, rank_id and order must all be present to show this week's rank; otherwise the
		// no-entry label is shown. Values are read through toString, so strings and numbers both
		// parse.
		if (colosseumTypeId != null && colosseumRankId != null && colosseumOrder != null)
		{
			int typeId = Integer.parseInt(colosseumTypeId.toString());
			int rankId = Integer.parseInt(colosseumRankId.toString());
			int order = Integer.parseInt(colosseumOrder.toString());

			// 階級
			colosseumTypeImage = (ImageSubView)calculator.createView("colosseum_type");
			// Type 1 is the beginner colosseum and type 2 the expert one.
			if (typeId == 1)
			{
				// 初級者コロシアムの場合
				colosseumTypeImage.setImageBitmap(DownloadManager.loadBitmap("record_beginner_colosseum.png"));
			}
			else if (typeId == 2)
			{
				colosseumTypeImage.setImageBitmap(DownloadManager.loadBitmap("record_expert_colosseum.png"));
			}
			// A typeId other than 1 or 2 leaves the image without a bitmap, but it is still added.
			statusImage.addView(colosseumTypeImage);

			// 順位
			colosseumRankLabel = (TextView)calculator.createView("colosseum_rank_label");
			colosseumRankLabel.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
			colosseumRankLabel.setText(String.format(LocalizedStrings.get("record_rank"), order));
			statusImage.addView(colosseumRankLabel);

			// 評価
			Bitmap evaluationImage = DownloadManager.loadBitmap("colosseum_evaluation_" + rankId + ".png");
			colosseumRankImage = (ImageSubView)calculator.createView("colosseum_evaluation");
			colosseumRankImage.setImageBitmap(evaluationImage);
			statusImage.addView(colosseumRankImage);
		}
		else
		{
			// 参加権無し
			nameColosseum = (TextView)calculator.createView("colosseum_label");
			nameColosseum.setText(LocalizedStrings.get("record_class3") + " ");
			statusImage.addView(nameColosseum);
		}

		// 先週のコロシアム階級
		Object colosseumLastTypeId = api.responseData.get("last_class_id");
		Object colosseumLastRankId = api.responseData.get("last_rank_id");
		Object colosseumLastOrder = api.responseData.get("last_order");
		// Same three-field rule and layout as above for last week's result, using the
		// colosseum_last views.
		if (colosseumLastTypeId != null && colosseumLastRankId != null && colosseumLastOrder != null)
		{
			int typeId = Integer.parseInt(colosseumLastTypeId.toString());
			int rankId = Integer.parseInt(colosseumLastRankId.toString());
			int order = Integer.parseInt(colosseumLastOrder.toString());

			// 階級
			colosseumLastTypeImage = (ImageSubView)calculator.createView("colosseum_last_type");
			if (typeId == 1)
			{
				// 初級者コロシアムの場合
				colosseumLastTypeImage.setImageBitmap(DownloadManager.loadBitmap("record_beginner_colosseum.png"));
			}
			else if (typeId == 2)
			{
				colosseumLastTypeImage.setImageBitmap(DownloadManager.loadBitmap("record_expert_colosseum.png"));
			}
			statusImage.addView(colosseumLastTypeImage);

			// 順位
			colosseumLastRankLabel = (TextView)calculator.createView("colosseum_last_rank_label");
			colosseumLastRankLabel.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
			colosseumLastRankLabel.setText(String.format(LocalizedStrings.get("record_rank"), order));
			statusImage.addView(colosseumLastRankLabel);

			// 評価
			Bitmap evaluationImage = DownloadManager.loadBitmap("colosseum_evaluation_" + rankId + ".png");
			colosseumLastRankImage = (ImageSubView)calculator.createView("colosseum_last_evaluation");
			colosseumLastRankImage.setImageBitmap(evaluationImage);
			statusImage.addView(colosseumLastRankImage);
		}
		else
		{
			// 先週の参加権無し
			nameColosseumLast = (TextView)calculator.createView("colosseum_last_label");
			nameColosseumLast.setText(LocalizedStrings.get("record_class3") + " ");
			statusImage.addView(nameColosseumLast);
		}

		// 戦歴
		int winsCount = Integer.parseInt((String)api.responseData.get("win_num"));
		int battleCount = Integer.parseInt((String)api.responseData.get("battle_num"));
		float winRate = 0;
		// Guards the division: with no battles the rate stays 0, while 7 wins in 10 battles gives
		// 0.7, shown with two decimals.
		if (battleCount != 0)
		{
			winRate = (float)winsCount / battleCount;
		}

		// コロシアムの勝利数、勝率
		victoryCount.setText(String.format(LocalizedStrings.get("record_count"), winsCount) + " ");
		victoryRate.setText(String.format("%.2f ", winRate));

		// 招待コード
		nameStageCode.setText((String)api.responseData.get("invite_code") + " ");

		setVisibility(View.VISIBLE);

		// 初期化完了
		onInitialized = true;
		GlUtils.logTrace(CLASS_NAME);
		onFocusState(true);

		// レイアウトデータを破棄
		calculator.release();
		calculator = null;
	}
}
