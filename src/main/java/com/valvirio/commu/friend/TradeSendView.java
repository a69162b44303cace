/*
 * Builds and runs a full-screen compose dialog for sending a trade, a present, a message or a
 * reply, picking the layout from the mode passed to open. open sets up shared state, calls
 * initViews and initOverlay, then hands off to one setup method per mode group, and each one
 * places a free-text input or a canned-phrase list. The selected items live in selectedItems and
 * are drawn as rows by populateList and populateListAt. The card and material pickers open over
 * the dialog and set state. updateButtons re-checks which action buttons are enabled after every
 * change to the text or the item list.
 */
package com.valvirio.commu.friend;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.Base64;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.valvirio.animation.BaseLayout;
import com.valvirio.animation.ResourceUtil;
import com.valvirio.battle.Material;
import com.valvirio.card.ui.Card;
import com.valvirio.card.ui.CardArrayView;
import com.valvirio.card.ui.CardSelectDelegate;
import com.valvirio.config.dialog.ButtonDelegate;
import com.valvirio.config.dialog.DownloadManager;
import com.valvirio.config.dialog.ImageSubView;
import com.valvirio.config.dialog.InfoView;
import com.valvirio.config.dialog.LocalizedStrings;
import com.valvirio.config.dialog.ScrollLayout;
import com.valvirio.config.dialog.ScrollListener;
import com.valvirio.config.dialog.SelectListView;
import com.valvirio.config.dialog.SelectViewDelegate;
import com.valvirio.config.dialog.TextField;
import com.valvirio.config.dialog.TextFieldDelegate;
import com.valvirio.config.dialog.TouchButton;
import com.valvirio.config.dialog.TutorialLayout;
import com.valvirio.config.dialog.ViewListener;
import com.valvirio.android_googleplay.guardiancrossE.APKExpansionFilesDownloaderActivitya;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import jp.co.fentevan.payment.RootViewController;
import jp.co.fentevan.payment.StoreInfo;
import jp.co.bellatix.view.GlUtils;

/**
 * Acts as the MaterialListener for the MaterialTradeView opened by showMaterialSelector, so that
 * picker reports back through onMaterialRemoved and onDismiss.
 */
public class TradeSendView extends BaseLayout implements MaterialListener
{
	/**
	 * Set to true only by some of the branches that add the free-text input. updateButtons reads
	 * it to choose which text-length rule applies to the action button.
	 */
	boolean hasMessage = false;
	
	private InfoView titleLabel;
	private ImageSubView contentLayer;
	private BaseLayout overlayView;
	private ImageSubView detailView;

	TextField messageInput;
	
	TextView messageView;	// 本文ビュー
	TextView messagePlaceholder;	// 本文プレースホルダ
	SelectListView cannedView;	// 定型文ビュー
	
	private ImageSubView scrollUpView;
	private ImageSubView scrollDownView;
	private ScrollLayout materialList;
	
	/**
	 * Screen variant set by open. Values 0 and 1 go to setupTradeView, 2 to 5 to setupMessageView,
	 * 6 to setupPresentView and 7 to setupSendView.
	 */
	int mode;
	/**
	 * Set to 0 when only the dialog is showing, 1 while the card selector overlay is up, and 2
	 * while the material selector is up.
	 */
	int state;
	/**
	 * Stored body text. open sets it to an empty string, and refreshMessageText and updateButtons
	 * call length() on it, so it must not be null once the view is open.
	 */
	String messageText;
	String subjectText;
	/**
	 * Each entry is a HashMap holding one kind key, such as "material" mapped to a Material or
	 * "card" mapped to a Card. Delete buttons refer to entries by their index in this list.
	 */
	ArrayList selectedItems;
	
	private CardArrayView cardSelector;
	private MaterialTradeView materialView;
	
	TouchButton backButton;
	TouchButton closeButton;
	TouchButton decisionButton;
	TouchButton sendButton;
	TouchButton tradeDecisionButton;
	TouchButton presentDecisionButton;
	TouchButton addButton;
	
	/**
	 * Stored by setInputModalViewDelegate and cleared in release.
	 */
	TradeRequestCallbacks inputDelegate;
	
	/**
	 * ボタンリスナー.
	 */
	private ButtonDelegate buttonListener = new TradeClickHandler(this);

	/**
	 * カード選択リスナー.
	 */
	private CardSelectDelegate cardListener = new CardSelectionListener(this);

	/**
	 * 定型文リスナー.
	 */
	private SelectViewDelegate cannedListener = new FixedMessageListener(this);

	/**
	 * アイテムリストリスナー.
	 */
	private ScrollListener listListener = new ItemSelectionListener(this);

	/**
	 * ボタンハンドラ.
	 */
	ViewListener itemListener = new ButtonStateListener(this);
	
	/**
	 * テキストリスナー.
	 */
	private TextFieldDelegate textListener = new EditTextWatcher(this);

	static {
		// Runs once when the class is loaded, before any instance exists. Later code reads static
		// alpha values from the same class.
		APKExpansionFilesDownloaderActivitya.initialize();
	}

	/**
	 * コンストラクタ.
	 *
	 * @param context the context
	 */
	public TradeSendView(Context context)
	{
		super(context);
	}
	
	/**
	 * Dims or lights the up and down arrows from the list's scroll offset. Only materialList is
	 * handled; any other scroll layout is ignored.
	 */
	void updateScrollAlpha(ScrollLayout scroll)
	{
		int off = APKExpansionFilesDownloaderActivitya.alphaInactive;
		int on = APKExpansionFilesDownloaderActivitya.alphaActive;
		
		if (scroll != materialList) return;
		
		if (materialList.getContentOffsetY() > 0) {
			scrollUpView.setAlpha(on);
		} else {
			scrollUpView.setAlpha(off);
		}
		
		// The down arrow is lit while offset minus height is at most height, meaning the offset is
		// at most twice the height. With a height of 200, an offset of 350 gives 150 and the arrow
		// is lit; an offset of 450 gives 250 and it is dimmed.
		if ((materialList.getContentOffsetY() - materialList.getRect().height()) <= 
			materialList.getRect().height()) 
		{
			scrollDownView.setAlpha(on);
		} else {
			scrollDownView.setAlpha(off);
		}
	}
	
