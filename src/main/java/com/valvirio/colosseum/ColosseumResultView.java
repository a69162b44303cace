/*
 * Shows a two-page colosseum match result: a score breakdown whose total counts up, then point,
 * rank, evaluation and reward rows, and ends by passing a new ColosseumView to
 * RootViewController.onViewClosed. setData stores the result map, and pauseAll must follow it,
 * because pauseAll resets the step state and calls buildLayout, which reads that map. buildLayout
 * creates the views from the i_colosseum_result.csv layout, hides them, and posts message 1 to a
 * RefreshHandler one second later. advanceAnimation performs the step chosen by the phase field
 * and reschedules message 1 after that step's interval. The two waits for the next button end in
 * onTouched, which advances phase and posts message 1 at once. release drops the handler and frees
 * the view tree and the held row and header images.
 */
package com.valvirio.colosseum;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.valvirio.animation.BaseLayout;
import com.valvirio.animation.ResourceUtil;
import com.valvirio.battle.Material;
import com.valvirio.battle.SaveDataManager;
import com.valvirio.commu.friend.MaterialView;
import com.valvirio.config.dialog.ButtonDelegate;
import com.valvirio.config.dialog.DownloadManager;
import com.valvirio.config.dialog.ImageSubView;
import com.valvirio.config.dialog.LocalizedStrings;
import com.valvirio.config.dialog.ModalView;
import com.valvirio.config.dialog.NumberImageView;
import com.valvirio.config.dialog.SoundManager;
import com.valvirio.config.dialog.TouchButton;
import com.valvirio.config.dialog.TutorialLayout;
import com.valvirio.android_googleplay.guardiancrossE.APKExpansionFilesDownloaderActivitya;

import java.util.ArrayList;
import java.util.HashMap;

import jp.co.fentevan.payment.RootViewController;
import jp.co.fentevan.payment.ScriptEventView;

/**
 * The layout is built in pauseAll, not in the constructor, so setData must be called before it;
 * the view is also the delegate of its own next button.
 */
public class ColosseumResultView extends BaseLayout implements ButtonDelegate
{

	/**
	 * Header images: background, result frame, title and class result. All but the background
	 * start GONE and appear in phase 0.
	 */
	private ImageSubView background;
	private ImageSubView resultBase;
	private ImageSubView resultTitle;
	/**
	 * One of two class-result images, chosen in buildLayout by whether class_id is 1.
	 */
	private ImageSubView classResult;

	/**
	 * First page rows, each a container for its labels; they slide in at phase 1, slide out at
	 * phase 5 and are set GONE in phase 6.
	 */
	private ImageSubView line1;
	private ImageSubView winLine;
	private ImageSubView perfectLine;
	private ImageSubView streakLine;
	private ImageSubView chainLine;
	private ImageSubView totalLine;

	/**
	 * Second page rows, brought in at phase 6 and slid out at phase 9.
	 */
	private ImageSubView pointLine;
	private ImageSubView rankLine;
	private ImageSubView evaluationLine;
	private ImageSubView targetRankLine;
	private ImageSubView rewardLine;

	/**
	 * evaluationImage holds the bitmap picked by rank; rewardWindow holds the reward icons and
	 * panels built in buildLayout.
	 */
	private ImageSubView evaluationImage;
	private ImageSubView rewardWindow;

	/**
	 * Labels and number images placed inside the rows; they start GONE and are made visible
	 * together with their row.
	 */
	private TextView	 pointLabel;
	private NumberImageView totalWinNumber;
	private ImageSubView totalWinPrefix;
	private ImageSubView totalWinBonus;
	private TextView	 winLabel;
	private NumberImageView streakNumber;
	private ImageSubView streakBonus;
	private TextView     loseLabel;
	private TextView     totalWinLabel;
	private TextView     perfectLabel;
	private TextView     streakLabel;
	private TextView     chainLabel;
	private TextView     totalLabel;
	private TextView     rankLabel;
	private TextView     orderLabel;
	private TextView     targetRankLabel;


	/**
	 * Shown at phase 3 and again at phase 7; presses reach onTouched through the delegate link set
	 * in buildLayout.
	 */
	private TouchButton nextButton;

	/**
	 * Receives message 1; advanceAnimation reschedules it after each step, and while this is null
	 * advanceAnimation schedules nothing more.
	 */
	RefreshHandler handler;

	/**
	 * Gate for phase 6: cleared when phase 5 starts the slide-out, and cleared again once phase 6
	 * has run its body.
	 */
	boolean	animationDone = false;

	/**
	 * Result map from setData, read only by buildLayout. Values are Strings parsed with
	 * Integer.parseInt, so a missing class_id, win or rank throws NumberFormatException, and
	 * close_match must be present.
	 */
	private HashMap params;
	/**
	 * Number of wins from the win key; a non-zero value makes phase 7 show the result modal.
	 */
	private int winCount;
	/**
	 * Total score after the chain multiplier; the phase 2 count-up stops at this value.
	 */
	private int winPoint;
	/**
	 * Value shown on totalLabel during the count-up; reset to 0 in pauseAll.
	 */
	private int pointCounter;
	
	/**
	 * Copy of the ScriptEventView tutorial flag taken in pauseAll. While it is false, the view
	 * registers as the script target and reports a tutorial hit in phase 10.
	 */
	private boolean paymentDone;

	static {
		// Runs once when the class is first loaded, before any instance is built.
		APKExpansionFilesDownloaderActivitya.initialize();
	}
	
	/**
	 * Only passes the context on; no child views exist until pauseAll calls buildLayout.
	 */
	public ColosseumResultView(Context context) {
		super(context);
	}


