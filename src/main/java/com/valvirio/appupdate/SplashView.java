/*
 * Splash screen that drives startup as a phase machine advanced by a 33 ms RepeatTimer. It fades a
 * logo in, holds it, fades it out, starts a version check, downloads and loads resources, loads
 * the sound table on a thread, switches the root state and then shows the title screen.
 * Asynchronous steps set loading, which freezes ticking until a callback or ResourceLoadTask
 * clears it. The version check parks phase at -1 until VersionCheckListener.onPassed sets 5.
 * Attaching to a window resets the machine and starts the timer; detaching or release stops the
 * timer and interrupts the sound thread.
 */
package com.valvirio.appupdate;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.MotionEvent;

import com.valvirio.android_googleplay.guardiancrossE.APKExpansionFilesDownloaderActivitya;
import com.valvirio.animation.BaseLayout;
import com.valvirio.animation.DownloadListener2;
import com.valvirio.animation.RepeatTimer;
import com.valvirio.animation.ResourceDownloader;
import com.valvirio.animation.ResourceDownloader2;
import com.valvirio.animation.ResourceUtil;
import com.valvirio.battle.GameConnection;
import com.valvirio.battle.HuntListener;
import com.valvirio.battle.SaveDataManager;
import com.valvirio.config.dialog.ImageSubView;
import com.valvirio.config.dialog.TutorialLayout;

import java.io.File;
import java.util.HashMap;

import jp.co.fentevan.payment.IntegerIds;
import jp.co.fentevan.payment.RootViewController;
import jp.co.bellatix.view.GlUtils;
import jp.co.bellatix.view.LoadListener;
import jp.co.bellatix.view.ResourceLoader;

