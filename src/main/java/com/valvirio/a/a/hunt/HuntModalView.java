/*
 * Builds a full-screen modal for choosing a hunt. It has a dim backdrop, a character image, and a
 * base image that carries the close, normal, special and rare buttons with their labels and ticket
 * counts; TutorialLayout supplies the layouts and save-data variables choose between them.
 * Instances come from create(), which runs build(); onAttachedToWindow dereferences closeButton
 * and baseImage, so a bare constructor leaves them null there. All buttons share one
 * ButtonClickListener, which toggles the rare-card panel through showRareHunt and hideRareHunt or
 * ends in a notify method forwarding to the HuntModalDelegate. release() tears the tree down.
 */
package com.valvirio.a.a.hunt;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valvirio.android_googleplay.guardiancrossE.APKExpansionFilesDownloaderActivitya;
import com.valvirio.battle.SaveDataManager;
import com.valvirio.card.ui.Card;
import com.valvirio.config.dialog.ButtonDelegate;
import com.valvirio.config.dialog.DownloadManager;
import com.valvirio.config.dialog.ImageSubView;
import com.valvirio.config.dialog.LocalizedStrings;
import com.valvirio.config.dialog.TouchButton;
import com.valvirio.config.dialog.TutorialLayout;
import com.valvirio.animation.ResourceUtil;

import jp.co.fentevan.payment.RootViewController;
import jp.co.fentevan.payment.ScriptEventView;
import jp.co.fentevan.payment.StoreInfo;
import jp.co.bellatix.view.GlUtils;

/**
 * 最上位に存在するダイアログビュー
 */
public class HuntModalView extends FrameLayout
{
	private static final String TAG;

	/** ベース画像 */
	ImageSubView baseImage;

	/** 背景 */
	private ImageSubView dimView;

	/** キャラ画像 */
	private ImageSubView charaImage;

	/** 通常狩りボタン */
	TouchButton normalHuntButton;

	/** 特殊狩りボタン */
	TouchButton specialHuntButton;

	/** 閉じるボタン */
	TouchButton closeButton;

	/** レア表示 背景 被り防止 */
	TouchButton rareOverlay;

	/** レア表示ボタン */
	TouchButton rareButton;

	/** レア表示閉じる */
	TouchButton rareBackButton;

	/** 狩りボタン用ラベル */
	private TextView label;

	/** レア表示用スクロール */
	private ExtendedScrollView rareScroll;

	/** レイアウトローダー */
	private TutorialLayout layoutLoader;

	/**
	 * Copied once from ScriptEventView's tutorialFlag in build(). When true, the normal ticket
	 * count shows a fixed "1" and the FreeHunt variable chooses the normal button.
	 */
	private boolean premium;

	/** レア表示がかかれている */
	private boolean rareOpen;

	/** 狩りデータ */
	private String[] huntData;

	/** デリゲート */
	private HuntModalDelegate delegate;

	/// 通知系

	/**
	 * クリックリスナー
	 */
	private ButtonDelegate clickListener = new ButtonClickListener(this);


	/// アニメーション

	/** アニメーションリスナー */
	private Animation.AnimationListener animationListener = new HuntAnimationListener(this);

	/**
	 * Runs once when the class loads, before any instance exists, so the initialize call precedes
	 * TAG's assignment.
	 */
	static
	{
		APKExpansionFilesDownloaderActivitya.initialize();
		TAG = HuntModalView.class.getSimpleName();
	}

	/**
	 * コンストラクタ
	 *
	 * @param context
	 */
	public HuntModalView(Context context)
	{
		super(context);
	}

	/**
	 * 作成
	 *
	 * @return ハントモーダル
	 */
	public static HuntModalView create(String[] par)
	{
		// The constructor only calls super; build() creates every view, so this is how a usable
		// modal is obtained.
		return new HuntModalView(RootViewController.getAppContext()).build(par);
	}

