/*
 * Builds the OpenGL transform for one frame of a scale animation around an anchor point, with
 * separate start and end factors for x and y. Constructors fix the factors and either an absolute
 * pivot or a pivot given as fractions of the drawing size. applyTransform reads the interpolated
 * progress from GLAnimation and interpolates each axis. It then composes a scale about the anchor
 * into resultMatrix and stores the buffer wrapping that array in the caller's list. getPivot
 * exposes the factors from the most recent applyTransform while the animation is active.
 */
package jp.co.bellatix.gl;

import android.graphics.PointF;
import android.opengl.Matrix;

import com.valvirio.android_googleplay.guardiancrossE.APKExpansionFilesDownloaderActivitya;

import java.nio.FloatBuffer;
import java.util.ArrayList;

import jp.co.bellatix.view.GlUtils;

public class GLScaleAnimation extends GLAnimation {
	public static int relativeToSelf = 1;
	
	// 開始/終了の スケール値
	private PointF startScale = new PointF(0.0f, 0.0f);
	/**
	 * Once applyTransform has run, scaleFactor holds the factors it last computed, and getPivot
	 * reads them.
	 */
	private PointF endScale = new PointF(0.0f, 0.0f);
	private PointF scaleDelta = new PointF(0.0f, 0.0f);
	private PointF scaleFactor = new PointF(0.0f, 0.0f);
	
	// アンカー
	private PointF anchor = null;
	/**
	 * Fractions of the drawing size. The anchor is computed from these on the first applyTransform
	 * call that has a non-null size.
	 */
	private PointF offsetPoint = null;
	private PointF translation = new PointF(0, 0);
	
	// テクスチャに適用する matrix
	private float[] resultMatrix = new float[APKExpansionFilesDownloaderActivitya.matrixSize];
	private float[] translationMatrix = new float[APKExpansionFilesDownloaderActivitya.matrixSize];
	private float[] inverseMatrix = new float[APKExpansionFilesDownloaderActivitya.matrixSize];
	private float[] scaleMatrix = new float[APKExpansionFilesDownloaderActivitya.matrixSize];
	private float[] tempMatrix = new float[APKExpansionFilesDownloaderActivitya.matrixSize];
	/**
	 * Wraps resultMatrix, so the entry placed in rectVector always reflects the latest computed
	 * matrix.
	 */
	private FloatBuffer resultBuffer;
	
	public GLScaleAnimation(float fromX, float toX, float fromY, float toY) {
		// Delegates with pivot (0, 0), so this form scales about the origin of the drawing
		// coordinates.
		this(fromX, toX, fromY, toY, 0.0f, 0.0f);
		type = AnimationType.GLScaleAnimation;
	}

    public GLScaleAnimation(float fromX, float toX, float fromY, float toY, float pivotX, float pivotY) {
        super();
        anchor = new PointF(pivotX, pivotY);
        startScale.set(fromX, fromY);
        endScale.set(toX, toY);
		
        resultBuffer = FloatBuffer.wrap(resultMatrix);
        Matrix.setIdentityM(translationMatrix, 0);
        Matrix.setIdentityM(inverseMatrix, 0);
        Matrix.setIdentityM(resultMatrix, 0);
        Matrix.setIdentityM(scaleMatrix, 0);
		type = AnimationType.GLScaleAnimation;
    }

    public GLScaleAnimation(float fromX, float toX, float fromY, float toY,
            int pivotXType, float pivotXValue, int pivotYType, float pivotYValue) {
        super();
        this.startScale.set(fromX, fromY);
        this.endScale.set(toX, toY);
        // Only relativeToSelf on both axes is accepted; any other pivot type throws.
        if (pivotXType != relativeToSelf || pivotYType != relativeToSelf)
        	throw new RuntimeException("RELATIVE_TO_SELF のみサポートされる");
        offsetPoint = new PointF(pivotXValue, pivotYValue);
        
		resultBuffer = FloatBuffer.wrap(resultMatrix);
		Matrix.setIdentityM(translationMatrix, 0);
        Matrix.setIdentityM(inverseMatrix, 0);
        Matrix.setIdentityM(resultMatrix, 0);
        Matrix.setIdentityM(scaleMatrix, 0);
        type = AnimationType.GLScaleAnimation;
    }

	@Override
	public void applyTransform(IntSize glSize, ArrayList rectVector, int index) {
		try{

			if(rectVector == null || index >= rectVector.size())
				throw new RuntimeException("getCurrentTransformParams error.");

			float value = getInterpolatedValue();

			// This runs only once: after the first call with a size, anchor is non-null and later
			// size changes are ignored.
			if(glSize != null && anchor == null && offsetPoint != null)
			    anchor = new PointF(glSize.getWidth()*offsetPoint.x, glSize.getHeight()*offsetPoint.y);

			translation.x = anchor.x;
			translation.y = anchor.y;

			// Each axis interpolates on its own. For example, fromX 1 and toX 2 at value 0.25 give
			// scaleDelta.x 0.25 and scaleFactor.x 1.25; value 0 gives the start scale.
			scaleDelta.x = endScale.x - startScale.x;
			scaleDelta.y = endScale.y - startScale.y;
			scaleDelta.x *= value;
			scaleDelta.y *= value;

			scaleFactor.x = startScale.x + scaleDelta.x;
			scaleFactor.y = startScale.y + scaleDelta.y;

	        Matrix.setIdentityM(translationMatrix, 0);
	        Matrix.translateM(translationMatrix, 0, translation.x, translation.y, 0.0f);
	        Matrix.invertM(inverseMatrix, 0, translationMatrix, 0);
	        Matrix.setIdentityM(tempMatrix, 0);
	        Matrix.setIdentityM(scaleMatrix, 0);
	        // z is kept at 1, so only x and y are scaled.
	        Matrix.scaleM(scaleMatrix, 0, scaleFactor.x, scaleFactor.y, 1.0f); // scale
	        // tempMatrix is identity, so this copies T^-1 into resultMatrix. The next two products
	        // give T * S * T^-1, so the anchor point keeps its position while everything else
	        // scales toward or away from it.
	        Matrix.multiplyMM(resultMatrix, 0, inverseMatrix, 0, tempMatrix, 0);  // 逆行列をセット
	        Matrix.multiplyMM(tempMatrix, 0, scaleMatrix, 0, resultMatrix, 0); // 逆行列の後にスケール行列を掛ける
	        Matrix.multiplyMM(resultMatrix, 0, translationMatrix, 0, tempMatrix, 0); // スケール後に再移動用の行列を掛ける
	        rectVector.set(index, resultBuffer);

		} catch(Exception e) {
			GlUtils.logError("GLScaleAnimation", e);
		}
	}

	@Override
	public PointF getPivot()
	{
		// While isActive() is true, returns a new PointF copying the current scale factors.
		// Otherwise it returns the base class result.
		if(scaleFactor != null && isActive())
			return new PointF(scaleFactor.x, scaleFactor.y);
		
		return super.getPivot();
	}
	
	
	@Override
	protected void finalize() throws Throwable{
		super.finalize();
		GlUtils.logNotice(getClass().getSimpleName());
	}
}