	/**
	 * 選択アイテムリストの表示.
	 *
	 * @param msg the item list
	 */
	void populateList(ArrayList msg)
	{
		// Rebuilds the item rows inside materialList in the place where it already sits. Setup
		// must have placed the list with populateListAt first; onMaterialRemoved then calls this
		// method after each pick.
		TutorialLayout input = new TutorialLayout("i_input.csv");

		{
			// Drops the old rows so the list never shows an item twice after a rebuild.
			materialList.removeAllViews();

			ImageSubView item = null;
			float y = 0.0f;
			
			Iterator i = msg.iterator();	// アイテムリストのイテレータ
			
			while(i.hasNext()) {
				HashMap features = (HashMap) i.next();
				
				if (features.get("material") != null) {
					item = (ImageSubView) input.createView("send_append_material_item");
					item.setEnabled(true);
					// Keeps the template's x and size but moves the row down to the running y, so
					// the rows stack with no gap.
					item.setRect(new Rect(item.getPoint().x, (int)y, item.getPoint().x + item.getRect().width(), (int)(y + item.getRect().height())));
					
					Material material = (Material)features.get("material");
					View materialImage = material.createPanel(input.getBounds("send_append_material_item_thumbnail"));

					item.addView(materialImage);
					
					TextView materialText = (TextView)input.createView("send_append_material_name");
					materialText.setSingleLine();
					materialText.setEllipsize(TextUtils.TruncateAt.END);
					materialText.setText(material.name);
					
					item.addView(materialText);
					
					TextView countText = (TextView) input.createView("send_append_material_number");
					countText.setText(String.format("%2d", material.count));
					
					item.addView(countText);					
					
					TouchButton deleteView = (TouchButton) input.createView("send_append_material_delete");
										
					deleteView.setDelegate(buttonListener);
					// The tag is the first index in selectedItems whose map equals this entry, and
					// -1 if none does. The button listener uses it to know which entry to delete.
					deleteView.setTag(selectedItems.indexOf(features));
					
					item.addView(deleteView);
					
					GlUtils.logInfo("DEBUG", String.format("deleteView:%s [%d]", features, deleteView.getTag()));
				} else if (features.get("card") != null) {
					item = (ImageSubView) input.createView("send_append_guardian_item");
					item.setEnabled(true);
					item.setRect(new Rect(item.getPoint().x, (int)y, item.getPoint().x + item.getRect().width(), (int)(y + item.getRect().height())));
					
					Card card = (Card)features.get("card");
					
					ImageSubView thumbnail = (ImageSubView) input.createView("send_append_guardian_item_thumbnail");
					Bitmap cardBitmap = card.getImage();
					thumbnail.setBitmap(cardBitmap, false);
					
					item.addView(thumbnail);
					
					TextView materialText = (TextView)input.createView("send_append_guardian_name");
					materialText.setSingleLine();
					materialText.setEllipsize(TextUtils.TruncateAt.END);
					materialText.setText(card.name);
					
					item.addView(materialText);
					
					TextView countText = (TextView) input.createView("send_append_guardian_level");
					countText.setText(String.format("%4d", card.level));
					
					item.addView(countText);
					
					TouchButton deleteView = (TouchButton) input.createView("send_append_guardian_delete");
					
					deleteView.setDelegate(buttonListener);
					deleteView.setTag(selectedItems.indexOf(features));
					
					item.addView(deleteView);
					
					GlUtils.logInfo("DEBUG", String.format("deleteView:%s [%d]", features, deleteView.getTag()));
				} else if (features.get("c_ticket") != null) {
					
				} else if (features.get("h_ticket") != null) {
					
				} else if (features.get("p_ticket") != null) {

				} else if (features.get("b_potion") != null) {
					
				} else if (features.get("money") != null) {
					
				} else if (features.get("f_point") != null) {
					
				}
				
				// Adds this row's height to y. Three 80-pixel rows end with y at 240.
				y = item.getRect().height() + y;
				materialList.addView(item);
			}
			
			// The scroll content height is twice the stacked height, so the three 80-pixel rows
			// give 480.
			materialList.setContentSize(materialList.getRect().width(), y * 2.0f);
			materialList.setEnabled(true);
		}
		
		// Runs after the content size is set so the arrows reflect the new list. updateButtons
		// then re-checks the add and decision buttons against the new item count.
		updateScrollAlpha(materialList);

		updateButtons();
		input.release();
	}

	/**
	 * 選択アイテムリストを親ビューに配置して表示.
	 *
	 * @param msg the item list
	 * @param parentView the parent view
	 */
	private void populateListAt(ArrayList msg, ImageSubView parentView)
	{
		TutorialLayout input = new TutorialLayout("i_input.csv");
		
		{
			// Detaches the list from any earlier parent before adding it again, then attaches it
			// and both arrows to parentView. The arrows are added after the list so they draw
			// above it.
			ResourceUtil.removeFromParent(materialList);
			materialList.removeAllViews();
			parentView.addView(materialList);
			parentView.addView(scrollUpView);
			parentView.addView(scrollDownView);

			ImageSubView item = null;
			float y = 0.0f;

			Iterator i = msg.iterator();
			
			while(i.hasNext()) {
				HashMap features = (HashMap) i.next();
				
				if (features.get("material") != null) {
					item = (ImageSubView) input.createView("send_append_material_item");
					item.setEnabled(true);
					item.setRect(new Rect(item.getPoint().x, (int)y, item.getPoint().x + item.getRect().width(), (int)(y + item.getRect().height())));
					
					Material material = (Material)features.get("material");
					View materialImage = material.createPanel(input.getBounds("send_append_material_item_thumbnail"));
					
					item.addView(materialImage);
					
					TextView materialText = (TextView)input.createView("send_append_material_name");
					materialText.setSingleLine();
					materialText.setEllipsize(TextUtils.TruncateAt.END);
					materialText.setText(material.name);
					
					item.addView(materialText);
					
					TextView countText = (TextView) input.createView("send_append_material_number");
					countText.setGravity(Gravity.RIGHT);
					countText.setText(String.format("%2d", material.count));
					
					item.addView(countText);
					
					TouchButton deleteView = (TouchButton) input.createView("send_append_material_delete");
					
					deleteView.setDelegate(buttonListener);
					deleteView.setTag(selectedItems.indexOf(features));
					
					item.addView(deleteView);
					
					GlUtils.logInfo("DEBUG", String.format("deleteView:%s [%d]", features, deleteView.getTag()));
				} else if (features.get("card") != null) {
					item = (ImageSubView) input.createView("send_append_guardian_item");
					item.setEnabled(true);
					item.setRect(new Rect(item.getPoint().x, (int)y, item.getPoint().x + item.getRect().width(), (int)(y + item.getRect().height())));
					
					Card card = (Card)features.get("card");
					
					ImageSubView thumbnail = (ImageSubView) input.createView("send_append_guardian_item_thumbnail");
					Bitmap cardBitmap = card.getImage();
					thumbnail.setBitmap(cardBitmap, false);
					
					item.addView(thumbnail);
					
					TextView materialText = (TextView)input.createView("send_append_guardian_name");
					materialText.setSingleLine();
					materialText.setEllipsize(TextUtils.TruncateAt.END);
					materialText.setText(card.name);
					
					item.addView(materialText);
					
					TextView countText = (TextView) input.createView("send_append_guardian_level");
					countText.setText(String.format("%4d", card.level));
					
					item.addView(countText);
					
					TouchButton deleteView = (TouchButton) input.createView("send_append_guardian_delete");
					
					deleteView.setDelegate(buttonListener);
					deleteView.setTag(selectedItems.indexOf(features));
					
					item.addView(deleteView);
					
					GlUtils.logInfo("DEBUG", String.format("deleteView:%s [%d]", features, deleteView.getTag()));
				} else if (features.get("c_ticket") != null) {
					
				} else if (features.get("h_ticket") != null) {
					
				} else if (features.get("p_ticket") != null) {

				} else if (features.get("b_potion") != null) {
					
				} else if (features.get("money") != null) {
					
				} else if (features.get("f_point") != null) {
					
				}
				
				y = item.getRect().height() + y;
				materialList.addView(item);
			}
			
			// Here the content height is the stacked height plus 2, so three 80-pixel rows give
			// 242.
			materialList.setContentSize(materialList.getRect().width(), y + 2.0f);
			materialList.setEnabled(true);
		}
		
		updateScrollAlpha(materialList);
		
		updateButtons();
		input.release();
	}
	
