/*
 * Runnable that calls restartLoginRequest on the TitleView it was given.
 */
package com.valvirio.appupdate;

class ParentRefreshTask implements Runnable
{
	final TitleView parent;
	
	ParentRefreshTask(TitleView parent)
	{
		this.parent = parent;
	}
	
	@Override
	public void run() 
	{
		this.parent.restartLoginRequest();	
	}

}
