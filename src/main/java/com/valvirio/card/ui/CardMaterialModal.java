/*
 * Screen for feeding a material to a card: it shows the card's stats beside a scrollable material
 * list, confirms a pick, applies it to the card and starts a GameConnection request. pauseAll
 * builds every view from a layout CSV and tags the stat children so refreshCardInfo and placePopup
 * can find them; onAttachedToWindow then fills the list. Tapping a material opens a yes/no dialog.
 * Its onViewShown applies the material, sometimes only after an ability-slot picker, and sends the
 * request. The MaterialModalListener answer refreshes the list and stats and, for consumables,
 * shows a gain popup computed against a backup copy of the card.
 */
package com.valvirio.card.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.valvirio.android_googleplay.guardiancrossE.APKExpansionFilesDownloaderActivitya;
import com.valvirio.animation.BaseLayout;
import com.valvirio.animation.ResourceUtil;
import com.valvirio.battle.Ability;
import com.valvirio.battle.GameConnection;
import com.valvirio.battle.HuntListener;
import com.valvirio.battle.Material;
import com.valvirio.battle.SaveDataManager;
import com.valvirio.commu.friend.MaterialItemView;
import com.valvirio.commu.friend.MaterialListView;
import com.valvirio.config.dialog.ButtonDelegate;
import com.valvirio.config.dialog.CsvLoader;
import com.valvirio.config.dialog.ImageSubView;
import com.valvirio.config.dialog.InfoView;
import com.valvirio.config.dialog.LocalizedStrings;
import com.valvirio.config.dialog.ModalView;
import com.valvirio.config.dialog.TouchButton;
import com.valvirio.config.dialog.TutorialLayout;
import com.valvirio.config.dialog.ViewListener;
import com.valvirio.effect.overlay.CompletionListener;
import com.valvirio.effect.overlay.NumberPopupView;

import java.util.ArrayList;

import jp.co.fentevan.payment.RootViewController;

public class CardMaterialModal extends BaseLayout implements CompletionListener, ViewListener, ButtonDelegate {

	private InfoView infoText;
	private TouchButton backButton;
	ImageSubView statusFrame;
	private ImageSubView materialFrame;
	private ImageSubView materialSelectUp;
	private ImageSubView materialSelectDown;
	private MaterialListView materialList;
	/**
	 * Full width of the experience bar as laid out from the CSV. It is captured before
	 * refreshCardInfo rewrites the bar's width, and the fill width is always a fraction of it.
	 */
	private float expBarWidth;
	private NumberPopupView popup;
	/**
	 * Material picked in the list. It is set in onTouched and read by onViewShown and placePopup,
	 * whose category 1 to 6 selects the stat the popup reports.
	 */
	private Material selection;
	private ModalView confirmDialog;
	/**
	 * One instance receives the answers of every GameConnection this modal starts.
	 */
	private HuntListener listener = new MaterialModalListener(this);
	/**
	 * Card being upgraded; applyMaterial changes it in place.
	 */
	Card card;
	/**
	 * Copy taken just before a consumable material is applied, so the listener can show the stat
	 * difference. Special materials never set it, so they show no popup.
	 */
	Card backupCard;
	private TutorialLayout layoutLoader;
	/**
	 * Ability slot picker, shown when a special material arrives while the card already holds
	 * three or more abilities.
	 */
	private AbilityModalView slotView;

	static {
		APKExpansionFilesDownloaderActivitya.initialize();
	}

	public static CardMaterialModal create(Context context, Card card) {
		return new CardMaterialModal(context, card);
	}

	/**
	 * Only stores the card; the views are built later by pauseAll.
	 */
	public CardMaterialModal(Context context, Card card) {
		super(context);
		this.card = card;
	}

