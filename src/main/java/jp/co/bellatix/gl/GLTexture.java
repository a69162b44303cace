/*
 * General textured view whose constructors allocate vertex buffers, get a texture from a raw id,
 * bitmap, app resource, layout archive entry or file, then build the matrices. Each load path
 * releases any current texture, asks the root renderer's texture manager for a new id, lets it
 * fill the viewport with the image size, and sets the view size and a UV rect spanning that
 * viewport. The dirty flag marks an id supplied from outside, which releaseTexture leaves alone.
 * path records the file in use so callers can skip reloading it.
 */
package jp.co.bellatix.gl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.graphics.Rect;
import android.opengl.GLES20;

import com.valvirio.android_googleplay.guardiancrossE.APKExpansionFilesDownloaderActivityConstants;
import com.valvirio.config.dialog.TutorialLayout;

import java.nio.IntBuffer;

import jp.co.bellatix.view.GlUtils;

public class GLTexture extends GLView
{
	/**
	 * Name of the file or layout content the texture came from; GLNumberView compares it to avoid
	 * reloading.
	 */
	String path;

	/**
	 * Uses an existing texture id and creates one vertex buffer directly; failures here are only
	 * logged, not rethrown.
	 */
	public GLTexture(int textureObj, int w, int h)
	{
		try
		{
			getViewport().setSize(w, h);
			this.getCurrentSize().setSize(w, h);
			this.setUVRect(0, 0, this.getViewport().getWidth(), this.getViewport().getHeight());
			vertexBufferIds = IntBuffer.allocate(1);
			this.textureId = textureObj;
			GLES20.glGenBuffers(1, vertexBufferIds.array(), 0);
			this.updateMatrices();
		}
		catch (Exception e)
		{
			GlUtils.logError("GLView", e);
		}
	}

	public GLTexture(int texture_object, IntSize new_size)
	{
		try
		{
			allocateBuffers();
			if (textureId >= 0)
			{
				this.releaseTexture();
			}
			if (new_size == null)
			{
				throw new RuntimeException("bitmapSize is null.");
			}
			if (texture_object < 0)
			{
				throw new RuntimeException("texture_object is" + texture_object);
			}
			textureId = texture_object;
			// Marks the id as supplied from outside, so releaseTexture will not free it.
			dirty = true;
			setScreenSize(new_size.getWidth(), new_size.getHeight());
			viewport.setSize(new_size.getWidth(), new_size.getHeight());
			setUVRect(0, 0, viewport.getWidth(), viewport.getHeight());
			GlUtils.checkGlError("GLView");
			updateMatrices();
		}
		catch (Exception e)
		{
			GlUtils.logError("GLView", e);
			throw sneakyThrow(new Exception(e));
		}
	}

	public GLTexture(Rect r)
	{
		super(r);
	}

	public GLTexture(Bitmap bitmap)
	{
		this(bitmap, true);
	}

	public GLTexture(Bitmap bitmap, boolean recycle)
	{
		try
		{
			allocateBuffers();
			createTexture(bitmap, recycle);
			this.updateMatrices();
		}
		catch (Exception e)
		{
			GlUtils.logError("GLView", e);
			throw sneakyThrow(new Exception(e));
		}
	}

	public GLTexture(Context context, Integer resource, BitmapFactory.Options opts)
	{
		try
		{
			this.allocateBuffers();
			this.loadResource(context, resource, opts);
			this.updateMatrices();
		}
		catch (Exception e)
		{
			GlUtils.logError("GLView", e);
			throw sneakyThrow(new Exception(e));
		}
	}

	public GLTexture(TutorialLayout layout, String fileName, String path)
	{
		try
		{
			if (layout != null)
			{
				// With a layout, path starts as the layout's content for this file name;
				// loadArchiveEntry seeds its name buffer from it.
				this.path = layout.getContents(fileName);
			}
			this.allocateBuffers();
			this.loadArchiveEntry(layout, fileName, path);
			this.updateMatrices();
		}
		catch (Exception e)
		{
			GlUtils.logError("GLView", e);
			throw sneakyThrow(new Exception(e));
		}
	}

