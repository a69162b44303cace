/*
 * Info banner built from the layout in i_info.csv: a background bitmap, a mark view, and
 * single-line text clipped inside a mask. setText measures the text; if it is wider than the mask,
 * it starts a RepeatTimer whose InfoAnimationTask creates a HideHandler once. That handler's
 * message starts an endless chain that waits, fades the text in and scrolls it. hideHandler also
 * serves as the one-shot guard, so clearing it before a new timer lets the next task create a
 * fresh handler and restart the animation. release stops the timer, recycles the background and
 * mark, and releases the layout file before the base cleanup.
 */
package com.valvirio.config.dialog;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.valvirio.android_googleplay.guardiancrossE.APKExpansionFilesDownloaderActivityHelper;
import com.valvirio.animation.AnimationChain;
import com.valvirio.animation.RepeatTimer;

public class InfoView extends ImageSubView {

	/**
	 * Milliseconds for one full scroll, set when the text is wider than the mask.
	 */
	private long slideDuration;

	/**
	 * Measured text width in pixels; it is also the scroll distance.
	 */
	private int textWidth;
	private float textSize;

	private TextView textView;
	private FrameLayout maskView;
	private ImageSubView markView;
	private ImageView backgroundView;
	private Bitmap background;
	private String text = "";
	private boolean mainInfo = true;
	private RepeatTimer scheduler;

	/**
	 * Package-private so InfoAnimationTask can read and set it; it stays null until the task first
	 * runs.
	 */
	HideHandler hideHandler;

	static {
		APKExpansionFilesDownloaderActivityHelper.init();
	}

	/**
	 * The frame takes the info_bg bounds. Children are added in drawing order (background, mark,
	 * mask), so the text draws above the background.
	 */
	public InfoView(Context context) {
		super(context);

		TutorialLayout csv = new TutorialLayout("i_info.csv");

		Rect bounds = csv.getBounds("info_bg");
		withRect(bounds);

		background = csv.loadBitmap("info_bg");
		backgroundView = new ImageView(context);
		backgroundView.setImageBitmap(background);

		backgroundView.setScaleType(ImageView.ScaleType.FIT_XY);
		addView(backgroundView, new FrameLayout.LayoutParams(bounds.width(),
				bounds.height()));

		// Prepare for mark

		markView = (ImageSubView) csv.createView("info_mark");
		addView(markView);

		// Prepare for text view

		maskView = (FrameLayout) csv.createView("info_mask");
		// Clips the scrolling text to the mask's bounds.
		maskView.setClipChildren(true);
		addView(maskView);

		textView = new TextView(context);
		textView.setGravity(Gravity.LEFT);
		textView.setBackgroundColor(0);
		textView.setTextColor(Color.WHITE);
		this.textSize = csv.getScaledValue("info_mask");
		// Uses the pixel unit so the scaled value from the layout is not scaled again by density.
		textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		textView.setMaxLines(1);
		maskView.addView(textView);

		csv.release();
	}

	// Waits, fades the text in, then scrolls it to the left, repeating forever
	void setAnimation(double duration) {
		if (this.textView != null) {
			this.textView.clearAnimation();
			this.textView.setVisibility(View.VISIBLE);

			AnimationChain animations = new AnimationChain(this.textView);

			// Alpha from 0 to 0 keeps the text hidden for the given wait, and fill-after holds
			// each step's end state into the next step.
			AlphaAnimation animation1 = new AlphaAnimation(0.0f, 0.0f);
			animation1.setDuration((long) duration);
			animation1.setFillAfter(true);

			AlphaAnimation animation2 = new AlphaAnimation(0.0f, 1.0f);
			animation2.setDuration(500);
			animation2.setFillAfter(true);

			// Moves the text left by its own width at constant speed over slideDuration.
			TranslateAnimation animation3 = new TranslateAnimation(0.0f,
					-this.textWidth, 0.0f, 0.0f);
			animation3.setInterpolator(new LinearInterpolator());
			animation3.setDuration(this.slideDuration);

			animations.addStep(animation1, 0);
			animations.addStep(animation2, 0);
			animations.addStep(animation3, 0);
			animations.setRepeatCount(Animation.INFINITE);
			animations.start();
		}
	}

