/*
 * Builds and plays the item-acquired overlay: a dimmed backdrop, a rotating item base, pop-up
 * windows showing the awarded item and a sweeping highlight, then reports completion with
 * areaName. The constructor creates all the views from i_effect.csv. setItems assembles the tree,
 * picks the item image and starts a new ItemGetHandler. Each handler message runs playAnimation,
 * which performs the step chosen by animState and posts the next message; clearing handler in
 * notifyFinished or release stops further posts.
 */
package com.valvirio.effect.overlay;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;

import com.valvirio.animation.AnimationChain;
import com.valvirio.animation.ResourceUtil;
import com.valvirio.battle.Material;
import com.valvirio.commu.friend.MaterialView;
import com.valvirio.config.dialog.DownloadManager;
import com.valvirio.config.dialog.ImageFrameView;
import com.valvirio.config.dialog.ImageSubView;
import com.valvirio.config.dialog.TutorialLayout;
import com.valvirio.android_googleplay.guardiancrossE.APKExpansionFilesDownloaderActivityInit;

import java.util.HashMap;

import jp.co.fentevan.payment.RootViewController;

public class ItemGetView extends FrameLayout{
	
	public ItemGetHandler	handler;
	public CompletionListener listener = null;
	public String areaName = null;
	private ImageSubView background;
	private FrameLayout itemBase;
	private FrameLayout itemSet1;
	private FrameLayout itemSet2;
	private ImageFrameView frameEffect;
	private FrameLayout highlight;
	private ImageSubView window1;
	private FrameLayout  window2;
	private ImageSubView itemImage;
	/**
	 * Next step of playAnimation, 0 to 4; setItems resets it to 0 and every call increments it, so
	 * the steps run in the order 0, 1, 2, 3, 4 whatever the order of the branches.
	 */
	private int animState;

	static {
		APKExpansionFilesDownloaderActivityInit.init();
	}

