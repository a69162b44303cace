/*
 * Draws one textured quad and its child components with OpenGL ES 2.0. Each view keeps separate
 * position, scale and animation matrices. Every drawWithState call advances the attached
 * GLAnimation, recomposes parent × position × animation × scale into transformMatrix, uploads the
 * interleaved vertices and draws a four-vertex triangle strip. draw then gives every child a copy
 * of that matrix as its parent matrix, so children inherit the view's transform. The Rect
 * constructor, allocateBuffers and drawing call GLES20 directly and need a current GL context.
 */
package jp.co.bellatix.gl;

import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.os.Build;
import android.view.MotionEvent;
import android.view.animation.AnimationUtils;

import com.valvirio.android_googleplay.guardiancrossE.APKExpansionFilesDownloaderActivitya;

import java.nio.Buffer;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.Iterator;

import jp.co.bellatix.view.GlUtils;

public class GLView extends BaseGLComponent {
	/**
	 * Composed transform; transformBuffer wraps this same array, so applyMatrices writing through
	 * the buffer updates it in place.
	 */
	protected float[] transformMatrix = new float[16];
	protected float[] drawMatrix = new float[16];
	protected FloatBuffer transformBuffer = null;
	protected IntSize viewport = new IntSize();// 作成されたテクスチャの大きさ。

	/**
	 * -1 means no texture: drawWithState then still updates the animation and matrices but draws
	 * nothing.
	 */
	protected int textureId = -1;
	protected boolean dirty = false;
	protected RectF uvRect = new RectF();
	private FloatBuffer vertexBuffer;
	/**
	 * Kept in GL window coordinates with a bottom-left origin; see setScissor.
	 */
	private Rect scissorRect;

	protected float alpha = 1.0f;

	private int srcBlend = GLES20.GL_SRC_ALPHA;

	private int dstBlend = GLES20.GL_ONE_MINUS_SRC_ALPHA;

	/**
	 * Mirrors the translation in positionMatrix; rotateAround, rotateAt and scaleAround change the
	 * matrix without touching it.
	 */
	private PointF position;

	private GLAnimation animation = null;

	/**
	 * One matrix per animation child, filled by applyTransform and multiplied together in
	 * updateMatrices.
	 */
	private ArrayList<FloatBuffer> frameBuffers;

	protected boolean matrixDirty = false;

	private long lastTimeMillis = -1;

	protected IntBuffer vertexBufferIds;

	/**
	 * Scratch matrices shared by several methods; each user resets or fully overwrites them before
	 * reading.
	 */
	private float[] tempMatrix = new float[16]; // temp matrix

	private float[] tempMatrix2 = new float[16]; // temp matrix

	private float[] animationMatrix = new float[16];

	private float[] positionMatrix = new float[16];

	private float[] scaleMatrix = new float[16];

	private float[] tempScaleMatrix = new float[16];

	private float[] rotationMatrix = new float[16];

	private float[] translationMatrix = new float[16];

	private float[] combinedMatrix = new float[16];

	private float[] pivotTranslate = new float[16];

	private float[] pivotInverse = new float[16];

	protected IntSize screenSize = new IntSize(); // screen size
	/**
	 * When set, replaces screenSize as the view's size and is matched by scaleMatrix;
	 * setScreenSize clears it.
	 */
	protected IntSize customSize = null;

	/**
	 * Four interleaved x, y, u, v corners in the order top-left, bottom-left, top-right,
	 * bottom-right, the order a triangle strip needs to form two triangles. The initial quad spans
	 * -1 to 1 with full texture coordinates until updateVertices rewrites it in pixels.
	 */
	protected float vertexData[] = { 
			// top left
			-1.0f, 1.0f,
			0.0f, 0.0f, 
			// bottom left 
			-1.0f, -1.0f, 
			0.0f, 1.0f,
			// top right 
			1.0f, 1.0f, 
			1.0f, 0.0f,
			// bottom right 
			1.0f, -1.0f,
			1.0f, 1.0f, 
	};

