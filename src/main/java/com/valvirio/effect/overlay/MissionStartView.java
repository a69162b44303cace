/*
 * Plays a full-screen mission-start overlay as four steps driven by Android Handler messages.
 * show() attaches the backdrop, badge and flash views and posts a delayed message code 1. Each
 * delivery calls advance(), which starts that phase's animations, posts the next message and
 * increments phase. The fourth delivery calls notifyDone(), which hands message to listener, about
 * 2300 ms after show() (100 + 600 + 600 + 1000). release() drops a pending step and releases the
 * three views.
 */
package com.valvirio.effect.overlay;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;

import com.valvirio.animation.ResourceUtil;
import com.valvirio.config.dialog.ImageFrameView;
import com.valvirio.config.dialog.ImageSubView;
import com.valvirio.config.dialog.TutorialLayout;
import com.valvirio.android_googleplay.guardiancrossE.APKExpansionFilesDownloaderBootstrap;

import jp.co.fentevan.payment.RootViewController;

public class MissionStartView extends FrameLayout
{

	static {
		APKExpansionFilesDownloaderBootstrap.ensureLoaded();
	}

    public MissionStartView(Context context)
    {
        super(context);
        // The backdrop covers the whole screen rect from RootViewController. The badge takes its
        // layout from the mission_start1 entry of i_effect.csv.
        Rect rect = RootViewController.getScreenRect();
        // The backdrop starts fully transparent; phase 0 turns it black as its alpha animation
        // starts, so nothing shows before the fade.
        backdrop = (new ImageSubView(RootViewController.getAppContext())).withRect(rect);
        backdrop.setBackgroundColor(Color.argb(0, 0, 0, 0));
        TutorialLayout tutoriallayout = new TutorialLayout("i_effect.csv");
        badge = (ImageSubView)tutoriallayout.createView("mission_start1");
        // The mission_start2 view is used only for its layout params: flash is a new ImageSubView
        // given the same size and position, and the frame view itself is never added.
        ImageFrameView imageframeview = (ImageFrameView)tutoriallayout.createView("mission_start2");
        tutoriallayout.release();
        flash = new ImageSubView(context);
        flash.setLayoutParams(imageframeview.getLayoutParams());
    }

    public void show()
    {
        // Clearing children first lets show() run again on the same instance, since addView throws
        // for a view that already has a parent.
        removeAllViews();
        addView(backdrop);
        addView(badge);
        addView(flash);
        delayHandler = null;
        delayHandler = new MissionStartHandler(this);
        delayHandler.sendEmptyMessageDelayed(1, 100L);
        // Setting phase after posting still works: the message is delivered later on this same
        // looper thread, so the first advance() sees phase 0.
        phase = 0;
    }

