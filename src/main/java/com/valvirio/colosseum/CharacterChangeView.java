/*
 * Builds and runs a character picker screen. pauseAll lays out a background, a back button, a
 * portrait, a status window with name and condition texts, and a three-column scrolling grid with
 * one thumbnail per row of character.csv. Touching a thumbnail shows that row's portrait and
 * texts, and stores the row's number as "CorpsImage" when its save-data counter is below its
 * threshold; otherwise a masked portrait and alternate texts are shown. Save values
 * "CorpsChar<index>" drive a blinking new badge: 0 becomes 1 when first shown, and 1 becomes 2
 * once selected. release tears the screen down, and openNextScene picks the next screen depending
 * on the CloseListener.
 */
package com.valvirio.colosseum;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.valvirio.animation.BaseLayout;
import com.valvirio.animation.ResourceUtil;
import com.valvirio.battle.SaveDataManager;
import com.valvirio.config.dialog.BitmapMasker;
import com.valvirio.config.dialog.ButtonDelegate;
import com.valvirio.config.dialog.CsvLoader;
import com.valvirio.config.dialog.DownloadManager;
import com.valvirio.config.dialog.ImageSubView;
import com.valvirio.config.dialog.InfoView;
import com.valvirio.config.dialog.LocalizedStrings;
import com.valvirio.config.dialog.ScrollLayout;
import com.valvirio.config.dialog.TouchButton;
import com.valvirio.config.dialog.TutorialLayout;
import com.valvirio.android_googleplay.guardiancrossE.APKExpansionFilesDownloaderActivitya;

import java.util.ArrayList;
import java.util.Iterator;

import jp.co.fentevan.payment.RootViewController;

public class CharacterChangeView extends BaseLayout implements ButtonDelegate
{
	private ArrayList thumbnails;
	/**
	 * Row index into character.csv of the character shown in the status window, compared with the
	 * row index stored as each thumbnail's tag; getCharacterName resets it to -1.
	 */
	private int selectedIndex;
	private ImageSubView bgImage;
	private InfoView infoLabel;
	private TouchButton backButton;
	private ScrollLayout scrollView;
	private ImageSubView statusWindow;
	private ImageSubView listWindow;
	private ImageSubView charaImage;
	private ImageSubView selectCursor;
	private TextView nameLabel;
	private TextView conditionLabel;
	/**
	 * May be null; openNextScene then returns through onViewFocusChanged instead of opening a
	 * ColosseumView, and release calls it at most once because it is cleared after use.
	 */
	private CloseListener closeListener = null;

	static
	{
		// Runs once when the class is loaded, before any constructor.
		APKExpansionFilesDownloaderActivitya.initialize();
	}

	/**
	 * Scans character.csv rows in order and returns column 4 of the first row whose column 1
	 * equals index, or null if none match; as a side effect it sets selectedIndex to -1, so the
	 * next thumbnail touch always counts as a new selection.
	 */
	public String getCharacterName(int index)
	{
		String string;
		this.selectedIndex = -1;
		Iterator iterator = CsvLoader.loadCsv("character.csv").iterator();
		do
		{
			if (!iterator.hasNext())
			{
				string = null;
				break;
			}
			final String[] strings = (String[])iterator.next();
			// parseInt throws NumberFormatException if a row's column 1 is not a number.
			if (index != Integer.parseInt(strings[1]))
				continue;
			string = strings[4];
			break;
		}
		while (true);
		return string;
	}

