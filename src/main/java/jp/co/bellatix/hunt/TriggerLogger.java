/*
 * Writes messages to the info log under the tag TRIGGER; scratchPoint is created once, at class
 * load.
 */
package jp.co.bellatix.hunt;

import android.graphics.PointF;

import jp.co.bellatix.view.GlUtils;

public final class TriggerLogger
{
	private static PointF scratchPoint;

	public static void log(String message)
	{
		GlUtils.logInfo("TRIGGER", message);
		return;
	}


	static {
		scratchPoint = new PointF(0.0F, 0.0F);
	}
}