public class SplashView
extends BaseLayout
	implements DownloadListener2, HuntListener, LoadListener
{
	private final String tag = "SplashView";
	/**
	 * Seconds spent fading in and fading out; INIT_WAIT_TIME is the hold between them.
	 */
	final static float INIT_FADE_TIME = 0.5f;
	final static float INIT_WAIT_TIME = 1.5f;
	private RepeatTimer frameTimer;
	private float fadeTime;
	private ImageSubView logoView;
	private boolean touched;
	/**
	 * 0 to 3 run the logo, 4 starts the version check, -1 waits, 5 downloads, 6 loads, 7 loads
	 * sounds, 8 switches state and 99 finishes. Package-private so VersionCheckListener can set
	 * it.
	 */
	int phase;
	/**
	 * ResourceLoadTask sets this to null when it finishes.
	 */
	Thread resourceThread = null;
	private GameConnection request;
	boolean loading =  false;
	
	public SplashView(final Context context) {
		super(context);
		
		final TutorialLayout dict = new TutorialLayout("i_title.csv");

		this.setBackgroundColor(0xff000000);
		
		logoView = (ImageSubView)dict.createView("sqex_logo");
		this.addView(logoView);
		// The logo starts fully transparent for the phase 0 fade-in.
		logoView.setAlpha(0x00);
	}

	final void showDialog(final String title, final String detail,
						final DialogInterface.OnClickListener listener) {
		showFormattedDialog(title, detail, null, listener);
	}
	
	final void showFormattedDialog(final String title, final String detail, final String arg,
						final DialogInterface.OnClickListener listener) {
		final HashMap<String, String> dict =
				ResourceDownloader.loadResourceMap(RootViewController.getInstance());

		// title, detail and the button label are keys into the resource map, not display text;
		// arg, when given, fills the message's format placeholder.
		String message = dict.get(detail);
		if (null != arg)
			message = String.format(message, arg);
		
		final AlertDialog.Builder builder
				= new AlertDialog.Builder(RootViewController.getInstance());
		// Not cancelable, so only the OK button, and its listener, can dismiss the dialog.
		builder.setCancelable(false);
		builder.setTitle(dict.get(title));
		builder.setMessage(message);
		builder.setPositiveButton(dict.get("dialog_button_ok"), listener);
		final AlertDialog dialog = builder.create();
		dialog.show();
	}
	
	final void tick() {
		// Ticks do nothing while loading is true; onComplete, onPause and ResourceLoadTask clear
		// it.
		if(loading)
		{
			return;
		}
		if(touched == true)
		{
			// After a touch, each tick advances fadeTime by about a fifteenth of a second, twice
			// the normal pace.
			fadeTime += 0.0666666666666666f;
		}
		else
		{
			fadeTime += (1f / 30f);
		}
		
		// fadeTime still advances with no logo, but ticks that come after release stop here.
		if (logoView == null)
		{
			return;
		}


		if (phase == 0) {
			// Overshoot is kept: fadeTime 0.53 ends phase 0 and carries 0.03 into the hold.
			if (INIT_FADE_TIME < fadeTime) {
				logoView.setAlpha(0xff);
				fadeTime -= INIT_FADE_TIME;
				phase = 1;
			} else {
				// With fadeTime 0.25 this gives (int)(255 * 0.5) = 127.
				final int alpha = (int)(0xff * (fadeTime / INIT_FADE_TIME));
				logoView.setAlpha(alpha);
			}
		} else if (1 == phase) {
			// Phase 1 lasts a single tick; phase 2 then holds the logo opaque for INIT_WAIT_TIME.
			phase = 2;
		} else if (2 == phase) {
			if (INIT_WAIT_TIME <= fadeTime) {
				logoView.setAlpha(0xff);
				fadeTime -= INIT_WAIT_TIME;
				phase = 3;
			}
		} else if (3 == phase) {
			if (INIT_FADE_TIME < fadeTime) {
				logoView.setAlpha(0x00);
				fadeTime -= INIT_FADE_TIME;
				phase = 4;
			} else {
				// With fadeTime 0.25 this gives (int)(255 * 0.25 / 0.5) = 127.
				final int alpha = (int)(0xff * (INIT_FADE_TIME - fadeTime) / INIT_FADE_TIME);
				logoView.setAlpha(alpha);
			}
		} else if (4 == phase) {
			// -1 matches no branch, so ticks only advance fadeTime until
			// VersionCheckListener.onPassed sets 5; the listener's other outcomes leave it at -1.
			this.phase = -1;
			ConnectionState.setConnected(false);
			// version check
			GameConnection.startSession(new VersionCheckListener(this), getContext());
		} else if (5 == phase) {
			phase = 6;
			// ResourceDownloader is used unless the RESOURCE_DL_SERVER integer resource is 1,
			// which selects ResourceDownloader2.
			if (RootViewController.getInstance().getResources().getInteger(IntegerIds.RESOURCE_DL_SERVER) != 1)
			{
				boolean started = true;
				final ResourceDownloader downloader = ResourceDownloader.getInstance();
				if (null != downloader) {
					try {
						loading = true;
						RootViewController.setLoadingVisible(true);
						downloader.init(RootViewController.getInstance(), downloader.getName(getContext()), new File(ResourceDownloader2.getResourceDir()), this);
						downloader.start();
						downloader.showProgressDialog(RootViewController.getInstance());
					} catch (final Exception e) {
						GlUtils.throwRuntime(tag, "Can not get resource list.");
						started = false;
					}
				} else {
					started = false;
				}
				// On failure the splash shows an error, hides loading and stops the timer, so it
				// stops advancing with phase left at 6.
				if (!started) {
					RootViewController.showErrorMessage(null);
					RootViewController.setLoadingVisible(false);

					if(frameTimer != null)
					{
						frameTimer.stop();
						frameTimer = null;
					}

					return;
				}
			}
			else
			{
				RootViewController.setLoadingVisible(true);
				loading = true;
				ResourceDownloader2.start(getContext(), this);
			}
		} else if (6 == phase) {
			// Ticks pause here until the loader reports back, because loading is set.
			phase = 7;
			loading = true;
			final File resDir = new File(ResourceDownloader2.getResourceDir());
			if ((resDir.exists()) && (resDir.isDirectory())) {
				// load asynchronously
				final ResourceLoader loadManager = ResourceLoader.getInstance();
				loadManager.load(RootViewController.getInstance(), resDir.getPath(), this);
			} else {
				GlUtils.throwRuntime(tag, "res path err.");
			}
		} else if (7 == phase) {
			phase = 8;
			loading = true;
			// The sound table loads on its own thread; the task clears loading and resourceThread
			// when it is done.
			resourceThread = new Thread(new ResourceLoadTask(this));
			resourceThread.start();
		} else if (8 == phase) {
			RootViewController.setState(2);
			RootViewController.attachScriptEventView();
			// The next tick runs phase 99, which hides loading, stops the timer and opens the
			// title screen.
			phase = 99;
		} else if (99 == phase) {
			RootViewController.setLoadingVisible(false);

			if (null != frameTimer) {
				frameTimer.stop();
				frameTimer = null;
			}
			
			ConnectionState.setConnected(false);
			showTitleScreen();
			phase = 0;
		}
		invalidate();
	}

	private void showTitleScreen(){
		TitleView login = new TitleView(this.getContext());
		RootViewController.getInstance().onViewClosed(login, false);
	}

	@Override
	public void onComplete() {
	    loading = false;
	}

	@Override
	public void onError(final int errCode, final String mess) {
		GlUtils.logInfo("DEBUG", "downloadError " + mess);
		RootViewController.showErrorMessage(mess);
	}
	
	@Override
	public void onTouchDown(MotionEvent e) {
		this.touched = true;
	}
	
	@Override
	public void onSelected(final GameConnection connection) {
		// A failed reply marks the connection as offline and writes a check file; the title screen
		// opens either way.
		if (connection.isDataReady()) {
			ConnectionState.setConnected(true);
		} else {
			ConnectionState.setConnected(false);
			SaveDataManager.getInstance().saveCheckFile(getContext(), true);
		}
		showTitleScreen();
		if(request != null)
		{
			request.clearState();
			request = null;
		}
	}

	@Override
	public void onCancelled(final GameConnection connection) {
		if(request != null)
		{
			request.clearState();
			request = null;
		}
	}

	@Override
	public void release() {
		// Timer, thread, request and downloader are all stopped so nothing keeps ticking into the
		// released view.
		super.release();

		ResourceUtil.removeAllChildren(this);
		ResourceUtil.removeFromParent(this);

		if (logoView != null) {
			logoView.setImageBitmap(null);
			logoView = null;
		}
		if(resourceThread != null)
		{
			resourceThread.interrupt();
			resourceThread = null;
		}

	    if(frameTimer != null)
	    {
	    	frameTimer.stop();
	    	frameTimer = null;
	    }

		if (null != request) {
			request.clearState();
			request = null;
		}
		
		ResourceDownloader2.release();
	}

	@Override
	public void onStop() {
	}
	
	@Override
	public void onPause() {
		// Clearing loading on pause lets ticks proceed again even if an asynchronous step has not
		// reported.
		this.loading = false;
	}
	
	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();

		if (null != resourceThread) {
			resourceThread.interrupt();
			resourceThread = null;
		}

	    if (null != frameTimer) {
	    	frameTimer.stop();
	    	frameTimer = null;
	    }
	    
	    ResourceDownloader2.release();
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();

		// Every attach restarts from phase 0 with a fresh timer, so re-attaching replays the logo.
		phase = 0;
		touched = false;
		loading = false;
		fadeTime = 0;
		
		// tick at about 30 fps
		this.frameTimer = new RepeatTimer();
		// 33 ms matches the 1/30 s step that tick adds to fadeTime.
		this.frameTimer.startRepeating(new SplashTickTask(this), 33);
	}
	
	static {
		APKExpansionFilesDownloaderActivitya.initialize();
	}
}
