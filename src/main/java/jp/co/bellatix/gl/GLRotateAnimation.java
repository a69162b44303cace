/*
 * Builds the OpenGL transform for one frame of a rotation about the z axis around an anchor point.
 * A constructor fixes the start and end angles and either an absolute pivot or a pivot given as
 * fractions of the drawing size. applyTransform reads the interpolated progress from GLAnimation,
 * turns it into an angle, and composes the rotation about the anchor into resultMatrix. It then
 * stores the buffer that wraps resultMatrix in the caller's list at the given index. Because the
 * same arrays are reused on every call, each list slot holding this buffer shows the latest frame.
 */
package jp.co.bellatix.gl;

import android.graphics.PointF;
import android.opengl.Matrix;

import com.valvirio.android_googleplay.guardiancrossE.APKExpansionFilesDownloaderActivitya;

import java.nio.FloatBuffer;
import java.util.ArrayList;

import jp.co.bellatix.view.GlUtils;

public class GLRotateAnimation extends GLAnimation {
	public static int relativeToSelf = 1;
	
	// 開始/終了の角度
	private float startValue = 0.0f;
	private float endValue = 0.0f;
	private float deltaValue = 0.0f;
	private float angle = 0.0f;
	
	/**
	 * Pivot in drawing coordinates. After the fraction-based constructor it stays null until
	 * applyTransform computes it from offset.
	 */
	private PointF anchor = null;
	private PointF offset = null;
	private PointF translation = new PointF(0, 0);
	
	// テクスチャに適用する matrix
	private float[] resultMatrix = new float[APKExpansionFilesDownloaderActivitya.matrixSize];
	private FloatBuffer resultBuffer;
	private float[] translationMatrix = new float[APKExpansionFilesDownloaderActivitya.matrixSize];
	private float[] inverseMatrix = new float[APKExpansionFilesDownloaderActivitya.matrixSize];
	private float[] rotationMatrix = new float[APKExpansionFilesDownloaderActivitya.matrixSize];
	private float[] tempMatrix = new float[APKExpansionFilesDownloaderActivitya.matrixSize];
	
	public GLRotateAnimation(float from, float to) {
		super();
		anchor = new PointF(0.0f, 0.0f);
		this.startValue = from;
		this.endValue = to;
		
		resultBuffer = FloatBuffer.wrap(resultMatrix);
		Matrix.setIdentityM(translationMatrix, 0);
		Matrix.setIdentityM(inverseMatrix, 0);
		Matrix.setIdentityM(resultMatrix, 0);
		Matrix.setIdentityM(rotationMatrix, 0);
		type = AnimationType.GLRotateAnimation;
	}

	public GLRotateAnimation(float from, float to, float pivotX, float pivotY) {
		super();
		anchor = new PointF(pivotX, pivotY);
		this.startValue = from;
		this.endValue = to;
		
		resultBuffer = FloatBuffer.wrap(resultMatrix);
		Matrix.setIdentityM(translationMatrix, 0);
		Matrix.setIdentityM(inverseMatrix, 0);
		Matrix.setIdentityM(resultMatrix, 0);
		Matrix.setIdentityM(rotationMatrix, 0);
		type = AnimationType.GLRotateAnimation;
	}

	public GLRotateAnimation(float fromDegrees, float toDegrees,
		int pivotXType, float pivotXValue, int pivotYType, float pivotYValue) {
		super();
		startValue = fromDegrees;
		endValue = toDegrees;
		// Only relativeToSelf on both axes is accepted; any other pivot type throws before any
		// matrix is set up.
		if (pivotXType != relativeToSelf || pivotYType != relativeToSelf)
			throw new RuntimeException("RELATIVE_TO_SELF のみサポートされる");
		// Fractions of the drawing size. For example, (0.5, 0.5) with a 200x100 size later gives
		// anchor (100, 50).
		offset = new PointF(pivotXValue, pivotYValue);
		
		resultBuffer = FloatBuffer.wrap(resultMatrix);
		Matrix.setIdentityM(translationMatrix, 0);
		Matrix.setIdentityM(inverseMatrix, 0);
		Matrix.setIdentityM(resultMatrix, 0);
		Matrix.setIdentityM(rotationMatrix, 0);
		type = AnimationType.GLRotateAnimation;
	}

	@Override
	public void applyTransform(IntSize glSize, ArrayList rectVector, int index) {
		try{

			if(rectVector == null || index >= rectVector.size())
				throw new RuntimeException("getCurrentTransformParams error.");

			float value = getInterpolatedValue();

			// This runs only once: after the first call with a size, anchor is non-null and later
			// size changes have no effect.
			if(glSize != null && anchor == null && offset != null)
				anchor = new PointF(glSize.getWidth() * offset.x, glSize.getHeight() * offset.y);

			translation.x = anchor.x;
			translation.y = anchor.y;

			// Linear interpolation. Going from 0 to 90 with value 0.5 gives delta 45 and an angle
			// of 45 degrees; value 0 gives the start angle and 1 the end angle.
			deltaValue = endValue - startValue;
	        deltaValue = value * deltaValue;
	        angle = startValue + deltaValue;

	        Matrix.setIdentityM(translationMatrix, 0);
	        Matrix.setIdentityM(inverseMatrix, 0);
	        Matrix.translateM(translationMatrix, 0, translation.x, translation.y, 0.0f);
	        Matrix.invertM(inverseMatrix, 0, translationMatrix, 0);
	        Matrix.setIdentityM(tempMatrix, 0);
	        Matrix.setIdentityM(rotationMatrix, 0);
	        Matrix.setRotateM(rotationMatrix, 0,  angle, 0.0f, 0.0f, 1.0f); // rotation
	        // tempMatrix is identity here, so this copies T^-1 into resultMatrix. The next two
	        // products give T * R * T^-1, which moves the anchor to the origin, rotates, and moves
	        // it back, so the anchor stays fixed.
	        Matrix.multiplyMM(resultMatrix, 0, inverseMatrix, 0, tempMatrix, 0);  // 逆行列をセット
	        Matrix.multiplyMM(tempMatrix, 0, rotationMatrix, 0, resultMatrix, 0); // 逆行列の後に回転行列を掛ける
	        Matrix.multiplyMM(resultMatrix, 0, translationMatrix, 0, tempMatrix, 0); // 回転後に再移動用の行列を掛ける
	        rectVector.set(index, resultBuffer);
	        
		} catch(Exception e) {
			GlUtils.logError("GLScaleAnimation", e);
		}
	}
	
	
	@Override
	protected void finalize() throws Throwable{
		super.finalize();
		GlUtils.logNotice("GLRotateAnimation");
	}
}