    // Each handler tick runs the next phase: dim the backdrop, pop in the badge,
    // zoom it out, then notify the listener.
    public void advance()
    {
        if(phase == 0)
        {
            // Phase 0 fades the backdrop from 0 to 0.6 alpha over 600 ms. fillAfter holds it at
            // 60% black instead of snapping back.
            AlphaAnimation alphaanimation1 = new AlphaAnimation(0.0F, 0.6F);
            alphaanimation1.setDuration(600L);
            alphaanimation1.setFillAfter(true);
            backdrop.setBackgroundColor(Color.BLACK);
            backdrop.startAnimation(alphaanimation1);
            delayHandler = null;
            delayHandler = new MissionStartHandler(this);
            // Each step builds a fresh handler, so release() only has to clear the current one;
            // earlier handlers have already delivered their single message.
            delayHandler.sendEmptyMessageDelayed(1, 600L);
        } else
        if(phase == 1)
        {
            AnimationSet animationset = new AnimationSet(true);
            AlphaAnimation alphaanimation2 = new AlphaAnimation(0.0F, 1.0F);
            alphaanimation2.setDuration(200L);
            // Phase 1 grows the badge from 10% to full size while fading it in over 200 ms. The
            // pivots are absolute pixels from integer division, e.g. a 300 x 120 rect pivots at
            // (150, 60), its center.
            ScaleAnimation scaleanimation = new ScaleAnimation(0.1F, 1.0F, 0.1F, 1.0F, badge.getRect().width() / 2, badge.getRect().height() / 2);
            scaleanimation.setDuration(200L);
            scaleanimation.setInterpolator(new AccelerateInterpolator());
            animationset.addAnimation(alphaanimation2);
            animationset.addAnimation(scaleanimation);
            badge.startAnimation(animationset);
            // After a 200 ms delay, when the badge has appeared, the flash fades from 0 to 1 in
            // 100 ms. Repeat count -1 (INFINITE) with repeat mode 2 (REVERSE) makes it pulse with
            // no end, and no later phase stops it.
            AlphaAnimation alphaanimation3 = new AlphaAnimation(0.0F, 1.0F);
            alphaanimation3.setDuration(100L);
            alphaanimation3.setStartOffset(200L);
            alphaanimation3.setRepeatCount(-1);
            alphaanimation3.setRepeatMode(2);
            alphaanimation3.setFillAfter(true);
            flash.startAnimation(alphaanimation3);
            delayHandler = null;
            delayHandler = new MissionStartHandler(this);
            delayHandler.sendEmptyMessageDelayed(1, 600L);
        } else
        if(phase == 2)
        {
            // Phase 2 zooms the badge from 1x to 3.5x about its center while it fades out over
            // 0x320 = 800 ms. The backdrop fades from 0.6 back to 0 over 600 ms.
            AnimationSet animationset1 = new AnimationSet(true);
            AlphaAnimation alphaanimation4 = new AlphaAnimation(1.0F, 0.0F);
            ScaleAnimation scaleanimation1 = new ScaleAnimation(1.0F, 3.5F, 1.0F, 3.5F, badge.getRect().width() / 2, badge.getRect().height() / 2);
            scaleanimation1.setDuration(0x320);
            scaleanimation1.setInterpolator(new AccelerateDecelerateInterpolator());
            alphaanimation4.setDuration(0x320);
            alphaanimation4.setInterpolator(new AccelerateDecelerateInterpolator());
            animationset1.addAnimation(alphaanimation4);
            animationset1.addAnimation(scaleanimation1);
            badge.startAnimation(animationset1);
            AlphaAnimation alphaanimation5 = new AlphaAnimation(0.6F, 0.0F);
            alphaanimation5.setDuration(600L);
            alphaanimation5.setFillAfter(true);
            backdrop.startAnimation(alphaanimation5);
            delayHandler = null;
            delayHandler = new MissionStartHandler(this);
            // The 1000 ms wait outlasts the 800 ms zoom, so the callback comes after the badge has
            // vanished.
            delayHandler.sendEmptyMessageDelayed(1, 1000L);
        } else
        if(phase == 3)
            notifyDone();
        phase++;
    }

    public void notifyDone()
    {
        if(delayHandler == null)
            delayHandler = null;
        // listener and message are read only here, so they can be set any time before the last
        // step. With no listener the sequence ends silently.
        if(listener != null)
            listener.onComplete(message);
    }

    public void release()
    {
        if(delayHandler != null)
        {
            // Dropping the pending message code 1 stops a later phase from running on the views
            // released below.
            delayHandler.removeMessages(1);
            delayHandler = null;
        }
        ResourceUtil.removeAllChildren(this);
        ResourceUtil.removeFromParent(this);
        // The null checks skip views already released, so a second release() call passes over
        // them.
        if(backdrop != null)
        {
            backdrop.release();
            backdrop = null;
        }
        if(badge != null)
        {
            badge.release();
            badge = null;
        }
        if(flash != null)
        {
            flash.release();
            flash = null;
        }
    }

    private ImageSubView backdrop;
    private ImageSubView badge;
    private ImageSubView flash;
    public MissionStartHandler delayHandler;
    public CompletionListener listener;
    public String message;
    private int phase;
}
