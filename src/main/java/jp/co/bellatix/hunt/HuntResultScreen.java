/*
 * Hosts a hunt and its result. setup only stores the area, difficulty and two data lists, and
 * pauseAll later builds a HuntView from them, so setup must run first. sendResult posts the
 * tile-set data through a new GameConnection. showResult swaps the map view for a result view with
 * an info text and a back button. release frees the request, button, dialog and view before the
 * base class does.
 */
package jp.co.bellatix.hunt;

import android.content.Context;

import com.valvirio.android_googleplay.guardiancrossE.APKExpansionFilesDownloaderActivitya;
import com.valvirio.battle.GameConnection;
import com.valvirio.battle.HuntListener;
import com.valvirio.animation.BaseLayout;
import com.valvirio.a.a.hunt.HuntResultView;
import com.valvirio.config.dialog.ButtonDelegate;
import com.valvirio.config.dialog.InfoView;
import com.valvirio.config.dialog.LocalizedStrings;
import com.valvirio.config.dialog.ModalView;
import com.valvirio.config.dialog.TouchButton;
import com.valvirio.config.dialog.TutorialLayout;
import com.valvirio.config.dialog.ViewListener;

import jp.co.fentevan.payment.ScriptEventView;
import jp.co.bellatix.view.GlUtils;

public final class HuntResultScreen extends BaseLayout
{
	private GuardianInfoList huntData;
	private GuardianInfoList resultData;
	private int difficulty;
	private int areaId;

	GameConnection resultRequest;
	HuntView battleView;

	TouchButton backButton;

	/**
	 * Copied from ScriptEventView's tutorialFlag in pauseAll; while false, onMessage drops every
	 * event.
	 */
	private boolean paymentReady = false;

	private ModalView messageDialog;

	static {
		APKExpansionFilesDownloaderActivitya.init();
	}

	public HuntResultScreen(Context context)
	{
		super(context);
	}


	final void sendResult()
	{
		GameConnection sender;
		int width;
		sender = new GameConnection();
		sender.listener = requestListener;
		width = battleView.getTileSet().colCount;
		// A fresh GameConnection is made on each call, with results going to requestListener. The
		// column count, layers and pending data of the tile set are passed with false, and then
		// retryOrSave is called on it.
		sender.requestHuntBatch(width, battleView.getTileSet().layers, battleView.getTileSet().pending, false);
		sender.retryOrSave();
	}


	private ButtonDelegate backListener = new HuntButtonListener(this);
	/** 結果画面を表示する */
	final void showResult()
	{
		// The map view added in pauseAll is removed before the result view takes its place.
		removeView(battleView.getMapView());

		final String INFO_RESULT = "info_result";
		InfoView infoView = new InfoView(getContext());
		String text = LocalizedStrings.get(INFO_RESULT);
		infoView.setText(text);

		TutorialLayout areaData = new TutorialLayout("i_hunt_area.csv");
		final String BACK_BUTTON = "back";
		// The back button comes from the "back" entry of the area layout, and its clicks go to
		// backListener.
		backButton = (TouchButton)areaData.createView(BACK_BUTTON);
		backButton.setBackgroundColor(0);
		backButton.setDelegate(backListener);

		HuntResultView mapView = new HuntResultView(getContext())
				.showResult(battleView.getTileSet().layers, battleView.getTileSet().pending, battleView.getTileSet().dirty, battleView.getTileSet().cache);

		mapView.addView(infoView);
		mapView.addView(backButton);
		addView(mapView);

		boolean bChecked = true;
		setEnabled(bChecked);
	}


	final void showMessage()
	{
		final String MESSAGE_LOGIN_TO_RECEIVE = "hunt_message6";
		String message = LocalizedStrings.get(MESSAGE_LOGIN_TO_RECEIVE);
		// The OK dialog is kept in messageDialog so that release can free it; its buttons report
		// to modalListener.
		messageDialog = ModalView.showOk(message);
		messageDialog.setModalViewDelegate(modalListener);
		addView(messageDialog);
		return;
	}


	/**
	 * Only stores the values, since nothing is built until pauseAll reads them. It returns this so
	 * the call can be chained after the constructor.
	 */
	public HuntResultScreen setup(int areaId, int difficulty, GuardianInfoList huntData, GuardianInfoList resultData)
	{
		this.areaId = areaId;
		this.difficulty = difficulty;
		this.huntData = huntData;
		this.resultData = resultData;
		return this;
	}


	@Override
	public void onMessage(String eventName)
	{
		// Events are dropped if they arrive before pauseAll has created battleView, or if the
		// tutorial flag read there was false.
		if (paymentReady && battleView != null)
			battleView.queueMessage(eventName);
	}


	@Override
	public void pauseAll()
	{
		super.pauseAll();

		paymentReady = ScriptEventView.obtain().tutorialFlag;
		// Without the tutorial flag, this screen registers itself as ScriptEventView's target
		// object.
		if (!paymentReady)
			ScriptEventView.obtain().setTargetObject((Object) this);

		// A new HuntView is built on every pauseAll call, from setup's values and the flag just
		// read.
		battleView = HuntView.create(getContext(), areaId, difficulty, paymentReady, huntData, resultData);
        battleView.setListener(battleListener);
        addView(battleView);
		addView(battleView.getMapView());
	}


    @Override
    public void release() {
    	if (resultRequest != null)
        	resultRequest.clearState();
        resultRequest = null;

        if (backButton != null)
			backButton.recycle();
        backButton = null;

        if (messageDialog != null)
        	messageDialog.release();
        messageDialog = null;

        GlUtils.disposeIfNotNull(battleView);

        super.release();
    }


	public final void pauseRenderer() {
		if (battleView != null) {
			GlUtils.logWarn("surfaceView != null");
        	// The renderer is assumed to be a HuntScene. A null view or a null renderer makes this
        	// method do nothing.
        	HuntScene renderer = (HuntScene)battleView.getGLRenderer();
        	if (renderer != null) {
        		GlUtils.logWarn("renderer != null");
        		renderer.pause();
				return;
            }
        }
    }

    public final void resumeRenderer() {
    	if (battleView != null) {
    		HuntScene renderer = (HuntScene)battleView.getGLRenderer();
    		if (renderer != null)
	            renderer.resume();
        }
    }


	// Callback
    HuntListener requestListener = new DialogResultHandler(this);
    private EventCallback battleListener = new CallbackRelay(this);

    private ViewListener modalListener = new ViewClickListener(this);
}
