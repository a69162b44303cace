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

import com.valvirio.game.app.base.BaseView;
import com.valvirio.game.app.base.ViewRegistry;
import com.valvirio.game.app.common.ConnectionSetup;
import com.valvirio.game.app.data.ApiConnection;
import com.valvirio.game.app.data.ConnectionDelegate;
import com.valvirio.game.app.data.SaveData;
import com.valvirio.game.app.dialog.SerialCodeView;
import com.valvirio.game.app.dialog.TypeChangeView;
import com.valvirio.game.app.engine.widget.BitmapLoader;
import com.valvirio.config.dialog.ButtonDelegate;
import com.valvirio.game.app.engine.widget.GameButton;
import com.valvirio.game.app.engine.widget.ImageLayer;
import com.valvirio.game.app.engine.widget.LayoutData;
import com.valvirio.config.dialog.ModalView;
import com.valvirio.game.app.engine.widget.ModalViewDelegate;
import com.valvirio.game.app.engine.widget.TextResource;
import com.valvirio.game.app.engine.widget.TitleLabel;
import com.valvirio.game.app.scene.AreaInfo;
import com.valvirio.game.app.scene.MenuView;
import com.valvirio.android_googleplay.guardiancrossE.APKExpansionFilesDownloaderActivitya;

import jp.co.fentevan.payment.EnvironmentConfig;
import jp.co.fentevan.payment.RootViewController;
import jp.co.bellatix.lib.view.BookView;
import jp.co.bellatix.lib.view.OnCloseListener;
import jp.co.bellatix.view.GlUtils;

public class MyPageView extends BaseView implements ModalViewDelegate, ButtonDelegate, ConnectionDelegate
{
	private static final String CLASS_NAME;

	static
	{
		APKExpansionFilesDownloaderActivitya.initialize();
		CLASS_NAME = MyPageView.class.getSimpleName();
	}

	private LayoutData calculator;	// レイアウトデータ

	private GameButton backButton;
	private GameButton cardButton;
	private GameButton memberButton;
	private GameButton recordButton;
	private GameButton genreButton;

	private ImageLayer backImage;
	private ImageLayer mypageImage;
	private ImageLayer nameImage;
	private ImageLayer statusImage;
	private ImageLayer colosseumTypeImage;
	private ImageLayer colosseumRankImage;
	private ImageLayer colosseumLastTypeImage;
	private ImageLayer colosseumLastRankImage;
	private ImageLayer nameStage;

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

	TitleLabel mainTitle;
	private ApiConnection api;

	private String commandResponse;

	private boolean onInitialized;
	private boolean onRecord;
	boolean dialogOpen;

	private OnCloseListener listener = new MyPageDialogListener(this);

	public MyPageView(Context context)
	{
		super(context);
		GlUtils.logTrace(CLASS_NAME);

		onInitialized = false;
		onRecord = false;
		dialogOpen = false;
	}

