package com.valvirio.timing;

/***************************************************
 * Tween extension that subtracts the interpolated
 * value from a limit reduced by an amount.
 *
 ***************************************************/
public class OffsetTween extends Tween
{
	private float amount;
	private float limit;

	public OffsetTween( float a, float l )
	{
		amount = a;
		limit = l;
	}

	public float subtractedValue( long t )
	{
		// amount is taken off once more on top of reversedValue. Example: a 1, l 10, interpolated
		// 0.25 gives 8.75, then 7.75.
		float result = reversedValue( t ) - amount;

		return result;
	}

	public float reversedValue( long t )
	{
		// The result falls as the interpolated value rises.
		float result = limit - amount;

		result += -interpolatedAt( t );

		return result;
	}
}
