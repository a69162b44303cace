/*
 * Holds the GL viewport size for the whole process through a lazily created single instance.
 * setSize remembers the previous size and applies glViewport at origin (0, 0), while restore
 * reapplies the remembered size.
 */
package jp.co.bellatix.gl;

import android.opengl.GLES20;

import jp.co.bellatix.view.GlUtils;

public class GLViewport
{
	private IntSize size;
	private IntSize previousSize;
	private static GLViewport instance = null;

	public static GLViewport getInstance()
	{
		if (instance == null)
		{
			instance = new GLViewport();
		}
		return instance;
	}

	public void setSize(int width, int height)
	{
		try
		{
			if (size != null)
			{
				// The previous size is saved only when a size already exists, so restore needs at
				// least two setSize calls first.
				previousSize = new IntSize(size.getWidth(), size.getHeight());
			}
			size = new IntSize(width, height);
			GLES20.glViewport(0, 0, width, height);
		}
		catch (Exception e)
		{
			GlUtils.throwRuntime("GLViewport", e.getMessage());
		}
	}

	public void restore()
	{
		// restore goes through setSize, so afterwards previousSize holds the size just undone;
		// calling it again switches back.
		setSize(previousSize.getWidth(), previousSize.getHeight());
	}
}
