/*
 * Creates a BattleCardView from rect and flag and registers it on the renderer under name, where
 * the effect tasks later look it up. Any failure in building or registering it is discarded by the
 * empty catch.
 */
package com.valvirio.battle.view;

import android.graphics.Rect;

import com.valvirio.battle.effect.BattleCardView;

class CreateActionViewTask implements Runnable
{
	final BattleGLSurfaceView	owner;
	private final Rect	rect;
	private final boolean	flag;
	private final String	name;

	CreateActionViewTask(/*const*/ BattleGLSurfaceView owner, Rect rect, boolean flag, String name)
	{
		super();

		this.owner = owner;
		this.rect = rect;
		this.flag = flag;
		this.name = name;
	}


/*override*/ public void run() {
		try {
			final BattleCardView notAvailableNewCameraView = new BattleCardView(owner.getContext(), rect, flag);
			owner.getGLRenderer().addNamedView(notAvailableNewCameraView, name);
		} catch (Exception e) {
		}
	}

}