	public GLView() {
		Matrix.setIdentityM(transformMatrix, 0);
		// wrap shares the array, so later writes to vertexData by updateVertices reach the buffer
		// uploaded in drawWithState.
		vertexBuffer = FloatBuffer.wrap(vertexData);
		transformBuffer = FloatBuffer.wrap((float[]) transformMatrix);
		position = new PointF(0, 0);
		Matrix.setIdentityM(positionMatrix, 0);
		Matrix.setIdentityM(scaleMatrix, 0);
	}

	public GLView(Rect rect) {
		this();
		// Generates the vertex buffer object, so a GL context must be current.
		allocateBuffers();
		getViewport().setSize(rect.width(), rect.height());
		// The screen size is set before setUVRect because setUVRect rebuilds the vertices from it;
		// covering the whole viewport gives UVs from 0 to 1.
		getCurrentSize().setSize(getViewport().getWidth(), getViewport().getHeight());
		setUVRect(0, 0, getViewport().getWidth(), getViewport().getHeight());
		GlUtils.checkGlError("GLView");
		updateMatrices();
	}

	RectF boundsRect = new RectF(0, 0, 0, 0);

	/**
	 * Bounds are local, from 0 to the screen size, and positionMatrix moves them later; one RectF
	 * is reused rather than allocated per call.
	 */
	private final RectF getBoundsRectF() {
		boundsRect.left = 0;
		boundsRect.top = 0;
		boundsRect.right = screenSize.getWidth();
		boundsRect.bottom = screenSize.getHeight();
		return boundsRect;
	}

	/**
	 * Computes parent × position × animation × scale, so a vertex is scaled, then animated, then
	 * positioned, then moved by the parent; with no parent the product starts at position. The
	 * result goes into the transform buffer's backing array.
	 */
	private void applyMatrices(FloatBuffer matrix, float[] parentMatrix) {
		final float[] arr = matrix.array();
		if (parentMatrix == null) {
			Matrix.multiplyMM(tempMatrix, 0, animationMatrix, 0, scaleMatrix, 0);
			Matrix.multiplyMM(arr, 0, positionMatrix, 0, tempMatrix, 0);
		} else {
			Matrix.multiplyMM(tempMatrix, 0, animationMatrix, 0, scaleMatrix, 0);
			Matrix.multiplyMM(tempMatrix2, 0, positionMatrix, 0, tempMatrix, 0);
			Matrix.multiplyMM(arr, 0, parentMatrix, 0, tempMatrix2, 0);
		}
	}

	@Override
	public BaseGLComponent addView2(BaseGLComponent view2) {
		return super.addView2(view2);
	}

	@Override
	public BaseGLComponent addNamedView(BaseGLComponent v, String aName) {
		return super.addNamedView(v, aName);
	}

	// 移動させる (引数はOpenGLの座標系)
	public void translateBy(float x, float y) {
		position.x += x;
		position.y += y;
		// Prepends the move to positionMatrix, so any rotation or scale already in it is kept and
		// the move is applied after them.
		Matrix.setIdentityM(translationMatrix, 0);
		Matrix.translateM(translationMatrix, 0, x, y, 0);
		Matrix.setIdentityM(tempMatrix2, 0);
		Matrix.multiplyMM(tempMatrix2, 0, translationMatrix, 0, positionMatrix, 0);
		Matrix.setIdentityM(tempMatrix, 0);
		// Copies the result back through an identity product, because Matrix.multiplyMM must not
		// write into one of its inputs.
		Matrix.multiplyMM(positionMatrix, 0, tempMatrix, 0, tempMatrix2, 0);
		matrixDirty = true;
	}

	public void setViewRect(float x, float y, float width, float height) {
		setPositionXY(x, y);
		setScreenSize((int) width, (int) height);
	}

	public void setScreenSize(int screenWidth, int screenHeight) {
		// Drops any custom size and its scale, so the view is drawn at exactly the new size.
		Matrix.setIdentityM(scaleMatrix, 0);
		if (customSize != null)
			customSize = null; 
		screenSize.setSize(screenWidth, screenHeight);
		updateVertices();
	}