	private void setupSendView(HashMap msg)
	{
		// Mode 7 screen. It shows the partner, a fixed subject, either free text or canned
		// phrases, and decisionButton.
		titleLabel.setText(LocalizedStrings.get("info_apply"));
		
		TutorialLayout input = new TutorialLayout("i_input.csv");
		
		TextView fromName_tag;
		
		{
			detailView = (ImageSubView) input.createView("message_send_detail");
			detailView.setEnabled(true);
			contentLayer.addView(detailView);
			
			{
				// The thumbnail value must be a numeric string, because parseInt throws on
				// anything else. A value of "5" loads thumb_chr05.png, and a negative value skips
				// the thumbnail.
				if (Integer.parseInt((String) msg.get("thumbnail")) >= 0) {
					ImageSubView thumbFrame = (ImageSubView) input.createView("message_send_thumbnail_window");
					detailView.addView(thumbFrame);
					
					ImageSubView thumbnail = (ImageSubView) input.createView("message_send_thumbnail");					
					thumbnail.setImageBitmap(DownloadManager.loadBitmap(String.format("thumb_chr%02d.png", Integer.parseInt((String) msg.get("thumbnail")))));
					thumbFrame.addView(thumbnail);
				}
			}
			
			// Prefers from_name over name. The chosen value is Base64-decoded and turned into a
			// string with the platform's default charset. If both keys are missing, no name label
			// is added.
			if (msg.get("from_name") != null) {
				fromName_tag = (TextView) input.createView("message_send_name");
				fromName_tag.setText(new String(Base64.decode(((String)msg.get("from_name")).getBytes(), Base64.DEFAULT))); 
				detailView.addView(fromName_tag);
			} else if (msg.get("name") != null) {
				fromName_tag = (TextView) input.createView("message_send_name");
				fromName_tag.setText(new String(Base64.decode(((String)msg.get("name")).getBytes(), Base64.DEFAULT)));
				detailView.addView(fromName_tag);
			}
			
			subjectText = null;
			
			// Joins the two localized pieces with no separator.
			subjectText = String.format("%s%s", 
					LocalizedStrings.get("record_friend"),
					LocalizedStrings.get("subject_friend_send"));

			TextView subject_tag = (TextView) input.createView("message_send_subject");
			
			subject_tag.setText(subjectText);
			
			detailView.addView(subject_tag);
			
			// Any status other than 3 gets free-text entry, and hasMessage is set so updateButtons
			// applies the length limit. Status 3 gets the canned-phrase list instead.
			if (Integer.parseInt((String) msg.get("status")) != 3) {
				this.hasMessage = true;
				/* 本文入力テキストを作成して配置 */
				messageInput.setFrame(input.getBounds("message_send_message_input"));
				
				/* 本文ビューの作成 */
				{
					Rect rect = input.getBounds("message_send_message");

					FrameLayout.LayoutParams message_lp = 
							new FrameLayout.LayoutParams(rect.width(), rect.height());

					message_lp.gravity = Gravity.LEFT;
					// All four margins come straight from the layout rect's left, top, right and
					// bottom.
					message_lp.setMargins(rect.left, rect.top, rect.right, rect.bottom);
					messageView.setLayoutParams(message_lp);
				}	// End 本文ビューの作成
				
				detailView.addView(messagePlaceholder);
				detailView.addView(messageView);
				detailView.addView(messageInput);
				// The input is raised above the placeholder and body views added before it,
				// because the three share the same area.
				messageInput.bringToFront();
				refreshMessageText();
				
				updateButtons();
			} else {
				FrameLayout.LayoutParams sel_lp;
				{	// 定型文リストの初期化
					// Creates the canned-phrase list with 7 rows, sized from the layout entry.
					cannedView = SelectListView.create(getContext(), input.getBounds("message_send_canned_input"));
					cannedView.setSelectViewDelegate(cannedListener);
					cannedView.layoutItems(7, input.getScaledValue("message_send_canned_input"));
					cannedView.bringToFront();

					{	// 定型文ラベルの初期化
						Rect rect = input.getBounds("message_send_canned_label");

						sel_lp = 
								new FrameLayout.LayoutParams(rect.width(), rect.height());

						sel_lp.gravity = Gravity.LEFT;
						sel_lp.setMargins(rect.left, rect.top, rect.right, rect.bottom);
						messageView.setLayoutParams(sel_lp);

						// Starts folded, with the first phrase chosen.
						cannedView.collapse();
						cannedView.selectItem(0);
					}	// End 定型文ラベルの初期化
					
					detailView.addView(messageView);
					// Added to this view rather than detailView, so the list draws above the
					// content layer, which is added after it.
					addView(cannedView);
					
					
					cannedView.bringToFront();
					
					updateButtons();
				}
			}
			// Added last so the decision button sits above the other detail views.
			detailView.addView(decisionButton);
			addView(contentLayer);
		}
		// Restores the z-order after contentLayer was added: the title, the canned list and the
		// back button end up above the content.
		titleLabel.bringToFront();
		if (cannedView != null) {
			cannedView.bringToFront();
		}
		backButton.bringToFront();
		input.release();
	}