	public ItemGetView(Context context){
		super(context);
		TutorialLayout	layout;

		// Every view except itemSet1 and itemImage starts with this shared visibility, and each
		// animation step then makes its own views visible.
		int		visibility	= APKExpansionFilesDownloaderActivityInit.initialVisibility;

		Rect		rect;

		rect	= RootViewController.getScreenRect();
		// A full-screen black layer that step 0 fades to 60% opacity, dimming whatever lies
		// behind.
		background	= new ImageSubView(context).withRect(rect);
		background.setBackgroundColor(0xff000000);
		background.setVisibility(visibility);

		layout = new TutorialLayout("i_effect.csv");
		itemBase = (FrameLayout)layout.createView("main_itemget_base");
		itemBase.setVisibility(visibility);
		itemSet1 = (FrameLayout)layout.createView("main_itemget_set1");
		itemSet2 = (FrameLayout)layout.createView("main_itemget_set2");
		itemSet2.setVisibility(visibility);
		highlight = (FrameLayout)layout.createView("main_itemget_hl");
		highlight.setVisibility(visibility);
		window1 = (ImageSubView)layout.createView("main_itemget_window1");
		window1.setVisibility(visibility);
		window2 = (FrameLayout) layout.createView("main_itemget_window2");
		window2.setVisibility(visibility);

		itemImage = (ImageSubView)layout.createView("main_itemget_image");


		// frameEffect is sized to set1's bounds, and step 3 places the highlight inside it.
		Rect frameRect = layout.getBounds("main_itemget_set1");
		frameEffect = new ImageFrameView(context);
		frameEffect.setFrame(frameRect);
		frameEffect.setVisibility(visibility);

		layout.release();
		
	}
	private void notifyFinished() {
		if(handler != null) {
			handler = null;
		}
		if(listener != null) {
			// Completion is reported with areaName, which stays null unless a caller assigns it.
			listener.onComplete(areaName);
		}
	}
	// Runs one step of the item-get sequence; each step schedules the next through the handler.
	public void playAnimation() {
		// Step 0: a 600 ms fade of the backdrop to 0.6 alpha; the next step follows after 600 ms.
		if(animState == 0) {
			AlphaAnimation alpha = new AlphaAnimation(0.0f, 0.6f);
			alpha.setDuration(600);
			alpha.setFillAfter(true);
			background.startAnimation(alpha);
			background.setVisibility(View.VISIBLE);
			
			if(handler != null) {
				handler.sendEmptyMessageDelayed(1, 600);
			}
		} else if(animState == 1) {
			AnimationSet set = new AnimationSet(true);
			AlphaAnimation a = new AlphaAnimation(0.0f,1.0f);
			a.setDuration(500);
			a.setFillAfter(true);
			// The base chain spins in from 180 degrees while fading in, tilts to 3.6 degrees (1%
			// of a turn) in 80 ms, holds for 1200 ms, spins out to -180 while fading, then holds
			// for 1500 ms, pivoting on the centre taken from the layout params.
			AnimationChain ac = new AnimationChain(itemBase);
			RotateAnimation r = new RotateAnimation(180,0,itemBase.getLayoutParams().width/2,itemBase.getLayoutParams().height/2);
			r.setDuration(200);
			set.addAnimation(a);
			set.addAnimation(r);
			ac.addStep(set, 0);
			itemBase.setVisibility(View.VISIBLE);
			r = new RotateAnimation(0,360.0f*0.01f,itemBase.getLayoutParams().width/2,itemBase.getLayoutParams().height/2);
			r.setDuration(80);
			r.setFillAfter(true);
			ac.addStep(r, 0);
			r = new RotateAnimation(360.0f*0.01f,360.0f*0.01f,itemBase.getLayoutParams().width/2,itemBase.getLayoutParams().height/2);
			r.setDuration(1200);
			r.setFillAfter(true);
			ac.addStep(r,0);
			set = new AnimationSet(true);
			a = new AlphaAnimation(1.0f,0.0f);
			a.setDuration(200);
			a.setFillAfter(true);
			r = new RotateAnimation(360.0f*0.01f,-180,itemBase.getLayoutParams().width/2,itemBase.getLayoutParams().height/2);
			r.setDuration(400);
			r.setFillAfter(true);
			set.addAnimation(a);
			set.addAnimation(r);
			ac.addStep(set, 0);
			r = new RotateAnimation(-180,-180,itemBase.getLayoutParams().width/2,itemBase.getLayoutParams().height/2);
			r.setDuration(1500);
			r.setFillAfter(true);
			ac.addStep(r, 0);
			ac.setRepeatCount(1);
			ac.start();
			if(handler != null){
				// Step 2 starts after only 500 ms, while this chain is still running.
				handler.sendEmptyMessageDelayed(1, 500);
			}
		} else if(animState == 3) {
			// Step 3: the highlight slides right by its own width over 1000 ms inside frameEffect,
			// and the last step comes 2000 ms later.
			frameEffect.addView(highlight);
			highlight.setVisibility(View.VISIBLE);
			TranslateAnimation anim = new TranslateAnimation(0, highlight.getLayoutParams().width, 0, 0);
			anim.setDuration(1000);
			anim.setFillAfter(true);
			highlight.startAnimation(anim);
			if(handler != null) {
				handler.sendEmptyMessageDelayed(1, 2000);
			}
		} else if(animState == 2) {
			// Step 2: itemSet2 fades in over 100 ms; window1 pops from 10% to full size, then
			// rises by its height and fades out; window2 grows to 150% with a decelerating scale
			// while reaching 0.6 alpha.
			AlphaAnimation a = new AlphaAnimation(0.0f,1.0f);
			a.setDuration(100);
			a.setFillAfter(true);
			itemSet2.startAnimation(a);
			itemSet2.setVisibility(View.VISIBLE);
			AnimationChain ac = new AnimationChain(window1);
			ScaleAnimation s = new ScaleAnimation(0.1f,1.0f,0.1f,1.0f,window1.getRect().width() / 2,window1.getRect().height() / 2);
			
			s.setDuration(200);
			ac.addStep(s, 0);
			AnimationSet set = new AnimationSet(true);
			TranslateAnimation t = new TranslateAnimation(0, 0, 0, -window1.getRect().height());
			t.setDuration(200);
			t.setFillAfter(true);
			a = new AlphaAnimation(1.0f,0.0f);
			a.setDuration(200);
			a.setFillAfter(true);
			set.addAnimation(t);
			set.addAnimation(a);
			ac.addStep(set, 1000);
			// A zero-to-zero alpha step keeps window1 invisible for 2700 ms after it fades.
			a = new AlphaAnimation(0,0);
			a.setDuration(2700);
			a.setFillAfter(true);
			ac.addStep(a,0);
			ac.setRepeatCount(1);
			ac.start();
			window1.setVisibility(View.VISIBLE);
			ac = new AnimationChain(window2);
			set = new AnimationSet(true);
			s = new ScaleAnimation(0.1f,1.5f,0.1f,1.5f, window2.getLayoutParams().width /2,window2.getLayoutParams().height /2);
			s.setDuration(500);
			s.setInterpolator(new DecelerateInterpolator());
			set.addAnimation(s);
			a = new AlphaAnimation(0,0.6f);
			a.setDuration(250);
			a.setFillAfter(true);
			set.addAnimation(a);
			ac.addStep(set, 0);
			a = new AlphaAnimation(0.6f,0.6f);
			a.setDuration(2700);
			a.setFillAfter(true);
			ac.addStep(a, 0);
			ac.setRepeatCount(1);
			ac.start();
			window2.setVisibility(View.VISIBLE);
			if(handler != null) {
				// 700 ms until step 3; counted from setItems, the steps start at 0, 600, 1100,
				// 1800 and 3800 ms.
				handler.sendEmptyMessageDelayed(1, 700);
			}
		} else if(animState == 4) {
			// Step 4 ends the sequence; afterwards animState is 5 and no message is posted.
			notifyFinished();
		}
		animState++;
	}
	public void setItems(HashMap params) {
		// Child order sets the drawing order: the backdrop lowest, then the base, the highlight
		// frame, the item window and finally window2 on top.
		addView(background);
		addView(itemBase);
		itemBase.addView(itemSet1);
		itemBase.addView(itemSet2);
		addView(frameEffect);
		addView(window1);
		window1.addView(itemImage);
		
		// The first key that is present with a value of 0 or more picks the image, checked in the
		// order hunt, colosseum, gp; for example {item_hunt=-1, item_gp=3} shows main_icon1.png.
		if(params.get("item_hunt") != null && (Integer)params.get("item_hunt") >= 0) {
			itemImage.setImageBitmap(DownloadManager.loadBitmap("ticket1.png"));
		} else if(params.get("item_colosseum") != null && (Integer)params.get("item_colosseum") >= 0) {
			itemImage.setImageBitmap(DownloadManager.loadBitmap("ticket3.png"));
		} else if(params.get("item_gp") != null && (Integer)params.get("item_gp") >= 0) {
			itemImage.setImageBitmap(DownloadManager.loadBitmap("main_icon1.png"));
		} else {
			// When none of those apply, params must hold an Integer under item_material, used as
			// the material id for a one-count panel sized to itemImage.
			int material =(Integer)params.get("item_material");
			Material m = new Material().createWithCount(material, 1);
			MaterialView mv = m.createPanel(itemImage.getRect());
			itemImage.addView(mv);
		}
		addView(window2);
		animState = 0;
		handler = null;
		handler = new ItemGetHandler(this);
		handler.sendEmptyMessage(1);
	}
	
	public void release() {
		if(handler != null) {
			// Dropping any queued step message stops playAnimation from reaching the views
			// released below.
			handler.removeMessages(1);
			handler = null;
		}
		ResourceUtil.removeAllChildren(this);
		ResourceUtil.removeFromParent(this);
		if(frameEffect != null){
			frameEffect.recycleImage();
			frameEffect = null;
		}
		if(window1 != null){
			window1.release();
			window1 = null;
		}
		if(itemImage != null) {
			itemImage.release();
			itemImage = null;
		}
		if(background != null) {
			background.release();
			background = null;
		}
		if(itemBase != null) {
			itemBase = null;
		};
		if(itemSet1 != null) {
			itemSet1 = null;
		}
		if(itemSet2 != null) {
			itemSet2 = null;
		}
		if(highlight != null) {
			highlight = null;
		}
		if(window2 != null){
			window2 = null;
		}
	}
}