	@Override
	public void pauseAll() {
		super.pauseAll();

		// Without a screen rect nothing is built and the view fields stay null; onFocusState and
		// release both check for that.
		Rect rootRect = RootViewController.getScreenRect();
		if (rootRect == null) {
			return;
		}
		
		Context context = getContext();
		Card card = this.card;
		
		// CSV読み込み
		layoutLoader = new TutorialLayout("i_card_material.csv");

		// 背景
		ImageSubView base = (ImageSubView)layoutLoader.createView("bg");
		// Added first so it sits beneath everything else, since FrameLayout draws children in the
		// order they were added.
		addView(base);
		
		// 説明文
		infoText = new InfoView(context);
		infoText.setText(LocalizedStrings.get("info_material"));
		
		// 戻るボタン
		backButton = (TouchButton)layoutLoader.createView("back");
		// Routes back-button taps to onTouched.
		backButton.delegate = this;
		
		// 現在選択中の素材情報を初期化
		selection = null;

		// カードステータス
		statusFrame = (ImageSubView)layoutLoader.createView("card_statusframe");
		addView(statusFrame);
		
		// サムネイル
		ImageSubView thumbImage = (ImageSubView)layoutLoader.createView("card_thum");
		thumbImage.setImage(card.getImageName(), false);
		statusFrame.addView(thumbImage);
		
		// カード名
		TextView cardName = (TextView)layoutLoader.createView("card_name");
		cardName.setText(card.name);
		statusFrame.addView(cardName);
		
		// レア
		for (int i = 0, rare = card.rarity; i < rare; i++) {
			// One star per rarity point, with keys counting from 1: rarity 3 creates card_rare1,
			// card_rare2 and card_rare3, and rarity 0 or less adds none.
			String key = String.format("card_rare%d", i + 1);
			ImageSubView obj = (ImageSubView)layoutLoader.createView(key);
			statusFrame.addView(obj);
		}
		
		// 属性
		TextView element = (TextView)layoutLoader.createView("card_element_label");
		element.setText(card.elementName);
		statusFrame.addView(element);
		
		ImageSubView elementImage = (ImageSubView)layoutLoader.createView("card_element_image");
		elementImage.setBitmap(card.getElementImage(), false);
		statusFrame.addView(elementImage);
		
		// 経験値バー
		ImageSubView backBar = (ImageSubView)layoutLoader.createView("card_expframe");
		statusFrame.addView(backBar);
		ImageSubView expBar = (ImageSubView)layoutLoader.createView("card_expbar");
		// The Integer tags 1 to 12 set here are the keys refreshCardInfo switches on, and tags 4
		// to 7 are also matched in placePopup. Changing a tag means changing its case there too.
		expBar.setTag(new Integer(1));
		statusFrame.addView(expBar);
		// Read before refreshCardInfo runs, so this holds the bar's full width.
		expBarWidth = expBar.getRect().width();
		
		// LV,種族
		TextView level = (TextView)layoutLoader.createView("card_label_lv");
		level.setGravity(Gravity.RIGHT);
		level.setTag(new Integer(2));
		statusFrame.addView(level);
		
		TextView type = (TextView)layoutLoader.createView("card_label_type");
		type.setGravity(Gravity.RIGHT);
		type.setTag(new Integer(3));
		statusFrame.addView(type);

		// HP,MP,ATK,DEF,SPD,INT
		TextView hp = (TextView)layoutLoader.createView("card_label_hp");
		hp.setGravity(Gravity.RIGHT);
		hp.setTag(new Integer(4));
		statusFrame.addView(hp);
		
		TextView mp = (TextView)layoutLoader.createView("card_label_mp");
		mp.setGravity(Gravity.RIGHT);
		mp.setTag(new Integer(5));
		statusFrame.addView(mp);
		
		TextView atk = (TextView)layoutLoader.createView("card_label_atk");
		atk.setGravity(Gravity.RIGHT);
		atk.setTag(new Integer(6));
		statusFrame.addView(atk);
		
		TextView def = (TextView)layoutLoader.createView("card_label_def");
		def.setGravity(Gravity.RIGHT);
		def.setTag(new Integer(7));
		statusFrame.addView(def);
		
		TextView spd = (TextView)layoutLoader.createView("card_label_spd");
		spd.setGravity(Gravity.RIGHT);
		spd.setTag(new Integer(8));
		statusFrame.addView(spd);

		TextView intel = (TextView)layoutLoader.createView("card_label_int");
		intel.setGravity(Gravity.RIGHT);
		intel.setTag(new Integer(9));
		statusFrame.addView(intel);

		// 特技名
		TextView ability1 = (TextView)layoutLoader.createView("card_label_ability1");
		ability1.setTag(new Integer(10));
		statusFrame.addView(ability1);
				
		TextView ability2 = (TextView)layoutLoader.createView("card_label_ability2");
		ability2.setTag(new Integer(11));
		statusFrame.addView(ability2);
				
		TextView ability3 = (TextView)layoutLoader.createView("card_label_ability3");
		ability3.setTag(new Integer(12));
		statusFrame.addView(ability3);
		
		// Runs only after every tagged child exists, filling each one from the card.
		refreshCardInfo(statusFrame);

		// 素材選択用
		materialFrame = (ImageSubView)layoutLoader.createView("material_frame");
		materialFrame.setEnabled(true);
		// The list is created empty here; setupMaterialScroll supplies its contents later.
		materialList = new MaterialListView(context);
		materialFrame.addView(materialList);
		
		materialSelectUp = (ImageSubView)layoutLoader.createView("material_selectup");
		materialFrame.addView(materialSelectUp);
		materialSelectDown = (ImageSubView)layoutLoader.createView("material_selectdown");
		materialFrame.addView(materialSelectDown);
		
		addView(materialFrame);

		// The info text and back button are added last, so they draw above both frames.
		addView(infoText);

		addView(backButton);
	}