	private void setupMessageView(HashMap msg)
	{
		// Modes 2 to 5. Builds the message screen with the same partner header as the send screen,
		// then picks the input style from mode, status and friend, and ends with sendButton.
		TutorialLayout input = new TutorialLayout("i_input.csv");
				
		titleLabel.setText(LocalizedStrings.get("info_commumessage"));

		detailView = (ImageSubView) input.createView("message_send_detail");
		detailView.setEnabled(true);
		contentLayer.addView(detailView);
		TextView fromName_tag;

		/* 相手の設定 */		
		{
			if (Integer.parseInt((String) msg.get("thumbnail")) >= 0) {
				ImageSubView thumbFrame = (ImageSubView) input.createView("message_send_thumbnail_window");
				detailView.addView(thumbFrame);
				
				ImageSubView thumbnail = (ImageSubView) input.createView("message_send_thumbnail");					
				thumbnail.setImageBitmap(DownloadManager.loadBitmap(String.format("thumb_chr%02d.png", Integer.parseInt((String) msg.get("thumbnail")))));
				thumbFrame.addView(thumbnail); 
			}
		}
		
		/*表示名の設定*/
		if (msg.get("from_name") != null) {
			fromName_tag = (TextView) input.createView("message_send_name");
			fromName_tag.setText(new String(Base64.decode(((String)msg.get("from_name")).getBytes(), Base64.DEFAULT))); 
			detailView.addView(fromName_tag);
		} else if (msg.get("name") != null) {
			fromName_tag = (TextView) input.createView("message_send_name");
			fromName_tag.setText(new String(Base64.decode(((String)msg.get("name")).getBytes(), Base64.DEFAULT)));
			detailView.addView(fromName_tag);
		} 
		
		{
			// Modes 2, 3 and 4 show only the message label. Mode 5 adds the return suffix.
			if (mode == 2 || mode == 3 || mode == 4) {
				subjectText = null;
				
				subjectText = String.format("%s", 
						LocalizedStrings.get("record_message"));

				TextView subject_tag = (TextView) input.createView("message_send_subject");
				
				subject_tag.setText(subjectText);
				
				detailView.addView(subject_tag);
			} else {
				subjectText = null;
							
				subjectText = String.format("%s%s", 
						LocalizedStrings.get("record_message"),
						LocalizedStrings.get("subject_return"));

				TextView subject_tag = (TextView) input.createView("message_send_subject");
				
				subject_tag.setText(subjectText);
				
				detailView.addView(subject_tag);
			}
			FrameLayout.LayoutParams sel_lp;
			/*メッセージ入力部分*/
			if (mode != 2) {
				// For modes 3, 4 and 5, status 3 gives free text with hasMessage set. Any other
				// status gives the canned list.
				if (Integer.parseInt((String) msg.get("status")) == 3) {
					this.hasMessage = true;
					/* 本文入力テキストを作成して配置 */
					messageInput.setFrame(input.getBounds("message_send_message_input"));
					// Fixes the input height to the frame height taken from the layout.
					messageInput.setHeight(messageInput.getFrame().height());
					detailView.addView(messagePlaceholder);
					detailView.addView(messageView);
					detailView.addView(messageInput);
					messageInput.bringToFront();
					refreshMessageText();
					
					updateButtons();
				} else {
					{	// 定型文リストの初期化
						cannedView = SelectListView.create(getContext(), input.getBounds("message_send_canned_input"));
						cannedView.setSelectViewDelegate(cannedListener);
						cannedView.layoutItems(7, input.getScaledValue("message_send_canned_input"));

						{	// 定型文ラベルの初期化
							Rect rect = input.getBounds("message_send_canned_label");

							sel_lp = 
									new FrameLayout.LayoutParams(rect.width(), rect.height());

							sel_lp.gravity = Gravity.LEFT;
							sel_lp.setMargins(rect.left, rect.top, rect.right, rect.bottom);
							messageView.setLayoutParams(sel_lp);

							cannedView.collapse();
							cannedView.selectItem(0);
						}	// End 定型文ラベルの初期化
						
						detailView.addView(messageView);
						addView(cannedView);
						cannedView.bringToFront();

						updateButtons();
					}
				} // End 定型文リストの初期化
			} else if (mode != 4) {
				/* 本文入力テキストを作成して配置 */
				messageInput.setFrame(input.getBounds("message_send_message_input"));
				
				/* 本文ビューの作成 */
				{
					// Reached when mode is 2. The free-text input is placed without setting
					// hasMessage, so updateButtons only checks that the text is not empty.
					Rect rect = input.getBounds("message_send_message");

					sel_lp = 
							new FrameLayout.LayoutParams(rect.width(), rect.height());
					sel_lp.gravity = Gravity.LEFT;
					sel_lp.setMargins(rect.left, rect.top, rect.right, rect.bottom);
					messageView.setLayoutParams(sel_lp);
				}	// End 本文ビューの作成
				
				detailView.addView(messagePlaceholder);
				detailView.addView(messageView);
				detailView.addView(messageInput);
				messageInput.bringToFront();
				refreshMessageText();
				updateButtons();
			} else {
				if (Integer.parseInt((String) msg.get("friend")) == 0) {
					/* 本文入力テキストを作成して配置 */
					messageInput.setFrame(input.getBounds("message_send_message_input"));
					
					/* 本文ビューの作成 */
					{
						Rect rect = input.getBounds("message_send_message");

						sel_lp = 
								new FrameLayout.LayoutParams(rect.width(), rect.height());
						sel_lp.gravity = Gravity.LEFT;
						sel_lp.setMargins(rect.left, rect.top, rect.right, rect.bottom);
						messageView.setLayoutParams(sel_lp);
					}	// End 本文ビューの作成
					
					detailView.addView(messagePlaceholder);
					detailView.addView(messageView);
					detailView.addView(messageInput);
					messageInput.bringToFront();
					refreshMessageText();
					
					updateButtons();
				} else {
					{	// 定型文リストの初期化
						cannedView = SelectListView.create(getContext(), input.getBounds("message_send_canned_input"));
						cannedView.setSelectViewDelegate(cannedListener);
						cannedView.layoutItems(7, input.getScaledValue("message_send_canned_input"));

						{	// 定型文ラベルの初期化
							Rect rect = input.getBounds("message_send_canned_label");

							sel_lp = 
									new FrameLayout.LayoutParams(rect.width(), rect.height());
							sel_lp.gravity = Gravity.LEFT;
							sel_lp.setMargins(rect.left, rect.top, rect.right, rect.bottom);
							messageView.setLayoutParams(sel_lp);

							cannedView.collapse();
							cannedView.selectItem(0);
						}	// End 定型文ラベルの初期化
						
						detailView.addView(messageView);
						addView(cannedView);
						cannedView.bringToFront();
						
						updateButtons();
					}
				}
			}
			// sendButton is the button that updateButtons manages for modes 2 to 5.
			detailView.addView(sendButton);
			addView(contentLayer);
		}
		
		titleLabel.bringToFront();
		backButton.bringToFront();
		if (cannedView != null) {
			cannedView.bringToFront();
		}
		input.release();
	}

	
	/**
	 * ベースビューの構築.
	 *
	 * @param msg the HashMap
	 */
	private void setupPresentView(HashMap msg)
	{
		// Mode 6 screen. It has a partner header, a present subject, free text or canned phrases,
		// the item list placed inside detailView, addButton and tradeDecisionButton.
		TutorialLayout input = new TutorialLayout("i_input.csv");

		titleLabel.setText(LocalizedStrings.get("info_present"));

		detailView = (ImageSubView) input.createView("send_detail");
		detailView.setEnabled(true);
		contentLayer.addView(detailView);
		TextView fromName_tag;

		{
			if (Integer.parseInt((String) msg.get("thumbnail")) >= 0) {
				ImageSubView thumbFrame = (ImageSubView) input.createView("send_thumbnail_window");
				detailView.addView(thumbFrame);
				
				ImageSubView thumbnail = (ImageSubView) input.createView("send_thumbnail");					
				thumbnail.setImageBitmap(DownloadManager.loadBitmap(String.format("thumb_chr%02d.png", Integer.parseInt((String) msg.get("thumbnail")))));
				thumbFrame.addView(thumbnail); 
			}
		}
		
		/*表示名の設定*/
		if (msg.get("from_name") != null) {
			fromName_tag = (TextView) input.createView("send_name");
			fromName_tag.setText(new String(Base64.decode(((String)msg.get("from_name")).getBytes(), Base64.DEFAULT))); 
			detailView.addView(fromName_tag);
		} else if (msg.get("name") != null) {
			fromName_tag = (TextView) input.createView("send_name");
			fromName_tag.setText(new String(Base64.decode(((String)msg.get("name")).getBytes(), Base64.DEFAULT)));
			detailView.addView(fromName_tag);
		} 

		{
			subjectText = null;
			
			subjectText = String.format("%s", 
					LocalizedStrings.get("record_present"));

			TextView subject_tag = (TextView) input.createView("send_subject");
			
			subject_tag.setText(subjectText);
			
			detailView.addView(subject_tag);
		}
		
			FrameLayout.LayoutParams sel_lp;
			
			/*メッセージ入力部*/
			if (Integer.parseInt((String) msg.get("status")) == 3) {
				// Status 3 gets free text here, the opposite of the rule in setupSendView.
				this.hasMessage = true;
				
				detailView.addView(messagePlaceholder);
				detailView.addView(messageView);
				detailView.addView(messageInput);
				messageInput.setFrame(input.getBounds("send_message_input"));
				
				{
					Rect rect = input.getBounds("send_message");

					sel_lp = 
							new FrameLayout.LayoutParams(rect.width(), rect.height());

					sel_lp.gravity = Gravity.LEFT;
					sel_lp.setMargins(rect.left, rect.top, rect.right, rect.bottom);
					messageView.setLayoutParams(sel_lp);
				}
				messageInput.bringToFront();
				refreshMessageText();
				
				updateButtons();
			} else {
				{
					// 定型文リストの初期化
					cannedView = SelectListView.create(getContext(), input.getBounds("send_canned_input"));
					cannedView.setSelectViewDelegate(cannedListener);
					cannedView.layoutItems(7, input.getScaledValue("send_canned_input"));

					{	// 定型文ラベルの初期化
						Rect rect = input.getBounds("send_canned_label");

						sel_lp = 
								new FrameLayout.LayoutParams(rect.width(), rect.height());

						sel_lp.gravity = Gravity.LEFT;
						sel_lp.setMargins(rect.left, rect.top, rect.right, rect.bottom);
						messageView.setLayoutParams(sel_lp);
					}	// End 定型文ラベルの初期化

					detailView.addView(messageView);
					addView(cannedView);

					cannedView.collapse();
					cannedView.selectItem(0);
					
					updateButtons();
				}	// End 定型文リストの初期化
			}
			
			/* プレゼントアイテムリストの配置 */
			populateListAt(this.selectedItems, detailView);
			
			// Added after populateListAt so these buttons sit above the list. updateButtons drives
			// tradeDecisionButton when the mode is 6.
			detailView.addView(addButton);
			detailView.addView(tradeDecisionButton);
			addView(contentLayer);
		
		titleLabel.bringToFront();
		backButton.bringToFront();
		if (cannedView != null) {
			cannedView.bringToFront();
		}
		input.release();
	}
	
