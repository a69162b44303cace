/*
 * Makes the owner's child with id 10000 visible, undoing HideBattleViewTask.
 */
package com.valvirio.battle.view;

import android.view.View;

class ShowBattleViewTask implements Runnable
{
	final BattleView	owner;

	ShowBattleViewTask(/*const*/ BattleView owner)
	{
		super();

		this.owner = owner;
	}

/*override*/ public void run()
	{
		owner.findViewById(10000).setVisibility(View.VISIBLE);
	}
}
