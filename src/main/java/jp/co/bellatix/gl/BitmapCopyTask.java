/*
 * Copies a source bitmap into a BitmapTexture's bitmap and config fields on whichever thread runs
 * it, and can recycle the source afterwards.
 */
package jp.co.bellatix.gl;

import android.graphics.Bitmap;

class BitmapCopyTask implements Runnable
{
	private final boolean recycleSource;
	final BitmapTexture thiz;
	private final Bitmap source;

	BitmapCopyTask(BitmapTexture parent, Bitmap sourceBitmap, boolean recycle)
	{
		thiz = parent;
		this.source = sourceBitmap;
		this.recycleSource = recycle;
	}

	@Override
	public void run()
	{
		synchronized (source)
		{
			thiz.config = source.getConfig();
			// The copy is made before the optional recycle below, and holding the source's lock
			// keeps other code that locks the same bitmap out while both steps run.
			thiz.bitmap = source.copy(thiz.config, false);
			if (recycleSource)
			{
				source.recycle();
			}
		}
	}
}