	/**
	 * ベースビューの構築.
	 *
	 * @param msg the HashMap
	 */
	private void setupTradeView(HashMap msg)
	{
		// Modes 0 and 1. Builds a trade screen with the item list, addButton and
		// presentDecisionButton. In modes 0 and 1, updateButtons checks presentDecisionButton.
		TutorialLayout input = new TutorialLayout("i_input.csv");

		titleLabel.setText(LocalizedStrings.get("info_trade"));

		detailView = (ImageSubView) input.createView("send_detail");
		detailView.setEnabled(true);
		contentLayer.addView(detailView);
		TextView fromName_tag;
		

		{
			// Unlike the other setup methods, this one accepts a missing thumbnail or the literal
			// string "null" and simply shows no picture.
			if (msg.get("thumbnail") != null && (!((String)msg.get("thumbnail")).equals("null"))) {
				if (Integer.parseInt((String) msg.get("thumbnail")) >= 0) {
					ImageSubView thumb_frame = (ImageSubView) input.createView("send_thumbnail_window");
					detailView.addView(thumb_frame);
					
					ImageSubView thumbnail = (ImageSubView) input.createView("send_thumbnail");					
					thumbnail.setImageBitmap(DownloadManager.loadBitmap(String.format("thumb_chr%02d.png", Integer.parseInt((String) msg.get("thumbnail")))));
					thumb_frame.addView(thumbnail);
				}
			}
		}
		
		/*表示名の設定*/
		if (msg.get("from_name") != null) {
			fromName_tag = (TextView) input.createView("send_name");
			fromName_tag.setText(new String(Base64.decode(((String)msg.get("from_name")).getBytes(), Base64.DEFAULT))); 
			detailView.addView(fromName_tag);
		} else if (msg.get("name") != null) {
			fromName_tag = (TextView) input.createView("send_name");
			fromName_tag.setText(new String(Base64.decode(((String)msg.get("name")).getBytes(), Base64.DEFAULT)));
			detailView.addView(fromName_tag);
		}

		// Mode 1 (the answer to an offer) uses the return subject. Mode 0 (a new trade) uses the
		// trade-send subject with the `send_subject` layout.
		if (mode != 0) {
			subjectText = null;
			
			subjectText = String.format("%s%s", 
					LocalizedStrings.get("record_trade"),
					LocalizedStrings.get("subject_return"));

			TextView subject_tag = (TextView) input.createView("message_send_subject");
			
			subject_tag.setText(subjectText);
			
			detailView.addView(subject_tag);
			
			FrameLayout.LayoutParams sel_lp;
			
			/*メッセージ入力部*/
			if (Integer.parseInt((String) msg.get("status")) != 3) {
				// For mode 1, any status except 3 gets free text and the length rule.
				this.hasMessage = true;
				detailView.addView(messagePlaceholder);
				detailView.addView(messageView);
				detailView.addView(messageInput);
				messageInput.setFrame(input.getBounds("send_message_input"));
				{
					Rect rect = input.getBounds("send_message");

					sel_lp = 
							new FrameLayout.LayoutParams(rect.width(), rect.height());

					sel_lp.gravity = Gravity.LEFT;
					sel_lp.setMargins(rect.left, rect.top, rect.right, rect.bottom);
					messageView.setLayoutParams(sel_lp);
				}
				messageInput.bringToFront();
				refreshMessageText();
				
				updateButtons();
			} else {
				{
					// 定型文リストの初期化
					cannedView = SelectListView.create(getContext(), input.getBounds("send_canned_input"));
					cannedView.setSelectViewDelegate(cannedListener);
					cannedView.layoutItems(7, input.getScaledValue("send_canned_input"));

					{	// 定型文ラベルの初期化
						Rect rect = input.getBounds("send_canned_label");

						sel_lp = 
								new FrameLayout.LayoutParams(rect.width(), rect.height());

						sel_lp.gravity = Gravity.LEFT;
						sel_lp.setMargins(rect.left, rect.top, rect.right, rect.bottom);
						messageView.setLayoutParams(sel_lp);
					}	// End 定型文ラベルの初期化
					detailView.addView(messageView);
					addView(cannedView);
					cannedView.collapse();
					cannedView.selectItem(0);
					updateButtons();
				}	// End定型文リストの初期化
			}
		} else {
			
			subjectText = null;
			
			subjectText = String.format("%s%s", 
					LocalizedStrings.get("record_trade"),
					LocalizedStrings.get("subject_trade_send"));

			TextView subject_tag = (TextView) input.createView("send_subject");
			
			subject_tag.setText(subjectText);
			
			detailView.addView(subject_tag);
			
			FrameLayout.LayoutParams sel_lp;
			
			/*メッセージ入力部*/
			if (Integer.parseInt((String) msg.get("friend")) >= 0) {
				// For mode 0, a friend value of 0 or more gets free text with hasMessage left
				// false; a negative value gets the canned list. friend must be numeric.
				detailView.addView(messagePlaceholder);
				detailView.addView(messageView);
				detailView.addView(messageInput);
				messageInput.setFrame(input.getBounds("send_message_input"));
				{
					Rect rect = input.getBounds("send_message");

					sel_lp = 
							new FrameLayout.LayoutParams(rect.width(), rect.height());

					sel_lp.gravity = Gravity.LEFT;
					sel_lp.setMargins(rect.left, rect.top, rect.right, rect.bottom);
					messageView.setLayoutParams(sel_lp);
				}
				messageInput.bringToFront();
				refreshMessageText();
				updateButtons();
			} else {
				{
					// 定型文リストの初期化
					cannedView = SelectListView.create(getContext(), input.getBounds("send_canned_input"));
					cannedView.setSelectViewDelegate(cannedListener);
					cannedView.layoutItems(7, input.getScaledValue("send_canned_input"));

					{	// 定型文ラベルの初期化
						Rect rect = input.getBounds("send_canned_label");

						sel_lp = 
								new FrameLayout.LayoutParams(rect.width(), rect.height());

						sel_lp.gravity = Gravity.LEFT;
						sel_lp.setMargins(rect.left, rect.top, rect.right, rect.bottom);
						messageView.setLayoutParams(sel_lp);
					}	// End 定型文ラベルの初期化
					detailView.addView(messageView);
					addView(cannedView);
					cannedView.collapse();
					cannedView.selectItem(0);
					updateButtons();
				}	// End定型文リストの初期化
			}
		}
		
		/* アイテムリストの配置 */
		populateListAt(this.selectedItems, detailView);
		
		// presentDecisionButton is the button that updateButtons manages for modes 0 and 1.
		detailView.addView(addButton);
		detailView.addView(presentDecisionButton);
		addView(contentLayer);
		
		titleLabel.bringToFront();
		backButton.bringToFront();
		if (cannedView != null) {
			cannedView.bringToFront();
		}
		input.release();
	}
	