	/**
	 * Gives the list its clip rect from the CSV, the card, the saved materials, this modal as
	 * listener and the two arrow images. It needs materialList and layoutLoader, which only
	 * pauseAll creates.
	 */
	private void setupMaterialScroll() {
		SaveDataManager db = SaveDataManager.getInstance();
		ArrayList<Material> materials = db.materials;
		materialList.configure(false, layoutLoader.getClipRect("material_scroll"), card, materials, this, materialSelectUp, materialSelectDown);
		materialList.setIsTouchSpread(false);
	}

	/**
	 * Called by MaterialModalListener once a request's data is ready, to refill the list from the
	 * current save data.
	 */
	final void refreshMaterials() {
		SaveDataManager db = SaveDataManager.getInstance();
		ArrayList<Material> materials = db.materials;
		materialList.setMaterials(materials, card);
	}

	/**
	 * Walks the direct children of the given view and writes the card's values into those tagged 1
	 * to 12. Children without a tag become -1 and match no case. Returns at once when the card or
	 * the view is null.
	 */
	void refreshCardInfo(ImageSubView view) {
		Card card = this.card;
		if (card == null || view == null) {
			return;
		}
		for (int i = 0, count = view.getChildCount(); i < count; i++) {
			View sub = view.getChildAt(i);
			if (sub == null) {
				continue;
			}
			Integer tag = (Integer)sub.getTag();
			if (tag == null) {
				tag = -1;
			}
			TextView label;
			switch (tag) {
			case 1: {
				// 経験値バー
				int experience = card.getNextExp();
				// The bar is full when exp has reached the next threshold or when the threshold is
				// not positive. Example: expBarWidth 200, exp 30 and next 120 give ratio 0.25 and
				// width 50.
				float ratio = 1.0f;
				if (card.exp < experience && experience > 0) {
					ratio = (float)card.exp / (float)experience;
				}
				float width = (float)(expBarWidth * ratio);
				FrameLayout.LayoutParams rp = (FrameLayout.LayoutParams)sub.getLayoutParams();
				if (rp != null) {
					rp.width = (int)width;
					// rightMargin becomes the bar's right edge, width plus left margin: width 50
					// with leftMargin 10 gives 60.
					rp.rightMargin = (int)(width + rp.leftMargin);
					sub.setLayoutParams(rp);
				}
				break;
			}
			case 2:
				label = (TextView)sub;
				label.setText(String.format("%d ", card.level));
				break;
			case 3:
				label = (TextView)sub;
				label.setText(card.getTypeName());
				break;
			case 4:
				label = (TextView)sub;
				label.setText(String.format("%d ", card.hp));
				break;
			case 5:
				label = (TextView)sub;
				label.setText(String.format("%d ", card.mp));
				break;
			case 6:
				label = (TextView)sub;
				label.setText(String.format("%d ", card.attack));
				break;
			case 7:
				label = (TextView)sub;
				label.setText(String.format("%d ", card.defense));
				break;
			case 8:
				label = (TextView)sub;
				label.setText(String.format("%d ", card.speed));
				break;
			case 9:
				label = (TextView)sub;
				label.setText(String.format("%d ", card.magic));
				break;
			case 10:
				// Each ability row is written only when the card has that many abilities;
				// otherwise the label keeps its earlier text.
				if (card.abilities == null || card.abilities.size() < 1) {
					break;
				}
				Ability ability = (Ability)card.abilities.get(0);
				label = (TextView)sub;
				// Name and description are joined with no separator.
				label.setText(String.format("%s%s", ability.name, ability.description));
				break;
			case 11:
				if (card.abilities == null || card.abilities.size() < 2) {
					break;
				}
				ability = (Ability)card.abilities.get(1);
				label = (TextView)sub;
				label.setText(String.format("%s%s", ability.name, ability.description));
				break;
			case 12:
				if (card.abilities == null || card.abilities.size() < 3) {
					break;
				}
				ability = (Ability)card.abilities.get(2);
				label = (TextView)sub;
				label.setText(String.format("%s%s", ability.name, ability.description));
				break;
			}
		}
	}

