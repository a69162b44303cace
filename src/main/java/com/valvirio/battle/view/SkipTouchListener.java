/*
 * Forwards a skip-button touch to the renderer's listener as onSkip. The listener is read on each
 * touch, so a null listener, as after release, is ignored.
 */
package com.valvirio.battle.view;

import android.view.MotionEvent;

import jp.co.bellatix.view.TouchButton;
import jp.co.bellatix.view.TouchCallback;

class SkipTouchListener implements TouchCallback
{
	final BattleGLRenderer	renderer;

	SkipTouchListener(/*const*/ BattleGLRenderer renderer)
	{
		super();

		this.renderer = renderer;
	}

/*override*/ public void onTouch(TouchButton btn, MotionEvent evt)
	{
		if (renderer.listener != null)
		{
			renderer.listener.onSkip();
		}
	}

}