	/**
	 * Creates each child view from the layout file by key, fills the labels from params and its
	 * close_match map, saves the computed score, and starts the step sequence. Every view starts
	 * hidden so advanceAnimation can reveal them in order. Rows that fail their conditions are
	 * still created but never added to this view.
	 */
	private void buildLayout() {
		TutorialLayout tutorialLayout = new TutorialLayout("i_colosseum_result.csv");

		// The background is added first, so later children draw above it in the FrameLayout order.
		background = (ImageSubView)tutorialLayout.createView("bg2");
		this.addView(background);

		resultBase = (ImageSubView)tutorialLayout.createView("result_base");
		this.addView(resultBase);
		resultBase.setVisibility(View.GONE);

		resultTitle = (ImageSubView)tutorialLayout.createView("result_title");
		this.addView(resultTitle);
		resultTitle.setVisibility(View.GONE);

		// A class_id of 1 picks the first class-result image; any other number picks the second.
		if(Integer.parseInt((String)params.get("class_id"))==1){
			classResult = (ImageSubView)tutorialLayout.createView("colosseum_class_result_1");
		}else{
			classResult = (ImageSubView)tutorialLayout.createView("colosseum_class_result_2");
		}

		this.addView(classResult);
		classResult.setVisibility(View.GONE);

		// Created early but kept GONE until phase 3.
		nextButton = (TouchButton)tutorialLayout.createView("next_button");
		this.addView(nextButton);
		nextButton.setDelegate(this);
		nextButton.setVisibility(GONE);

		// This local winPoint holds only the base win points and shadows the field; pointLabel
		// below shows it, while the field holds the full total.
		int winPoint = 0;
		// Each close_match entry is optional: a missing score defaults to 0 and a missing
		// chain_bonus to a multiplier of 1.0.
		HashMap closeMatch = (HashMap)params.get("close_match");
		if(closeMatch.get("win_point")!=null)
		{
			winPoint = Integer.parseInt((String)closeMatch.get("win_point"));
		}

		int total50WinPoint = 0;
		if(closeMatch.get("50win_bonus")!=null)
		{
			total50WinPoint = Integer.parseInt((String)closeMatch.get("50win_bonus"));
		}

		int perfectPoint = 0;
		if(closeMatch.get("complete_bonus")!=null)
		{
			perfectPoint = Integer.parseInt((String)closeMatch.get("complete_bonus"));
		}

		int streakPoint = 0;
		if(closeMatch.get("continue_bonus")!=null)
		{
			streakPoint = Integer.parseInt((String)closeMatch.get("continue_bonus"));
		}

		float chainPoint = 1.0f;
		if(closeMatch.get("chain_bonus")!=null)
		{
			chainPoint = Float.parseFloat((String)closeMatch.get("chain_bonus"));
		}

		// total = sum of all bonuses, scaled by the chain multiplier
		this.winPoint = (int)((float)(winPoint + total50WinPoint + perfectPoint + streakPoint) * chainPoint);

		// The total is truncated to int before it is saved. For example, win 100, 50-win bonus 50,
		// perfect 30, streak 20 and chain 1.5 give 200 * 1.5 = 300, while 201 with a chain of 1.25
		// gives 251.25, saved as 251.
		SaveDataManager.getInstance().setIntVariable("GAColosseumPoint", this.winPoint);

		// Counts shown by the number images; like the scores, they default to 0 when absent.
		int total50WinCount = 0;
		if(closeMatch.get("50win_num")!=null)
		{
			total50WinCount = Integer.parseInt((String)closeMatch.get("50win_num"));
		}

		int streakCount = 0;
		if(closeMatch.get("continue_num")!=null)
		{
			streakCount = Integer.parseInt((String)closeMatch.get("continue_num"));
		}

		// With clipChildren off, labels zoomed to five times their size in phase 1 are not cut at
		// the row's edges.
		line1 = (ImageSubView)tutorialLayout.createView("colosseum_result1_line1");
		line1.setClipChildren(false);
		line1.setVisibility(View.GONE);

		addView(line1);

		winLine = (ImageSubView)tutorialLayout.createView("colosseum_result1_line2");
		winLine.setClipChildren(false);
		winLine.setVisibility(View.GONE);

		perfectLine = (ImageSubView)tutorialLayout.createView("colosseum_result1_line3");
		perfectLine.setClipChildren(false);
		perfectLine.setVisibility(View.GONE);

		streakLine = (ImageSubView)tutorialLayout.createView("colosseum_result1_line4");
		streakLine.setClipChildren(false);
		streakLine.setVisibility(View.GONE);

		chainLine = (ImageSubView)tutorialLayout.createView("colosseum_result1_line5");
		chainLine.setClipChildren(false);
		chainLine.setVisibility(View.GONE);


		totalLine = (ImageSubView)tutorialLayout.createView("colosseum_result1_line6");
		totalLine.setClipChildren(false);
		totalLine.setVisibility(View.GONE);

		addView(totalLine);

		// win is parsed as a number for the phase 7 modal check, while lose is shown as the raw
		// string.
		winCount = Integer.parseInt((String)params.get("win"));
		winLabel = (TextView)tutorialLayout.createView("colosseum_result_win_label");
		winLabel.setText(String.format("%d",winCount));
		winLabel.setGravity(Gravity.CENTER);
		winLabel.setVisibility(View.GONE);
		line1.addView(winLabel);

		loseLabel = (TextView)tutorialLayout.createView("colosseum_result_lose_label");
		loseLabel.setText((String)params.get("lose"));
		loseLabel.setGravity(Gravity.CENTER);
		loseLabel.setVisibility(View.GONE);
		line1.addView(loseLabel);

		// Shows the local base win points, not the chained total.
		pointLabel = (TextView)tutorialLayout.createView("colosseum_result_point_label");
		pointLabel.setText(String.format("%d ", winPoint));
		pointLabel.setGravity(Gravity.RIGHT);
		pointLabel.setVisibility(View.GONE);
		line1.addView(pointLabel);


		totalWinPrefix = (ImageSubView)tutorialLayout.createView("colosseum_result_total_win_prefix");
		totalWinPrefix.setVisibility(View.GONE);
		winLine.addView(totalWinPrefix);

		totalWinNumber = (NumberImageView)tutorialLayout.createView("colosseum_result_total_win_number");
		totalWinNumber.setNumber(total50WinCount);
		totalWinNumber.setVisibility(View.GONE);
		winLine.addView(totalWinNumber);

		totalWinBonus = (ImageSubView)tutorialLayout.createView("colosseum_result_total_win_bonus");
		totalWinBonus.setVisibility(View.GONE);
		winLine.addView(totalWinBonus);

		totalWinLabel = (TextView)tutorialLayout.createView("colosseum_result_total_win_label");
		totalWinLabel.setText(String.format("%d ", total50WinPoint));
		totalWinLabel.setGravity(Gravity.RIGHT);
		totalWinLabel.setVisibility(View.GONE);
		winLine.addView(totalWinLabel);

		// winLine is added unless the 50-win bonus is negative, so the default of 0 still shows
		// the row.
		if(total50WinPoint >= 0)
		{
			addView(winLine);
		}

		perfectLabel = (TextView)tutorialLayout.createView("colosseum_result_perfect_label");
		perfectLabel.setText(String.format("%d ", perfectPoint));
		perfectLabel.setGravity(Gravity.RIGHT);
		perfectLabel.setVisibility(View.GONE);
		perfectLine.addView(perfectLabel);

		// The perfect row is added only for a non-zero bonus.
		if(perfectPoint != 0)
		{
			addView(perfectLine);
		}

		streakNumber = (NumberImageView)tutorialLayout.createView("colosseum_result_streak_number");
		streakNumber.setNumber(streakCount);
		streakNumber.setVisibility(View.GONE);
		streakLine.addView(streakNumber);

		streakBonus = (ImageSubView)tutorialLayout.createView("colosseum_result_streak_bonus");
		streakBonus.setVisibility(View.GONE);
		streakLine.addView(streakBonus);

		streakLabel = (TextView)tutorialLayout.createView("colosseum_result_streak_label");
		streakLabel.setText(String.format("%d ", streakPoint));
		streakLabel.setGravity(Gravity.RIGHT);
		streakLabel.setVisibility(View.GONE);
		streakLine.addView(streakLabel);

		// Like winLine, the streak row is added for any bonus of 0 or more.
		if(streakPoint >= 0)
		{
			addView(streakLine);
		}

		chainLabel = (TextView)tutorialLayout.createView("colosseum_result_chain_label");
		// A multiplier of 1.5 is shown as x1.5, and the 1.0 default as x1.0.
		chainLabel.setText(String.format("x%.1f ", chainPoint));
		chainLabel.setGravity(Gravity.RIGHT);
		chainLabel.setVisibility(View.GONE);
		chainLine.addView(chainLabel);

		// The chain row depends on the key being present, not on its value, so an explicit 1.0
		// still shows it.
		if(closeMatch.get("chain_bonus")!=null)
		{
			addView(chainLine);
		}

		totalLabel = (TextView)tutorialLayout.createView("colosseum_result_total_label");
		// Starts at 0; phase 2 counts it up to the stored total.
		totalLabel.setText(String.format("%d ", 0));
		totalLabel.setGravity(Gravity.RIGHT);
		totalLabel.setVisibility(View.GONE);
		totalLine.addView(totalLabel);

		pointLine = (ImageSubView)tutorialLayout.createView("colosseum_result2_line1");
		addView(pointLine);
		pointLine.setVisibility(View.GONE);

		rankLine = (ImageSubView)tutorialLayout.createView("colosseum_result2_line2");
		addView(rankLine);
		rankLine.setVisibility(View.GONE);

		evaluationLine = (ImageSubView)tutorialLayout.createView("colosseum_result2_line3");
		evaluationLine.setClipChildren(false);
		evaluationLine.setVisibility(View.GONE);

		addView(evaluationLine);

		targetRankLine = (ImageSubView)tutorialLayout.createView("colosseum_result2_line4");
		targetRankLine.setClipChildren(false);
		targetRankLine.setVisibility(View.GONE);

		rewardLine = (ImageSubView)tutorialLayout.createView("colosseum_result2_line5");
		rewardLine.setClipChildren(false);
		rewardLine.setVisibility(View.GONE);

		// point and order are shown as given with %s, so non-numeric values pass through
		// unchanged.
		rankLabel = (TextView)tutorialLayout.createView("colosseum_result_total_point_label");
		rankLabel.setText(String.format("%s ", params.get("point")));
		rankLabel.setVisibility(View.GONE);
		pointLine.addView(rankLabel);
		rankLabel.setGravity(Gravity.RIGHT);

		orderLabel = (TextView)tutorialLayout.createView("colosseum_result_rank_label");
		orderLabel.setText(String.format("%s ", params.get("order")));
		orderLabel.setGravity(Gravity.RIGHT);
		orderLabel.setVisibility(View.GONE);
		rankLine.addView(orderLabel);

		// rank picks the evaluation bitmap by number; rank 3, for example, loads
		// colosseum_evaluation_3.png.
		String fileName = String.format("colosseum_evaluation_%d.png",Integer.parseInt((String)params.get("rank")));
		Bitmap evaluationBitmap = DownloadManager.loadBitmap(fileName);

		evaluationImage = (ImageSubView)tutorialLayout.createView("colosseum_result_evaluation");

		evaluationImage.setImageBitmap(evaluationBitmap);
		evaluationImage.setVisibility(View.GONE);
		evaluationImage.setClipChildren(false);

		evaluationLine.addView(evaluationImage);

		// The target-rank row and its label exist only when next_rank is present and non-zero.
		// Otherwise targetRankLabel stays null, which phase 6 checks.
		if((params.get("next_rank")!=null) && Integer.parseInt((String)params.get("next_rank"))!=0)
		{
			targetRankLabel = (TextView)tutorialLayout.createView("colosseum_result_target_rank_label");
			targetRankLabel.setText(String.format("%s ", params.get("next_order")));
			targetRankLabel.setGravity(Gravity.RIGHT);
			targetRankLabel.setVisibility(View.GONE);
			targetRankLine.addView(targetRankLabel);
			addView(targetRankLine);
		}


		// tempRect sets the size and spacing of each reward slot. Icon n (from 1) sits at x = left
		// + (n - 1) * (width + left), so with left 10 and width 80 the icons start at 10, 100 and
		// 190.
		Rect tempRect = tutorialLayout.getBounds("colosseum_result_reward");

		rewardWindow = (ImageSubView)tutorialLayout.createView("colosseum_result_reward_window");
		rewardWindow.setVisibility(View.GONE);
		rewardLine.addView(rewardWindow);

		// Without win_reward, the window gets no icons and rewardLine is never added.
		if(closeMatch.get("win_reward")!=null)
		{
			// win_reward is a list of maps, and one map may hold several reward keys.
			ArrayList winRewardArray = (ArrayList)closeMatch.get("win_reward");
			int rewardCount = 0;

			// one icon for each reward kind present in an entry
			for(rewardCount=0;rewardCount<winRewardArray.size();rewardCount++)
			{
				if(((HashMap)winRewardArray.get(rewardCount)).get("money")!=null)
				{
					ImageSubView rewardIcon = (ImageSubView)tutorialLayout.createView("colosseum_result_reward");
					rewardIcon.setImageBitmap(DownloadManager.loadBitmap("main_icon1.png"));
					rewardIcon.setVisibility(View.GONE);
					rewardWindow.addView(rewardIcon);
				}

				if(((HashMap)winRewardArray.get(rewardCount)).get("material")!=null)
				{
					// A material entry is a map with id and num, both numeric strings, turned into
					// a counted panel sized by tempRect.
					MaterialView materialView = Material.createWithCount(Integer.parseInt((String)((HashMap)((HashMap)winRewardArray.get(rewardCount)).get("material")).get("id")),Integer.parseInt((String)((HashMap)((HashMap)winRewardArray.get(rewardCount)).get("material")).get("num"))).createPanel(tempRect);
					materialView.setVisibility(View.GONE);
					rewardWindow.addView(materialView);
				}

				if(((HashMap)winRewardArray.get(rewardCount)).get("h_ticket")!=null)
				{
					ImageSubView rewardIcon = (ImageSubView)tutorialLayout.createView("colosseum_result_reward");
					rewardIcon.setImageBitmap(DownloadManager.loadBitmap("ticket1.png"));
					rewardIcon.setVisibility(View.GONE);
					rewardWindow.addView(rewardIcon);
				}

				if(((HashMap)winRewardArray.get(rewardCount)).get("p_ticket")!=null)
				{
					ImageSubView rewardIcon = (ImageSubView)tutorialLayout.createView("colosseum_result_reward");
					rewardIcon.setImageBitmap(DownloadManager.loadBitmap("ticket2.png"));
					rewardIcon.setVisibility(View.GONE);
					rewardWindow.addView(rewardIcon);
				}

				if(((HashMap)winRewardArray.get(rewardCount)).get("c_ticket")!=null)
				{
					ImageSubView rewardIcon = (ImageSubView)tutorialLayout.createView("colosseum_result_reward");
					rewardIcon.setImageBitmap(DownloadManager.loadBitmap("ticket3.png"));
					rewardIcon.setVisibility(View.GONE);
					rewardWindow.addView(rewardIcon);
				}

				if(((HashMap)winRewardArray.get(rewardCount)).get("card")!=null)
				{
					ImageSubView rewardIcon = (ImageSubView)tutorialLayout.createView("colosseum_result_reward");
					rewardIcon.setImageBitmap(DownloadManager.loadBitmap("login_card.png"));
					rewardIcon.setVisibility(View.GONE);
					rewardWindow.addView(rewardIcon);
				}

				if(((HashMap)winRewardArray.get(rewardCount)).get("b_potion")!=null)
				{
					ImageSubView rewardIcon = (ImageSubView)tutorialLayout.createView("colosseum_result_reward");
					rewardIcon.setImageBitmap(DownloadManager.loadBitmap("potion.png"));
					rewardIcon.setVisibility(View.GONE);
					rewardWindow.addView(rewardIcon);
				}

			}
			// the icons stand side by side in the reward window, after its own image (child 0)
			for(rewardCount=1;rewardCount<rewardWindow.getChildCount();rewardCount++)
			{
				((ImageSubView)rewardWindow.getChildAt(rewardCount)).setOffset(tempRect.left + (rewardCount - 1) * (tempRect.width() + tempRect.left), tempRect.top);
			}
			addView(rewardLine);
		}

		// An existing handler is reused; the first step runs one second after the layout is built.
		if(handler==null)
		{
			handler = new RefreshHandler(this);
		}

		handler.sendEmptyMessageDelayed(1, 1000L);
	}


