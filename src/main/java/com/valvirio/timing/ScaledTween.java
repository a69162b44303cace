package com.valvirio.timing;

/***************************************************
 * A ScaledTween *is* a Tween whose value is offset
 * and multiplied by a scale.
 *
 ***************************************************/
public class ScaledTween extends Tween
{
	private float scale;
	private float offset;

	/**************************************************
	 * Constructor for ScaledTween.
	 *
	 * @param s - scale
	 * @param o - offset
	 **************************************************/
	public ScaledTween( float s, float o )
	{
		scale = s;
		offset = o;
	}

	public float scaledValue( long t )
	{
		// The offset is added before scaling, so scale applies twice to it. Example: interpolated
		// 0.5, s 2, o 1 gives (0.5 + 1*2) * 2 = 5.
		float result = offsetValue( t ) * scale;

		return result;
	}

	public float offsetValue( long t )
	{
		float result = interpolatedAt( t );

		// The offset is already multiplied by scale here.
		result += offset * scale;

		return result;
	}
}
