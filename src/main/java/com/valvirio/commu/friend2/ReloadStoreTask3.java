/*
 * Holds a main view and calls its updateClock each time it runs.
 */
package com.valvirio.commu.friend2;

class ReloadStoreTask3 implements Runnable
{	
	
	final MainView screen;
	
	
	ReloadStoreTask3(MainView parent)
	{
		super();
		screen = parent;
	}

	
	@Override
	public void run( )
	{
		screen.updateClock();
	}
}