	/**
	 * Keeps only the map; flag, s and i are ignored. Returns this so the call can be chained, and
	 * must come before pauseAll.
	 */
	public ColosseumResultView setData(boolean flag, HashMap params, String s, int i)
	{
		this.params = params;
		return this;
	}

	/**
	 * Only presses on nextButton act. The button takes the visibility value held in
	 * APKExpansionFilesDownloaderActivitya.state, phase moves from 4 to 5 or from 8 to 9, and a
	 * new handler receives message 1 at once, so the next step runs without delay. In any other
	 * phase a press leaves phase unchanged but still triggers a step.
	 */
	@Override
	public void onTouched(View view) {
		int state = APKExpansionFilesDownloaderActivitya.state;
		if (view == nextButton) {
			nextButton.setVisibility(state);
			// the button waits in these two phases; a press moves on
			if(phase==4)
			{
				this.phase++;
			}
			else
			{
				if(phase==8)
				{
					this.phase++;
				}
			}

			if(handler!=null)
			{
				handler = null;
			}
			handler = new RefreshHandler(this);
			handler.sendEmptyMessage(1);
		}
	}

	/**
	 * Sizes the view to RootViewController's clip rect with gravity 3 (Gravity.LEFT), then builds
	 * the layout. Resetting phase and pointCounter makes each call start the sequence at phase 0
	 * with a zero count.
	 */
	@Override
	public void pauseAll() {
		super.pauseAll();
		Rect temp = RootViewController.getClipRect();
		android.widget.FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(temp.width(), temp.height());
		lp.gravity = 3;
		lp.setMargins(temp.left, temp.top, temp.right, temp.bottom);
		setLayoutParams(lp);
		
		// Read before buildLayout; when the flag is false, the view becomes the ScriptEventView
		// target below.
		paymentDone = ScriptEventView.obtain().tutorialFlag;

		pointCounter = 0;
		this.phase = 0;

		buildLayout();

		setClipChildren(false);
		
		if (!paymentDone) {
			ScriptEventView.obtain().setTargetObject(this);
		}
	}