	public void setScissor(int x, int y, int width, int height) {
		Rect rctScreen = GLRenderer.getScreenRect();
		// Flips y from a top-left origin to GL's bottom-left origin: screen height 800, y 100 and
		// height 200 give rows 500 to 700, and glScissor gets 500 as the lower edge.
		scissorRect = new Rect(x, rctScreen.height() - (y + height), x + width, rctScreen.height() - y);
	}

	@Override
	public final void draw(AbstractGLShader shader, float[] parentMatrix, float alpha) {
		// Only a view whose inherited index is 0 draws anything, its children included.
		if (index == 0) {
			try {
				if (scissorRect != null) {
					final Rect rect = scissorRect;
					GLES20.glEnable(GLES20.GL_SCISSOR_TEST);
					GLES20.glScissor(rect.left, rect.top, rect.width(), rect.height());
				}
				final ShaderSwitcher ss = getRootView2().getShaderSwitcher();
				// This view is drawn first, so transformMatrix is current for this frame before it
				// is copied for the children.
				drawWithState((TextureShader) ss.switchShader(shader, this), parentMatrix, alpha);
				final ArrayList<BaseGLComponent> views = getViews();
				if (views != null) {
					final int n = views.size();
					for (int i = 0; i < n; i++) {
						final BaseGLComponent child = views.get(i);
						// Children get the incoming alpha times the animation's getScale when it
						// reports isScaled; this view's own alpha field applies only to its own
						// quad.
						float a = alpha;
						if (animation != null) {
							if (animation.isScaled())
								a *= animation.getScale();
						}
						for (int l = 0; l < transformMatrix.length; l++) {
							drawMatrix[l] = transformMatrix[l];
						}
						child.draw(ss.switchShader(shader, child), drawMatrix, a);
					}
					if (scissorRect != null)
						GLES20.glDisable(GLES20.GL_SCISSOR_TEST);
					return;
				}
				if (scissorRect != null)
					GLES20.glDisable(GLES20.GL_SCISSOR_TEST);
			} catch (Exception e) {
				// Exceptions are logged and not rethrown, so the caller goes on with its remaining
				// components.
				GlUtils.logError("ConcreteGLView", e);
			}
		}
	}