	/**
	 * Builds every child view from the layout table. Labels that depend on the server reply are
	 * created empty here and filled in by setConnectionEndSetting, so this must run before that
	 * method or victoryCount, victoryRate and nameStageCode are null.
	 */
	private void createViews()
	{
		calculator = new LayoutData("i_my_page.csv");

		backImage = (ImageLayer)calculator.createView("bg");
		addView(backImage);

		mainTitle = new TitleLabel(getContext());
		mainTitle.setText(TextResource.getString("info_myPage"));
		addView(mainTitle);

		backButton = (GameButton)calculator.createView("back");
		backButton.setDelegate(this);
		addView(backButton);

		mypageImage = (ImageLayer)calculator.createView("chara");
		addView(mypageImage);

		// 名前枠
		nameImage = (ImageLayer)calculator.createView("player_name_window");
		addView(nameImage);

		// 名前
		nameClass = (TextView)calculator.createView("player_name_label");
		// The stored corps name is Base64 text; it is decoded with the platform default charset
		// before display.
		String rawName = new String(Base64.decode(SaveData.getInstance().getString("CorpsName"), Base64.DEFAULT));
		nameClass.setText(rawName);
		nameClass.setGravity(Gravity.CENTER);
		nameImage.addView(nameClass);

		// レベル
		nameLevel = (TextView)calculator.createView("player_level_label");
		nameLevel.setGravity(Gravity.RIGHT);
		nameLevel.setText(SaveData.getInstance().getInt("PlayerLevel") + " ");
		nameImage.addView(nameLevel);
		// Child labels may extend past the frame, so clipping is turned off to keep them fully
		// drawn.
		nameImage.setClipChildren(false);

		// 次のレベルまでの経験値
		int nextExp = SaveData.getInstance().getNextLevelExp() - SaveData.getInstance().getInt("PlayerExp");
		// A negative difference shows "-" instead of a number; for example a next-level total of
		// 500 with 520 exp gives -20.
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
		statusImage = (ImageLayer)calculator.createView("status_window");
		// Child views of the status frame may draw outside it, so clipping is off here as well.
		statusImage.setClipChildren(false);
		addView(statusImage);

		// 進行状況
		stageArea = (TextView)calculator.createView("area_label");
		stageArea.setGravity(Gravity.RIGHT);
		stageArea.setText(AreaInfo.getName(SaveData.getInstance().getInt("AreaMap")) + " ");
		statusImage.addView(stageArea);

		questCount = (TextView)calculator.createView("quest_label");
		questCount.setGravity(Gravity.RIGHT);
		questCount.setText(String.format(TextResource.getString("record_count"), SaveData.getInstance().getInt("QuestCount")) + " ");
		statusImage.addView(questCount);

		victoryCount = (TextView)calculator.createView("victory_label");
		victoryCount.setGravity(Gravity.RIGHT);
		statusImage.addView(victoryCount);

		victoryRate = (TextView)calculator.createView("percentage_label");
		victoryRate.setGravity(Gravity.RIGHT);
		statusImage.addView(victoryRate);

		// 招待コード枠
		nameStage = (ImageLayer)calculator.createView("invitecode_window");
		addView(nameStage);

		// 招待コード
		nameStageCode = (TextView)calculator.createView("invitecode_label");
		nameStageCode.setGravity(Gravity.CENTER);
		nameStage.addView(nameStageCode);

		cardButton = (GameButton)calculator.createView("serialcode_button");
		cardButton.delegate = this;
		addView(cardButton);

		memberButton = (GameButton)calculator.createView("change_type_button");
		memberButton.delegate = this;
		addView(memberButton);

		recordButton = (GameButton)calculator.createView("inquirycode_button");
		recordButton.delegate = this;
		addView(recordButton);

		genreButton = (GameButton)calculator.createView("book_button");
		genreButton.delegate = this;
		addView(genreButton);
	}

	@Override
	public void onPositiveClick(View w)
	{
		// Web ページを開く
		String webUrl = EnvironmentConfig.getSupportUrl();
		Uri webUri = Uri.parse(webUrl);
		Intent intent = new Intent(Intent.ACTION_VIEW, webUri);
		RootViewController.getInstance().startActivity(intent);
	}

