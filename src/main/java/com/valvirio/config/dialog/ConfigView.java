/*
 * Builds a modal settings panel from the i_config.csv layout, all seeded from SaveDataManager:
 * localized labels, sliders for message speed and BGM and SE volume, and a normal/reverse scope
 * toggle pair. CloseClickListener and SeekChangeListener read the package-private view fields to
 * find which control fired, and they write changes back to SaveDataManager. The panel fades and
 * zooms in when attached, closing ends in detachDelegate, and dispose releases the views. The SE
 * slider joins the panel only through a posted SlideInRunnable, and onLayout needs both bgmSlider
 * and seSlider to exist.
 */
package com.valvirio.config.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.valvirio.android_googleplay.guardiancrossE.APKExpansionFilesDownloaderActivitya;
import com.valvirio.battle.SaveDataManager;
import com.valvirio.animation.ResourceUtil;

import java.util.ArrayList;

public class ConfigView extends FrameLayout {
    /**
     * Notified by detachDelegate when the dialog closes. It may stay null, and then closing only
     * removes the view.
     */
    private ViewListener modalDelegate;    
	/**
	 * These fields are package-private because the listener classes compare the event source
	 * against them by identity.
	 */
	ImageSubView basepanel;
	SeekBar messageSlider;
	SeekBar bgmSlider;
	SeekBar seSlider;
	SelectableGroupView normalToggle, reverseToggle;
	TouchButton closeButton;
	
    /**
     * One listener instance serves the close button and both toggles, and one seek listener serves
     * all three sliders.
     */
    private ButtonDelegate actionListener = new CloseClickListener(this);
    
    private SeekBar.OnSeekBarChangeListener seekListener = new SeekChangeListener(this);

    static {
        // Runs once when the class is first loaded, before any ConfigView is constructed.
        APKExpansionFilesDownloaderActivitya.initialize();
    }
    