	/**
	 * 各ビューの初期化.
	 */
	private void initViews()
	{
		{	// 画面操作用全体ビューの初期化
			// A transparent full-screen layer that every setup method fills through detailView.
			this.contentLayer = new ImageSubView(getContext()).withRect(RootViewController.getScreenRect());
			this.contentLayer.setBackgroundColor(0);
		}	// End 画面操作用全体ビューの初期化

		{
			final TutorialLayout input = new TutorialLayout("i_input.csv");
			/* 本文ビューの作成 */
			{
				// The body view and the placeholder come from the same layout entry, so they
				// overlap exactly. refreshMessageText toggles the placeholder's visibility.
				messageView = (TextView) input.createView("message_send_message");

				messageView.setEnabled(false);
				messageView.setGravity(56);
				
				messagePlaceholder = (TextView)input.createView("message_send_message");
				messagePlaceholder.setEnabled(false);
				messagePlaceholder.setGravity(56);
				messagePlaceholder.setText(LocalizedStrings.get("message_input_text3"));
				messagePlaceholder.setTextColor(Color.argb(178, 136, 136, 136));

			}	// End 本文ビューの作成
			/* 本文入力テキストを作成して配置 */
			{
				messageInput = (TextField) input.createView("message_send_message_input");

				// The input copies the body view's layout params so it covers the same area.
				messageInput.setLayoutParams(messageView.getLayoutParams());
				messageInput.setText("");
				messageInput.setGravity(56);
				messageInput.setTextFieldDelegate(textListener);
			}
			/* 全画面の透明ボタン */
			{
				// A transparent full-screen button wired to the shared listener. It is created
				// here but not added to any view.
				this.closeButton = new TouchButton(getContext()).withFrame(RootViewController.getScreenRect());
				closeButton.setBackgroundColor(0);
				closeButton.delegate = buttonListener;
			}
			/* アイテムリストとボタンの作成 */
			{
				materialList = (ScrollLayout) input.createView("send_append");
				materialList.scrollListener = this.listListener;

				scrollUpView = (ImageSubView) input.createView("send_append_up");
				scrollDownView = (ImageSubView) input.createView("send_append_down");
				// decisionButton and sendButton come from one layout entry, and the trade and
				// present buttons from another. Each is a separate instance, so each setup method
				// can attach its own.
				decisionButton = (TouchButton) input.createView("message_send_decision");
				decisionButton.setDelegate(buttonListener);
				sendButton = (TouchButton) input.createView("message_send_decision");
				sendButton.setDelegate(buttonListener);
				tradeDecisionButton = (TouchButton) input.createView("trade_send_button_decision");
				tradeDecisionButton.setDelegate(buttonListener);
				presentDecisionButton = (TouchButton) input.createView("trade_send_button_decision");
				presentDecisionButton.setDelegate(buttonListener);
				addButton = (TouchButton) input.createView("trade_send_button_add");
				addButton.setDelegate(buttonListener);

				invalidate();
			}			
			input.release();
		}
	}

	/**
	 * 本文表示を更新する.
	 */
	final void refreshMessageText()
	{
		// Empties the input field each time; the stored body stays in messageText. With empty
		// text, the body view takes the same dimmed color as the placeholder and the placeholder
		// is shown; otherwise the text is drawn in white and the placeholder is hidden.
		messageInput.setText("");

		if (messageText.length() == 0)
		{
			messageView.setTextColor(Color.argb(178, 136, 136, 136));
			messageView.setText(messageInput.getText());
			messagePlaceholder.setVisibility(View.VISIBLE);
		}
		else
		{
			messageView.setTextColor(Color.WHITE);
			messageView.setText(messageText);
			messagePlaceholder.setVisibility(View.INVISIBLE);
		}
	}

