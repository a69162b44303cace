/*
 * Builds the skip buttons on the renderer from layout. flag is setupSkipButton's skipSecondary, so
 * false also adds the secondary button. Exceptions are not caught here.
 */
package com.valvirio.battle.view;

import com.valvirio.config.dialog.TutorialLayout;

class SetSkipButtonTask implements Runnable
{
	final BattleGLSurfaceView	owner;
	private final TutorialLayout	layout;
	private final boolean	flag;

	SetSkipButtonTask(/*const*/ BattleGLSurfaceView owner, TutorialLayout layout, boolean flag)
	{
		super();

		this.owner = owner;
		this.layout = layout;
		this.flag = flag;
	}

/*override*/ public void run()
	{
		((BattleGLRenderer) owner.getGLRenderer()).setupSkipButton(layout, flag);
	}

}