	public ConfigView(Context context) {
		super(context);
		buildLayout();
	}
    private void buildLayout() {

    	// Every createView and getBounds lookup must happen before the layout.release() call at
    	// the end of this method.
    	TutorialLayout layout = new TutorialLayout("i_config.csv");
    	// Alpha 0x7f over black dims whatever lies behind the dialog to about half.
    	setBackgroundColor(Color.argb(0x7f,0,0,0));
    	// Each createView result is cast to the type this class expects, so the layout entry under
    	// that name must produce that view type or the cast fails.
    	basepanel = (ImageSubView) layout.createView("base");
    	basepanel.setEnabled(true);
    	addView(basepanel);
    	
    	closeButton = (TouchButton) layout.createView("close_button");
    	closeButton.setDelegate(actionListener);
    	addView(closeButton);
    	
    	TextView configLabel = (TextView) layout.createView("config_label");
    	configLabel.setGravity(Gravity.CENTER);
    	configLabel.setText(LocalizedStrings.get("config"));
    	basepanel.addView(configLabel);
    	
    	TextView messageLabel = (TextView) layout.createView("message_label");
    	messageLabel.setText(LocalizedStrings.get("config_message"));
    	basepanel.addView(messageLabel);
    	
    	TextView messageSlowLabel = (TextView) layout.createView("message_slow_label");
    	messageSlowLabel.setText(LocalizedStrings.get("config_slow"));
    	basepanel.addView(messageSlowLabel);

    	TextView messageFastLabel = (TextView) layout.createView("message_fast_label");
    	messageFastLabel.setGravity(Gravity.RIGHT);
    	messageFastLabel.setText(LocalizedStrings.get("config_fast"));
    	basepanel.addView(messageFastLabel);
    	
    	TextView bgmLabel = (TextView) layout.createView("bgm_label");
    	bgmLabel.setText(LocalizedStrings.get("config_bgm"));
    	basepanel.addView(bgmLabel);
    	
    	TextView bgmMiniLabel = (TextView) layout.createView("bgm_mini_label");
    	bgmMiniLabel.setText(LocalizedStrings.get("config_silent"));
    	basepanel.addView(bgmMiniLabel);
    	
    	TextView bgmMaxLabel = (TextView) layout.createView("bgm_max_label");
    	bgmMaxLabel.setGravity(Gravity.RIGHT);
    	bgmMaxLabel.setText(LocalizedStrings.get("config_high"));
    	basepanel.addView(bgmMaxLabel);
    	
    	TextView seLabel = (TextView) layout.createView("se_label");
    	seLabel.setText(LocalizedStrings.get("config_se"));
    	basepanel.addView(seLabel);
    	
    	TextView seMiniLabel = (TextView) layout.createView("se_mini_label");
    	seMiniLabel.setText(LocalizedStrings.get("config_silent"));
    	basepanel.addView(seMiniLabel);
    	
    	TextView seMaxLabel = (TextView) layout.createView("se_max_label");
    	seMaxLabel.setGravity(Gravity.RIGHT);
    	seMaxLabel.setText(LocalizedStrings.get("config_high"));
    	basepanel.addView(seMaxLabel);
     	
    	TextView scopeLabel = (TextView) layout.createView("scorpe_label");
    	scopeLabel.setText(LocalizedStrings.get("config_scope"));
    	basepanel.addView(scopeLabel);
    	
    	messageSlider = new SeekBar(getContext(), null, jp.co.fentevan.payment.SeekBarIds.customSeekBar);
    	
    	Rect messageRect = layout.getBounds("message_slider");

    	// Half of the extra 10% width. A 200 px rect becomes a 220 px slider, ratio is 10, and the
    	// left margin moves 10 px left so the slider stays centred on the rect. The BGM and SE
    	// sliders reuse this value, so they stay centred only while their rects are as wide as the
    	// message rect.
    	int ratio = (int) (messageRect.width() * 1.1f - messageRect.width()) / 2;
    	FrameLayout.LayoutParams messageParams = new FrameLayout.LayoutParams((int)(messageRect.width() * 1.1f),ViewGroup.LayoutParams.WRAP_CONTENT);
    	int g = Gravity.LEFT;
        messageParams.gravity = g;
    	messageParams.setMargins(messageRect.left - ratio, messageRect.top, messageRect.right, messageRect.bottom);
    	
    	messageSlider.setLayoutParams(messageParams);
    	// All three sliders run from 0 to 100, so the saved values are expected in that range.
    	messageSlider.setMax(100);
    	
    	int messageVm = SaveDataManager.getInstance().messageVolume;
    	// The message slider shows 100 minus the saved delay, so right is fast; SeekChangeListener
    	// does the same when saving, so both sides must change together.
    	messageSlider.setProgress(100-messageVm);
    	
    	// The listener is attached after setProgress, so loading the saved value does not write it
    	// straight back through SeekChangeListener. The other two sliders keep the same order.
    	messageSlider.setOnSeekBarChangeListener(seekListener);
    	basepanel.addView(messageSlider);

    	bgmSlider = new SeekBar(getContext(), null, jp.co.fentevan.payment.SeekBarIds.customSeekBar);
    	Rect bgmRect = layout.getBounds("bgm_slider");
    	FrameLayout.LayoutParams bgmParams = new FrameLayout.LayoutParams((int)(bgmRect.width() * 1.1f),ViewGroup.LayoutParams.WRAP_CONTENT);
    	int BB = Gravity.LEFT;
        bgmParams.gravity = BB;
        bgmParams.setMargins(bgmRect.left - ratio, bgmRect.top, bgmRect.right, bgmRect.bottom);
    	bgmSlider.setLayoutParams(bgmParams);
    	bgmSlider.setMax(100);
    	bgmSlider.setProgress(SaveDataManager.getInstance().bgmVolume);
    	bgmSlider.setOnSeekBarChangeListener(seekListener);
    	basepanel.addView(bgmSlider);

    	
    	seSlider = new SeekBar(getContext(), null, jp.co.fentevan.payment.SeekBarIds.customSeekBar);
    	
    	Rect seRect = layout.getBounds("se_slider");
    	FrameLayout.LayoutParams seParams = new FrameLayout.LayoutParams((int)(seRect.width() * 1.1f),ViewGroup.LayoutParams.WRAP_CONTENT);
    	int G = Gravity.LEFT;
        seParams.gravity = G;
        seParams.setMargins(seRect.left - ratio, seRect.top, seRect.right, seRect.bottom);
    	seSlider.setLayoutParams(seParams);
    	seSlider.setMax(100);
    	seSlider.setProgress(SaveDataManager.getInstance().seVolume);
    	// seSlider is set up here but joins basepanel later through the posted SlideInRunnable,
    	// which runs after the constructor returns.
    	seSlider.setOnSeekBarChangeListener(seekListener);
    	
    	// SEスライダーはレイアウト後に追加する
    	post( new SlideInRunnable(this) );
    	
    	normalToggle = (SelectableGroupView)layout.createView("nomal");
    	normalToggle.setDelegate(actionListener);
    	basepanel.addView(normalToggle);
		reverseToggle = (SelectableGroupView)layout.createView("reverse");
		reverseToggle.setDelegate(actionListener);
    	basepanel.addView(reverseToggle);
    	
    	// Both toggles get the same two-element list as their group.
    	ArrayList views = new ArrayList();
    	views.add(normalToggle);
    	views.add(reverseToggle);
    	
    	normalToggle.setGroupViews(views);
    	reverseToggle.setGroupViews(views);
    	
    	// Scope enabled (inverted) selects the reverse toggle; disabled selects the normal toggle.
    	if(SaveDataManager.getInstance().scopeEnabled){
    		reverseToggle.select();
    	}
    	else{
    		normalToggle.select();
    	}
    	
    	layout.release();
    }
	/**
	 * Releases the view tree, detaches the view from its parent and recycles the panel, the
	 * toggles and the button. Each field is set to null, so a repeated call skips those per-field
	 * releases.
	 */
	public void dispose(){
		ResourceUtil.recycleViewTree(this);
		ResourceUtil.removeFromParent(this);
		if(basepanel!=null){
			basepanel.removeAllViews();
			basepanel.release();
			basepanel=null;
		}
		if(normalToggle!=null){
			normalToggle.recycle();
			normalToggle=null;
		}
		if(reverseToggle!=null){
			reverseToggle.recycle();
			reverseToggle=null;
		}
		if(closeButton!=null){
			closeButton.recycle();
			closeButton=null;
		}
		if(messageSlider!=null){
			messageSlider=null;
		}
		if(bgmSlider!=null){
			bgmSlider=null;
		}
		if(seSlider!=null){
			seSlider=null;
		}
	}
    /**
     * Called by CloseRunnable after the close animation. The delegate gets onViewShown and then
     * onViewTapped before the view leaves its parent.
     */
    public void detachDelegate() {
    	if (this.modalDelegate != null) {
    		this.modalDelegate.onViewShown(this);
    		this.modalDelegate.onViewTapped(this);
    	}
        ResourceUtil.removeFromParent(this);
    }