	final void updateButtons()
	{
		// The length limit is 30 characters when the store name is "GPEN" and 100 otherwise. A
		// 50-character body passes under the second limit but fails under the first.
		int maxSize = 30;
		if (!"GPEN".equals(StoreInfo.getStoreName())) maxSize = 100;
		
		// Only the button that belongs to the current mode is updated. An unknown mode changes
		// nothing.
		switch (mode)
		{
			case 0:
			case 1:
				// Without hasMessage, the decision button is disabled when the text is over
				// maxSize or no items are selected. With hasMessage, it is disabled when the text
				// is empty or no items are selected.
				if (!hasMessage) {
					if (messageText.length() < 0 || messageText.length() > maxSize || selectedItems.size() == 0) {
						presentDecisionButton.setEnabled(false);
					} else {
						presentDecisionButton.setEnabled(true);
					}					
				} else {
					if (messageText.length() == 0 || selectedItems.size() == 0) {
						presentDecisionButton.setEnabled(false);
					} else {
						presentDecisionButton.setEnabled(true);
					}
				}
				
				// The add button stays enabled up to 5 items and is disabled from 6.
				if (selectedItems.size() > 5) {
					addButton.setEnabled(false);
				} else {
					addButton.setEnabled(true);
				}
				break;
				
			case 2:
			case 3:
			case 4:
			case 5:
				GlUtils.logInfo("DEBUG", String.format("messageTextView:%s", messageView.getText()));
				// Without hasMessage, any non-empty text enables sending. With hasMessage, the
				// length must be between 1 and maxSize.
				if (!hasMessage) {
					if (messageText.length() == 0) {
						sendButton.setEnabled(false);
					} else {
						sendButton.setEnabled(true);
					}
				} else {
					if (messageText.length() > 0 && messageText.length() <= maxSize) {
						sendButton.setEnabled(true);
					} else {
						sendButton.setEnabled(false);
					}
				}
				break;
				
			case 6:
				if (!hasMessage) {
					// Requires text between 1 and maxSize characters and at least one item.
					if (messageText.length() == 0 || messageText.length() > maxSize || selectedItems.size() == 0) {
						tradeDecisionButton.setEnabled(false);
					} else {
						tradeDecisionButton.setEnabled(true);
					}					
				} else {
					if (messageText.length() == 0 || selectedItems.size() == 0) {
						tradeDecisionButton.setEnabled(false);
					} else {
						tradeDecisionButton.setEnabled(true);
					}
				}

				// Here the add button is disabled from 5 items, so 5 items enable it in modes 0
				// and 1 but disable it in mode 6.
				if (selectedItems.size() >= 5) {
					addButton.setEnabled(false);
				} else {
					addButton.setEnabled(true);
				}
				break;
				
			case 7:
				// Same length rules as modes 2 to 5, but applied to decisionButton.
				if (hasMessage) {
					if (messageText.length() > 0 && messageText.length() <= maxSize) {
						decisionButton.setEnabled(true);
					} else {
						decisionButton.setEnabled(false);
					}
				} else {
					if (messageText.length() == 0) {
						decisionButton.setEnabled(false);
					} else {
						decisionButton.setEnabled(true);
					}
				}
				break;
		}
	}

	private void initOverlay()
	{
		// Dark full-screen backdrop whose alpha comes from a static value. The card selector is
		// placed on top of it.
		overlayView = new BaseLayout(getContext());
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
				RootViewController.getScreenRect().width(),
				RootViewController.getScreenRect().height());