	/**
	 * Finds the label for selection.category (1 HP, 2 MP, 3 ATK, 4 DEF, 5 SPD, 6 INT) and shows a
	 * green popup beside it with the card's value minus the backup's. If no child matches, the
	 * popup still appears, at (0, 0) with value 0.
	 */
	void placePopup(Card card, Card backup) {
		Point point = new Point(0, 0);
		Rect rect;

		// 現在選択中の素材種別に従い、ポップアップ用の数値出力先と数値を設定
		int value;
		// The loop exits only through a break: either on a matching label, or on running past the
		// last child, which sets value to 0.
		for (int i = 0, count = statusFrame.getChildCount(); ; i++) {
			if (i >= count) {
				value = 0;
				break;
			}
			View sub = statusFrame.getChildAt(i);
			if (sub == null) {
				continue;
			}
			Integer tag = (Integer)sub.getTag();
			if (tag == null) {
				continue;
			}
			if (tag.intValue() == 4 && 1 == selection.category) {
				// HP
				rect = ResourceUtil.getViewRect(sub);
				// The popup sits one label width to the left or right and half a height above the
				// label; INT goes half a height below instead. Example: a rect at left 100, top
				// 200, 40 wide and 20 high puts an HP popup at (60, 190).
				point.x = rect.left - rect.width();
				point.y = rect.top - rect.height() / 2;
				value = card.hp - backup.hp;
				break;
			} else if (tag.intValue() == 5 && 2 == selection.category) {
				// MP
				rect = ResourceUtil.getViewRect(sub);
				point.x = rect.left + rect.width();
				point.y = rect.top - rect.height() / 2;
				value = card.mp - backup.mp;
				break;
			} else if (tag.intValue() == 6 && 3 == selection.category) {
				// ATK
				rect = ResourceUtil.getViewRect(sub);
				point.x = rect.left - rect.width();
				point.y = rect.top - rect.height() / 2;
				value = card.attack - backup.attack;
				break;
			} else if (tag.intValue() == 7 && 4 == selection.category) {
				// DEF
				rect = ResourceUtil.getViewRect(sub);
				point.x = rect.left + rect.width();
				point.y = rect.top - rect.height() / 2;
				value = card.defense - backup.defense;
				break;
			} else if (tag.intValue() == APKExpansionFilesDownloaderActivitya.spdLabelTag && 5 == selection.category) {
				// SPD
				rect = ResourceUtil.getViewRect(sub);
				point.x = rect.left - rect.width();
				point.y = rect.top - rect.height() / 2;
				value = card.speed - backup.speed;
				break;
			} else if (tag.intValue() == APKExpansionFilesDownloaderActivitya.intLabelTag && 6 == selection.category) {
				// INT
				rect = ResourceUtil.getViewRect(sub);
				point.x = rect.left - rect.width();
				point.y = rect.top + rect.height() / 2;
				value = card.magic - backup.magic;
				break;
			}
		}

		// 数値ポップアップを再生
		if (popup != null) {
			// An earlier popup is released first, so only one exists at a time.
			popup.release();
			popup = null;
		}
		popup = new NumberPopupView(getContext());
		popup.listener = this;
		// onComplete checks for this message before it releases the popup.
		popup.message = "number";
		popup.showNumber(value, point, Color.GREEN);
		statusFrame.addView(popup);
	}

	@Override
	public void onFocusState(boolean has) {
		// Returns early if pauseAll never built the views.
		if (statusFrame == null || materialList == null) {
			return;
		}

		// カードステータスウィンドウのアニメーション
		Point center = statusFrame.getCenter();
		Point centerList = materialList.getCenter();
		Rect rect = statusFrame.getRect();
		Rect rectList = materialList.getRect();
		AnimationSet set = new AnimationSet(true);
		// The status frame slides in from 40% of its width to the left and fades in over 127 ms.
		// The list then slides in from one full list width to the left.
		TranslateAnimation tran = new TranslateAnimation(
				center.x - rect.width() * 0.4f, center.x, center.y, center.y);
		AlphaAnimation alpha = new AlphaAnimation(0.0f, 1.0f);
		tran.setDuration(127);
		alpha.setDuration(127);
		set.addAnimation(tran);
		set.addAnimation(alpha);
		statusFrame.startAnimation(set);

		// 素材リストのアニメーション
		TranslateAnimation tranList = new TranslateAnimation(
				centerList.x - rectList.width(), centerList.x, centerList.y, centerList.y);
		set.addAnimation(tranList);
		materialList.startAnimation(tranList);
	}

