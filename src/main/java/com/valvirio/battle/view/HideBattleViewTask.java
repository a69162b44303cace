/*
 * Makes the owner's child with id 10000 invisible. findViewById returns null when no such child
 * exists, so the call throws.
 */
package com.valvirio.battle.view;

import android.view.View;

class HideBattleViewTask implements Runnable
{
	final BattleView	owner;

	HideBattleViewTask(/*const*/ BattleView owner)
	{
		super();

		this.owner = owner;
	}

/*override*/ public void run()
	{
		owner.findViewById(10000).setVisibility(View.INVISIBLE);
	}
}
