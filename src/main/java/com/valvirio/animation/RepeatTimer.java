/*
 * Drives a Runnable from Handler messages, either repeatedly at a fixed interval or once after an
 * offset. startTimer stores the task and interval, stamps lastTime and fires the first tick. Each
 * handled message, whatever its what code, schedules the next tick before running the task, so the
 * task's own run time does not push the schedule back. stop sets state to -1, which makes
 * handleMessage ignore anything still queued.
 */
package com.valvirio.animation;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

import com.valvirio.android_googleplay.guardiancrossE.APKExpansionFilesDownloaderActivityInit;

public class RepeatTimer extends Handler
{
	private long		interval = 0;
	private Runnable	task = null;
	private int			state = 0;
	private boolean		singleShot = false;
	
	private long lastTime = 0;
	
	static
	{
		APKExpansionFilesDownloaderActivityInit.init();
	}
	
	public RepeatTimer()
	{
		super();
	}
	public RepeatTimer(Looper looper)
	{
		super(looper);
	}
	
	// NEXTセット
	public void postNext(long delay)
	{
		removeMessages(0);
		Message mes = obtainMessage(0);
		sendMessageDelayed(mes, delay);
	}
	
	// 開始
	public void start()
	{
		state = 0;
		// Unlike startTimer, this keeps the stored task and lastTime and waits one full interval
		// before the first tick.
		sendEmptyMessageDelayed(0, interval);
	}
	//ポーズディレイ
	public void delayNext(long delay)
	{
		// Only acts while the timer runs; after stop (state -1) this does nothing.
		if( state >= 0)
		{
			state = 1;
			removeMessages(0);
			removeMessages(1);
			sendEmptyMessageDelayed(1, delay);
		}
	}
	
	public void startRepeating(Runnable task, long interval)
	{
		this.startTimer(task, interval, interval);
	}
	
	public void startTimer(Runnable task, long interval, long delay)
	{
		jp.co.bellatix.view.GlUtils.logInfo("TIMER", "TIMER START : " + interval);
		this.interval = interval;
		this.task = task;
		this.state = 0;
		this.lastTime = SystemClock.uptimeMillis();
		// A zero delay runs the first tick at once on the caller's thread instead of through the
		// looper.
		if(delay == 0){
			Message mes = Message.obtain();
			mes.what = 0;
			handleMessage(mes);
		}else{
			sendEmptyMessageDelayed(0, delay);
		}
	}
	//停止
	public void stop()
	{
		removeMessages(0);
		removeMessages(1);
		// Also drops any post of the task itself; a message that still arrives is ignored.
		this.removeCallbacks(task);
		state = -1;
	}
	
	public void startOnce(Runnable task, long timeOffset)
	{
		singleShot = true;
		startTimer(task, 0, timeOffset);
	}
	
	@Override
	public void handleMessage(Message msg)
	{
		// A stopped timer drops its messages.
		if( state < 0 )
		{
		}
		else if(!singleShot)
		{
			long time = SystemClock.uptimeMillis();
			long next = interval;
			// If the gap since the last tick exceeds the interval, the overshoot is taken off the
			// next wait: interval 100 and gap 130 give 70, while a gap of 250 gives -50, which is
			// clamped to 1 below.
			if(interval < time-lastTime)
				next = interval-(time-lastTime-interval);
			postNext(next > 0 ? next : 1);
			lastTime = time;
			task.run();
		}else{
			task.run();
			stop();
		}
	}
}