		overlayView.setLayoutParams(lp);
		overlayView.setBackgroundColor(
			Color.argb(APKExpansionFilesDownloaderActivitya.overlayAlpha, 0, 0, 0));
	}

	/**
	 * カードセレクターを表示します.
	 */
	final void showCardSelector()
	{
		// The layout is released right after the two background views are made, because the
		// selector loads its own layout source.
		TutorialLayout input = new TutorialLayout("i_input.csv");
		
		ImageSubView back = (ImageSubView) input.createView("bg");
		ImageSubView selectFrame = (ImageSubView) input.createView("card_selectframe");
		input.release();
		
		// Any earlier selector is released first, so only one exists at a time.
		if (cardSelector != null)
		{
			this.cardSelector.release();
			this.cardSelector = null;
		}
		
		this.cardSelector = CardArrayView.createWithSource(getContext(), 7, true, "i_input.csv");
		
		// Allows up to 5 cards to be selected, with the delegate receiving the selection events.
		cardSelector.setSelectLength(5);
		cardSelector.setCardArrayViewDelegate(this.cardListener);
		cardSelector.setSelectType(16);
		
		GlUtils.logInfo(getClass().getSimpleName(), "mode = " + mode);
		switch (this.mode) {
		case 0:
		case 1:
			GlUtils.logInfo(getClass().getSimpleName(), "info_cardTrade = " + LocalizedStrings.get("info_cardTrade"));
			this.titleLabel.setText(LocalizedStrings.get("info_cardTrade"));	
			break;
		case 6:
			GlUtils.logInfo(getClass().getSimpleName(), "info_cardPresent = " + LocalizedStrings.get("info_cardPresent"));
			this.titleLabel.setText(LocalizedStrings.get("info_cardPresent"));
			break;
		default:
			break;
		}
		
		// The title and back button are moved from this view into the overlay, so they stay
		// visible above the selector. hideCardSelector moves them back.
		ResourceUtil.removeFromParent(this.titleLabel);
		ResourceUtil.removeFromParent(this.backButton);
		
		overlayView.removeAllViews();
		overlayView.addView(back);
		overlayView.addView(selectFrame);
		overlayView.addView(this.cardSelector);
		overlayView.addView(this.titleLabel);
		overlayView.addView(this.backButton);
		RootViewController.getInstance().getContainer().addView(overlayView);
		
		// Marks the card selector as open.
		state = 1;
	}

	/**
	 * カードセレクターを非表示にします.
	 */
	final void hideCardSelector()
	{
		// Restores the title for the mode and puts the title and back button back on this view,
		// then drops the selector and the overlay.
		switch (this.mode) {
		case 0:
		case 1:
			this.titleLabel.setText(LocalizedStrings.get("info_trade"));
			break;
		case 6:
			this.titleLabel.setText(LocalizedStrings.get("info_present"));
			break;
		default:
			break;
		}
		
		// Each view is detached first, because Android will not add a view that still has a
		// parent.
		ResourceUtil.removeFromParent(this.titleLabel);
		ResourceUtil.removeFromParent(this.backButton);
		addView(this.titleLabel);
		addView(this.backButton);
		if (this.cardSelector != null) {
			this.cardSelector.release();
			this.cardSelector = null;
		}
		overlayView.removeAllViews();
		RootViewController.getInstance().getContainer().removeView(overlayView);
		state = 0;
	}

	/**
	 * 素材セレクターを表示します.
	 */
	final void showMaterialSelector()
	{
		// Marks the material selector as open.
		state = 2;
		
		// The selector's mode is the negated count of items already selected, so 2 items give -2.
		// The screen mode is copied across and this view becomes its listener.
		this.materialView = (new MaterialTradeView(getContext())).setMode(0 - this.selectedItems.size());
		this.materialView.mode = this.mode;
		this.materialView.setMaterialArrayViewDelegate(this);
		RootViewController.getInstance().getContainer().addView(this.materialView);

		// Once attached to the root container, the selector is held only by that container.
		this.materialView = null;
	}

	/**
	 * 素材セレクターを非表示にします.
	 */
	final void hideMaterialSelector()
	{
		// Restores the mode's title and gives the title and back button back to this view. It is
		// called after a pick and on dismiss.
		switch (mode)
		{
			case 0:
			case 1:
				this.titleLabel.setText(LocalizedStrings.get("info_trade"));
				break;
			case 6:
				this.titleLabel.setText(LocalizedStrings.get("info_present"));
				break;
			default:
				break;
		}

		if (this.materialView != null) {
			this.materialView.release();
			this.materialView = null;
		}
		
		ResourceUtil.removeFromParent(this.titleLabel);
		ResourceUtil.removeFromParent(this.backButton);
		addView(this.titleLabel);
		addView(this.backButton);
		state = 0;

		// Asks the runtime to collect garbage after the picker's views are dropped.
		System.gc();
	}

	/**
	 * 画面を構築する.
	 *
	 * @param msg メッセージ情報
	 * @param mode 表示モード
	 * @return this
	 */
	public TradeSendView open(HashMap msg, int mode)
	{
		// Entry point, and it must run before any other method. It sizes the view to the clip
		// rect, resets state, builds the background, title and back button, then creates the
		// shared views before the mode-specific setup uses them.
		FrameLayout.LayoutParams lp;

		/* Viewの大きさを設定し、左基点にする */
		Rect wrect = RootViewController.getClipRect();
		lp = new FrameLayout.LayoutParams(wrect.width(), wrect.height());
		lp.gravity = Gravity.LEFT;
		setLayoutParams(lp);
		
		Card.reset();
		
		// Fresh empty values, so updateButtons and refreshMessageText can read them without null
		// checks.
		this.subjectText = "";
		this.messageText = "";
		this.selectedItems = new ArrayList();
		this.state = 0;
		this.mode = mode;
		
		TutorialLayout input = new TutorialLayout("i_input.csv");
		
		/* 必要な画像ビューの作成 */
		{	// 背景
			ImageSubView back = (ImageSubView) input.createView("bg");
			addView(back);			
		}	// End 背景
		{	// タイトル
			titleLabel = new InfoView(getContext());
			addView(titleLabel);
		}	// End タイトル

		{
			this.backButton = (TouchButton) input.createView("back");
			backButton.setDelegate(this.buttonListener);
			addView(backButton);

		}
		input.release();
		
		// Must run before the setup methods, which attach messageView, messageInput, the buttons
		// and materialList.
		initViews();
		initOverlay();

		// A mode outside 0 to 7 runs no setup, so only the background, the title and the back
		// button are shown.
		switch (this.mode) {
		case 0:
			setupTradeView(msg);
			break;
		case 1:
			setupTradeView(msg);
			break;
		case 2:
			setupMessageView(msg);
			break;
		case 3:
			setupMessageView(msg);
			break;
		case 4:
			setupMessageView(msg);
			break;
		case 5:
			setupMessageView(msg);
			break;
		case 6:
			setupPresentView(msg);
			break;
		case 7:
			setupSendView(msg);
			break;
		}
		
		return this;
	}

	@Override
	public void onMaterialRemoved(Material material) {
		// Each call adds one new entry holding a count of 1 for the same material id, and lowers
		// the picker's material by 1. A material with a count of 3 drops to 2 and adds one row.
		Material newItem = Material.createWithCount(material.id, 1);
		HashMap object = new HashMap();
		object.put("material", newItem);
		
		selectedItems.add(object);
		
		material.count -= 1;
		
		// The picker is closed before the list is rebuilt, and the rebuild also refreshes the
		// buttons for the new item count.
		hideMaterialSelector();
		populateList(selectedItems);
	}
		
	@Override
	public void release()
	{
		// The delegate set through `setInputModalViewDelegate` is dropped together with this
		// view.
		if (inputDelegate != null)
		{
			inputDelegate = null;
		}
		
		// Recycles the whole view tree and detaches this view before its own children are
		// released.
		ResourceUtil.recycleViewTree(this);
		ResourceUtil.removeFromParent(this);
		
		// Each field is released or recycled and then set to null, so a second call skips what is
		// already gone.
		if (this.titleLabel != null)
		{
			this.titleLabel.release();
			this.titleLabel = null;
		}
		if (this.backButton != null)
		{
			this.backButton.recycle();
			this.backButton = null;
		}
		if (this.contentLayer != null)
		{
			this.contentLayer.release();
			this.contentLayer = null;
		}
		if (this.overlayView != null)
		{
			this.overlayView.release();
			this.overlayView = null;
		}
		if (this.detailView != null)
		{
			this.detailView.release();
			this.detailView = null;
		}
		if (this.subjectText == null)
		{
			this.subjectText = null;
		}
		if (this.messageView != null)
		{
			this.messageView = null;
		}
		if (this.cannedView != null)
		{
			this.cannedView.release();
			this.cannedView = null;
		}
		
		if (this.closeButton != null)
		{
			this.closeButton.recycle();
			this.closeButton = null;
		}
		if (this.messageText == null)
		{
			this.messageText = null;
		}
		if (this.materialList != null)
		{
			this.materialList.reset();
			this.materialList = null;
		}
		if (this.scrollUpView != null)
		{
			scrollUpView.release();
			this.scrollUpView = null;
		}
		if (this.scrollDownView != null)
		{
			this.scrollDownView.release();
			this.scrollDownView = null;
		}
		if (this.decisionButton != null)
		{
			this.decisionButton.recycle();
			this.decisionButton = null;
		}
		if (this.sendButton != null)
		{
			this.sendButton.recycle();
			this.sendButton = null;
		}
		if (this.tradeDecisionButton != null)
		{
			this.tradeDecisionButton.recycle();
			this.tradeDecisionButton = null;
		}
		if (this.presentDecisionButton != null)
		{
			this.presentDecisionButton.recycle();
			this.presentDecisionButton = null;
		}
		if (this.addButton != null)
		{
			this.addButton.recycle();
			this.addButton = null;
		}
		// Clears every item map before clearing the list itself.
		if (this.selectedItems != null)
		{
			for (Iterator i = this.selectedItems.iterator(); i.hasNext();)
			{
				HashMap item = (HashMap)i.next();
				item.clear();
			}
			this.selectedItems.clear();
			this.selectedItems = null;
		}
		if (this.cardSelector != null)
		{
			this.cardSelector.release();
			this.cardSelector = null;
		}
		if (this.materialView != null)
		{
			this.materialView.release();
			this.materialView = null;
		}
		if (this.messageInput != null)
		{
			this.messageInput.release();
			this.messageInput = null;
		}

		// The base class release runs last, after all the children have been released.
		super.release();
	}

	@Override
	public void onDismiss() {
		// Runs when the material picker is closed without a pick. It restores the title and back
		// button, then re-lays the title text.
		this.hideMaterialSelector();
		this.titleLabel.layoutText();
	}
	
	public void setInputModalViewDelegate(TradeRequestCallbacks delegate) {
		// The delegate is kept until release clears it.
		this.inputDelegate = delegate;
	}
}