	public void drawWithState(TextureShader shader, float[] parentMatrix, float alpha) {
		try {
			GLES20.glBlendFunc(getSrcBlend(), getDstBlend());
			shader.onBegin();
			final long current = AnimationUtils.currentAnimationTimeMillis();
			// The delta goes to updateAnimation, but GLAnimation.update takes its own timing from
			// System.currentTimeMillis.
			final long delta = lastTimeMillis > 0 ? current - lastTimeMillis : 0;
			// The animation is advanced before applyMatrices, so this frame's composed matrix
			// includes it.
			updateAnimation(delta);
			lastTimeMillis = current;
			applyMatrices(getTransformBuffer(), parentMatrix);
			if (textureId != -1) {
				alpha = alpha * this.alpha;
				if (animation != null) {
					alpha = alpha * animation.getScale();
					// Only animations that ended without fillAfter are removed here, and only
					// views with a texture reach this check.
					stopAnimationIfDone();
				}
				if (alpha < 0.0f)
					return;
				shader.setAlpha(alpha);
				final String positionAttr = shader.getPositionAttribute();
				final String texCoordInAttribute = shader.getTexCoordAttribute();
				GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, vertexBufferIds.array()[0]);
				// All 16 floats, 64 bytes, are uploaded on every draw because updateVertices may
				// have changed them.
				GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, vertexBuffer.limit() * 4, vertexBuffer,
						GLES20.GL_STATIC_DRAW);
				final int programHandle = shader.getProgram();
				int a_Position = GLES20.glGetAttribLocation(programHandle, positionAttr);
				if (a_Position == -1) {
					throw new RuntimeException(positionAttr + " glGetAttribLocation error.");
				}
				// Each vertex is 4 floats, a 16-byte stride: position at offset 0, texture
				// coordinates 8 bytes in.
				GLES20.glVertexAttribPointer(a_Position, 2, GLES20.GL_FLOAT, false, 4 * 4, 0);
				GLES20.glEnableVertexAttribArray(a_Position);
				int a_TexCoord = GLES20.glGetAttribLocation(programHandle, texCoordInAttribute);
				if (a_TexCoord == -1) {
					throw new RuntimeException(texCoordInAttribute + " glGetAttribLocation error.");
				}
				GLES20.glVertexAttribPointer(a_TexCoord, 2, GLES20.GL_FLOAT, false, 4 * 4, 2 * 4);
				GLES20.glEnableVertexAttribArray(a_TexCoord);
				shader.enable(getTransformBuffer());
				// The shared value from BaseGLComponent.getFrameCount is set here to the last
				// bound texture id, so consecutive views using the same texture skip
				// glBindTexture.
				if (textureId != BaseGLComponent.getFrameCount()) {
					GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
					BaseGLComponent.setFrameCount(textureId);
				}
				GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
				BaseGLComponent.keepSharedCount();
				GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
				GLES20.glDisableVertexAttribArray(a_Position);
				GLES20.glDisableVertexAttribArray(a_TexCoord);
				shader.onEnd();
				if (GlUtils.isDebug()) {
					GlUtils.checkGlError("ConcreteGLView");
				}
			}
		} catch (Exception e) {
			GlUtils.logError("ConcreteGLView", e);
		}
	}

	public void setSize(IntSize size) {
		setScreenSize(size.getWidth(), size.getHeight());
	}

	@Override
	public void onChanged(GLTextureManager textureManager) {
		int lastId = this.textureId;
		// The old id is mapped back to its key and looked up again in the manager; with no manager
		// or no earlier texture the id stays -1.
		resetTextureId();
		if (textureManager != null && lastId != -1) {
			String cacheEntry = textureManager.getKey(lastId, false);
			textureId = textureManager.findTextureId(cacheEntry);
		}
	}

	public void startAnimation(GLAnimation animation) {
		startAnimation(animation, System.currentTimeMillis());
	}

	// ///////////////////////////////////////////////
	// アニメーション
	public void startAnimation(GLAnimation animation, long startTimeMillis) {
		// A null animation is ignored and leaves any current animation attached.
		if (animation == null)
			return;
		try {
			animation.setStartTime(startTimeMillis);
			this.animation = animation;
			// Replaces any previous animation and its frame matrices with one identity matrix per
			// animation child.
			frameBuffers = new ArrayList<FloatBuffer>(animation.getChildCount());
			for (int i = 0; i < animation.getChildCount(); i++) {
				float[] animationMatrix = new float[APKExpansionFilesDownloaderActivitya.MATRIX_SIZE];
				Matrix.setIdentityM(animationMatrix, 0);
				FloatBuffer frameBuffer = FloatBuffer.wrap(animationMatrix);
				frameBuffers.add(frameBuffer);
			}
		} catch (Exception e) {
			GlUtils.logError("ConcreteGLView", e);
		}
	}

	public int getViewCount() {
		return getViews().size();
	}

	public int getTextureId() {
		return textureId;
	}

	public void resetTextureId() {
		textureId = -1;
	}

	public GLAnimation getAnimation() {
		return animation;
	}

	public void setBoundsRect(Rect rect) {
		Rect rctCopy = new Rect(rect);
		setPositionXY((float) rctCopy.left, (float) rctCopy.top);
		setScreenSize(rctCopy.width(), rctCopy.height());
	}

	public float[] getTransformMatrix() {
		return transformMatrix;
	}

	public PointF getPosition() {
		return position;
	}

	// ///////// Protected Methods

	protected void updateAnimation(long updateIntervalMillis) {
		// Advances the animation, lets it write frame 0, then recomposes animationMatrix; without
		// an animation nothing changes.
		if (animation != null) {
			animation.update(updateIntervalMillis);
			animation.applyTransform(getCurrentSize(), frameBuffers, 0);
			updateMatrices();
		}
	}

	public void setPosition(Point position) {
		this.position.x = position.x;
		this.position.y = position.y;
		// Rebuilds positionMatrix as a pure translation, discarding any rotation or scale from
		// rotateAt, rotateAround or scaleAround.
		Matrix.setIdentityM(positionMatrix, 0);
		Matrix.translateM(positionMatrix, 0, this.position.x, this.position.y, 0.0f);
		updateMatrices();
	}

	// 表示パネルの全体位置に対する絶対位置を取得する
	public void getAbsolutePosition(PointF out) {
		GLView view2 = this;
		out.set(0, 0);
		// Adds up local positions through the chain of GLView parents and stops at the first
		// parent that is not a GLView; rotation and scale are ignored.
		while (view2 != null) {
			out.x += view2.getPosition().x;
			out.y += view2.getPosition().y;
			if (view2.getParent() instanceof GLView) {
				view2 = (GLView) view2.getParent();
				continue;
			}
			view2 = null;
		}
	}

	public void checkUVRange(RectF uvRect) {
		if (!isValidUV(uvRect.left) || !isValidUV(uvRect.top) || !isValidUV(uvRect.right) || !isValidUV(uvRect.bottom)) {
			GlUtils.logVerboseWith(getClass().getSimpleName(), "checkUVRangeError." + uvRect);
		}
	}

	public final boolean isValidUV(float v) {
		return v >= 0 && v <= 1;
	}

	protected final FloatBuffer getTransformBuffer() {
		return transformBuffer;
	}

	protected void updateVertices() {
		try {
			final RectF boundsRect = getBoundsRectF();
			// Corners follow the strip order top-left, bottom-left, top-right, bottom-right, using
			// local bounds and uvRect.
			vertexData[0] = boundsRect.left;
			vertexData[1] = boundsRect.top;
			vertexData[2] = uvRect.left;
			vertexData[3] = uvRect.top;

			vertexData[4] = boundsRect.left;
			vertexData[5] = boundsRect.bottom;
			vertexData[6] = uvRect.left;
			vertexData[7] = uvRect.bottom;

			vertexData[APKExpansionFilesDownloaderActivitya.TOP_RIGHT_X] = boundsRect.right;
			vertexData[APKExpansionFilesDownloaderActivitya.TOP_RIGHT_Y] = boundsRect.top;
			vertexData[APKExpansionFilesDownloaderActivitya.TOP_RIGHT_U] = uvRect.right;
			vertexData[APKExpansionFilesDownloaderActivitya.TOP_RIGHT_V] = uvRect.top;

			vertexData[APKExpansionFilesDownloaderActivitya.BOTTOM_RIGHT_X] = boundsRect.right;
			vertexData[APKExpansionFilesDownloaderActivitya.BOTTOM_RIGHT_Y] = boundsRect.bottom;
			vertexData[APKExpansionFilesDownloaderActivitya.BOTTOM_RIGHT_U] = uvRect.right;
			vertexData[APKExpansionFilesDownloaderActivitya.BOTTOM_RIGHT_V] = uvRect.bottom;
		} catch (Exception e) {
			GlUtils.logError("ConcreteGLView", e);
		}
	}

	// /////////////////////////////////
	// ヘルパーメソッド
	// 幅・高さ
	public final IntSize getCurrentSize() {
		// The custom size from setSizeAndScale wins over the screen size.
		return customSize != null ? customSize : screenSize;
	}

	// 移動(初期位置にもどす) 
	public void resetPosition() {
		position.x = 0.0f;
		position.y = 0.0f;
		// Sets no dirty flag; the reset still shows because applyMatrices reads positionMatrix on
		// every draw.
		Matrix.setIdentityM(this.positionMatrix, 0);
	}

	protected void updateMatrices() {
		Matrix.setIdentityM(animationMatrix, 0);
		Matrix.setIdentityM(tempMatrix, 0);
		// Multiplies the frame matrices in list order, alternating the output between
		// animationMatrix and tempMatrix because multiplyMM cannot write into an input. After an
		// odd count the product is in animationMatrix; after an even count, zero included, it is
		// in tempMatrix and copied over, so with no frames the result is identity.
		if (frameBuffers != null) {
			Iterator<FloatBuffer> iterator = frameBuffers.iterator();
			boolean matrix2Current = false;
			while (iterator.hasNext()) {
				FloatBuffer buffer = iterator.next();
				if (matrix2Current) {
					Matrix.multiplyMM(tempMatrix, 0, animationMatrix, 0, buffer.array(), 0);
				} else {
					Matrix.multiplyMM(animationMatrix, 0, tempMatrix, 0, buffer.array(), 0);
				}
				matrix2Current = !matrix2Current;
			}
			if (!matrix2Current) {
				for (int i = 0; i < tempMatrix.length; i++) {
					animationMatrix[i] = tempMatrix[i];
				}
			}
		}
		matrixDirty = true;
	}

	public IntSize getViewport() {
		return viewport;
	}

	public int getSrcBlend() {
		return srcBlend;
	}

	public int getDstBlend() {
		return dstBlend;
	}

	public void setAlpha(float alpha){
		this.alpha = alpha;
	}
	
	// 位置情報設定(座標系はOpenGL)
	public void setPositionAndScale(float x, float y, float w, float h) {
		setPositionXY(x, y);
		setSizeAndScale((int) w, (int) h);
	}
	
	public void setSizeAndScale(int width, int height) {
		if (customSize == null) {
			customSize = new IntSize(width, height);
		} else {
			customSize.setSize(width, height);
		}
		Matrix.setIdentityM(scaleMatrix, 0);
		float x, y;
		// Scale is the requested size over the screen size: screen 200 by 100 and request 100 by
		// 100 give 0.5 and 1, while the vertices keep the screen size. The screen size must be
		// non-zero.
		x = (float) width / (float) screenSize.getWidth();
		y = (float) height / (float) screenSize.getHeight();
		Matrix.scaleM(scaleMatrix, 0, x, y, 1.0f);
	}

	public void setBlendMode(int srcBlend, int dstBlend)
	{
		this.srcBlend = srcBlend;
		this.dstBlend = dstBlend;
	}
	
	// ////////////////////////////////////////////////
	// タッチ・イベントなどを受け付けるかを判定
	@Override
	public boolean onTouch(MotionEvent event) {
		// Hit test against the absolute rectangle from getAbsolutePosition and the current size;
		// touches outside it reach no handler.
		int x = (int) event.getX();
		int y = (int) event.getY();
		Rect rctBounds = new Rect();
		PointF pos = new PointF();
		getAbsolutePosition(pos);
		rctBounds.left = (int) pos.x;
		rctBounds.top = (int) pos.y;
		IntSize siz = customSize != null ? customSize : screenSize;
		rctBounds.right = rctBounds.left + siz.getWidth();
		rctBounds.bottom = rctBounds.top + siz.getHeight();
		if (!rctBounds.contains(x, y)) {
			return false;
		}
		int action = event.getAction();
		// actionPointerIndex holds the masked action code and actionIndex the pointer index from
		// the bits above 8.
		final int actionPointerIndex = action & MotionEvent.ACTION_MASK;
		final int actionIndex = action >> 8;
		if (Build.VERSION.SDK_INT != 5) {
			event.getPointerId(actionIndex);
		}
		// Every path returns false, so handlers run but the event is never reported as consumed.
		switch (actionPointerIndex) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_POINTER_DOWN:
			onTouchStart(event);
			return false;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_POINTER_UP:
			onTouchUp(event);
			return false;
		case MotionEvent.ACTION_MOVE:
			onTouchMove(event);
			return false;
		case MotionEvent.ACTION_CANCEL:
			onTouchCancel(event);
			return false;
		}
		return false;
	}

	// ///////////////////////////////////////////////
	// アニメーション停止
	public void stopAnimation() {
		clearAnimation2();
	}

	// ////// animation
	protected void stopAnimationIfDone() {
		if (animation != null) {
			// Only state 3, ended without fillAfter, removes the animation; a fill-after animation
			// stays attached with its final value.
			if (!animation.isNotCancelled()) {
				clearAnimation2();
			}
		}
	}

	protected void clearAnimation2() {
		animation = null;
		if (frameBuffers != null) {
			frameBuffers.clear();
		}
		// With the frame list cleared, this resets animationMatrix to identity.
		updateMatrices();
	}

	public float getAlpha() {
		return alpha;
	}

	public Rect getBoundsRect() {
		Rect rctBounds = new Rect();
		rctBounds.left = (int) position.x;
		rctBounds.top = (int) position.y;
		IntSize size = customSize != null ? customSize : screenSize;
		rctBounds.right = rctBounds.left + size.getWidth();
		rctBounds.bottom = rctBounds.top + size.getHeight();
		return rctBounds;
	}

	public Rect pauseAll() {
		return getBoundsRect();
	}

	public void setPositionXY(float x, float y) {
		position.x = x;
		position.y = y;
		Matrix.setIdentityM(positionMatrix, 0);
		Matrix.translateM(positionMatrix, 0, position.x, position.y, 0.0f);
		updateMatrices();
	}

	// Rotate the GLView around a pivot
	public void rotateAround(float aAngle, float aPx, float aPy) {
		// Build translate transform
		Matrix.setIdentityM(pivotTranslate, 0);

		// Build inverse pivot translation matrix
		Matrix.setIdentityM(pivotInverse, 0);

		// Create translate matrix to inverse translate matrix
		Matrix.translateM(pivotTranslate, 0, aPx, aPy, 0.0f);

		// Calculate inverse translate matrix
		Matrix.invertM(pivotInverse, 0, pivotTranslate, 0);

		// Create the rotation matrix
		Matrix.setRotateM(rotationMatrix, 0, aAngle, 0.0f, 0.0f, 1.0f);

		Matrix.setIdentityM(tempMatrix, 0);
		Matrix.setIdentityM(tempMatrix2, 0);
		Matrix.setIdentityM(combinedMatrix, 0);

		// Translate pivot to 0,0 <- objet's pivot
		Matrix.multiplyMM(tempMatrix2, 0, tempMatrix, 0, pivotTranslate, 0);

		// Do rotation
		Matrix.multiplyMM(tempMatrix, 0, tempMatrix2, 0, rotationMatrix, 0);

		Matrix.setIdentityM(positionMatrix, 0);
		// positionMatrix becomes T(p) × R × T(-p), a rotation in degrees about the pivot that
		// replaces any previous placement; position is not updated.
		Matrix.multiplyMM(positionMatrix, 0, tempMatrix, 0, pivotInverse, 0);
		matrixDirty = true;
	}

	// Scale base of aPx, aPy
	public void scaleAround(float aScaleX, float aScaleY, float aPx, float aPy) {
		// Build translate transform
		Matrix.setIdentityM(pivotTranslate, 0);

		// Build inverse pivot translation matrix
		Matrix.setIdentityM(pivotInverse, 0);

		// Create scale matrix
		Matrix.setIdentityM(tempScaleMatrix, 0);

		// Create translate matrix to inverse translate matrix
		Matrix.translateM(pivotTranslate, 0, aPx, aPy, 0.0f);

		// Calculate inverse translate matrix
		Matrix.invertM(pivotInverse, 0, pivotTranslate, 0);

		// Create the scale matrix
		Matrix.scaleM(tempScaleMatrix, 0, aScaleX, aScaleY, 1.0f);

		Matrix.setIdentityM(tempMatrix, 0);
		Matrix.setIdentityM(tempMatrix2, 0);
		Matrix.setIdentityM(combinedMatrix, 0);

		// Translate pivot to 0,0 <- objet's pivot
		Matrix.multiplyMM(tempMatrix2, 0, tempMatrix, 0, pivotTranslate, 0);

		// Do scale
		Matrix.multiplyMM(tempMatrix, 0, tempMatrix2, 0, tempScaleMatrix, 0);

		Matrix.multiplyMM(tempMatrix2, 0, tempMatrix, 0, pivotInverse, 0);
		// Unlike rotateAround, the pivot scale comes after the existing positionMatrix in the
		// product, so earlier placement is kept.
		Matrix.multiplyMM(combinedMatrix, 0, positionMatrix, 0, tempMatrix2, 0);

		Matrix.setIdentityM(tempMatrix, 0);
		Matrix.multiplyMM(positionMatrix, 0, tempMatrix, 0, combinedMatrix, 0);

		matrixDirty = true;
	}

	// 移動(座標系はandroidのスクリーン座標と同じ)
	public void setPositionInt(int x, int y) {
		// Treats x, y as the view's centre: size 100 by 50 at 300, 200 puts the top-left corner at
		// 250, 175.
		setPositionXY((float) (x - getBoundsRect().width() / 2), (float) (y - getBoundsRect().height() / 2));
	}

	public void setUVRect(int i, int j, int i2, int j2) {
		// Converts a pixel rectangle of x, y, width and height inside the viewport to 0..1 values:
		// viewport 512 by 256 with 0, 0, 256, 128 gives 0 to 0.5 on both axes. The viewport must
		// be non-zero.
		uvRect.top = ((float) j) / viewport.getHeight();
		uvRect.bottom = ((float) (j + j2)) / viewport.getHeight();
		uvRect.left = ((float) i) / viewport.getWidth();
		uvRect.right = ((float) (i + i2)) / viewport.getWidth();
		
		checkUVRange(uvRect);
		updateVertices();
	}

	@Override
	public void release() {
		// /////////
		// テクスチャの削除は行わない
		super.release();
	}

	@Override
	public void setName(String name) {
		this.name = name;
	}

	protected void allocateBuffers() {
		// An existing buffer object is deleted first, so regenerating leaves no earlier one
		// allocated.
		if (vertexBufferIds != null) {
			deleteBuffers();
		}
		vertexBufferIds = IntBuffer.allocate(1);
		GLES20.glGenBuffers(1, vertexBufferIds.array(), 0);
		GlUtils.checkGlError("ConcreteGLView");
	}

	protected void deleteBuffers() {
		if (vertexBufferIds != null) {
			// Deletes every id held, then nulls the field so allocateBuffers and later calls see
			// no buffer.
			GLES20.glDeleteBuffers(vertexBufferIds.array().length, vertexBufferIds);
			((Buffer) vertexBufferIds).clear();
			vertexBufferIds = null;
		}
	}

	// Rotate using matrix
	public void rotateAt(float aAngle, float aPx, float aPy) {
		// Build translate transform
		Matrix.setIdentityM(pivotTranslate, 0);

		// Build inverse pivot translation matrix
		Matrix.setIdentityM(pivotInverse, 0);

		// Create translate matrix to inverse translate matrix
		Matrix.translateM(pivotTranslate, 0, aPx, aPy, 0.0f);

		// Calculate inverse translate matrix
		Matrix.invertM(pivotInverse, 0, pivotTranslate, 0);

		// Create the rotation matrix
		Matrix.setRotateM(rotationMatrix, 0, aAngle, 0.0f, 0.0f, 1.0f);

		Matrix.setIdentityM(tempMatrix, 0);
		Matrix.setIdentityM(tempMatrix2, 0);
		Matrix.setIdentityM(combinedMatrix, 0);

		// Translate pivot to 0,0 <- objet's pivot
		Matrix.multiplyMM(tempMatrix2, 0, tempMatrix, 0, pivotTranslate, 0);

		// Do rotation
		Matrix.multiplyMM(tempMatrix, 0, tempMatrix2, 0, rotationMatrix, 0);

		// Translate pivot back to pivot pos
		Matrix.multiplyMM(tempMatrix2, 0, tempMatrix, 0, pivotInverse, 0);
		// Same composition as scaleAround but with rotation, position × T(p) × R × T(-p), keeping
		// the existing placement.
		Matrix.multiplyMM(combinedMatrix, 0, positionMatrix, 0, tempMatrix2, 0);

		Matrix.setIdentityM(tempMatrix, 0);
		Matrix.multiplyMM(positionMatrix, 0, tempMatrix, 0, combinedMatrix, 0);
		matrixDirty = true;
	}

	public void setUVRectFloat(float top, float bottom, float left, float right) {
		// The parameter order is top, bottom, left, right, and the values are taken as already
		// normalized.
		uvRect.top = top;
		uvRect.bottom = bottom;
		uvRect.left = left;
		uvRect.right = right;
		checkUVRange(uvRect);
		updateVertices();
	}
}
