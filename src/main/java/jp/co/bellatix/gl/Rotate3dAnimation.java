/*
 * Rotates about the vertical axis through a center point, after a push along z by depth. Each
 * applyTransform turns the interpolated progress into an angle, rebuilds the matrix in reused
 * arrays and stores it at the given list slot.
 */
package jp.co.bellatix.gl;

import android.graphics.PointF;
import android.opengl.Matrix;

import java.nio.FloatBuffer;
import java.util.ArrayList;

import jp.co.bellatix.view.GlUtils;

public class Rotate3dAnimation extends GLAnimation {
	private float fromValue = 0.0f;
	private float toValue = 0.0f;

	private PointF center = new PointF(0.0f, 0.0f);
	private float depth = 0.0f;
	private boolean reverse = false;

	private float interpolatedValue = 0.0f;
	private float angle = 0;
	private float[] resultMatrix = new float[16];
	private float[] translateToCenter = new float[16];
	private float[] translateBack = new float[16];
	private float[] rotationMatrix = new float[16];
	private float[] tempMatrix = new float[16];
	private float[] tempMatrix2 = new float[16];
	private float[] depthMatrix = new float[16];
	private PointF pivotPoint = new PointF(0.0f, 0.0f);
	private FloatBuffer resultBuffer;

	public Rotate3dAnimation(float fromDegrees, float toDegrees, float centerX,
			float centerY, float depth, boolean reverse) {
		this.fromValue = fromDegrees;
		this.toValue = toDegrees;
		this.center.set(centerX, centerY);
		this.depth = depth;
		this.reverse = reverse;
		// The buffer wraps resultMatrix, so the same buffer object placed in the list shows each
		// new matrix once it is rebuilt.
		this.resultBuffer = FloatBuffer.wrap(this.resultMatrix);

		Matrix.setIdentityM(this.translateToCenter, 0);
		Matrix.setIdentityM(this.translateBack, 0);
		Matrix.setIdentityM(this.resultMatrix, 0);
		Matrix.setIdentityM(this.rotationMatrix, 0);
		Matrix.setIdentityM(this.depthMatrix, 0);
		Matrix.setIdentityM(this.tempMatrix2, 0);

		this.type = AnimationType.GLRotate3dAnimation;
	}

	@Override
	public void applyTransform(IntSize superSize, ArrayList matrixList,
			int floatPointer) {
		try {
			// The angle is from plus progress times the span: from 0 to 90 at progress 0.5 gives
			// 45 degrees.
			float interpolated = this.getInterpolatedValue();
			this.interpolatedValue = this.toValue - this.fromValue;
			this.interpolatedValue = interpolated * this.interpolatedValue;
			this.angle = this.fromValue + this.interpolatedValue;

			this.pivotPoint.x = this.center.x;
			this.pivotPoint.y = this.center.y;

			// Matrix
			Matrix.setIdentityM(this.translateToCenter, 0);
			Matrix.setIdentityM(this.translateBack, 0);
			Matrix.translateM(this.translateToCenter, 0, this.pivotPoint.x,
					this.pivotPoint.y, 0);
			// translateBack is the inverse of the move to the center, which is a move by minus the
			// center.
			Matrix.invertM(this.translateBack, 0, this.translateToCenter, 0);

			Matrix.setIdentityM(this.resultMatrix, 0);
			Matrix.setIdentityM(this.tempMatrix2, 0);
			Matrix.setIdentityM(this.tempMatrix, 0);
			Matrix.setIdentityM(this.rotationMatrix, 0);
			Matrix.setIdentityM(this.depthMatrix, 0);

			Matrix.setRotateM(this.rotationMatrix, 0, this.angle, 0.0F, 1.0F,
					0.0F);
			// The product built below is translateToCenter times rotation times translateBack
			// times depthMatrix. A point is pushed along z, moved so the center sits at the
			// origin, turned about y, then moved back.
			Matrix.translateM(this.depthMatrix, 0, 0.0f, 0.0f, this.depth);

			// t=depth_m*t
			Matrix.multiplyMM(this.tempMatrix, 0, this.depthMatrix, 0,
					this.tempMatrix2, 0);
			// t=translateBack*t
			Matrix.multiplyMM(this.tempMatrix2, 0, this.translateBack, 0,
					this.tempMatrix, 0);
			// t=rotation*t
			Matrix.multiplyMM(this.tempMatrix, 0, this.rotationMatrix, 0,
					this.tempMatrix2, 0);
			// result=translateToCenter*t
			Matrix.multiplyMM(this.resultMatrix, 0, this.translateToCenter, 0,
					this.tempMatrix, 0);

			// floatPointer must be an existing index, because ArrayList.set throws otherwise. The
			// exception is caught and logged, and the slot is left unchanged.
			matrixList.set(floatPointer, this.resultBuffer);
		} catch(Exception e) {
			GlUtils.logError("GLScaleAnimation", e);
		}
	}
}