	/**
	 * Back releases the screen after choosing the next scene; any other touch is a thumbnail whose
	 * tag is its row index, and touching the already selected one does nothing.
	 */
	@Override
	public void onTouched(View view)
	{
		if (view == this.backButton)
		{
			this.openNextScene();
			this.release();
		}
		else if (this.selectedIndex != (Integer)view.getTag())
		{
			ArrayList arraylist = CsvLoader.loadCsv("character.csv");
			this.selectedIndex = (Integer)view.getTag();
			// One cursor view is shared, so it is detached from the old thumbnail before being
			// added to the touched one.
			ResourceUtil.removeFromParent(this.selectCursor);
			((TouchButton)view).addView(this.selectCursor);
			// Column 1 is zero-padded to two digits, e.g. 7 gives chr07.png.
			Bitmap charaBitmap = DownloadManager.loadBitmap(String.format("chr%02d.png",
					Integer.parseInt(((String[])arraylist.get(this.selectedIndex))[1])));
			// The save variable named in column 6 is compared with the number in column 7: below
			// it gives the real portrait, texts from columns 4 and 5, and a new CorpsImage;
			// otherwise the portrait is masked and columns 2 and 3 are shown.
			if (SaveDataManager.getInstance().getIntVariable(((String[])arraylist.get(this.selectedIndex))[6]) < Integer.parseInt(((String[])arraylist.get(this.selectedIndex))[7]))
			{
				this.charaImage.setImageBitmap(charaBitmap);
				this.nameLabel.setText(((String[])arraylist.get(this.selectedIndex))[4]);
				this.conditionLabel.setText(((String[])arraylist.get(this.selectedIndex))[5]);
				SaveDataManager.getInstance().setIntVariable("CorpsImage", Integer.parseInt(((String[])arraylist.get(this.selectedIndex))[1]));
			}
			else
			{
				this.charaImage.setImageBitmap(BitmapMasker.applyAlphaMask(charaBitmap, -16777216));
				this.nameLabel.setText(((String[])arraylist.get(this.selectedIndex))[2]);
				this.conditionLabel.setText(((String[])arraylist.get(this.selectedIndex))[3]);
			}
			// A state of 1 means the badge is still showing; selecting marks the character seen
			// (2) and removes the badge.
			if (SaveDataManager.getInstance().getIntVariable(new StringBuilder("CorpsChar").append(view.getTag()).toString()) == 1)
			{
				SaveDataManager.getInstance().setIntVariable(new StringBuilder("CorpsChar").append(view.getTag()).toString(), 2);
				// Starts at 1 because child 0 is the thumbnail image added first in pauseAll; only
				// the first child tagged 1, the badge, is removed.
				for (int i = 1; i < ((TouchButton)view).getChildCount(); i++)
				{
					if ((Integer)((TouchButton)view).getChildAt(i).getTag() == 1)
					{
						ResourceUtil.removeFromParent(((TouchButton)view).getChildAt(i));
						break;
					}
				}
			}
		}
	}

