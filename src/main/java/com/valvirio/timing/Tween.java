package com.valvirio.timing;

import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

/***************************************************
 * A Tween represents a time based movement of an
 * object that does not directly need to know the
 * current time. This base class represents a
 * basic linear interpolation
 *
 ***************************************************/
public class Tween
{
	public Interpolator interpolator = null;
	public long duration;
	public long startTime = 0;
	public long startOffset = 0;
	public int repeatCount = 0;

	@SuppressWarnings("unused")
	private final int RESTART = 1;
	private final int CYCLE = 2;
	/**
	 * RESTART is the default; CYCLE is the only mode value that interpolatedAt tests for.
	 */
	public int repeatMode = RESTART;

	/**************************************************
	 * This method marries the Tween with a desired
	 * Interpolator from the Android platform
	 *
	 * @param i - Interpolator
	 **************************************************/
	public void setInterpolator(Interpolator i)
	{
		// Takes effect on the next interpolatedAt call, since the interpolator is looked up there
		// each time.
		interpolator = i;
	}

	/**************************************************
	 * Determines if the interpolator is defined yet.
	 * That is, the setInterpolator() method has been
	 * called. If not, creates a default Interpolator.
	 **************************************************/
	public void ensureInterpolator()
	{
		// Lazy default, so a Tween that never had setInterpolator called still maps input to
		// output linearly.
		if (interpolator == null)
		{
			setInterpolator(new LinearInterpolator());
		}
	}

	/**************************************************
	 * Clears the interpolator.
	 **************************************************/
	public void clearInterpolator()
	{
		// After clearing, the next interpolatedAt call installs a fresh LinearInterpolator.
		interpolator = null;
	}

	/**************************************************
	 * Configures the time allotted to this Tween
	 *
	 * @param d - duration
	 **************************************************/
	public void setDuration( long d )
	{
		duration = d;
	}

	/**************************************************
	 * Main method for determining *where* the interpolator
	 * should be in its travels.
	 *
	 * @param t - current time
	 * @return - interpolated value
	 **************************************************/
	public float interpolatedAt( long t )
	{
		float n = 1.0f;
		float p;
		long l;

		// startOffset moves the caller's time forward before it is compared with startTime, so a
		// positive offset starts the tween earlier.
		t += startOffset;

		if ( duration != 0 && startTime <= t )
		{
			l = t - startTime;
			p = (float) l / duration;

			if ( p < 0 )
			{
				n = 0;
			}
			else if ( repeatCount == 0 )
			{
				if ( p < 1 )
				{
					n = p;
				}
			}
			else
			{
				int cycles = (int) p;
				if ( -1 != repeatCount && cycles > repeatCount )
				{
					cycles = repeatCount;
					p = 1;
				}
				else
				{
					p = p % 1;
				}
				if ( repeatMode == CYCLE && cycles % 2 > 0 )
				{
					n = 1.0f - p;
				}
				else
				{
					n = p;
				}
			}
		}
		else
		{
			// Any time that misses the branch above feeds 0 into the interpolator.
			n = 0;
		}

		// Must run before getInterpolation, which would otherwise hit a null interpolator after
		// construction or clearInterpolator.
		ensureInterpolator();

		n = interpolator.getInterpolation( n );

		return n;
	}
}