	/**
	 * Stops rescheduling by dropping the handler, recycles the whole view tree and detaches from
	 * its parent. It then releases every row, header image, the evaluation image and the reward
	 * window, and recycles the button. Text labels and params are only dereferenced before the
	 * base class release.
	 */
	@Override
	public void release() {
		if(handler!=null)
		{
			handler = null;
		}

		ResourceUtil.recycleViewTree(this);
		ResourceUtil.removeFromParent(this);

		if(background!=null)
		{
			background.release();
			background = null;
		}

		if(resultTitle!=null)
		{
			resultTitle.release();
			resultTitle = null;
		}

		if(resultBase!=null)
		{
			resultBase.release();
			resultBase = null;
		}

		if(classResult!=null)
		{
			classResult.release();
			classResult = null;
		}

		if(line1!=null)
		{
			line1.release();
			line1 = null;
		}

		if(winLine!=null)
		{
			winLine.release();
			winLine = null;
		}

		if(perfectLine!=null)
		{
			perfectLine.release();
			perfectLine = null;
		}

		if(streakLine!=null)
		{
			streakLine.release();
			streakLine = null;
		}


		if(chainLine!=null)
		{
			chainLine.release();
			chainLine = null;
		}

		if(totalLine!=null)
		{
			totalLine.release();
			totalLine = null;
		}

		if(pointLine!=null)
		{
			pointLine.release();
			pointLine = null;
		}

		if(rankLine!=null)
		{
			rankLine.release();
			rankLine = null;
		}

		if(evaluationLine!=null)
		{
			evaluationLine.release();
			evaluationLine = null;
		}

		if(targetRankLine!=null)
		{
			targetRankLine.release();
			targetRankLine = null;
		}

		if(rewardLine!=null)
		{
			rewardLine.release();
			rewardLine = null;
		}

		if(evaluationImage!=null)
		{
			evaluationImage.release();
			evaluationImage = null;
		}

		if(rewardWindow!=null)
		{
			rewardWindow.release();
			rewardWindow = null;
		}


		if(nextButton!=null)
		{
			nextButton.recycle();
			nextButton = null;
		}

		if(pointLabel!=null)
		{
			pointLabel = null;
		}

		if(totalWinLabel!=null)
		{
			totalWinLabel = null;
		}

		if(perfectLabel!=null)
		{
			perfectLabel = null;
		}

		if(streakLabel!=null)
		{
			streakLabel = null;
		}

		if(totalLabel!=null)
		{
			totalLabel = null;
		}

		if(params!=null)
		{
			params = null;
		}

		super.release();
	}

