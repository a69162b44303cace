/*
 * Consumes every touch on its view, so nothing under that view receives it.
 */
package com.valvirio.commu.friend2;

import android.view.MotionEvent;
import android.view.View;

class TouchBlocker implements View.OnTouchListener
{
	final MainView owner;

	TouchBlocker(MainView parent){ owner = parent; }

	@Override
	public boolean onTouch (View v, MotionEvent ev)
	{
		return true;	// Block tap
	}
}
