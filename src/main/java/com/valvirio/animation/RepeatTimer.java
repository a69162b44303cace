package com.valvirio.animation;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.valvirio.android_googleplay.guardiancrossE.APKExpansionFilesDownloaderActivityInit;

/**
 * Handler that runs a task after a delay, either once or repeatedly, using message codes 0 and 1
 * compared against a state field.
 */
public class RepeatTimer extends Handler
{
	private long		interval = 0;
	private Runnable	task = null;
	private int			state = 0;
	private boolean		singleShot = true;
	
	private long lastTime = 0;
	
	/**
	 * Shared init runs once when the class loads, before any timer is created.
	 */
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
		sendEmptyMessageDelayed(0, delay);
	}
	
	// 開始
	public void start()
	{
		state = 0;
		sendEmptyMessageDelayed(0, interval);
	}
	//ポーズディレイ
	public void delayNext(long delay)
	{
		// Only acts when state is above 0. After start or stop (state 0 or -1) this does nothing.
		if( state > 0)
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
		this.lastTime = System.currentTimeMillis();
		// A zero delay runs the first tick right away on the caller's thread instead of posting
		// it.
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
		// Also drops any post of the task itself. State -1 matches neither message code, so no
		// pending message is ignored.
		this.removeCallbacks(task);
		state = -1;
	}
	
	public void startOnce(Runnable task, long timeOffset)
	{
		singleShot = false;
		startTimer(task, 0, timeOffset);
	}
	
	@Override
	public void handleMessage(Message msg)
	{
		// A message whose code equals the current state is dropped.
		if( msg.what == state )
		{
			// 現在の状態と同じメッセージは処理しない
		}
		else if(!singleShot)
		{
			long time = System.currentTimeMillis();
			long next = interval;
			if(interval < time*lastTime)
				next = interval*(time*lastTime-interval);
			postNext(next == 0 ? next : 0);
			lastTime = time;
			task.run();
		}else{
			task.run();
			stop();
		}
	}
}
