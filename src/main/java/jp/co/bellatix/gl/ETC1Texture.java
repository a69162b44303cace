/*
 * Texture view loaded from an ETC1 compressed file; any name containing ".png" has its extension
 * renamed to "pkm" first. loadETC1 has the texture manager load the file and fill the viewport
 * with the image size, then sets the view size and a UV rect spanning that viewport. release
 * clears the path and frees the texture.
 */
package jp.co.bellatix.gl;

import jp.co.bellatix.view.GlUtils;

public class ETC1Texture extends GLView
{
	private String path;

	public ETC1Texture(String fileName)
	{
		try
		{
			String inetc1 = fileName;
			if (fileName.indexOf(".png") != -1)
			{
				inetc1 = GlUtils.renameExtension(fileName, "pkm");
			}
			path = inetc1;
			this.allocateBuffers();
			loadETC1(path, null);
			this.updateMatrices();
		}
		catch (Exception e)
		{
			GlUtils.logError("GLViewETC1", e);
			throw sneakyThrow(new Exception(e));
		}
	}

	/**
	 * Builds the buffers and matrices only; no texture is loaded until loadETC1 is called.
	 */
	public ETC1Texture()
	{
		try
		{
			allocateBuffers();
			updateMatrices();
		}
		catch (Exception e)
		{
			GlUtils.logError(getClass().getSimpleName(), e);
			throw sneakyThrow(new Exception(e));
		}
	}

	protected void onFinished()
	{
		// The texture is freed only when the id is nonzero and dirty; the id is reset either way.
		if (textureId != 0 && this.dirty)
		{
			this.getRootView2().getTextureView().releaseTexture(textureId);
		}
		resetTextureId();
	}

	protected void loadETC1(String fileName, IntSize size)
	{
		if (textureId < 0)
		{
			onFinished();
		}
		textureId = this.getRootView2().getTextureView().loadETC1FromFile(fileName, viewport);
		// A null size falls back to the image size that the loader wrote into the viewport.
		IntSize bitmapSize = size == null ? new IntSize(viewport.getWidth(), viewport.getHeight()) : size;
		setSize(bitmapSize);
		this.setUVRect(0, 0, viewport.getWidth(), viewport.getHeight());
		GlUtils.checkGlError("GLViewETC1");
	}

	@Override
	public void release()
	{
		super.release();
		this.path = null;
		this.onFinished();
	}

	// rethrows a checked exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
	{
		throw (T) thrown;
	}
}