	/**
	 * Stops the timer before clearing hideHandler, so no later task run can recreate the handler.
	 */
	@Override
	public void release() {
		if (this.scheduler != null) {
			this.scheduler.stop();
			this.scheduler = null;
		}
		if (this.hideHandler != null) {
			this.hideHandler = null;
		}

		if (this.textView != null) {
			this.textView.clearAnimation();
			this.textView = null;
		}

		if (this.background != null) {
			this.background.recycle();
		}

		if (this.markView != null) {
			this.markView.release();
		}

		this.backgroundView = null;
		this.background = null;
		this.markView = null;
		this.maskView = null;
		this.text = null;

		CsvLoader.releaseFile("i_info.csv");

		super.release();
	}

	/**
	 * Does the same work as setText but lays out the current text again without the unchanged-text
	 * shortcut.
	 */
	public void layoutText() {
		LayoutParams lp;

		this.textView.setVisibility(APKExpansionFilesDownloaderActivityHelper.textVisibility);
		this.textView.clearAnimation();

		// Rounds the measured width, so 212.4 px gives 212.
		this.textWidth = ((int) (this.textView.getPaint().measureText(this.text) + 0.5f));

		lp = new LayoutParams(this.textWidth, FrameLayout.LayoutParams.FILL_PARENT);
		lp.topMargin = -5;
		lp.gravity = Gravity.LEFT;

		this.textView.setLayoutParams(lp);
		this.textView.setSingleLine();
		this.textView.setText(this.text);

		// Scrolls only when the text is wider than the mask; for example, a 300 px mask with 420
		// px text starts the timer.
		if (maskView.getLayoutParams().width < (int) (textWidth + 0.5)) {
			this.textView.setTextColor(Color.WHITE);
			// Scroll time scales with the text width relative to this view's width: 420 px of text
			// in a 600 px view gives 420 * 5000 / 600 = 3500 ms. The long literal keeps the
			// product from overflowing int.
			this.slideDuration = this.textWidth * 5000L / getLayoutParams().width;
			// Cleared so the next InfoAnimationTask run creates a new handler and restarts the
			// animation.
			this.hideHandler = null;
			if (this.scheduler != null) {
				this.scheduler.stop();
			}
			this.scheduler = new RepeatTimer();
			this.scheduler.startRepeating(new InfoAnimationTask(this), 0);
		} else {
			// The text fits, so it is shown without scrolling.
			this.textView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Restarts the animation from the beginning; clearing hideHandler lets InfoAnimationTask fire
	 * again.
	 */
	public void startHideTimer() {
		if (this.scheduler != null) {
			this.scheduler.stop();
			this.scheduler = null;
		}
		if (this.hideHandler != null) {
			this.hideHandler = null;
		}
		this.scheduler = new RepeatTimer();
		this.scheduler.startRepeating(new InfoAnimationTask(this), 0);
	}

	/**
	 * Stops future task runs only; an animation already started on the text is not cleared here.
	 */
	public void cancelTimer() {
		if (this.scheduler != null) {
			this.scheduler.stop();
			this.scheduler = null;
		}
		if (this.hideHandler != null) {
			this.hideHandler = null;
		}
	}

	/**
	 * Consumes every touch so it does not reach views underneath.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return true;
	}

	public void setMainInfo(boolean mainInfo) {
		this.mainInfo = mainInfo;
	}

	/**
	 * Unchanged text returns early, so a running scroll is not restarted. Must not be called after
	 * release, because the stored text is then null and equals is called on it.
	 */
	public void setText(String text) {
		LayoutParams lp;
		
		if (this.text.equals(text)) {
			return;
		}
		
		this.textView.setVisibility(APKExpansionFilesDownloaderActivityHelper.textVisibility);
		this.textView.clearAnimation();

		this.text = text;
		
		this.textWidth = ((int) (this.textView.getPaint().measureText(this.text) + 0.5f));

		lp = new LayoutParams(this.textWidth, FrameLayout.LayoutParams.FILL_PARENT);
		lp.topMargin = -5;
		lp.gravity = Gravity.LEFT;

		this.textView.setLayoutParams(lp);
		this.textView.setSingleLine();
		this.textView.setText(this.text);

		if (maskView.getLayoutParams().width < (int) (textWidth + 0.5)) {
			this.textView.setTextColor(Color.WHITE);
			this.slideDuration = this.textWidth * 5000L / getLayoutParams().width;
			this.hideHandler = null;
			if (this.scheduler != null) {
				this.scheduler.stop();
			}
			this.scheduler = new RepeatTimer();
			this.scheduler.startRepeating(new InfoAnimationTask(this), 0);
		} else {
			this.textView.setVisibility(View.VISIBLE);
		}
	}
}
