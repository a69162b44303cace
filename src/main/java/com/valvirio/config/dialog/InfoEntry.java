/*
 * One entry split from a layout row: a named, labelled rectangle scaled from layout units to
 * pixels by the root scale. It is offered as a Rect or as left-gravity FrameLayout params.
 */
package com.valvirio.config.dialog;

import android.graphics.Rect;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.FrameLayout;

import jp.co.fentevan.payment.RootViewController;
import jp.co.bellatix.gl.Updatable;

class InfoEntry implements Updatable {
	final TutorialLayout reader;
	
	public String name;
	public String label;
	public int left;
	public int top;
	public int width;
	public int height;
	public float scale;

	/**
	 * Needs at least eight fields: index 2 is the name, 3 to 6 are left, top, width and height as
	 * floats, 7 is the label, and 0 and 1 are ignored. Each number is scaled, then 0.5 is added
	 * before the cast, so 10.3 at scale 2.0 gives (int)(20.6 + 0.5) = 21.
	 */
	public InfoEntry(TutorialLayout reader, String[] split) {
		this.reader = reader;
		scale = RootViewController.getScale();
		this.name = split[2];
		this.left = (int) (Float.parseFloat(split[3]) * scale + 0.5f);
		this.top = (int) (Float.parseFloat(split[4]) * scale + 0.5f);
		this.width = (int) (Float.parseFloat(split[5]) * scale + 0.5f);
		this.height = (int) (Float.parseFloat(split[6]) * scale + 0.5f);
		this.label = split[7];
	}

	public Rect toRect() {
		return new Rect(this.left, this.top, this.left + this.width, this.top
				+ this.height);
	}

	public boolean hasName(String name) {
		return TextUtils.equals(this.name, name);
	}

	public FrameLayout.LayoutParams toLayoutParams() {
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(this.width,
				this.height);
		// The right and bottom margins are set to the far edges of the rectangle, not to zero.
		lp.setMargins(this.left, this.top,
				this.left + this.width, this.top + this.height);
		lp.gravity = Gravity.LEFT;
		return lp;
	}

	@Override
	public void release() {
		this.name = null;
		this.label = null;
	}
}
