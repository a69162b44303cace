package com.valvirio.timing;

/***************************************************
 * Extension to simple Tween that derives a left and
 * a right edge from the interpolated value and
 * configured margins.
 *
 ***************************************************/
public class RangeTween extends Tween
{
	private float leftMargin;
	private float total;
	private float rightMargin;
	private float span;

	public RangeTween( float lm, float s, float rm, float t )
	{
		leftMargin = lm;
		span = s;
		rightMargin = rm;
		total = t;
	}

	/**
	 * Calculates the left edge: the left position plus the left margin.
	 *
	 * @param t - current timestamp
	 *
	 * @return the left edge
	 */
	public float leftEdge( long t )
	{
		// The left margin cancels the one taken off in leftPosition. Example: lm 2, s 10,
		// interpolated 0.5 gives position 7.5 and edge 9.5.
		float left = leftPosition( t );

		float result = left + leftMargin;

		return result;
	}

	public float rightEdge( long t )
	{
		// The right margin cancels the one added in rightPosition, so the edge is total plus the
		// interpolated value.
		float right = rightPosition( t );

		float result = right - rightMargin;

		return result;
	}

	public float leftPosition( long t )
	{
		float result;

		result = span - leftMargin;

		// Moves left as the interpolated value grows, while rightPosition moves right.
		result += -interpolatedAt( t );

		return result;
	}

	public float rightPosition( long t )
	{
		float result;

		result = total + rightMargin;

		result += interpolatedAt( t );

		return result;
	}
}
