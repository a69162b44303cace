/*
 * When run, it only calls updateClock on the main view it was built with.
 */
package com.valvirio.commu.friend2;

class ReloadStoreTask2 implements Runnable
{
	
	final MainView screen;
	
	
	ReloadStoreTask2(MainView parent)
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