	// Runs one step of the result sequence; phase selects the step.
	public void advanceAnimation()
	{
		long interval = 0L;
		Context context = getContext();
		// Shared by phases 5 and 6, which each build up to four translations into these.
		TranslateAnimation tranlateAnim1    = null;
		TranslateAnimation tranlateAnim2    = null;
		TranslateAnimation tranlateAnim3    = null;
		TranslateAnimation tranlateAnim4    = null;

		// Phase 0: the title slides in from the right by its own width while fading in. The frame
		// and class image follow 500 ms later, the class image dropping from above by its height.
		// The 1000 ms interval lets both 500 ms stages finish before phase 1.
		if(phase==0)
		{
			AnimationSet anim8 = new AnimationSet(true);
			AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f,1.0f);
			alphaAnimation.setDuration(500L);
			alphaAnimation.setFillAfter(true);

			TranslateAnimation tranlateAnim = new TranslateAnimation(resultTitle.getRect().width(),0.0f,0.0f,0.0f);
			tranlateAnim.setDuration(500L);
			tranlateAnim.setFillAfter(true);

			anim8.addAnimation(alphaAnimation);
			anim8.addAnimation(tranlateAnim);

			resultTitle.setVisibility(View.VISIBLE);
			resultTitle.startAnimation(anim8);

			anim8 = new AnimationSet(true);
			anim8.setStartOffset(500L);

			tranlateAnim = new TranslateAnimation(resultBase.getRect().width(),0.0f,0.0f,0.0f);
			tranlateAnim.setDuration(500L);
			tranlateAnim.setFillAfter(true);

			alphaAnimation = new AlphaAnimation(0.0f,1.0f);
			alphaAnimation.setDuration(500L);
			alphaAnimation.setFillAfter(true);

			anim8.addAnimation(alphaAnimation);
			anim8.addAnimation(tranlateAnim);

			resultBase.setVisibility(View.VISIBLE);
			resultBase.startAnimation(anim8);

			anim8 = new AnimationSet(true);
			anim8.setStartOffset(500L);

			tranlateAnim = new TranslateAnimation(0.0f,0.0f,-classResult.getRect().height(),0.0f);
			tranlateAnim.setDuration(500L);
			tranlateAnim.setFillAfter(true);

			alphaAnimation = new AlphaAnimation(0.0f,1.0f);
			alphaAnimation.setDuration(500L);
			alphaAnimation.setFillAfter(true);

			anim8.addAnimation(alphaAnimation);
			anim8.addAnimation(tranlateAnim);

			classResult.setVisibility(View.VISIBLE);
			classResult.startAnimation(anim8);

			this.phase = 1 + phase;
			interval = 1000L;
		}
		else
		{
			// Phase 1: the six rows fade and slide in 300 ms apart (offsets 0 to 1500), each over
			// 500 ms, so the last finishes at 2000 ms, the interval set below. Each row's start x
			// is derived from its center and width.
			if(phase == 1)
			{
				TranslateAnimation translateAnim;
				AlphaAnimation alphaAnim;

				Point pointLine1 = line1.getCenter();
				Point pointWinLine = winLine.getCenter();
				Point pointPerfectLine = perfectLine.getCenter();
				Point pointStreakLine = streakLine.getCenter();
				Point pointChainLine = chainLine.getCenter();
				Point pointTotalLine = totalLine.getCenter();

				AnimationSet anim8 = new AnimationSet(true);
				anim8.setFillAfter(true);


				alphaAnim = new AlphaAnimation(0.0f,1.0f);
				alphaAnim.setFillAfter(true);
				alphaAnim.setDuration(500L);

				translateAnim = new TranslateAnimation(pointLine1.x * line1.getRect().width(),0.0f,0.0f,0.0f);
				translateAnim.setFillAfter(true);
				translateAnim.setDuration(500L);

				anim8.addAnimation(alphaAnim);
				anim8.addAnimation(translateAnim);

				anim8.setInterpolator(new DecelerateInterpolator());

				AnimationSet winAnimation = new AnimationSet(true);
				winAnimation.setFillAfter(true);
				winAnimation.setStartOffset(300L);

				alphaAnim = new AlphaAnimation(0.0f,1.0f);
				alphaAnim.setFillAfter(true);
				alphaAnim.setDuration(500L);

				translateAnim = new TranslateAnimation(pointWinLine.x - winLine.getRect().width(),0.0f,0.0f,0.0f);
				translateAnim.setFillAfter(true);
				translateAnim.setDuration(500L);

				winAnimation.addAnimation(alphaAnim);
				winAnimation.addAnimation(translateAnim);

				winAnimation.setInterpolator(new DecelerateInterpolator());

				AnimationSet perfectAnimation = new AnimationSet(true);
				perfectAnimation.setFillAfter(true);
				perfectAnimation.setStartOffset(600L);

				alphaAnim = new AlphaAnimation(0.0f,1.0f);
				alphaAnim.setFillAfter(true);
				alphaAnim.setDuration(500L);

				translateAnim = new TranslateAnimation(pointPerfectLine.x + perfectLine.getRect().width(),0.0f,0.0f,0.0f);
				translateAnim.setFillAfter(true);
				translateAnim.setDuration(500L);

				perfectAnimation.addAnimation(alphaAnim);
				perfectAnimation.addAnimation(translateAnim);

				perfectAnimation.setInterpolator(new DecelerateInterpolator());

				AnimationSet streakAnimation = new AnimationSet(true);
				streakAnimation.setFillAfter(true);
				streakAnimation.setStartOffset(900L);

				alphaAnim = new AlphaAnimation(0.0f,1.0f);
				alphaAnim.setFillAfter(true);
				alphaAnim.setDuration(500L);

				translateAnim = new TranslateAnimation(pointStreakLine.x - streakLine.getRect().width(),0.0f,0.0f,0.0f);
				translateAnim.setFillAfter(true);
				translateAnim.setDuration(500L);

				streakAnimation.addAnimation(alphaAnim);
				streakAnimation.addAnimation(translateAnim);

				streakAnimation.setInterpolator(new DecelerateInterpolator());

				AnimationSet chainAnimation = new AnimationSet(true);
				chainAnimation.setFillAfter(true);
				chainAnimation.setStartOffset(1200L);

				alphaAnim = new AlphaAnimation(0.0f,1.0f);
				alphaAnim.setFillAfter(true);
				alphaAnim.setDuration(500L);

				translateAnim = new TranslateAnimation(pointChainLine.x * chainLine.getRect().width(),0.0f,0.0f,0.0f);
				translateAnim.setFillAfter(true);
				translateAnim.setDuration(500L);

				chainAnimation.addAnimation(alphaAnim);
				chainAnimation.addAnimation(translateAnim);

				chainAnimation.setInterpolator(new DecelerateInterpolator());

				AnimationSet totalAnimation = new AnimationSet(true);
				totalAnimation.setFillAfter(true);
				totalAnimation.setStartOffset(1500L);

				alphaAnim = new AlphaAnimation(0.0f,1.0f);
				alphaAnim.setFillAfter(true);
				alphaAnim.setDuration(500L);

				translateAnim = new TranslateAnimation(pointTotalLine.x - totalLine.getRect().width(),0.0f,0.0f,0.0f);
				translateAnim.setFillAfter(true);
				translateAnim.setDuration(500L);

				totalAnimation.addAnimation(alphaAnim);
				totalAnimation.addAnimation(translateAnim);

				totalAnimation.setInterpolator(new DecelerateInterpolator());

				AnimationSet pointLabelAnimation = new AnimationSet(true);
				// Each score label zooms from five times its size to normal around the middle of
				// its right edge, matching its right gravity. Each starts 500 ms after its row, so
				// it lands as the row stops: 0+500, 300+500, 600+500 and 900+500.
				ScaleAnimation scaleAnim = new ScaleAnimation(5.0f,1.0f,5.0f,1.0f, (float)pointLabel.getLayoutParams().width,(float)(pointLabel.getLayoutParams().height / 2));
				scaleAnim.setDuration(500L);
				scaleAnim.setFillAfter(true);
				scaleAnim.setStartOffset(500L);

				alphaAnim = new AlphaAnimation(0.0f,1.0f);
				alphaAnim.setDuration(500L);
				alphaAnim.setFillAfter(true);
				alphaAnim.setStartOffset(500L);

				pointLabelAnimation.addAnimation(scaleAnim);
				pointLabelAnimation.addAnimation(alphaAnim);

				AnimationSet totalWinLabelAnimation = new AnimationSet(true);
				scaleAnim = new ScaleAnimation(5.0f,1.0f,5.0f,1.0f, (float)totalWinLabel.getLayoutParams().width,(float)(totalWinLabel.getLayoutParams().height / 2));
				scaleAnim.setDuration(500L);
				scaleAnim.setFillAfter(true);
				scaleAnim.setStartOffset(800L);

				alphaAnim = new AlphaAnimation(0.0f,1.0f);
				alphaAnim.setDuration(500L);
				alphaAnim.setFillAfter(true);
				alphaAnim.setStartOffset(800L);

				totalWinLabelAnimation.addAnimation(scaleAnim);
				totalWinLabelAnimation.addAnimation(alphaAnim);

				AnimationSet perfectLabelAnimation = new AnimationSet(true);
				scaleAnim = new ScaleAnimation(5.0f,1.0f,5.0f,1.0f, (float)perfectLabel.getLayoutParams().width,(float)(perfectLabel.getLayoutParams().height / 2));
				scaleAnim.setDuration(500L);
				scaleAnim.setFillAfter(true);
				scaleAnim.setStartOffset(1100L);

				alphaAnim = new AlphaAnimation(0.0f,1.0f);
				alphaAnim.setDuration(500L);
				alphaAnim.setFillAfter(true);
				alphaAnim.setStartOffset(1100L);

				perfectLabelAnimation.addAnimation(scaleAnim);
				perfectLabelAnimation.addAnimation(alphaAnim);

				AnimationSet streakLabelAnimation = new AnimationSet(true);
				scaleAnim = new ScaleAnimation(5.0f,1.0f,5.0f,1.0f, (float)streakLabel.getLayoutParams().width,(float)(streakLabel.getLayoutParams().height / 2));
				scaleAnim.setDuration(500L);
				scaleAnim.setFillAfter(true);
				scaleAnim.setStartOffset(1400L);

				alphaAnim = new AlphaAnimation(0.0f,1.0f);
				alphaAnim.setDuration(500L);
				alphaAnim.setFillAfter(true);
				alphaAnim.setStartOffset(1400L);

				streakLabelAnimation.addAnimation(scaleAnim);
				streakLabelAnimation.addAnimation(alphaAnim);

				// Children are made visible together with their row; the chain and total labels
				// get no zoom and only move with their row.
				line1.setVisibility(View.VISIBLE);
				winLabel.setVisibility(View.VISIBLE);
				loseLabel.setVisibility(View.VISIBLE);
				pointLabel.setVisibility(View.VISIBLE);
				line1.startAnimation(anim8);
				pointLabel.startAnimation(pointLabelAnimation);
				winLine.setVisibility(View.VISIBLE);
				totalWinPrefix.setVisibility(View.VISIBLE);
				totalWinNumber.setVisibility(View.VISIBLE);
				totalWinBonus.setVisibility(View.VISIBLE);
				totalWinLabel.setVisibility(View.VISIBLE);
				winLine.startAnimation(winAnimation);
				totalWinLabel.startAnimation(totalWinLabelAnimation);
				perfectLine.setVisibility(View.VISIBLE);
				perfectLabel.setVisibility(View.VISIBLE);
				perfectLine.startAnimation(perfectAnimation);
				perfectLabel.startAnimation(perfectLabelAnimation);
				streakLine.setVisibility(View.VISIBLE);
				streakNumber.setVisibility(View.VISIBLE);
				streakBonus.setVisibility(View.VISIBLE);
				streakLabel.setVisibility(View.VISIBLE);
				streakLine.startAnimation(streakAnimation);
				streakLabel.startAnimation(streakLabelAnimation);
				chainLine.setVisibility(View.VISIBLE);
				chainLabel.setVisibility(View.VISIBLE);
				chainLine.startAnimation(chainAnimation);
				totalLine.setVisibility(View.VISIBLE);
				totalLabel.setVisibility(View.VISIBLE);
				totalLine.startAnimation(totalAnimation);

				this.phase = 1 + phase;
				interval = 2000L;
			}
			else
			{
				// Phase 2: one point per tick at a 1 ms interval, so a total of 300 takes at least
				// 300 ticks. When the counter reaches the total the phase moves on; a total of 0
				// or less moves on at the first tick with the label at 0.
				if(phase==2)
				{
					// count the total label up to the final score
					if(pointCounter < winPoint)
					{
						this.pointCounter++;
					}
					else
					{
						this.phase = 1 + phase;
					}

					// The text is set on the last tick too, so the label ends on the total before
					// phase 3 runs 1 ms later.
					totalLabel.setText(String.format("%d ", this.pointCounter));
					interval = 1L;
				}
				else
				{
					// Phase 3 shows the button and leaves phase at 4 with nothing scheduled;
					// onTouched moves 4 to 5.
					if(phase==3)
					{
						nextButton.setVisibility(View.VISIBLE);
						this.phase = 1 + phase;
						interval = 0L;
					}
					else
					{
						// Phase 5: the first page rows slide left by their right edge,
						// accelerating, 300 ms apart. The last ends at 1500 + 500 = 2000 ms, which
						// is when EnableRunnable is posted to run.
						if(phase==5)
						{
							tranlateAnim1 = new TranslateAnimation(0.0f, -line1.getRect().right + 0, 0.0f, 0.0f);
							tranlateAnim1.setDuration(500L);
							tranlateAnim1.setFillAfter(true);
							tranlateAnim1.setInterpolator(new AccelerateInterpolator());

							tranlateAnim2 = new TranslateAnimation(0.0f, -winLine.getRect().right + 0, 0.0f, 0.0f);
							tranlateAnim2.setDuration(500L);
							tranlateAnim2.setStartOffset(300L);
							tranlateAnim2.setFillAfter(true);
							tranlateAnim2.setInterpolator(new AccelerateInterpolator());

							tranlateAnim3 = new TranslateAnimation(0.0f, -perfectLine.getRect().right + 0, 0.0f, 0.0f);
							tranlateAnim3.setDuration(500L);
							tranlateAnim3.setStartOffset(600L);
							tranlateAnim3.setFillAfter(true);
							tranlateAnim3.setInterpolator(new AccelerateInterpolator());

							tranlateAnim4 = new TranslateAnimation(0.0f, -streakLine.getRect().right + 0, 0.0f, 0.0f);
							tranlateAnim4.setDuration(500L);
							tranlateAnim4.setStartOffset(900L);
							tranlateAnim4.setFillAfter(true);
							tranlateAnim4.setInterpolator(new AccelerateInterpolator());

							TranslateAnimation tranlateAnim5 = new TranslateAnimation(0.0f, -chainLine.getRect().right + 0, 0.0f, 0.0f);
							tranlateAnim5.setDuration(500L);
							tranlateAnim5.setStartOffset(1200L);
							tranlateAnim5.setFillAfter(true);
							tranlateAnim5.setInterpolator(new AccelerateInterpolator());

							TranslateAnimation tranlateAnim6 = new TranslateAnimation(0.0f, -totalLine.getRect().right + 0, 0.0f, 0.0f);
							tranlateAnim6.setDuration(500L);
							tranlateAnim6.setStartOffset(1500L);
							tranlateAnim6.setFillAfter(true);
							tranlateAnim6.setInterpolator(new AccelerateInterpolator());

							// Posted on this view, not the handler, since phase 6 gets no handler
							// message.
							postDelayed(new EnableRunnable(this), 2000L);

							line1.startAnimation(tranlateAnim1);
							winLine.startAnimation(tranlateAnim2);
							perfectLine.startAnimation(tranlateAnim3);
							streakLine.startAnimation(tranlateAnim4);
							chainLine.startAnimation(tranlateAnim5);
							totalLine.startAnimation(tranlateAnim6);

							this.phase = 1 + phase;
							// Phase 6 runs its body once, when EnableRunnable has set animationDone;
							// the end of its zoom (FlipAnimationListener) moves it on, so the interval is 0.
							animationDone = false;
							interval = 0L;
						}
						else
						{
							if(phase==6)
							{
								if(animationDone)
								{
									// Clearing the gate first means a repeated call in phase 6
									// skips this body.
									animationDone = false;
									line1.setVisibility(View.GONE);
									winLine.setVisibility(View.GONE);
									perfectLine.setVisibility(View.GONE);
									streakLine.setVisibility(View.GONE);
									chainLine.setVisibility(View.GONE);
									totalLine.setVisibility(View.GONE);

									// Second page: the five rows fade in and slide from the right
									// by their own width, 300 ms apart (0 to 1200 ms).
									AlphaAnimation alphaAnim2 = new AlphaAnimation(0.0f,1.0f);
									alphaAnim2.setDuration(500L);
									alphaAnim2.setFillAfter(true);

									AlphaAnimation alphaAnim3 = new AlphaAnimation(0.0f,1.0f);
									alphaAnim3.setDuration(500L);
									alphaAnim3.setFillAfter(true);
									alphaAnim3.setStartOffset(300L);

									AlphaAnimation alphaAnim4 = new AlphaAnimation(0.0f,1.0f);
									alphaAnim4.setDuration(500L);
									alphaAnim4.setFillAfter(true);
									alphaAnim4.setStartOffset(600L);

									AlphaAnimation alphaAnim5 = new AlphaAnimation(0.0f,1.0f);
									alphaAnim5.setDuration(500L);
									alphaAnim5.setFillAfter(true);
									alphaAnim5.setStartOffset(900L);

									AlphaAnimation alphaAnim6 = new AlphaAnimation(0.0f,1.0f);
									alphaAnim6.setDuration(500L);
									alphaAnim6.setFillAfter(true);
									alphaAnim6.setStartOffset(1200L);

									tranlateAnim1 = new TranslateAnimation(pointLine.getRect().width(),0.0f,0.0f,0.0f);
									tranlateAnim1.setFillAfter(true);
									tranlateAnim1.setDuration(500L);

									tranlateAnim2 = new TranslateAnimation(rankLine.getRect().width(),0.0f,0.0f,0.0f);
									tranlateAnim2.setFillAfter(true);
									tranlateAnim2.setDuration(500L);
									tranlateAnim2.setStartOffset(300L);

									tranlateAnim3 = new TranslateAnimation(evaluationLine.getRect().width(),0.0f,0.0f,0.0f);
									tranlateAnim3.setFillAfter(true);
									tranlateAnim3.setDuration(500L);
									tranlateAnim3.setStartOffset(600L);

									tranlateAnim4 = new TranslateAnimation(targetRankLine.getRect().width(),0.0f,0.0f,0.0f);
									tranlateAnim4.setFillAfter(true);
									tranlateAnim4.setDuration(500L);
									tranlateAnim4.setStartOffset(900L);

									TranslateAnimation tranlateAnim5 = new TranslateAnimation(rewardLine.getRect().width(),0.0f,0.0f,0.0f);
									tranlateAnim5.setFillAfter(true);
									tranlateAnim5.setDuration(500L);
									tranlateAnim5.setStartOffset(1200L);

									AnimationSet pointAnimation = new AnimationSet(true);
									pointAnimation.addAnimation(alphaAnim2);
									pointAnimation.addAnimation(tranlateAnim1);

									AnimationSet rankAnimation = new AnimationSet(true);
									rankAnimation.addAnimation(alphaAnim3);
									rankAnimation.addAnimation(tranlateAnim2);

									AnimationSet evaluationAnimation = new AnimationSet(true);
									evaluationAnimation.addAnimation(alphaAnim4);
									evaluationAnimation.addAnimation(tranlateAnim3);

									AnimationSet targetRankAnimation = new AnimationSet(true);
									targetRankAnimation.addAnimation(alphaAnim5);
									targetRankAnimation.addAnimation(tranlateAnim4);

									AnimationSet rewardAnimation = new AnimationSet(true);
									rewardAnimation.addAnimation(alphaAnim6);
									rewardAnimation.addAnimation(tranlateAnim5);

									pointLine.setVisibility(View.VISIBLE);
									rankLabel.setVisibility(View.VISIBLE);

									rankLine.setVisibility(View.VISIBLE);
									orderLabel.setVisibility(View.VISIBLE);

									evaluationLine.setVisibility(View.VISIBLE);
									evaluationImage.setVisibility(View.VISIBLE);
									targetRankLine.setVisibility(View.VISIBLE);

									// targetRankLabel is null when next_rank was absent or 0, so
									// it is guarded; its row is made visible either way.
									if(targetRankLabel!=null)
									{
										targetRankLabel.setVisibility(View.VISIBLE);
									}

									rewardLine.setVisibility(View.VISIBLE);
									rewardWindow.setVisibility(View.VISIBLE);

									// Every reward child, index 0 included, is revealed; they were
									// created GONE in buildLayout.
									int rewardCount = 0;
									for(rewardCount=0;rewardCount<rewardWindow.getChildCount();rewardCount++)
									{
										 rewardWindow.getChildAt(rewardCount).setVisibility(View.VISIBLE);
									}

									pointLine.startAnimation(pointAnimation);
									rankLine.startAnimation(rankAnimation);
									evaluationLine.startAnimation(evaluationAnimation);
									targetRankLine.startAnimation(targetRankAnimation);
									rewardLine.startAnimation(rewardAnimation);

									alphaAnim2 = new AlphaAnimation(0.0f,1.0f);
									alphaAnim2.setDuration(500L);
									alphaAnim2.setFillAfter(true);
									alphaAnim2.setStartOffset(1400L);

									alphaAnim3 = new AlphaAnimation(0.0f,1.0f);
									alphaAnim3.setDuration(500L);
									alphaAnim3.setFillAfter(true);
									alphaAnim3.setStartOffset(2100L);

									// The evaluation image zooms from five times to normal around
									// its center at 1400 ms, after its row settles at 600 + 500 =
									// 1100. The reward window follows at 2100 ms, after its row
									// ends at 1200 + 500 = 1700. Only the evaluation zoom carries
									// FlipAnimationListener.
									ScaleAnimation scaleAnim = new ScaleAnimation(5.0f,1.0f,5.0f,1.0f,(float)(evaluationImage.getRect().width() / 2),(float)(evaluationImage.getRect().height() / 2));
									scaleAnim.setDuration(500L);
									scaleAnim.setFillAfter(true);
									scaleAnim.setStartOffset(1400L);
									scaleAnim.setAnimationListener(new FlipAnimationListener(this));

									ScaleAnimation rewardScale = new ScaleAnimation(5.0f,1.0f,5.0f,1.0f,(float)(rewardWindow.getRect().width() / 2),(float)(rewardWindow.getRect().height() / 2));
									rewardScale.setDuration(500L);
									rewardScale.setFillAfter(true);
									rewardScale.setStartOffset(2100L);

									AnimationSet rewardScaleAnim = new AnimationSet(true);
									AnimationSet alphaAnimFinal = new AnimationSet(true);
									rewardScaleAnim.addAnimation(alphaAnim2);
									rewardScaleAnim.addAnimation(scaleAnim);

									alphaAnimFinal.addAnimation(alphaAnim3);
									alphaAnimFinal.addAnimation(rewardScale);

									evaluationImage.startAnimation(rewardScaleAnim);
									rewardWindow.startAnimation(alphaAnimFinal);

								}
								interval = 0L;
							}
							else
							{

								// Phase 7: any non-zero win count adds an OK modal with the
								// localized colosseumResult_modal text on top. The button is shown
								// again, and phase 8 waits for a press, which onTouched turns into
								// phase 9.
								if(phase==7)
								{
									if(winCount!=0)
									{
										View modalView = ModalView.showOk(LocalizedStrings.get("colosseumResult_modal"));
										addView(modalView);
									}
									nextButton.setVisibility(View.VISIBLE);
									this.phase = 1 + phase;
									interval = 0L;
								}
								else
								{
									// Phase 9: the second page rows fade out and slide left by
									// their width, 300 ms apart, and each translation carries a
									// VisibilityListener for its row.
									if(phase==9)
									{
										AlphaAnimation alphaAnim1 = new AlphaAnimation(1.0f,0.0f);
										alphaAnim1.setDuration(500L);
										alphaAnim1.setFillAfter(true);
										alphaAnim1.setStartOffset(0L);

										AlphaAnimation alphaAnim2 = new AlphaAnimation(1.0f,0.0f);
										alphaAnim2.setDuration(500L);
										alphaAnim2.setFillAfter(true);
										alphaAnim2.setStartOffset(300L);

										AlphaAnimation alphaAnim3 = new AlphaAnimation(1.0f,0.0f);
										alphaAnim3.setDuration(500L);
										alphaAnim3.setFillAfter(true);
										alphaAnim3.setStartOffset(600L);

										AlphaAnimation alphaAnim4 = new AlphaAnimation(1.0f,0.0f);
										alphaAnim4.setDuration(500L);
										alphaAnim4.setFillAfter(true);
										alphaAnim4.setStartOffset(900L);

										AlphaAnimation alphaAnim5 = new AlphaAnimation(1.0f,0.0f);
										alphaAnim5.setDuration(500L);
										alphaAnim5.setFillAfter(true);
										alphaAnim5.setStartOffset(1200L);

										TranslateAnimation translateAnim1 = new TranslateAnimation(0.0f,-pointLine.getRect().width() + 0,0.0f,0.0f);
										translateAnim1.setDuration(500L);
										translateAnim1.setFillAfter(true);
										translateAnim1.setStartOffset(0L);
										translateAnim1.setAnimationListener(new VisibilityListener(this,pointLine));

										TranslateAnimation translateAnim2 = new TranslateAnimation(0.0f,-rankLine.getRect().width() + 0,0.0f,0.0f);
										translateAnim2.setDuration(500L);
										translateAnim2.setFillAfter(true);
										translateAnim2.setStartOffset(300L);
										translateAnim2.setAnimationListener(new VisibilityListener(this,rankLine));

										TranslateAnimation translateAnim3 = new TranslateAnimation(0.0f,-evaluationLine.getRect().width() + 0,0.0f,0.0f);
										translateAnim3.setDuration(500L);
										translateAnim3.setFillAfter(true);
										translateAnim3.setStartOffset(600L);
										translateAnim3.setAnimationListener(new VisibilityListener(this,evaluationLine));

										TranslateAnimation translateAnim4 = new TranslateAnimation(0.0f,-targetRankLine.getRect().width() + 0,0.0f,0.0f);
										translateAnim4.setDuration(500L);
										translateAnim4.setFillAfter(true);
										translateAnim4.setStartOffset(900L);
										translateAnim4.setAnimationListener(new VisibilityListener(this,targetRankLine));

										TranslateAnimation translateAnim5 = new TranslateAnimation(0.0f,-rewardLine.getRect().width() + 0,0.0f,0.0f);
										translateAnim5.setDuration(500L);
										translateAnim5.setFillAfter(true);
										translateAnim5.setStartOffset(1200L);
										translateAnim5.setAnimationListener(new VisibilityListener(this,rewardLine));

										AnimationSet pointAnimation = new AnimationSet(true);
										pointAnimation.addAnimation(alphaAnim1);
										pointAnimation.addAnimation(translateAnim1);

										AnimationSet rankAnimation = new AnimationSet(true);
										rankAnimation.addAnimation(alphaAnim2);
										rankAnimation.addAnimation(translateAnim2);

										AnimationSet evaluationAnimation = new AnimationSet(true);
										evaluationAnimation.addAnimation(alphaAnim3);
										evaluationAnimation.addAnimation(translateAnim3);

										AnimationSet targetRankAnimation = new AnimationSet(true);
										targetRankAnimation.addAnimation(alphaAnim4);
										targetRankAnimation.addAnimation(translateAnim4);

										AnimationSet rewardAnimation = new AnimationSet(true);
										rewardAnimation.addAnimation(alphaAnim5);
										rewardAnimation.addAnimation(translateAnim5);

										pointLine.clearAnimation();
										pointLine.setAnimation(null);

										rankLine.clearAnimation();
										rankLine.setAnimation(null);

										evaluationLine.clearAnimation();
										evaluationLine.setAnimation(null);

										targetRankLine.clearAnimation();
										targetRankLine.setAnimation(null);

										rewardLine.clearAnimation();
										rewardLine.setAnimation(null);

										evaluationImage.clearAnimation();
										evaluationImage.setAnimation(null);

										rewardWindow.clearAnimation();
										rewardWindow.setAnimation(null);


										pointLine.startAnimation(pointAnimation);
										rankLine.startAnimation(rankAnimation);
										evaluationLine.startAnimation(evaluationAnimation);
										targetRankLine.startAnimation(targetRankAnimation);
										rewardLine.startAnimation(rewardAnimation);

										// The evaluation image and reward window get the same
										// animation objects as their rows, so they leave on the
										// same timing.
										evaluationImage.startAnimation(evaluationAnimation);
										rewardWindow.startAnimation(rewardAnimation);

										// A new image view built from this view's layout margins
										// is added on top and fades in over 1000 ms while the rows
										// leave.
										FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams)getLayoutParams();
										ImageSubView backgroundView = new ImageSubView(context).withRect(new Rect(lp.leftMargin,lp.topMargin,lp.topMargin,lp.bottomMargin));
										addView(backgroundView);

										alphaAnim1 = new AlphaAnimation(0.0f,1.0f);
										alphaAnim1.setFillAfter(true);
										alphaAnim1.setDuration(1000L);

										backgroundView.startAnimation(alphaAnim1);

										// Phase 10 runs 1500 ms later.
										this.phase = 1 + phase;
										interval = 1500L;
									}
									else
									{
										// Phase 10 ends the sequence. When the tutorial flag was
										// false, it disables script touches and reports the
										// colosseum_result hit; it then hands a new ColosseumView
										// to RootViewController.onViewClosed. It returns before
										// the scheduling below, with phase left at 10.
										if(phase == 10)
										{
											if(handler==null)
											{
												handler = null;
											}
											if (!paymentDone) {
												ScriptEventView.obtain().touchEnabled = false;
												ScriptEventView.obtain().onTutorialHit("colosseum_result");
											}
											ColosseumView dialog = new ColosseumView(context);
											RootViewController.getInstance().onViewClosed(dialog, true);
											this.phase = 0 + phase;
											return;
										}
										// Phases 4 and 8 land here with nothing scheduled, waiting
										// on onTouched.
										interval = 0L;
									}
								}
							}
						}
					}

				}
			}
		}


		// a zero interval waits for a button press or an animation callback
		if((handler != null) && (interval > 0L))
		{
			handler.sendEmptyMessageDelayed(1, interval);
		}
		return;
	}

	/**
	 * Starts the BGM4 track each time the view is attached. It drops the handler reference when
	 * getRootView returns null, which stops advanceAnimation from rescheduling.
	 */
	@Override
	public void onAttachedToWindow() {
		SoundManager.getInstance().playBgm("BGM4");
		if (this.getRootView() == null) {
			if (handler != null) {
				handler = null;
			}
		}
	}

	/**
	 * Step index for advanceAnimation, 0 to 10: 0 to 3 run the first page, 4 waits for a press, 5
	 * and 6 swap pages, 7 shows the modal, 8 waits for a press, 9 fades out and 10 closes. Unlike
	 * the other fields, it has package access.
	 */
	int phase;
}
