/*
 * Shows a signed number that pops in at a given point, fades out and then reports completion.
 * showNumber builds a TextView from the number entry of i_effect.csv, places it, starts a
 * scale-and-fade animation and posts a 1000 ms PopupHandler message. When that message arrives,
 * PopupHandler calls notifyDone(), which hands message to listener. release() removes the children
 * and detaches this layout.
 */
package com.valvirio.effect.overlay;

import android.content.Context;
import android.graphics.Point;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.valvirio.animation.ResourceUtil;
import com.valvirio.config.dialog.TutorialLayout;
import com.valvirio.android_googleplay.guardiancrossE.APKExpansionFilesDownloaderBootstrap;

public class NumberPopupView extends FrameLayout
{

	static {
		APKExpansionFilesDownloaderBootstrap.ensureLoaded();
	}

    public NumberPopupView(Context context)
    {
        super(context);
        delayHandler = null;
        listener = null;
        message = null;
    }

    public void notifyDone()
    {
        if(delayHandler == null)
            delayHandler = null;
        if(listener != null)
            listener.onComplete(message);
    }

    public void showNumber(int i, Point point, int j)
    {
        // The sign is always written out. 7 becomes "+7", 0 becomes "+0", and -25 becomes "-25"
        // because the magnitude is formatted after the sign.
        String s = "+";
        if(i < 0)
        {
            int k = Math.abs(i);
            i = k;
            s = "-";
        }
        TutorialLayout tutoriallayout = new TutorialLayout("i_effect.csv");
        numberText = (TextView)tutoriallayout.createView("number");
        tutoriallayout.release();
        android.widget.FrameLayout.LayoutParams layoutparams = (android.widget.FrameLayout.LayoutParams)numberText.getLayoutParams();
        // The left and top margins put the text's top-left corner at point. For example, point
        // (40, 80) places it 40 px right and 80 px down inside this FrameLayout.
        layoutparams.setMargins(point.x, point.y, point.x + layoutparams.width, point.y + layoutparams.height);
        numberText.setLayoutParams(layoutparams);
        // Gravity 17 is Gravity.CENTER. j is used directly as the text color, and the background
        // is made transparent.
        numberText.setGravity(17);
        numberText.setTextColor(j);
        numberText.setText(String.format("%s%d", new Object[] {
            s, Integer.valueOf(i)
        }));
        numberText.setBackgroundColor(0);
        // Each call adds a new TextView and overwrites numberText, so earlier popups stay as
        // children until release() removes them all.
        addView(numberText);
        AnimationSet animationset = new AnimationSet(true);
        // The text grows from half to full size about its center in 200 ms, then fades out between
        // 500 and 1000 ms. fillAfter keeps it invisible afterward.
        ScaleAnimation scaleanimation = new ScaleAnimation(0.5F, 1.0F, 0.5F, 1.0F, layoutparams.width / 2, layoutparams.height / 2);
        scaleanimation.setDuration(200L);
        animationset.addAnimation(scaleanimation);
        AlphaAnimation alphaanimation = new AlphaAnimation(1.0F, 0.0F);
        alphaanimation.setDuration(500L);
        alphaanimation.setStartOffset(500L);
        animationset.addAnimation(alphaanimation);
        animationset.setFillAfter(true);
        numberText.startAnimation(animationset);
        delayHandler = null;
        delayHandler = new PopupHandler(this);
        // Completion is posted at 1000 ms, when the fade ends.
        delayHandler.sendEmptyMessageDelayed(1, 1000L);
    }

    public void release()
    {
        if(delayHandler == null)
            delayHandler = null;
        ResourceUtil.removeAllChildren(this);
        ResourceUtil.removeFromParent(this);
        message = null;
        if(numberText != null)
            numberText = null;
    }

    public TextView numberText;
    public PopupHandler delayHandler;
    public CompletionListener listener;
    public String message;
}