	/**
	 * Builds the whole screen after the base pauseAll; the table rows and the TutorialLayout views
	 * created here must exist before onTouched or release run.
	 */
	@Override
	public void pauseAll()
	{
		super.pauseAll();
		// The view is sized to the clip rect and offset by its edges as margins.
		Rect rect = RootViewController.getClipRect();
		FrameLayout.LayoutParams parms = new FrameLayout.LayoutParams(rect.width(), rect.height());
		parms.gravity = Gravity.LEFT;
		parms.setMargins(rect.left, rect.top, rect.right, rect.bottom);
		this.setLayoutParams(parms);
		ArrayList arrayList = CsvLoader.loadCsv("character.csv");
		// Every view is created from this layout by key, and the layout is released once building
		// is done.
		TutorialLayout tutorialLayout = new TutorialLayout("i_char_change.csv");
		this.bgImage = (ImageSubView)tutorialLayout.createView("bg");
		this.addView(this.bgImage);
		this.infoLabel = new InfoView(this.getContext());
		this.infoLabel.setText(LocalizedStrings.get("info_colosseumChar"));
		this.addView(this.infoLabel);
		this.backButton = (TouchButton)tutorialLayout.createView("back");
		this.backButton.setDelegate(this);
		this.addView(this.backButton);
		this.charaImage = (ImageSubView)tutorialLayout.createView("chara");
		this.charaImage.setImageBitmap(DownloadManager.loadBitmap(String.format("chr%02d.png",
				SaveDataManager.getInstance().getIntVariable("CorpsImage"))));
		this.addView(this.charaImage);
		this.statusWindow = (ImageSubView)tutorialLayout.createView("status_window");
		this.addView(this.statusWindow);
		this.nameLabel = (TextView)tutorialLayout.createView("name_label");
		this.nameLabel.setGravity(Gravity.CENTER);
		this.statusWindow.addView(this.nameLabel);
		TextView localTextView = (TextView)tutorialLayout.createView("condition_tag");
		localTextView.setText(LocalizedStrings.get("charChange_condition"));
		this.statusWindow.addView(localTextView);
		this.conditionLabel = (TextView)tutorialLayout.createView("condition_label");
		this.statusWindow.addView(this.conditionLabel);
		this.listWindow = (ImageSubView)tutorialLayout.createView("list_window");
		this.listWindow.setEnabled(true);
		this.addView(this.listWindow);
		this.scrollView = (ScrollLayout)tutorialLayout.createView("scroll");
		this.listWindow.addView(this.scrollView);
		this.selectCursor = (ImageSubView)tutorialLayout.createView("select_cursor");
		Bitmap localBitmap = BitmapMasker.applyAlphaMask(tutorialLayout.loadBitmap("new"), -1);
		// Fades 0 to 1 over one second, then reverses, repeating forever; one shared instance
		// keeps all badges blinking in step.
		AlphaAnimation animation = new AlphaAnimation(0.0F, 1.0F);
		animation.setDuration(1000L);
		animation.setInterpolator(new LinearInterpolator());
		animation.setRepeatMode(Animation.REVERSE);
		animation.setRepeatCount(-1);
		animation.setStartTime(AnimationUtils.currentAnimationTimeMillis());
		this.thumbnails = new ArrayList();
		// Initial selection row, left at 0 if no row matches CorpsImage.
		int i = 0;
		// Content height of the grid, grown one thumbnail height per row.
		float j = 0.0F;
		for (int indx = 0; indx < arrayList.size(); indx++)
		{
			final String[] strings = (String[]) arrayList.get(indx);
			// Three columns: e.g. row index 4 goes to column 1 of grid row 1.
			final int k = indx % 3;
			final int l = indx / 3;
			final TouchButton touchButton = (TouchButton) tutorialLayout.createView("thumbnail_base");
			touchButton.setPosition(touchButton.getRect().width() * k, l * touchButton.getRect().height());
			touchButton.pressedScale = 1.0F;
			touchButton.setTag(indx);
			touchButton.delegate = this;
			this.scrollView.addView(touchButton);
			Bitmap charaBitmap;
			// A character whose counter is above its threshold and whose state is still 1 gets the
			// lock thumbnail; every other one gets its own thumbnail.
			if ((SaveDataManager.getInstance().getIntVariable(String.format("%s", strings[6])) > Integer.parseInt(strings[7]))
					&& (SaveDataManager.getInstance().getIntVariable(String.format(new StringBuilder("%s").append("%d").toString(),
							"CorpsChar", indx)) == 1))
				{
					charaBitmap = DownloadManager.loadBitmap("chara_lock.png");
				}
				else
				{
					charaBitmap = DownloadManager.loadBitmap(String.format("thumb_chr%02d.png", Integer.parseInt(strings[1])));
					// The first time an unlocked thumbnail is shown, state 0 becomes 1 so a new
					// badge appears.
					if (SaveDataManager.getInstance().getIntVariable(new StringBuilder("CorpsChar").append(indx).toString()) == 0)
					SaveDataManager.getInstance().setIntVariable(new StringBuilder("CorpsChar").append(indx).toString(), 1);
				}
			ImageSubView thumbnail = (ImageSubView) tutorialLayout.createView("thumbnail_chara_image");
			thumbnail.setImageBitmap(charaBitmap);
			touchButton.addView(thumbnail);
			// The row matching CorpsImage gets the cursor and becomes the initial selection; a
			// pending new state is marked seen, so it shows no badge.
			if (Integer.parseInt(strings[1]) == SaveDataManager.getInstance().getIntVariable("CorpsImage"))
			{
				touchButton.addView(this.selectCursor);
				if (SaveDataManager.getInstance().getIntVariable(new StringBuilder("CorpsChar").append(indx).toString()) == 1) {
					SaveDataManager.getInstance().setIntVariable(new StringBuilder("CorpsChar").append(indx).toString(), 2);
					i = indx;
				}
				else {
					i = indx;
				}
			}
			else if (SaveDataManager.getInstance().getIntVariable(new StringBuilder("CorpsChar").append(indx).toString()) == 1) {
				// The badge is tagged 1 so onTouched can find and remove it; the masked, animated
				// copy is its child.
				ImageSubView imageSubView = (ImageSubView) tutorialLayout.createView("new");
				imageSubView.setTag(Integer.valueOf(1));
				touchButton.addView(imageSubView);
				ImageSubView characterThumbnail = (ImageSubView) tutorialLayout.createView("new");
				characterThumbnail.setOffset(0, 0);
				characterThumbnail.setImageBitmap(localBitmap);
				characterThumbnail.setAnimation(animation);
				imageSubView.addView(characterThumbnail);
			}
			final float f;
			// Height is added only at column 0, once per grid row: 7 entries start rows at 0, 3
			// and 6, giving three thumbnail heights.
			if (k == 0) {
				f = j + touchButton.getLayoutParams().height;
			} else {
				f = j;
			}
			j = f;
		}
		this.scrollView.setContentSize(this.scrollView.getRect().width(), j);
		// The status window starts on the row chosen in the loop, using the same threshold rule as
		// onTouched.
		String[] strings = (String[])arrayList.get(i);
		this.selectedIndex = i;
		if (SaveDataManager.getInstance().getIntVariable(strings[6]) < Integer.parseInt(strings[7]))
		{
			this.nameLabel.setText(strings[4]);
			this.conditionLabel.setText(strings[5]);
			SaveDataManager.getInstance().setIntVariable("CorpsImage", Integer.parseInt(strings[1]));
		}
		else
		{
			// In this branch the masked portrait is built from the stored CorpsImage number, not
			// from this row's column 1.
			this.charaImage.setImageBitmap(BitmapMasker.applyAlphaMask(DownloadManager.loadBitmap(String.format("chr%02d.png",
					SaveDataManager.getInstance().getIntVariable("CorpsImage"))), -16777216));
			this.nameLabel.setText(strings[2]);
			this.conditionLabel.setText(strings[3]);
		}
		tutorialLayout.release();
	}