    @Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();

		// Opening mirrors closing: over 300 ms the panel fades in while scaling from half size
		// about its centre, and the whole dimmed view fades in with it.
		if(this.getRootView() != null){
			AnimationSet set = new AnimationSet(true);
			
			AlphaAnimation fadeIn = new AlphaAnimation(0.0f, 1.0f);
			fadeIn.setDuration(300);

			ScaleAnimation zoomIn = new ScaleAnimation(0.5f, 1.0f, 0.5f, 1.0f, basepanel.getRect().width()/2, basepanel.getRect().height()/2);
			zoomIn.setDuration(300);

			set.addAnimation(fadeIn);
			set.addAnimation(zoomIn);
		
			basepanel.startAnimation(set);
			basepanel.setVisibility(View.VISIBLE);
			startAnimation(fadeIn);
	    }
	}
	@Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
    	super.onLayout(changed, l, t, r, b);
    	
    	// SEスライダーのサイズをBGMスライダーに合わせる
    	FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)seSlider.getLayoutParams();
    	
    	// Runs on every layout pass and dereferences seSlider and bgmSlider, so both must be set
    	// before the first layout. The SE slider takes on the BGM slider's measured size.
    	params.width = bgmSlider.getWidth();
    	params.height = bgmSlider.getHeight();
    	seSlider.setLayoutParams(params);
    	seSlider.invalidate();
    }

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning true consumes every touch that reaches this view, so taps on the dimmed
		// backdrop do not pass through to views beneath.
		return true;
	}
	
    /**
     * Sets the listener that detachDelegate notifies. Null means closing only removes the view.
     */
    public void setModalViewDelegate(ViewListener el) {
        this.modalDelegate = el;
    }

}
