/*
 * Acts as the root of the drawing tree and as the GLSurfaceView renderer. Screen size, projection,
 * view matrix and look-at point are static, so the last renderer constructed sets them for all
 * code. onSurfaceCreated builds the default shader, creating the texture manager the first time
 * and restoring textures and notifying surface listeners on later calls. onDrawFrame holds
 * renderLock while it runs the hooks and draws each child with the shader chosen by
 * ShaderSwitcher.
 */
package jp.co.bellatix.gl;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;
import android.view.Display;
import android.view.MotionEvent;
import android.view.WindowManager;

import com.valvirio.android_googleplay.guardiancrossE.APKExpansionFilesDownloaderActivitya;
import com.valvirio.a.a.touch.TouchDispatcher;

import java.util.ArrayList;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import jp.co.fentevan.payment.RootViewController;
import jp.co.bellatix.view.GlUtils;

public class GLRenderer extends GLViewGroup implements GLSurfaceView.Renderer {
	protected static int screenWidth = 0;
	protected static int screenHeight = 0;
	protected static PointF screenSize = new PointF(0, 0);
	protected static Rect screenRect = new Rect(0, 0, 0, 0);
	protected boolean clearEnabled = true;
	protected static float[] projectionMatrix = new float[APKExpansionFilesDownloaderActivitya.MATRIX_SIZE];
	protected static PointF lookAtPoint = new PointF(0, 0);
	protected static float[] viewMatrix = new float[APKExpansionFilesDownloaderActivitya.MATRIX_SIZE];
	protected Context context;
	private AbstractGLShader shader = null;
	GLTextureManager textureView = null;
	protected FrameRateLimiter frameLimiter = new FrameRateLimiter();
	protected float[] mvpMatrix = new float[16];
	protected boolean initialized = false;
	protected ShaderSwitcher shaderSwitcher = new ShaderSwitcher(this);
	/**
	 * Held by onDrawFrame; other threads hold it while they change the view tree.
	 */
	private final Lock renderLock = new ReentrantLock();

	/**
	 * The eye sits at (x, y, z) and looks at (x, y, 0) with +y as up, so the eye and target differ
	 * only in z.
	 */
	public static void setLookAt(float x, float y, float z) {
		lookAtPoint.x = x;
		lookAtPoint.y = y;
		Matrix.setLookAtM(viewMatrix, 0, lookAtPoint.x, lookAtPoint.y, z, x, y,
				0, 0, 1.0f, 0);
	}

	public static void setLookAtXY(float x, float y) {
		setLookAt(x, y, 0.1f);
	}

	public static int getScreenWidth() {
		return screenWidth;
	}

	public static int getScreenHeight() {
		return screenHeight;
	}

	public static PointF getScreenSize() {
		return screenSize;
	}

	public static Rect getScreenRect() {
		return screenRect;
	}

	public static void updateProjection() {
		PointF size = getScreenSize();
		// Puts the origin at the top left with y growing downward. For a 1080 by 1920 drawing
		// rect, x runs from 0 to 1080 and y from 0 at the top to 1920 at the bottom, with depth
		// from -1000 to 1000.
		Matrix.orthoM(projectionMatrix, 0, 0f, size.x, size.y, 0f, -1000f,
				1000f);
	}

	public static float[] getProjectionMatrix() {
		return projectionMatrix;
	}

	public static float[] getViewMatrix() {
		return viewMatrix;
	}

	public static PointF getLookAtPoint() {
		return lookAtPoint;
	}


	@Override
	public final void draw(AbstractGLShader shader, float[] matrix, float alpha) {
		ArrayList<BaseGLComponent> views = getViews();
		for(int i = 0; i < views.size(); i++) {
			BaseGLComponent view = views.get(i);

			// Each child starts from identity, so one child's transforms never carry into the
			// next.
			Matrix.setIdentityM(matrix, 0);
			view.draw(this.shaderSwitcher.switchShader(shader, view), matrix,
					alpha);
		}
	}

	public boolean intersects(RectF rect) {
		// Edges count differently. Touching on the left or right counts as outside, but touching
		// on the top or bottom counts as inside. A rect whose right equals screenRect.left returns
		// false, while one whose bottom equals screenRect.top returns true.
		return !(rect.right <= screenRect.left) &&
				!(rect.left >= screenRect.right) &&
				!(rect.bottom < screenRect.top) &&
				!(rect.top > screenRect.bottom);
	}

	@Override
	public void release() {
		super.release();
		this.context = null;

		AbstractGLShader shader = this.shader;
		if(shader != null) {
			shader.release();
			this.shader = null;
		}
		if(this.textureView != null) {
			this.textureView.destroy();
			this.textureView = null;
		}
		this.shaderSwitcher.reset();
		// After this, onDrawFrame must not run, since draw uses the switcher.
		this.shaderSwitcher = null;
		TouchDispatcher.getInstance().release();
		GlUtils.logInfo("GLRenderer", "dealloc is called.");
	}

