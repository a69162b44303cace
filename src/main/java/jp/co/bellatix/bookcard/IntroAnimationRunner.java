/*
 * Plays the book-complete intro as timed stages, each driven by reposting introRunnable. Stage 0
 * plays SE24, scales both complete views in from 1.8x over one second and fades the overlay out.
 * Two seconds later, stage 1 slides the character in from the left and the prize window in from
 * the right. Half a second after that, stage 2 fades in the prize frame. Stage 3 only sets step to
 * 4 and posts nothing, so any further run matches no branch.
 */
package jp.co.bellatix.bookcard;

import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

import com.valvirio.animation.AnimationChain;
import com.valvirio.config.dialog.SoundManager;

/**
 * Steps the intro forward one stage per run and stores the next stage in view.step; each stage
 * reposts introRunnable on the view.
 */
class IntroAnimationRunner implements Runnable
{
    final BookCompleteView view;
    IntroAnimationRunner(BookCompleteView view) {
        this.view = view;
    }
    
	@Override
	public void run() {

		if (this.view.step == 0)
		{
			SoundManager.getInstance().playSe("SE24");

				this.view.completeView1.setVisibility(View.VISIBLE);
				this.view.completeView2.setVisibility(View.VISIBLE);
				this.view.overlayView.setVisibility(View.VISIBLE);

				AnimationChain chain = new AnimationChain(this.view.completeView2);

				// This constructor takes the pivot in absolute pixels, so half the width and
				// height scales about the centre, e.g. a 400x200 view pivots at (200, 100).
				ScaleAnimation Mainani = new ScaleAnimation(1.8f, 1.0f, 1.8f, 1.0f, this.view.completeView1.getRect().width()/2, this.view.completeView1.getRect().height()/2);
				ScaleAnimation Subani = new ScaleAnimation(1.8f, 1.0f, 1.8f, 1.0f, this.view.completeView2.getRect().width()/2, this.view.completeView2.getRect().height()/2);
				Mainani.setDuration(1000);
				Mainani.setInterpolator(new AccelerateInterpolator());
				Subani.setDuration(1000);
				Subani.setInterpolator(new AccelerateInterpolator());
				this.view.completeView1.startAnimation(Mainani);
				// completeView2's scale and its one-second fade are both added to the chain, while
				// completeView1 scales directly and keeps full opacity.
				chain.addStep(Subani, 0);
				AlphaAnimation faddOutAni = new AlphaAnimation(1.0f, 0.0f);
				faddOutAni.setDuration(500);
				// Fill-after holds alpha at 0 once the fade ends, so the overlay stays invisible
				// even though its visibility is VISIBLE.
				faddOutAni.setFillAfter(true);
				faddOutAni.setInterpolator(new AccelerateInterpolator());
				this.view.overlayView.startAnimation(faddOutAni);

				AlphaAnimation subFaddOutAni = new AlphaAnimation(1.0f, 0.0f);
				subFaddOutAni.setDuration(1000);
				subFaddOutAni.setFillAfter(true);
				subFaddOutAni.setInterpolator(new AccelerateInterpolator());

				chain.addStep(subFaddOutAni,0);
				chain.setRepeatCount(0);//何回動作するか
				chain.start();

			this.view.postDelayed(this.view.introRunnable, 2000);
			this.view.step = 1;
		}
		else if (this.view.step == 1)
		{
			// Starting one full width to the left makes the character slide in from just beyond
			// its own left edge to its laid-out place, while the prize window mirrors this from
			// the right.
			TranslateAnimation left = new TranslateAnimation(
				-this.view.charView.getRect().width(), 0, 0, 0);
			left.setDuration(500);
			TranslateAnimation right = new TranslateAnimation(
				this.view.prizeWindow.getRect().width(), 0, 0, 0);
			right.setDuration(500);
			this.view.charView.startAnimation(left);
			this.view.prizeWindow.startAnimation(right);

			this.view.charView.setVisibility(View.VISIBLE);
			this.view.prizeWindow.setVisibility(View.VISIBLE);
			this.view.postDelayed(this.view.introRunnable, 500);
			this.view.step = 2;
		}
		else if (this.view.step == 2)
		{
			AlphaAnimation ani = new AlphaAnimation(0, 1.0f);
			ani.setDuration(500);
			ani.setFillAfter(true);
			this.view.prizeFrame.startAnimation(ani);

			this.view.prizeFrame.setVisibility(View.VISIBLE);

			this.view.postDelayed(this.view.introRunnable, 500);
			this.view.step = 3;
		}
		else if (this.view.step == 3)
		{
			this.view.step = 4;
		}
	}

}
