/*
 * Renders into an offscreen texture backed by a 16-bit depth buffer. allocate creates and sizes
 * the GL objects, bind sends drawing into them and clears them, and unbind returns to the default
 * framebuffer and viewport. The instance registers for surface events, and after a context is
 * recreated it allocates again at the stored size and gives the new texture id to its
 * TextureReadyListener. release deletes the objects and unregisters.
 */
package jp.co.bellatix.gl;

import android.opengl.GLES20;

import com.valvirio.android_googleplay.guardiancrossE.APKExpansionFilesDownloaderActivitya;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;

import jp.co.bellatix.view.GlUtils;

public class FramebufferRenderer implements GLContextListener, Updatable{
	private final static String TAG = FramebufferRenderer.class.getSimpleName();

	private int width;
	private int height;
	private int[] framebuffer;
	private int[] renderbuffer;
	private int[] texture;
	private GLRenderer renderer;
	private TextureReadyListener listener;

	/**
	 * コンストラクタ
	 */
	public FramebufferRenderer(GLRenderer renderer){
		this.renderer = renderer;

		SurfaceCreatedListenerList.getInstance().addListener(this);
	}

	/**
	 * Surfaceにレンダリング可能にする前に呼ぶ
	 * @return レンダリングされるテクスチャのId
	 */
	public int allocate(int width, int height){
		// Must run on the GL thread after the renderer has created its texture manager, because
		// the texture comes from getTextureView().
		this.framebuffer = new int[1];
		this.renderbuffer = new int[1];
		this.texture = new int[1];

		this.width = width;
		this.height = height;

		int[] tmp = null;

		GLES20.glGenFramebuffers(1, this.framebuffer, 0);
		GLES20.glGenRenderbuffers(1, this.renderbuffer, 0);

		// テクスチャ
		this.texture[0] = this.renderer.getTextureView().createDefaultTexture();

		ByteBuffer data = null;
		int length = 0;
		tmp = new int[width * height];
		length = tmp.length;
		// Uses four bytes per pixel: a 256 by 128 target gives 32768 ints, or 131072 bytes. Direct
		// buffers start zeroed, so the texture starts blank.
		length = length * 4;

		data = ByteBuffer.allocateDirect(length);
		data.order(ByteOrder.nativeOrder());
		IntBuffer intData = data.asIntBuffer();

		GLES20.glTexImage2D(APKExpansionFilesDownloaderActivitya.TEXTURE_TARGET, 0, GLES20.GL_RGBA, width, height, 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_SHORT_5_5_5_1, intData);

		//render_buffer の作成
		GLES20.glBindRenderbuffer(GLES20.GL_RENDERBUFFER, this.renderbuffer[0]);
		// Only storage is set here; the texture and the depth buffer are attached in bind.
		GLES20.glRenderbufferStorage(GLES20.GL_RENDERBUFFER, GLES20.GL_DEPTH_COMPONENT16, width, height);

		return this.texture[0];
	}

	public IntSize getSize() {
		return new IntSize(this.width, this.height);
	}

	public void setListener(TextureReadyListener listener) {
		this.listener = listener;
	}

	/**
	 * 描画前にrenderer.draw()前にバインド
	 */
	public void bind() {
		//色々バインドする
		GLViewport.getInstance().setSize(this.width, this.height);
		// Attachments are redone on every bind. An incomplete framebuffer ends in a
		// RuntimeException before anything is cleared.
		GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, this.framebuffer[0]);
		GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, APKExpansionFilesDownloaderActivitya.TEXTURE_TARGET, this.texture[0], 0);
		GLES20.glFramebufferRenderbuffer(GLES20.GL_FRAMEBUFFER, GLES20.GL_DEPTH_ATTACHMENT, GLES20.GL_RENDERBUFFER, this.renderbuffer[0]);
		int status = GLES20.glCheckFramebufferStatus(GLES20.GL_FRAMEBUFFER);
		if(status != GLES20.GL_FRAMEBUFFER_COMPLETE) {
			GlUtils.throwRuntime("GLES20", "status != GLES20.GL_FRAMEBUFFER_COMPLETE");
			throw new RuntimeException("status != GLES20.GL_FRAMEBUFFER_COMPLETE");
		}
		GLES20.glClearColor(0f, 0f, 0f, 0f);
		GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);

		GlUtils.checkGlError(TAG);
	}

	@Override
	public void release() {
		GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
		GLES20.glDeleteTextures(1 , this.texture , 0);
		GLES20.glDeleteRenderbuffers(1 , this.renderbuffer , 0);
		GLES20.glDeleteFramebuffers(1 , IntBuffer.wrap(this.framebuffer));

		// After release these arrays are null, so getTextureId and bind must not be called again.
		this.texture= null;
		this.framebuffer = null;
		this.renderbuffer = null;
		this.renderer = null;
		this.listener = null;

		SurfaceCreatedListenerList.getInstance().removeListener(this);

		GlUtils.logTrace(TAG);
	}

	/**
	 * 本来のSurfaceに戻す
	 */
	public void unbind() {
		GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
		// Checks the default framebuffer, then asks GLViewport to restore its earlier size.
		int status = GLES20.glCheckFramebufferStatus(GLES20.GL_FRAMEBUFFER);
		if(status != GLES20.GL_FRAMEBUFFER_COMPLETE) {
			GlUtils.throwRuntime("GLES20", "status != GLES20.GL_FRAMEBUFFER_COMPLETE");
			throw new RuntimeException("status != GLES20.GL_FRAMEBUFFER_COMPLETE");
		}
		GLViewport.getInstance().restore();
		GlUtils.checkGlError(TAG);
	}

	/**
	 * レンダリングされるテクスチャID
	 */
	public int getTextureId() {
		return this.texture[0];
	}

	@Override
	public void onContextResumed(){

	}

	@Override
	public void onContextRecreated(){
		// GL names from a lost context are invalid, so the target is rebuilt at the stored size
		// and the new id goes to the listener, such as a ViewportTexture.
		this.allocate(this.width,  this.height);
		if(this.listener != null) {
			this.listener.onTextureReady(this.getTextureId());
		}
	}
}