	protected void onPreDraw(AbstractGLShader shader, float[] matrix, float alpha) {

	}

	public void onPreRender() {
	}

	public void onSurfaceReady() {
	}

	protected void onPostDraw(AbstractGLShader shader, float[] matrix, float alpha) {
	}

	public final void setupGl() {
		// Runs every frame so state changed elsewhere is set back: blending on, depth and stencil
		// tests off, and texture unit 0 active.
		GLES20.glEnable(GLES20.GL_CULL_FACE);
		GLES20.glEnable(GLES20.GL_BLEND);

		GLES20.glDisable(GLES20.GL_DITHER);
		GLES20.glDisable(GLES20.GL_STENCIL_TEST);
		GLES20.glDisable(GLES20.GL_DEPTH_TEST);

		GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
	}

	protected void onMotion(MotionEvent motionEvent) {
		TouchDispatcher.getInstance().dispatchTouchEvent(motionEvent);
	}

	public void onContextRecreated() {
		GLES20.glClearColor(0f, 0f, 0f, 0f);
		String tag = getClass().getName();
		GlUtils.checkGlError(tag);
	}

	public GLRenderer(Context context, Rect drawingRect) {
		this.context = context;

		WindowManager manager = (WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE);
		Display display = manager.getDefaultDisplay();
		// The display's full size goes to screenWidth and screenHeight, while only the drawing
		// rect sets screenSize, screenRect and the projection.
		screenWidth = display.getWidth();
		screenHeight = display.getHeight();
		screenSize.x = drawingRect.width();
		screenSize.y = drawingRect.height();

		screenRect.set(0, 0, (int) GLRenderer.screenSize.x, (int) GLRenderer.screenSize.y);
		updateProjection();
		setLookAtXY(0f, 0f);
	}

	public final void finishFrame() {
	}

	public GLTextureManager getTextureView() {
		return this.textureView;
	}

	public Lock getLock() {
		return this.renderLock;
	}

	public ShaderSwitcher getShaderSwitcher() {
		return this.shaderSwitcher;
	}

	@Override
	public final void onDrawFrame(GL10 gl) {
		BaseGLComponent.resetSharedCount();

		// Released in finally, so an exception logged below never leaves the lock held and blocks
		// threads waiting to edit the tree.
		this.renderLock.lock();
		try {
			this.frameLimiter.countFrame(60);

			onPreRender();

			setupGl();

			if(this.clearEnabled) {
				GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT | GLES20.GL_STENCIL_BUFFER_BIT);
				String tag = getClass().getName();
				GlUtils.checkGlError(tag);
			}
			Matrix.setIdentityM(this.mvpMatrix, 0);

			onPreDraw(this.shader, this.mvpMatrix, 1.0f);
			// Reset between stages so a hook's changes to mvpMatrix never reach the next stage.
			Matrix.setIdentityM(this.mvpMatrix, 0);

			draw(this.shader, this.mvpMatrix, 1.0f);
			Matrix.setIdentityM(this.mvpMatrix, 0);

			onPostDraw(this.shader, this.mvpMatrix, 1.0f);

			finishFrame();

			super.updateVisibleViews();
		} catch(Exception e) {
			GlUtils.logError("GLRenderer", e);
		} finally {
			this.renderLock.unlock();
		}
	}

	@Override
	public final void onSurfaceChanged(GL10 gl, int width, int height) {
		try {
			GLViewport.getInstance().setSize(width, height);
			GlUtils.checkGlError("glViewport");
			SurfaceCreatedListenerList.getInstance().notifyDestroyed();
		} catch(Exception e) {
			GlUtils.logError("GLRenderer", e);
		}
	}

	@Override
	public final void onSurfaceCreated(GL10 gl, EGLConfig config) {
		try {
			BaseGLComponent.resetFrameCount();
			GLViewport.getInstance().setSize((int) screenSize.x, (int) screenSize.y);
			// シェーダー
			this.shader = new TextureShader();
			if(this.shader != null) {
				// Clears the cached program choice, since programs from an earlier context are
				// gone.
				this.shaderSwitcher.reset();
			}
			onContextRecreated();
			//textureViewの作成
			if(this.textureView == null) {
				this.textureView = new GLTextureManager();
				onSurfaceReady();
			} else {
				this.context = RootViewController.getAppContext();
				this.textureView.restoreAllTextures(this.context);
				SurfaceCreatedListenerList.getInstance().notifyCreated();

				AbstractGLShader shader = this.shaderSwitcher.getCurrentShader();
				if(shader == null) {
					// If the switcher holds no shader, the default TextureShader program is used.
					this.shader.useProgram();
				} else {
					shader.useProgram();
				}
			}
			this.initialized = true;
		} catch(Exception e) {
			GlUtils.logError("GLRenderer", e);
		}
	}
}
