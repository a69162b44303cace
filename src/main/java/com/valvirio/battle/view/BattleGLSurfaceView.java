/*
 * Turns battle-screen requests into Runnable tasks passed to queueEvent. Each task keeps this view
 * as owner and later works on the renderer's named views. Views are created under a key by tasks
 * such as CreateBattleLogTask or CreateActionViewTask, and later tasks look them up by that key,
 * so a lookup finds nothing if it runs before the creating task. Most effect requests capture a
 * Throwable at call time so that a failure inside the task can be logged with the caller's stack.
 * Touch input goes to the BattleGLRenderer first, then to the start or end effect view.
 */
package com.valvirio.battle.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Looper;
import android.view.MotionEvent;

import com.valvirio.animation.RepeatTimer;
import com.valvirio.battle.effect.BattleCardEffect;
import com.valvirio.battle.effect.ScalingTouchButton;
import com.valvirio.card.ui.Card;
import com.valvirio.config.dialog.TutorialLayout;
import com.valvirio.effect.overlay.CompletionListener;
import com.valvirio.android_googleplay.guardiancrossE.APKExpansionFilesDownloaderActivitya;
import jp.co.bellatix.gl.BasicGLSurfaceView;
import jp.co.bellatix.gl.BaseGLComponent;
import jp.co.bellatix.gl.GLAnimation;
import jp.co.bellatix.gl.GLRenderer;
import jp.co.bellatix.view.GlUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class BattleGLSurfaceView
	extends BasicGLSurfaceView
	implements BattleEffectListener
{

static {
	// Runs once when the class is loaded, before any instance exists.
	APKExpansionFilesDownloaderActivitya.initialize();
}
	/**
	 * The renderer is expected to be a BattleGLRenderer: onPause, onTouchEvent and several tasks
	 * cast it to that type.
	 */
	public BattleGLSurfaceView(Context context, GLRenderer renderer) {
		super(context, renderer);

GlUtils.logInfo("BattleGL", "BattleGLSurfaceView()");}

public void resetBattle()
{
	// new Throwable records the stack trace of this call on the calling thread, not where the task
	// later runs. The other effect requests use the same pattern.
	Throwable t = new Throwable();
	this.queueEvent(new DeallocBattleStartEffectTask(this, t));
}

/**
 * numSturned is passed on as the index that BattleEffectView.playEffect receives.
 */
public void playBattleEffect(int numSturned, BattleCardEffect actorCard, BattleCardEffect targetCard) {
	this.queueEvent(new PlayBattleEffectTask(this, numSturned, actorCard, targetCard));
}

/**
 * The created view is registered as "battle_effect_view", the key that playBattleEffect's task
 * looks up.
 */
public void createEffectView(Context context, Rect rect, Looper useMainLooper)
{
	this.queueEvent(new CreateEffectViewTask(this, useMainLooper, rect));
}

/**
 * The background is loaded as soon as the task runs, through the renderer's loadBackground.
 */
public void setBackground(Bitmap bitmap, Rect rect) {
	this.queueEvent(new SetBackgroundTask(this, bitmap, rect));
}

/**
 * Registers "battle_log_view", which addBattleLog and setBattleLogColor need to exist first.
 */
public void createBattleLogView(Rect rect){
	this.queueEvent(new CreateBattleLogTask(this, rect));
}

public void showBattleMessage(RepeatTimer timer) {
	Throwable throwable = new Throwable();
	this.queueEvent(new StartBattleEndEffectTask(this, timer, throwable));
}

public void runBattleAction(RepeatTimer timer, CompletionListener listener, TutorialLayout tutorial, HashMap<Integer, Integer> finishedParams, EffectEndListener effectEndListener) {
	Throwable throwable = new Throwable();

	this.queueEvent(new LvUpEffectTask(this, timer, effectEndListener, listener, tutorial, finishedParams, throwable));
}

public void runDamageAction(RepeatTimer timer, CompletionListener listener, TutorialLayout tutorial, boolean noEvaluation, int damageValue, EffectEndListener effectEndListener) {
	Throwable throwable = new Throwable();

	this.queueEvent(new BattleEndFriendTask(this, timer, effectEndListener, listener, tutorial, noEvaluation, damageValue, throwable));
}

public void runSkillAction(RepeatTimer timer, CompletionListener listener, TutorialLayout tutorial, boolean noEvaluation, String skillText, HashMap<Integer, Integer> finishedParams, EffectEndListener effectEndListener) {
	Throwable throwable = new Throwable();

	this.queueEvent(new BattleEndColloseumTask(this, timer, effectEndListener, listener, tutorial, noEvaluation, skillText, finishedParams, throwable));
}

public void runSpecialAction(RepeatTimer timer, CompletionListener listener, TutorialLayout tutorial, boolean noEvaluation, HashMap<Integer, Integer> finishedParams, int stoneNum, boolean selected, boolean stoneRemains, EffectEndListener effectEndListener) {
	Throwable throwable = new Throwable();

	this.queueEvent(new BattleEndMapTask(this, timer, effectEndListener, listener, tutorial, noEvaluation, finishedParams, stoneNum, selected, stoneRemains, throwable));
}

public void setupCharacters(RepeatTimer timer, TutorialLayout tutorial, ArrayList<Card> friends, ArrayList<Card> enemies, String enemyName)
{
	this.queueEvent(new BattleStartEffectTask(this, timer, tutorial, friends, enemies, enemyName));
}

public void showCharacter(TutorialLayout tutorial, Rect viewRect, boolean visible)
{
	this.queueEvent(new AddStartEffectViewTask(this, tutorial, viewRect, visible));
}

public void setSkipButton(TutorialLayout tutorial, boolean skipSecondary)
{
	this.queueEvent(new SetSkipButtonTask(this, tutorial, skipSecondary));
}

/**
 * The text is dropped if the log view is absent when the task runs.
 */
public void addBattleLog(String boader)
{
	this.queueEvent(new AddBattleLogTask(this, boader));
}

/*override*/ public void setPlaybackSpeed(String directionKey, float less)
{
	// Shakes the card view registered under directionKey, at speed less.
	Throwable throwable = new Throwable();
	this.queueEvent(new SetShakeEffectTask(this, directionKey, less, throwable));
}

/*override*/ public void setOffset(String positionKey, int start, int end, float holdTime)
{
	// Cross-fades the card view named positionKey from image start to image end over holdTime.
	Throwable throwable = new Throwable();
	this.queueEvent(new SetFadeEffectTask(this, positionKey, start, end, holdTime, throwable));
}

/*override*/ public void setDuration(String positionKey, long holdTime)
{
	Throwable throwable = new Throwable();
	this.queueEvent(new WhiteViewAnimationTask(this, positionKey, holdTime, throwable));
}

@Override
public void setStartTime(String positionKey, long showTime, float holdTime, float hideTime)
{
	Throwable throwable = new Throwable();
	this.queueEvent(new BlockDamageEffectTask(this, positionKey, showTime, holdTime, hideTime, throwable));
}

@Override
public void addTextureView(String callback, Bitmap bitmap, Rect rect, GLAnimation animation, String effectKey, boolean visible)
{
	GlUtils.logInfo("CardView", "Pos : " + getWidth() + "," + getHeight());
	Throwable throwable = new Throwable();
	this.queueEvent(new AddBitmapGLViewTask(this, visible, effectKey, bitmap, rect, animation, callback, throwable));
}

/**
 * Creates a card view from rect and isFlip and registers it under callback, so later effect calls
 * using that name can find it.
 */
@Override
public void setClipRect(String callback, Rect rect, boolean isFlip)
{
	this.queueEvent(new CreateActionViewTask(this, rect, isFlip, callback));
}

/**
 * fadeValue becomes the level passed to the card's appear call, and textureKey becomes the effect
 * context's texture.
 */
@Override
public void addEffectLayer(String viewKey, Card textureKey, String colorIndex, int fadeValue)
{
	Throwable throwable = new Throwable();
	this.queueEvent(new SetAppearEffectTask(this, viewKey, textureKey, fadeValue, throwable));
}

@Override
public void addEffectView(String callback, TutorialLayout tutorial, String font, String text, Rect rect, GLAnimation animation, boolean visible)
{
	Throwable throwable = new Throwable();
	this.queueEvent(new AddGLViewTask(this, visible, tutorial, font, text, rect, animation, callback, throwable));
}

/*override*/ public void setTexture(String texture, GLAnimation animation)
{
	// Uses the current wall-clock time in milliseconds as the start time.
	this.setTextureWithDuration(texture, animation, System.currentTimeMillis());
}

/*override*/ public void setTextureWithDuration(String texture, GLAnimation animation, long startTime)
{
	// The named view must already be registered and be a GLView.
	Throwable throwable = new Throwable();
	this.queueEvent(new StartAnimationTask(this, texture, animation, startTime, throwable));
}

public void setOverlay(Bitmap bitmap, Rect rect) {
	this.queueEvent(new BitmapDrawTask(this, bitmap, rect));
}

@Override
public void dispose() {
	super.dispose();
}

/**
 * Disables the renderer before pausing so that onTouchEvent ignores touches; the next onPreRender
 * enables it again.
 */
@Override
public void onPause() {
	BattleGLRenderer renderer = (BattleGLRenderer)this.getGLRenderer();
	if (renderer != null) {
		renderer.setEnabled(false);
	}
	super.onPause();
}

/*override*/ @Override
public boolean onTouchEvent(MotionEvent event)
{
	// The base class receives every event, including those ignored below.
	super.onTouchEvent(event);

	boolean ret = false;
	boolean intercepted = false;

	// Returns false when there is no renderer or while it is disabled.
	if (this.getGLRenderer() == null)
	{
		return ret;
	}

	if (!((BattleGLRenderer)this.getGLRenderer()).getEnabled())
	{
		return ret;
	}

	// handleTouch returns false for touches on the skip button or when no skip button exists.
	// Those touches count as consumed without reaching the effect views.
	if (!((BattleGLRenderer)this.getGLRenderer()).handleTouch(event))
	{
		intercepted = true;
	}
	else
	{
		BaseGLComponent component = this.getGLRenderer().getNamedView("battle_start_effect_view");
		// The start effect view takes the touch while onFinished returns false (the intro is still
		// playing); otherwise the end effect view gets it, if present.
		if (component != null && !((BattleStartEffectView2)component).onFinished())
		{
			((BattleStartEffectView2)component).onTouchDown(event);
			intercepted = true;
		}
		else
		{
			// Once the start effect has finished or is absent, an end effect view, if registered,
			// must be a ScalingTouchButton.
			if ((component = this.getGLRenderer().getNamedView("battle_end_effect_view")) != null)
			{
				((ScalingTouchButton)component).onTouchEvent(event);
				intercepted = true;
			}
			else
			{
				intercepted = true;
			}
		}
	}

	// Every path past the disabled check sets intercepted to true, so the method returns true
	// whenever the renderer exists and is enabled.
	ret = intercepted;
	return ret;
}

/**
 * Calls onFinished on the card view registered under callback.
 */
@Override
public void setAttackEffect(String callback) {
	Throwable throwable = new Throwable();
	this.queueEvent(new SetAttackEffectTask(this, callback, throwable));
}

/**
 * index is passed to the log view's setTagColor.
 */
public void setBattleLogColor(int index) {
	this.queueEvent(new SetBattleLogColorTask(this, index));
}

/**
 * Fades out the card view registered under name.
 */
@Override
public void setDeadEffect(String name) {
	Throwable throwable = new Throwable();
	this.queueEvent(new SetDeadEffectTask(this, name, throwable));
}

@Override
public void setRevivalEffect(String name) {
	Throwable throwable = new Throwable();
	this.queueEvent(new RevivalEffectTask(this, name, throwable));
}

}