	/**
	 * 各データを構築，
	 * @param huntData :
	 * @return HuntModalView
	 */
	private HuntModalView build(String[] huntData)
	{
		GlUtils.logFatal(TAG);

		this.premium = ScriptEventView.obtain().tutorialFlag;

		// Index 6 holds the base image key and indexes 9 onward hold card ids read by
		// showRareHunt, so at least seven entries are needed here.
		this.huntData = huntData;

		/// 配置準備
		this.layoutLoader = new TutorialLayout("i_hunt_modal.csv");

		Rect r = RootViewController.getScreenRect();

		/// ダイアログ
		this.dimView = new ImageSubView(RootViewController.getAppContext()).withRect(r);
		// Alpha 0x99 is 153 of 255, so this is roughly 60 percent opaque black over the whole
		// screen rect.
		this.dimView.setBackgroundColor(Color.argb(0x99, 0x00, 0x00, 0x00));

		// The order of addView calls sets drawing order: the dim backdrop first, then the
		// character, the base image, and the close button on top.
		this.addView(dimView);

		/// キャラ画像
		this.charaImage = (ImageSubView) this.layoutLoader.createView("chara");
		this.addView(this.charaImage);

		this.baseImage = (ImageSubView) this.layoutLoader.createView("base");
		this.baseImage.setImageBitmap(DownloadManager.loadBitmap(this.huntData[6]));
		this.addView(this.baseImage);

		//閉じるボタン
		this.closeButton = (TouchButton) this.layoutLoader.createView("close_button");
		this.closeButton.setDelegate(this.clickListener);
		this.addView(this.closeButton);

		//狩りボタン用ラベル
		this.label = (TextView)this.layoutLoader.createView("nomal_label");
		this.label.setGravity(Gravity.CENTER);
		this.baseImage.addView(this.label);

		//通常狩り
		if (!this.premium)
		{
			this.label.setText(LocalizedStrings.get("hunt_select2"));

			//ボタンの組み立て
			this.normalHuntButton = (TouchButton) this.layoutLoader.createView("nomal_hunt_button");
		}
		else if (1 == SaveDataManager.getInstance().getIntVariable("FreeHunt"))
		{
			//無料狩り
			this.label.setText(LocalizedStrings.get("hunt_select1"));

			//ボタンの組み立て
			this.normalHuntButton = (TouchButton) this.layoutLoader.createView("flee_hunt_button");
		}
		else
		{
			//通常狩り
			this.label.setText(LocalizedStrings.get("hunt_select2"));

			//ボタンの組み立て
			this.normalHuntButton = (TouchButton) this.layoutLoader.createView("nomal_hunt_button");
		}

		// Whichever layout was chosen, DelayedClickRunnable matches this button by identity to
		// call notifyNormalHunt.
		this.normalHuntButton.setDelegate(this.clickListener);

		//特殊狩り
		this.label = (TextView)this. layoutLoader.createView("special_label");
		this.label.setGravity(Gravity.CENTER);
		this.baseImage.addView(this.label);

		//プレミアチケはプレミアで
		if ( 1 <= SaveDataManager.getInstance().getIntVariable("PremiumTicket") )
		{
			this.label.setText(LocalizedStrings.get("hunt_select3"));

			//ボタンの組み立て
			this.specialHuntButton = (TouchButton) this.layoutLoader.createView("plemium_hunt_button");
		}
		else if ( SaveDataManager.getInstance().getIntVariable("PremiumFlag") == 0) {

			if (StoreInfo.isSqmk()) {
				this.label.setText(LocalizedStrings.get("android_hunt_select4"));
			} else {
				this.label.setText(LocalizedStrings.get("hunt_select4"));
			}

			this.specialHuntButton = (TouchButton) this.layoutLoader.createView("special_hunt_button1");
		}
		else
		{
			//特殊狩り
			if (StoreInfo.isSqmk()) {
				this.label.setText(LocalizedStrings.get("android_hunt_select5"));
			} else {
				this.label.setText(LocalizedStrings.get("hunt_select5"));
			}

			//ボタンの組み立て
			this.specialHuntButton = (TouchButton) this.layoutLoader.createView("special_hunt_button2");
		}

		//タッチ設定
		this.specialHuntButton.setDelegate(this.clickListener);

		this.label = (TextView)this. layoutLoader.createView("hunt_label");
		this.label.setText(LocalizedStrings.get("hunt_message4"));
		this.baseImage.addView(this.label);

		{
			// The normal count shows a fixed "1" in premium mode and NormalTicket otherwise; the
			// special count below always shows PremiumTicket.
			this.label = (TextView)this. layoutLoader.createView("ticket_number_n");
			this.label.setGravity(Gravity.CENTER_HORIZONTAL);

			//チケット数を取得
			if ( this.premium )
				this.label.setText("1");
			else
				this.label.setText(String.valueOf(SaveDataManager.getInstance().getIntVariable("NormalTicket")));

			this.baseImage.addView(this.label);

			this.label = (TextView)this. layoutLoader.createView("ticket_number_sp");
			this.label.setGravity(Gravity.CENTER_HORIZONTAL);

			//チケット数を取得
			this.label.setText(String.valueOf(SaveDataManager.getInstance().getIntVariable("PremiumTicket")));
			this.baseImage.addView(this.label);
		}

		//レアボタンもろもろ初期化
		this.rareButton = (TouchButton) this.layoutLoader.createView("rare_button");
		this.rareButton.setDelegate(this.clickListener);


		//各ボタンの処理
		this.baseImage.addView(this.normalHuntButton);
		this.baseImage.addView(this.specialHuntButton);
		this.baseImage.addView(this.rareButton);

		//アドオンしたら表示
		this.baseImage.setVisibility(View.GONE);

		return this;
	}

