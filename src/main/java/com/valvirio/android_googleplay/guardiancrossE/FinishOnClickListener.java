/*
 * OK handler of the server-error dialog. It follows the runnable and its timer task back to the
 * activity and finishes it.
 */
package com.valvirio.android_googleplay.guardiancrossE;

import android.content.DialogInterface;

class FinishOnClickListener implements DialogInterface.OnClickListener
{
	final ServerErrorRunnable serverErrorRunnable;

	FinishOnClickListener(ServerErrorRunnable serverErrorRunnable)
	{
		this.serverErrorRunnable = serverErrorRunnable;
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		this.serverErrorRunnable.timerTask.activity.finish();
	}
}
