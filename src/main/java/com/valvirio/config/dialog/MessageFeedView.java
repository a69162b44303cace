/*
 * Shows a message box whose text appears one character at a time. startFeed stores the text in
 * pending, and startTimer resets feedState and charIndex and starts a FeedTickTask chain. Each
 * tick raises charIndex and posts a FeedTextRunnable that shows that many characters. Once the
 * count passes the length, FeedEndTask sets state 3 after 2000 ms and the delegate is told. The
 * timer tasks and the posted runnables share pending, charIndex, feedState and timer with this
 * view. For "abc", the ticks show "a", "ab", "abc", then a fourth tick (charIndex 4) shows "abc"
 * again and a fifth starts the wait.
 */
package com.valvirio.config.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.valvirio.animation.ResourceUtil;
import com.valvirio.android_googleplay.guardiancrossE.APKExpansionFilesDownloaderActivitya;
import com.valvirio.battle.SaveDataManager;
import jp.co.bellatix.view.GlUtils;

import java.util.Timer;

/**
 * チュートリアルフィードView
 */
public class MessageFeedView extends FrameLayout 
{
	
	static { APKExpansionFilesDownloaderActivitya.ensureLoaded(); }
	
	StringBuilder pending;
	MessageFeedDelegate delegate;
	private boolean drawing = false;
	/**
	 * Bound to the looper of the thread that builds the view; the timer tasks post their label and
	 * delegate work here so that it runs on that thread.
	 */
	Handler handler = new Handler();
	/**
	 * Replaced on every FeedTickTask run and cleared by FeedEndTask; clearText, startTimer and
	 * release cancel it.
	 */
	Timer timer;
	/**
	 * 0 begin, 1 feeding, 2 waiting, 3 ended, as the named constants beside each assignment show;
	 * isReadyToAdvance acts only in state 1.
	 */
	int feedState;
	/**
	 * Number of characters shown so far; FeedTextRunnable caps its copy at the text length.
	 */
	int charIndex;
	/**
	 * Delay between characters in milliseconds, set from the save data in startTimer.
	 */
	int delayMs = 0;
	private TextView nameLabel;
	private ImageSubView messageView;
	TextView messageLabel;

	public MessageFeedView(Context context) 
	{
		super(context);
		TutorialLayout l = new TutorialLayout("i_event.csv");
		
		messageView = (ImageSubView) l.createView("message");
		Rect messageFrame  = new Rect(messageView.getRect());
		
		// The background image sits at 0,0 inside this view, which itself takes the background's
		// frame, so the two line up.
		messageView.setLayoutParams(ResourceUtil.createLayoutParams(0, 0, messageFrame.width(), messageFrame.height()));
		this.setLayoutParams(ResourceUtil.createLayoutParamsFromRect(messageFrame));
		this.setBackgroundColor(Color.TRANSPARENT);
		
		nameLabel   = (TextView) l.createView("name_label");
		nameLabel.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        nameLabel.setSingleLine(true);
    
		messageLabel = (TextView) l.createView("message_label");
		Rect messageLabelFrame = l.getClipRect("message_label");
		messageLabel.setLayoutParams(ResourceUtil.createLayoutParamsFromRect(messageLabelFrame));
		messageLabel.setGravity(Gravity.LEFT | Gravity.TOP);
		messageLabel.setLines(3);
		
		// FrameLayout draws later children on top, so both labels sit over the background image.
		this.addView(messageView);
		this.addView(messageLabel);
		this.addView(nameLabel);
	}

	public void onFeedFinished() 
	{
		
	}

	public void startFeed(String pTargetStr, boolean pIsCleanLabel) 
	{
		// Null or empty text is ignored, leaving the current text and feed untouched.
		if(pTargetStr == null || pTargetStr.length() <= 0)
        {
            return;
        }
  
        this.pending = new StringBuilder(pTargetStr);
        // With false the text is only stored; no tick runs until startTimer is called.
        if(pIsCleanLabel)
        {
            this.startTimer();
        }
	}

	public void restart() 
	{
		refresh();
	}

	public void release() 
	{
		// Children are detached first, then each owned resource is released and every field
		// cleared; runnables already posted find pending or delegate null and do nothing.
		ResourceUtil.removeAllChildren(this);
		
		if(messageView != null){
			messageView.release();
			messageView = null;
		}
		if(timer != null){
			timer.cancel();
			timer = null;
		}
		
		delegate  = null;
		nameLabel = null;
		messageLabel = null;
		pending = null;
	}

	public void clearText() 
	{
		// With pending null, any queued FeedTextRunnable returns without writing; the timer is
		// then cancelled.
		pending = null;
        messageLabel.setText(pending);
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
	}

	public boolean isReadyToAdvance() 
	{
        // Only while feeding: sets charIndex to the text length and returns true. For a
        // 10-character text, charIndex becomes 10.
        if (pending != null && feedState == 1 /* kMessageFeedStep_StartFeeding */) {
            int textLength;
            textLength = pending.length();
            GlUtils.logWarn("_message_feed_step = " + feedState);
            charIndex = textLength;
            return true;
        }
        return false;
    }

	public void startTimer()
	{
		// An earlier feed's timer is cancelled first so its ticks do not keep advancing the new
		// count.
		if(timer != null){
			timer.cancel();
			timer.purge();
		}
		
		// A nonzero messageVolume becomes the per-character delay in ms; zero keeps the previous
		// delayMs, which starts at 0.
		int msgType =  SaveDataManager.getInstance().messageVolume;
		if(msgType != 0){
			delayMs = msgType;
		}
		
		feedState = 0 /* kMessageFeedStep_Begin */;
		charIndex = 0;
		timer = new Timer();
		// The first tick runs at once and shows the first character.
		timer.schedule(new FeedTickTask(this), 0);
	}

	public void refresh() 
	{
		// clearText nulls pending, so the label ends empty and the feed is stopped.
		clearText();
        messageLabel.setText(pending);
	}

	public void setDelegate(MessageFeedDelegate delegate)
	{
		this.delegate = delegate;
	}

	public void setIsDrawing(boolean pIsDrawing) 
	{
		this.drawing = pIsDrawing;
	}

	public void setMessage(String pMsgStr) 
	{
		startFeed(pMsgStr, true);
	}

	public void setName(String pNameStr) 
	{
        if(nameLabel != null)
        {
            nameLabel.setText(pNameStr);
        }
	}

	public void setTextSize(float pSize) 
	{
		if(messageLabel != null){
			messageLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, pSize);
		}
	}
	
    

}