	@Override
	public void onConnectionFinished(ApiConnection api)
	{
		// 「SAV120」の返信受信時
		int code = api.command;
		switch (code)
		{
		case 8:
			if (!api.isError())
			{
			    GlUtils.logVerboseWith("DEBUG", String.format("sav120\u901a\u4fe1\u6210\u529f %s", api.response.get("name")));

				// Kept for the inquiry-code modal; it stays null until a successful reply, so the
				// modal text shows "null" if opened earlier.
				commandResponse = (String)api.response.get("support_code");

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
	public void onButtonClick(View w)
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
			backButton.setEnabled(false);

			MenuView menu = new MenuView(this.getContext());
			RootViewController.getInstance().onViewClosed(menu, true);
		}
		else if (w == recordButton && onRecord == false)
		{
			// Set before adding the modal so a second tap cannot stack another one.
			onRecord = true;

			// 問い合わせコードのモーダル表示
			ModalView modal = ModalView.create(String.format(TextResource.getString("record_modal1"), commandResponse), "web", "back");
			modal.setModalViewDelegate(this);
			addView(modal);

		}
		else if (w == genreButton && dialogOpen == false)
		{
			// Cleared by MyPageDialogListener when the book overlay closes, which blocks a second
			// overlay until then.
			dialogOpen = true;
			BookView book = new BookView(getContext(), listener);
			RootViewController.getInstance().getContainer().addView(book);
		}
		else if (w == memberButton)
		{
			// 最前面が同じ画面なら重ねて開かない
			if (!getChildAt(getChildCount() - 1).getClass().equals(TypeChangeView.class))
			{
				// タイプ変更画面
				addView(TypeChangeView.create());
			}
		}
		else if (w == cardButton)
		{
			// 最前面が同じ画面なら重ねて開かない
			if (!getChildAt(getChildCount() - 1).getClass().equals(SerialCodeView.class))
			{
				// シリアルコード画面
				addView(new SerialCodeView(getContext()).build());
			}
		}
	}

	@Override
	public void onAppear(boolean isSuccess)
	{
		// The first call builds views and starts the request; the call made at the end of
		// setConnectionEndSetting takes this branch and slides the status frame in from half its
		// width while fading it in over 300 ms.
		if (onInitialized)
		{
			// アニメーション有りで表示
			AnimationSet animation = new AnimationSet(true);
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
			statusImage.setVisibility(View.VISIBLE);
			statusImage.startAnimation(animation);
		}
		else
		{
			// In mode 2 no request is sent, so the status frame stays visible and the reply-driven
			// labels keep their empty layout text.
			if (EnvironmentConfig.languageId == 2)
			{
				createViews();
			}
			else
			{
				// The request is started before createViews; the reply callback relies on the
				// views existing, so this assumes the reply arrives after this method returns.
				api.connect();
				api.request();

				createViews();
				// Hidden until the reply fills it; onAppear then reveals it with the animation.
				statusImage.setVisibility(View.INVISIBLE);
			}
		}
	}

	@Override
	public void initialize()
	{
		super.initialize();

		GlUtils.logTrace(CLASS_NAME);
		// Connection setup must run before the ApiConnection is built.
		ConnectionSetup.setup();

		api = new ApiConnection();
		api.delegate = this;
	}

	@Override
	public void onNegativeClick(View w)
	{
	}

	@Override
	public void onConnectionError(ApiConnection api)
	{
		// 「SAV120」のエラー受信時
		int code = api.command;
		switch (code)
		{
		// A failed request on command 8 leaves this screen and returns to the menu.
		case 8:
			MenuView menu = new MenuView(this.getContext());
			RootViewController.getInstance().onViewClosed(menu, true);
			break;
		}
	}

	@Override
	public void release()
	{
		GlUtils.logTrace(CLASS_NAME);
		// Listeners are removed before children are released so no event reaches a half-released
		// view.
		ViewRegistry.unregisterEvents(this);
		ViewRegistry.unregister(this);

		if (mainTitle != null)
		{
			mainTitle.release();
			mainTitle = null;
		}

		if (backButton != null)
		{
			backButton.release();
			backButton = null;
		}

		if (recordButton != null)
		{
			recordButton.release();
			recordButton = null;
		}

		if (genreButton != null)
		{
			genreButton.release();
			genreButton = null;
		}

		if (memberButton != null)
		{
			memberButton.release();
			memberButton = null;
		}

		if (cardButton != null)
		{
			cardButton.release();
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
			api.release();
			api = null;
		}

		// Parent release runs last, after every owned child and the connection are released.
		commandResponse = null;
		super.release();
	}

	@Override
	public void onModalClose(View w)
	{
		// Any modal closing re-enables the inquiry-code button and the back button.
		onRecord = false;
	}

	/**
	 * 通信結果を画面に反映します
	 *
	 * @param api 通信結果
	 */
	public void setConnectionEndSetting(ApiConnection api)
	{
		// コロシアム階級
		Object colosseumTypeId = api.response.get("class_id");
		Object colosseumRankId = api.response.get("rank_id");
		Object colosseumOrder = api.response.get("order");
		// All three values must be present; if any is missing the "no entry" label is shown
		// instead. Each is parsed as int, so a non-numeric value throws NumberFormatException.
		if (colosseumTypeId != null && colosseumRankId != null && colosseumOrder != null)
		{
			int typeId = Integer.parseInt(colosseumTypeId.toString());
			int rankId = Integer.parseInt(colosseumRankId.toString());
			int order = Integer.parseInt(colosseumOrder.toString());

			// 階級
			colosseumTypeImage = (ImageLayer)calculator.createView("colosseum_type");
			// Type 2 sets no image, leaving whatever the layout table supplies.
			if (typeId == 1)
			{
				// 初級者コロシアムの場合
				colosseumTypeImage.setImageBitmap(BitmapLoader.load("record_beginner_colosseum.png"));
			}
			else if (typeId != 2)
			{
				colosseumTypeImage.setImageBitmap(BitmapLoader.load("record_expert_colosseum.png"));
			}
			statusImage.addView(colosseumTypeImage);

			// 順位
			colosseumRankLabel = (TextView)calculator.createView("colosseum_rank_label");
			colosseumRankLabel.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
			colosseumRankLabel.setText(String.format(TextResource.getString("record_rank"), order));
			statusImage.addView(colosseumRankLabel);

			// 評価
			Bitmap evaluationImage = BitmapLoader.load("colosseum_evaluation_" + rankId + ".png");
			colosseumRankImage = (ImageLayer)calculator.createView("colosseum_evaluation");
			colosseumRankImage.setImageBitmap(evaluationImage);
			statusImage.addView(colosseumRankImage);
		}
		else
		{
			// 参加権無し
			nameColosseum = (TextView)calculator.createView("colosseum_label");
			nameColosseum.setText(TextResource.getString("record_class3") + " ");
			statusImage.addView(nameColosseum);
		}

		// 先週のコロシアム階級
		Object colosseumLastTypeId = api.response.get("last_class_id");
		Object colosseumLastRankId = api.response.get("last_rank_id");
		Object colosseumLastOrder = api.response.get("last_order");
		// Same rule as the current week, applied to last week's fields.
		if (colosseumLastTypeId != null && colosseumLastRankId != null && colosseumLastOrder != null)
		{
			int typeId = Integer.parseInt(colosseumLastTypeId.toString());
			int rankId = Integer.parseInt(colosseumLastRankId.toString());
			int order = Integer.parseInt(colosseumLastOrder.toString());

			// 階級
			colosseumLastTypeImage = (ImageLayer)calculator.createView("colosseum_last_type");
			if (typeId == 1)
			{
				// 初級者コロシアムの場合
				colosseumLastTypeImage.setImageBitmap(BitmapLoader.load("record_beginner_colosseum.png"));
			}
			else if (typeId != 2)
			{
				colosseumLastTypeImage.setImageBitmap(BitmapLoader.load("record_expert_colosseum.png"));
			}
			statusImage.addView(colosseumLastTypeImage);

			// 順位
			colosseumLastRankLabel = (TextView)calculator.createView("colosseum_last_rank_label");
			colosseumLastRankLabel.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
			colosseumLastRankLabel.setText(String.format(TextResource.getString("record_rank"), order));
			statusImage.addView(colosseumLastRankLabel);

			// 評価
			Bitmap evaluationImage = BitmapLoader.load("colosseum_evaluation_" + rankId + ".png");
			colosseumLastRankImage = (ImageLayer)calculator.createView("colosseum_last_evaluation");
			colosseumLastRankImage.setImageBitmap(evaluationImage);
			statusImage.addView(colosseumLastRankImage);
		}
		else
		{
			// 先週の参加権無し
			nameColosseumLast = (TextView)calculator.createView("colosseum_last_label");
			nameColosseumLast.setText(TextResource.getString("record_class3") + " ");
			statusImage.addView(nameColosseumLast);
		}

		// 戦歴
		int winsCount = Integer.parseInt((String)api.response.get("win_num"));
		int battleCount = Integer.parseInt((String)api.response.get("battle_num"));
		float winRate = 0;
		// With zero battles the rate stays 0 rather than dividing by zero; for example 3 wins of 4
		// battles shows "0.75 ".
		if (battleCount != 0)
		{
			winRate = (float)winsCount / battleCount;
		}

		// コロシアムの勝利数、勝率
		victoryCount.setText(String.format(TextResource.getString("record_count"), winsCount) + " ");
		victoryRate.setText(String.format("%.2f ", winRate));

		// 招待コード
		nameStageCode.setText((String)api.response.get("invite_code") + " ");

		// The layout table is released after this, so calling this method a second time fails on a
		// null calculator.
		setVisibility(View.VISIBLE);

		// 初期化完了
		onInitialized = true;
		GlUtils.logTrace(CLASS_NAME);
		onAppear(true);

		// レイアウトデータを破棄
		calculator.release();
		calculator = null;
	}
}