	public GLTexture(String fileName, IntSize size)
	{
		try
		{
			this.path = fileName;
			this.allocateBuffers();
			this.loadFileWithSize(fileName, size);
			this.updateMatrices();
		}
		catch (Exception e)
		{
			GlUtils.logError("GLView", e);
			throw sneakyThrow(new Exception(e));
		}
	}

	public GLTexture(String fileName)
	{
		try
		{
			path = fileName;
			allocateBuffers();
			loadFileWithSize(fileName, null);
			updateMatrices();
		}
		catch (Exception e)
		{
			GlUtils.logError("GLView", e);
			throw sneakyThrow(new Exception(e));
		}
	}

	public void setTexture(int texture_object, int w, int h)
	{
		if (textureId > 0)
		{
			this.releaseTexture();
		}
		// A negative id or size is reported through GlUtils.throwRuntime instead of being adopted.
		if (texture_object < 0 || w < 0 || h < 0)
		{
			GlUtils.throwRuntime("GLView", "error");
		}
		else
		{
			this.textureId = texture_object;
			this.dirty = true;
		}
		viewport.setSize(w, h);
		this.setUVRect(0, 0, viewport.getWidth(), viewport.getHeight());
	}

	protected void loadResource(Context context, Integer resource, BitmapFactory.Options opts)
	{
		if (textureId >= 0)
		{
			this.releaseTexture();
		}
		textureId = this.getRootView2().getTextureView().loadFromResource(context, resource, opts, viewport);
		setSize(viewport);
		this.setUVRect(0, 0, viewport.getWidth(), viewport.getHeight());
		GlUtils.checkGlError("GLView");
	}

	public void loadBitmapWithName(Bitmap bitmap, String name, IntSize bitmapSize)
	{
		allocateBuffers();
		// A non-empty name loads from file; otherwise the bitmap is uploaded with recycle set to
		// true.
		if (name != null && !name.equals(""))
		{
			loadFileWithSize(name, bitmapSize);
		}
		else
		{
			this.createTexture(bitmap, true);
			// Without a size, the view keeps the bitmap's own size set by createTexture.
			if (bitmapSize != null)
			{
				setSize(bitmapSize);
			}
		}
		// Forces the matrices to be rebuilt for the new size.
		this.matrixDirty = true;
	}

	public void loadBitmap(Bitmap bitmap, boolean recycle)
	{
		releaseTexture();
		allocateBuffers();
		createTexture(bitmap, recycle);
		matrixDirty = true;
	}

	protected void loadArchiveEntry(TutorialLayout layout, String fileName, String path)
	{
		if (textureId >= 0)
		{
			this.releaseTexture();
		}
		// The current path is copied into the buffer handed to the loader together with the
		// layout, file name and path arguments.
		StringBuffer pathBuf = new StringBuffer(this.path);
		textureId = this.getRootView2().getTextureView().loadFromLayout(layout, fileName, path, pathBuf, viewport);
		setSize(viewport);
		this.setUVRect(0, 0, viewport.getWidth(), viewport.getHeight());
		GlUtils.checkGlError("GLView");
	}

	public void loadFile(String fileName, Rect bounds)
	{
		allocateBuffers();
		// The bounds' width and height become the display size; the bounds' position is ignored.
		loadFileWithSize(fileName, new IntSize(bounds.width(), bounds.height()));
		this.matrixDirty = true;
	}

	protected void loadFileWithSize(String fileName, IntSize size)
	{
		if (textureId > 0)
		{
			this.releaseTexture();
		}
		textureId = this.getRootView2().getTextureView().loadFromFile(fileName, viewport);
		// A null size falls back to the image size that the loader wrote into the viewport.
		IntSize bitmapSize = size == null ? new IntSize(viewport.getWidth(), viewport.getHeight()) : size;
		setSize(bitmapSize);
		this.setUVRect(0, 0, viewport.getWidth(), viewport.getHeight());
		GlUtils.checkGlError("GLView");
	}

