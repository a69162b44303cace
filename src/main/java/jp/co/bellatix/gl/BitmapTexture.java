/*
 * Texture view backed by an Android Bitmap that keeps its own copy so the texture can be rebuilt.
 * loadBitmap replaces any current texture through the root renderer's texture manager, sizes the
 * viewport and UV rect to the bitmap, and starts a background BitmapCopyTask that fills the bitmap
 * and config fields. When the texture manager reports a change, onChanged reloads from that kept
 * copy and reapplies the saved size. release frees the texture and recycles the copy.
 */
package jp.co.bellatix.gl;

import android.graphics.Bitmap;
import android.graphics.Rect;

import jp.co.bellatix.view.GlUtils;

public class BitmapTexture extends GLView
{
	/**
	 * Last screen size set on this view; onChanged reapplies it after a reload.
	 */
	IntSize size;
	Bitmap.Config config;
	Bitmap bitmap;
	String tag = this.getClass().getSimpleName();

	@Override
	public void setScreenSize(int x, int y)
	{
		// Created on first call and updated in place afterwards, so any holder of the same IntSize
		// sees the change.
		if (this.size == null)
		{
			this.size = new IntSize(x, y);
		}
		else
		{
			size.setSize(x, y);
		}
		super.setScreenSize(x, y);
	}

	public BitmapTexture(Bitmap bitmap2, boolean b)
	{
		try
		{
			// Buffers are allocated before the texture is loaded; each constructor follows this
			// order.
			allocateBuffers();
			loadBitmap(bitmap2, b);
			setScreenSize(bitmap2.getWidth(), bitmap2.getHeight());
			size = new IntSize(getCurrentSize());
			this.updateMatrices();
		}
		catch (Exception e)
		{
			GlUtils.logError(tag, e);
			// Wraps the failure and rethrows it unchecked, so callers get an exception and no
			// half-built view.
			throw sneakyThrow(new Exception(e));
		}
	}

	public BitmapTexture(Rect r)
	{
		super(r);
		setScreenSize(r.width(), r.height());
		size = new IntSize(getCurrentSize());
	}

	public void loadBitmap(Bitmap bitmap2, boolean recycle)
	{
		if (bitmap2 == null)
		{
			throw new RuntimeException("createGLTexture bitmap is null.");
		}
		// Frees the previous texture before loading, so a reload does not leave the old id behind.
		if (textureId >= 0)
		{
			this.releaseTexture();
		}
		textureId = this.getRootView2().getTextureView().loadBitmap(bitmap2, true);
		viewport.setSize(bitmap2.getWidth(), bitmap2.getHeight());
		this.setUVRect(0, 0, viewport.getWidth(), viewport.getHeight());
		GlUtils.checkGlError(tag);
		// Skipped when reloading from the kept copy (as onChanged does); otherwise copyBitmap
		// would recycle this.bitmap, which is also the source.
		if (bitmap2 != this.bitmap)
		{
			this.copyBitmap(bitmap2, recycle);
		}
	}

	@Override
	public void onChanged(GLTextureManager thiz)
	{
		this.resetTextureId();
		if (this.bitmap != null)
		{
			this.loadBitmap(this.bitmap, false);
			this.setSize(size);
			GlUtils.logInfo(getClass().getSimpleName(), "onLostGLTextures " + this.textureId);
		}
	}

	/**
	 * Runs asynchronously: bitmap and config are set only after the started thread finishes, not
	 * when this method returns.
	 */
	protected synchronized void copyBitmap(Bitmap targetBitmap, boolean recycle)
	{
		if (targetBitmap == null)
		{
			GlUtils.throwRuntime(tag, "copyBitmapInNewThreadBitmapIsNull.");
		}
		else if (targetBitmap.isRecycled())
		{
			GlUtils.throwRuntime(tag, "copyBitmapInNewThreadBitmapIsRecycled.");
		}
		else
		{
			// The old copy is recycled here, and the field keeps pointing at it until the new
			// thread assigns the fresh copy.
			if (bitmap != null && !bitmap.isRecycled())
			{
				bitmap.recycle();
			}
			Thread thread = new Thread(new BitmapCopyTask(this, targetBitmap, recycle));
			thread.start();
		}
	}

	@Override
	public void release()
	{
		super.release();
		this.releaseTexture();
		if (bitmap != null)
		{
			synchronized (bitmap)
			{
				bitmap.recycle();
				bitmap = null;
			}
		}
		config = null;
	}

	protected void releaseTexture()
	{
		// The id is freed only when it is valid and not marked dirty, but the id is reset in every
		// case.
		if (textureId >= 0 && !dirty)
		{
			this.getRootView2().getTextureView().releaseTexture(textureId);
		}
		resetTextureId();
	}

	// rethrows a checked exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
	{
		throw (T) thrown;
	}
}
