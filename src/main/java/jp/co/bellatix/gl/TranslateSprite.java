package jp.co.bellatix.gl;

import android.graphics.PointF;
import android.opengl.Matrix;

import com.valvirio.android_googleplay.guardiancrossE.APKExpansionFilesDownloaderActivityConstants;

import java.nio.FloatBuffer;
import java.util.ArrayList;

import jp.co.bellatix.view.GlUtils;

public class TranslateSprite extends GLAnimation
{
	/**
	 * Holds the from pair passed to the constructor.
	 */
	private PointF scale2 = new PointF(0, 0);// 初期値
	/**
	 * Holds the to-scale pair passed to the constructor.
	 */
	private PointF offset = new PointF(0, 0);// 最終値
	private PointF scaledOffset = new PointF(0, 0);
	/**
	 * Backing array for matrixBuffer; updateMatrix rewrites it in place, so every caller that was
	 * handed matrixBuffer sees the newest values.
	 */
	private float[] matrix = new float[APKExpansionFilesDownloaderActivityConstants.MATRIX_SIZE];
	private PointF translation = new PointF(0, 0);
	private FloatBuffer matrixBuffer;

	@Override
	protected void finalize() throws Throwable
	{
		super.finalize();
		GlUtils.logNotice(getClass().getSimpleName());
	}

	public TranslateSprite(float fromXScale, float toXScale, float fromYScale, float toYScale)
	{
		scale2.x = fromXScale;
		scale2.y = fromYScale;
		offset.x = toXScale;
		offset.y = toYScale;
		// FloatBuffer.wrap shares the array rather than copying it, so writes to matrix show
		// through this buffer.
		matrixBuffer = FloatBuffer.wrap(matrix);
		type = AnimationType.GLTranslateAnimation;
	}

	@Override
	public PointF getOffset(GLView view)
	{
		// When active, the point is computed here from this animation's own matrix; when inactive,
		// the base class handles it.
		PointF point = null;
		if (isActive())
		{
			float[] p = new float[4];
			float[] vec = new float[] { 0f, 0f, 0f, 1f };
			ArrayList<FloatBuffer> matrices = new ArrayList<FloatBuffer>();
			// The list needs one slot up front, because applyTransform uses set(index, ...) and does
			// not add.
			matrices.add(FloatBuffer.allocate(1));
			applyTransform(view.getCurrentSize(), matrices, 0);
			// Multiplying the homogeneous origin (0, 0, 0, 1) by a translation matrix gives back
			// that translation, so p[0] and p[1] are the x and y offsets.
			Matrix.multiplyMV(p, 0, matrices.get(0).array(), 0, vec, 0);
			point = new PointF(p[0], p[1]);
		}
		else
		{
			point = super.getOffset(view);
		}
		return point;
	}

	@Override
	public void applyTransform(IntSize size, ArrayList matrixBuffers, int matrixNum)
	{
		// From plus the interpolated share of the distance. For example, offset (2, 3), scale2 (0, 1)
		// and df 0.5 give translation (1, 2).
		float df = getInterpolatedValue();
		scaledOffset.x = offset.x - scale2.x;
		scaledOffset.y = offset.y - scale2.y;
		scaledOffset.x *= df;
		scaledOffset.y *= df;
		translation.x = scaledOffset.x + scale2.x;
		translation.y = scaledOffset.y + scale2.y;
		// The matrix is reset to identity first so that translations never build up across frames.
		Matrix.setIdentityM(matrix, 0);
		Matrix.translateM(matrix, 0, translation.x, translation.y, 0.0F);
		// The slot receives the shared buffer, not a copy, so later calls change what the slot
		// holds.
		matrixBuffers.set(matrixNum, matrixBuffer);
	}
}