	protected void createTexture(Bitmap bitmap, boolean recycle)
	{
		if (bitmap == null)
		{
			throw new RuntimeException("createGLTexture bitmap is null.");
		}
		if (textureId >= 0)
		{
			this.releaseTexture();
		}
		this.textureId = this.getRootView2().getTextureView().loadBitmap(bitmap, recycle);
		// The bitmap's dimensions become both the screen size and the viewport size.
		setScreenSize(bitmap.getWidth(), bitmap.getHeight());
		viewport.setSize(bitmap.getWidth(), bitmap.getHeight());
		this.setUVRect(0, 0, viewport.getWidth(), viewport.getHeight());
		GlUtils.checkGlError("GLView");
	}

	@Override
	public void release()
	{
		super.release();
		this.path = null;
		this.releaseTexture();
		// Buffers are deleted after the texture, once nothing else in release needs them.
		this.deleteBuffers();
	}

	@Override
	protected void finalize() throws Throwable
	{
		super.finalize();
		GlUtils.logNotice(getClass().getSimpleName());
	}

	public void createVertices()
	{
		// Builds a quad as four vertices of (x, y, u, v): (-1, 1, 0, 1), (-1, -1, 0, 0), (1, 1, 1,
		// 1) and (1, -1, 1, 0), spanning the range -1 to 1 on both axes.
		float[] mVertexData = new float[APKExpansionFilesDownloaderActivityConstants.MATRIX_SIZE];
		float last = mVertexData[15];
		mVertexData[0] = -1.0f;
		mVertexData[1] = 1.0f;
		mVertexData[2] = 0.0f;
		mVertexData[3] = 1.0f;
		mVertexData[4] = -1.0f;
		mVertexData[5] = -1.0f;
		mVertexData[6] = 0.0f;
		mVertexData[7] = 0.0f;
		mVertexData[8] = 1.0f;
		mVertexData[9] = 1.0f;
		mVertexData[10] = 1.0f;
		mVertexData[11] = 1.0f;
		mVertexData[12] = 1.0f;
		mVertexData[13] = -1.0f;
		mVertexData[14] = 1.0f;
		mVertexData[15] = 0.0f;
		vertexData = mVertexData;
	}

	public void setTextureCoords()
	{
		// Rewrites only the u and v entries, giving the first vertex v 0 and the second v 1, the
		// reverse of createVertices.
		vertexData[2] = 0.0f;
		vertexData[3] = 0.0f;
		vertexData[6] = 0.0f;
		vertexData[7] = 1.0f;
		vertexData[APKExpansionFilesDownloaderActivityConstants.VERTEX2_U] = 1.0f;
		vertexData[APKExpansionFilesDownloaderActivityConstants.VERTEX2_V] = 0.0f;
		vertexData[APKExpansionFilesDownloaderActivityConstants.VERTEX3_U] = 1.0f;
		vertexData[APKExpansionFilesDownloaderActivityConstants.VERTEX3_V] = 1.0f;
	}

	public void updateVertices2()
	{
		// Moves the quad into pixel space from the renderer's screen size: (0, 0), (0, h), (w, 0)
		// and (w, h).
		PointF p = GLRenderer.getScreenSize();
		vertexData[0] = 0.0f;
		vertexData[1] = 0.0f;
		vertexData[4] = 0.0f;
		vertexData[5] = p.y;
		vertexData[APKExpansionFilesDownloaderActivityConstants.VERTEX2_X] = p.x;
		vertexData[APKExpansionFilesDownloaderActivityConstants.VERTEX2_Y] = 0.0f;
		vertexData[APKExpansionFilesDownloaderActivityConstants.VERTEX3_X] = p.x;
		vertexData[APKExpansionFilesDownloaderActivityConstants.VERTEX3_Y] = p.y;
	}

	protected void releaseTexture()
	{
		// Skipped when there is no id, the id is marked dirty, or the renderer has no texture
		// manager; the id is still reset.
		if (textureId != -1 && !dirty && this.getRootView2().getTextureView() != null)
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