	/**
	 * Notifies and clears the listener first, then frees thumbnails, detaches this view and its
	 * children, and releases each owned view, nulling fields so a second call skips them.
	 */
	@Override
	public void release()
	{
		if (this.closeListener != null)
		{
			this.closeListener.onClose();
			this.closeListener = null;
		}
		if (this.thumbnails != null)
		{
			for (TouchButton touchButton : (ArrayList<TouchButton>)this.thumbnails)
			{
				if (touchButton != null)
				{
					int i = touchButton.getChildCount();
					for (int j = 0; j < i; j++)
					{
						View view = touchButton.getChildAt(j);
						if (view != null)
						{
							if (view instanceof ImageSubView)
							{
								((ImageSubView)view).release();
							}
							else
							{
								view.clearAnimation();
							}
						}
					}
					touchButton.recycle();
				}
			}
			this.thumbnails.clear();
			this.thumbnails = null;
		}
		// Children are detached before the views are released.
		ResourceUtil.removeAllChildren(this);
		ResourceUtil.removeFromParent(this);
		if (this.infoLabel != null)
		{
			this.infoLabel.release();
			this.infoLabel = null;
		}
		if (this.backButton != null)
		{
			this.backButton.recycle();
			this.backButton = null;
		}
		if (this.scrollView != null)
		{
			this.scrollView.reset();
			this.scrollView = null;
		}
		if (this.bgImage != null)
		{
			this.bgImage.release();
			this.bgImage = null;
		}
		if (this.statusWindow != null)
		{
			this.statusWindow.release();
			this.statusWindow = null;
		}
		if (this.listWindow != null)
		{
			this.listWindow.release();
			this.listWindow = null;
		}
		if (this.charaImage != null)
		{
			this.charaImage.release();
			this.charaImage = null;
		}
		if (this.selectCursor != null)
		{
			this.selectCursor.release();
			this.selectCursor = null;
		}
		if (this.nameLabel == null)
			this.nameLabel = null;
		if (this.conditionLabel == null)
			this.conditionLabel = null;
		// Paired with the loadCsv calls on the same file name in this class.
		CsvLoader.releaseFile("character.csv");
		super.release();
	}

	/**
	 * closeListener may be null; see openNextScene.
	 */
	public CharacterChangeView(final Context context, final CloseListener closeListener)
	{
		super(context);
		this.closeListener = closeListener;
	}

	public void openNextScene()
	{
		// My page opens this screen without a close listener: back goes to it, not to the Colosseum.
		if (this.closeListener == null)
		{
			RootViewController.getInstance().onViewFocusChanged(this, true);
			return;
		}
		// With a listener, a fresh ColosseumView is created and handed to onViewClosed.
		ColosseumView colosseumView = new ColosseumView(RootViewController.getAppContext());
		RootViewController.getInstance().onViewClosed(colosseumView, true);
	}
}
