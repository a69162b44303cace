/*
 * Holds one frame of a frame animation: the owning animation, the frame's texture id, its source
 * name and its display time in milliseconds.
 */
package jp.co.bellatix.gl;

public class AnimationFrame
{
	AnimationFrame(GLFrameAnimation owner, Integer textureId, Integer duration, String name)
	{
		super();
		this.owner = owner;
		this.textureId = textureId;
		this.name = name;
		this.duration = duration;
	}

	final GLFrameAnimation owner;
	Integer textureId;
	String name;
	Integer duration;
}