	/**
	 * レア表示
	 */
	final void showRareHunt()
	{
		// rareOpen prevents stacking a second overlay and stays true until hideRareHunt runs.
		if (!this.rareOpen)
		{
			GlUtils.logFatal(TAG);

			// Drops the references to the main label and character image before these fields are
			// reused for rare views; the views themselves stay in the hierarchy.
			this.label = null;
			this.charaImage = null;

			this.rareOpen = true;
			View base = (View) this.layoutLoader.createView("rare_base");

			//タッチをロック
			this.rareOverlay = new TouchButton(this.getContext());
			this.rareOverlay.setDelegate(this.clickListener);
			this.rareOverlay.pressedScale = 1.0F;
			this.rareOverlay.setLayoutParams(base.getLayoutParams());
			this.rareOverlay.addView(base);
			this.rareOverlay.setBackgroundColor(Color.argb(0x7F, 0x00, 0x00, 0x00));
			this.rareOverlay.setEnabled(true);
			this.addView(this.rareOverlay);

			//戻るボタン
			this.rareBackButton = (TouchButton) this.layoutLoader.createView("rare_back");
			this.rareBackButton.setDelegate(this.clickListener);
			this.rareBackButton.setBackgroundColor(Color.TRANSPARENT);
			this.rareOverlay.addView(this.rareBackButton);


			//画像1
			this.charaImage = (ImageSubView) this.layoutLoader.createView("rare_info_image");
			this.rareOverlay.addView(this.charaImage);

			this.rareScroll = this.layoutLoader.createHorizontalScroll("rare_scroll");
			this.rareOverlay.addView(this.rareScroll);

			// A horizontal row inside the scroll holds the card frames and wraps their total
			// width.
			LinearLayout ln = new LinearLayout(this.getContext());
			FrameLayout.LayoutParams fp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.MATCH_PARENT);
			ln.setLayoutParams(fp);
			ln.setOrientation(LinearLayout.HORIZONTAL);
			this.rareScroll.addView(ln);

			//レア人のカードIDを引っ張って来る取得して
			float s = 0;
			// Card ids run from index 9 to the end of the array, and each must parse as an int or
			// parseInt throws. Ids above 40000 are skipped: with "12" at index 9 and "50001" at
			// index 10, only card 12 is shown.
			for (int index = 9; index < this.huntData.length; ++index)
			{
				Card card;
				int id = Integer.parseInt(this.huntData[index]);
				if (id <= 40000)
				{
					//カード作成
					card = Card.create(id, 1);

					//カード装備枠を作成
					FrameLayout layout = (FrameLayout) this.layoutLoader.createView("rare_card_base");
					FrameLayout.LayoutParams sp = (FrameLayout.LayoutParams) layout.getLayoutParams();
					sp.gravity = 0x03;
					sp.setMargins((int)s , sp.topMargin, (int)(sp.width - s), sp.bottomMargin);
					s = s * sp.width;
					layout.setLayoutParams(sp);
					ln.addView(layout);

					//カードの中身
					this.charaImage = (ImageSubView) this.layoutLoader.createView("rare_card_image");
					this.charaImage.setBitmap(card.getImage(), false);
					this.charaImage.setBackgroundColor(Color.TRANSPARENT);

					layout.addView(this.charaImage);
				}
			}

			//画像3
			this.charaImage = (ImageSubView) this.layoutLoader.createView("rare_info_bg");
			this.rareOverlay.addView(this.charaImage);

			this.label = (TextView) this.layoutLoader.createView("rare_info_label");
			this.label.setText(LocalizedStrings.get("hunt_message5"));
			this.rareOverlay.addView(this.label);

			this.charaImage = (ImageSubView)this.layoutLoader.createView("rare_left");
			this.rareOverlay.addView(this.charaImage);

			this.charaImage = (ImageSubView)this.layoutLoader.createView("rare_right");
			this.rareOverlay.addView(this.charaImage);

			//アニメーションつける
			TranslateAnimation translateAnimation = new TranslateAnimation(this.rareScroll.getLayoutParams().width, 0.0f, 0.0f, 0.0f);
			translateAnimation.setInterpolator(new DecelerateInterpolator());
			translateAnimation.setDuration(500);
			this.rareScroll.startAnimation(translateAnimation);
		}
	}

	/**
	 * 隠す
	 */
	final void hideRareHunt()
	{
		// Acts only while the panel is open. It detaches the back button, card scroll and overlay,
		// recycles the two buttons, then clears rareOpen so showRareHunt can build a fresh panel.
		if (this.rareOpen)
		{
			if (this.rareBackButton != null)
			{
				//しまう
				ResourceUtil.removeFromParent(this.rareBackButton);
				this.rareBackButton.recycle();
				this.rareBackButton = null;
			}

			if (this.rareScroll != null)
			{
				ResourceUtil.removeFromParent(this.rareScroll);
				this.rareScroll.removeAllViews();
				this.rareScroll = null;
			}

			//しまう
			if (this.rareOverlay != null)
			{
				//しまう
				ResourceUtil.removeFromParent(this.rareOverlay);
				this.rareOverlay.recycle();
				this.rareOverlay = null;
			}

			//終わり
			this.rareOpen = false;
		}
	}

	/**
	 * リソースの解放
	 */
	public void release()
	{
		// The whole view tree is recycled and detached first; the per-field calls below then
		// release or recycle each held reference and null it.
		ResourceUtil.recycleViewTree(this);
		ResourceUtil.removeAllChildren(this);
		ResourceUtil.removeFromParent(this);

		//カード解放
		Card.releaseCache();

		//背景
		if (this.baseImage != null)
		{
			this.baseImage.release();
			this.baseImage = null;
		}

		//ダイアログ
		if (this.dimView != null)
		{
			this.dimView.release();
			this.dimView = null;
		}

		//キャラ画像
		if (this.charaImage != null)
		{
			this.charaImage.release();
			this.charaImage = null;
		}

		//通常狩りボタン
		if (this.normalHuntButton != null)
		{
			this.normalHuntButton.recycle();
			this.normalHuntButton = null;
		}

		//特殊狩りボタン
		if (this.specialHuntButton != null)
		{
			this.specialHuntButton.recycle();
			this.specialHuntButton = null;
		}

		//閉じるボタン
		if (this.closeButton != null)
		{
			this.closeButton.recycle();
			this.closeButton = null;
		}

		if (this.rareOverlay != null)
		{
			this.rareOverlay.recycle();
			this.rareOverlay = null;
		}

		//レア表示ボタン
		if (this.rareButton != null)
		{
			this.rareButton.recycle();
			this.rareButton = null;
		}

		//レア表示の戻るボタン
		if (this.rareBackButton != null)
		{
			this.rareBackButton.recycle();
			this.rareBackButton = null;
		}

		//スクロール
		if (this.rareScroll != null)
		{
			this.rareScroll.removeAllViews();
			this.rareScroll = null;
		}

		// With baseImage and closeButton nulled, HuntAnimationListener skips them. With delegate
		// nulled next, a DelayedClickRunnable still queued reaches no delegate.
		this.label = null;

		//イベントリスナ
		this.delegate = null;

		//狩りデータ
		this.huntData = null;

		//レイアウト解放
		if (this.layoutLoader != null)
		{
			this.layoutLoader.release();
			this.layoutLoader = null;
		}
	}

	/**
	 * 通常のハント
	 */
	public void notifyNormalHunt()
	{
		// Each notify method passes this modal as the View argument and does nothing while no
		// delegate is set.
		if (this.delegate != null)
			this.delegate.onNormalHuntSelected(this);
	}

	/**
	 * 特殊ハント
	 */
	public void notifySpecialHunt()
	{
		if (this.delegate != null)
			this.delegate.onSpecialHuntSelected(this);
	}

	/**
	 * レアハント
	 */
	public void notifyRareHunt()
	{
		if (this.delegate != null)
			this.delegate.onRareHuntSelected(this);
	}

	/**
	 * このリソースが破棄される場合はログ出す
	 */
	@Override
	protected void finalize() throws Throwable
	{
		super.finalize();
		GlUtils.logNotice("HuntModalView");
	}

	/**
	 * このリソースがWindowに乗っかった場合にアニメーションする
	 */
	@Override
	public void onAttachedToWindow()
	{
		super.onAttachedToWindow();

		if (this.getRootView() != null)
		{
			// The close button stays disabled for the entry animation; HuntAnimationListener
			// re-enables it when animationSet ends.
			this.closeButton.setEnabled(false);

			AnimationSet animationSet = new AnimationSet(true);
			AlphaAnimation alpha = new AlphaAnimation(0.0F, 1.0F);
			// Scales the base up from half size around its centre in pixels while fading it in
			// over 200 ms; a 400x300 rect pivots at (200, 150).
			ScaleAnimation scale = new ScaleAnimation(0.5F, 1.0F, 0.5F, 1.0F, this.baseImage.getRect().width() / 2, this.baseImage.getRect().height() / 2);
			alpha.setDuration(200);
			scale.setDuration(200);
			animationSet.addAnimation(alpha);
			animationSet.addAnimation(scale);
			this.baseImage.startAnimation(animationSet);

			// The same alpha object also fades in the whole modal, backdrop included.
			this.startAnimation(alpha);

			this.baseImage.setVisibility(View.VISIBLE);
			animationSet.setAnimationListener(this.animationListener);
		}
	}

	/**
	 * タッチイベントをロックします
	 *
	 * @return ロックしてた場合
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		// Consumes every touch while visible, so views behind the modal receive none; when not
		// visible it returns false.
		return (this.getVisibility() == View.VISIBLE);
	}

	/**
	 * デリゲートを設定します
	 *
	 * @param out_delegate :
	 */
	public void setHuntModalViewDelegate(HuntModalDelegate out_delegate)
	{
		// Only one delegate is kept: a later call replaces it, and passing null stops
		// notifications.
		this.delegate = out_delegate;
	}
}