	@Override
	public void onViewShown(View view) {
		// For a confirmed material, a consumable backs the card up first so the popup can show the
		// gain. A special material is applied directly while the card has fewer than three
		// abilities; otherwise the slot picker opens.
		if (confirmDialog == view) {
			// 素材を選択確定
			if (selection.isConsumable()) {
				// The copy has to exist before applyMaterial, because the listener diffs old stats
				// against new ones.
				backupCard = Card.copyOf(card);
				card.applyMaterial(selection);
				GameConnection conn = new GameConnection();
				conn.listener = listener;
				conn.requestCardProgress(card.placeNum);
				conn.retryOrSave();
			} else if (selection.isSpecial()) {
				if (card.abilities.size() < 3) {
					card.applyMaterial(selection);
					GameConnection conn = new GameConnection();
					conn.listener = listener;
					conn.requestCardProgress(card.placeNum);
					conn.retryOrSave();
				} else {
					// A picker still present is detached and cleared before a new one replaces it.
					if (slotView != null) {
						ResourceUtil.removeFromParent(slotView);
						slotView.clearViews();
						slotView = null;
					}
					slotView = AbilityModalView.createDefault(getContext(),
							card, selection.createEffect());
					slotView.listener = this;
					addView(slotView);
				}
			}
		} else if (slotView == view) {
			// The ability at selectedIndex is dropped to make room before the material is applied.
			// The picker is removed whether or not that happened.
			if (!(card.abilities == null || card.abilities.size() < slotView.selectedIndex)) {
				card.abilities.remove(slotView.selectedIndex);
				card.applyMaterial(selection);
				GameConnection conn = new GameConnection();
				conn.listener = listener;
				conn.requestCardProgress(card.placeNum);
				conn.retryOrSave();
			}
			ResourceUtil.removeFromParent(slotView);
			slotView.clearViews();
		}
	}

	@Override
	public void onViewHidden(View view) {}

	@Override
	public void onViewTapped(View view) {
		// Forgets the dialog or picker that was tapped, so onTouched accepts taps again.
		if (confirmDialog == view) {
			confirmDialog = null;
		} else if (slotView == view) {
			slotView = null;
		}
	}

	/**
	 * Releases every child and the layout CSV. layoutLoader is only released when pauseAll has
	 * created it.
	 */
	@Override
	public void release() {
		if (infoText != null) {
			infoText.release();
		}
		infoText = null;
		if (backButton != null) {
			backButton.recycle();
		}
		backButton = null;
		if (statusFrame != null) {
			statusFrame.release();
		}
		statusFrame = null;
		if (materialFrame != null) {
			materialFrame.release();
		}
		materialFrame = null;
		if (materialSelectUp != null) {
			materialSelectUp.release();
		}
		materialSelectUp = null;
		if (materialSelectDown != null) {
			materialSelectDown.release();
		}
		materialSelectDown = null;
		if (materialList != null) {
			materialList.reset();
		}
		materialList = null;
		if (confirmDialog != null) {
			confirmDialog.release();
		}
		confirmDialog = null;
		if (slotView != null) {
			slotView.clearViews();
		}
		slotView = null;
		card = null;
		selection = null;
		CsvLoader.releaseFile("i_card_material.csv");
		if (layoutLoader != null) {
			layoutLoader.release();
		}
		layoutLoader = null;
		super.release();
	}

	@Override
	public void onTouched(View sender) {
		// Taps are ignored while the confirm dialog or the slot picker is open.
		if (confirmDialog != null || slotView != null) {
			return;
		}
	
		if (backButton == sender) {
			// カード一覧に戻る
			CardSceneManager.getInstance().selectScene("list");
			CardListView view = new CardListView(RootViewController.getAppContext());
			RootViewController.getInstance().onViewVisibilityChanged(view, true);
		} else if (sender.getClass().equals(MaterialItemView.class)) {
			selection = null;
			selection = (Material)((MaterialItemView)sender).getMaterial();
			
			// The dialog shows the material's description with yes and no choices, and this modal
			// is its delegate.
			confirmDialog = (ModalView)ModalView.showChoice(selection.description, "yes", "no");
			confirmDialog.setModalViewDelegate(this);
			addView(confirmDialog);
		}
	}

	@Override
	public void onComplete(String message) {
		// Only completion of the number popup matters; the popup is released and forgotten once it
		// finishes.
		if (!message.equals("number") || popup == null) {
			return;
		}
		popup.release();
		popup = null;
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		// The material list is only configured once the view has a parent.
		if (getParent() == null) {
			return;
		}
		setupMaterialScroll();
	}

}
