/*
 * Single-texture shader. The vertex stage transforms a_Position by u_mvpMatrix and forwards
 * a_TexCoord, and the fragment stage samples texture unit 0 and multiplies its alpha by
 * u_alphaValue. enable() builds the matrix from the view and projection matrices and a model
 * matrix supplied by the caller, then uploads it together with the current alpha. The context
 * callbacks do nothing here.
 */
package jp.co.bellatix.gl;

import android.opengl.GLES20;
import android.opengl.Matrix;

import com.valvirio.android_googleplay.guardiancrossE.APKExpansionFilesDownloaderActivityConstants;

import java.nio.FloatBuffer;

import jp.co.bellatix.view.GlUtils;

public class TextureShader extends AbstractGLShader {

	// バーテックスシェーダ：Attribute変数の名前
	protected String positionAttribute = "a_Position";
	// バーテックスシェーダ：Attribute変数の名前
	protected String texCoordAttribute = "a_TexCoord";
	// ピクセルシェーダ：α値
	protected float alpha = 1.0f;
	
	protected String tag = "GLShader";

	/**
	 * Result and scratch matrices reused by every enable() call; mvpBuffer wraps mvpResult, so
	 * uploading it sends the latest product.
	 */
	protected float[] mvpResult;
	protected float[] tempMatrix;
	protected FloatBuffer mvpBuffer;

	/**
	 * コンストラクタ
	 */
	public TextureShader() {
		super();

		mvpResult = new float[APKExpansionFilesDownloaderActivityConstants.MATRIX_SIZE];
		tempMatrix = new float[APKExpansionFilesDownloaderActivityConstants.MATRIX_SIZE];
		mvpBuffer = FloatBuffer.wrap(mvpResult);
	}

	@Override
	protected String getVertexSource() {
		return "attribute vec4 a_Position;\n"
			+ "attribute vec2 a_TexCoord;\n"
			+ "varying vec2 v_TexCoord;\n"
			+ "uniform mat4 u_mvpMatrix;\n"
			+ "void main() {\n"
			+ "  gl_Position = u_mvpMatrix * a_Position;\n"
			+ "  v_TexCoord = a_TexCoord;\n"
			+ "}\n";
	}

	public void setAlpha(float alpha) {
		// Clamps to 0..1: 1.5 becomes 1.0 and -0.2 becomes 0.0.
		this.alpha = Math.min(alpha, 1.0f);
		this.alpha = Math.max(this.alpha, 0.0f);
	}

	@Override
	protected void enable(FloatBuffer vertexBuffer) {
		try {
			int samplerLoc = GLES20.glGetUniformLocation(program, "u_Sampler");
			int mvpLoc = GLES20.glGetUniformLocation(program, "u_mvpMatrix");
			int alphaLoc = GLES20.glGetUniformLocation(program, "u_alphaValue");
			
			// All three uniforms must be found in the program, otherwise GlUtils.throwRuntime
			// reports it; caught exceptions are reported the same way with tag.
			if (samplerLoc == -1 || mvpLoc == -1 || alphaLoc == -1) {
				GlUtils.throwRuntime("GLShader", "enableShader error.");
			}
			
			// viewMatrixとprojectionMatrixをかけて乗算後の値を修正したものにかける
			Matrix.multiplyMM(tempMatrix, 0, GLRenderer.getViewMatrix(), 0, vertexBuffer.array(), 0);
			Matrix.multiplyMM(mvpResult, 0, GLRenderer.getProjectionMatrix(), 0, tempMatrix, 0);
			// シェーダに行列を転送
			GLES20.glUniformMatrix4fv(mvpLoc, 1, false, mvpBuffer);
			// サンプラーはテクスチャユニット０を使う
			GLES20.glUniform1i(samplerLoc, 0);
			GLES20.glUniform1f(alphaLoc, alpha);
		
			if (GlUtils.isDebug() == false) {
				GlUtils.checkGlError("GLShader");
			}
		}
		catch(Exception e) {
			GlUtils.throwRuntime(tag, e.getMessage());
		}
	}

	@Override
	protected String getFragmentSource() {
		return "#ifdef GL_ES\n"
				+ "precision mediump float;\n"
				+ "#endif\n"
				+ "uniform sampler2D u_Sampler;\n"
				+ "uniform float u_alphaValue;\n"
				+ "varying vec2 v_TexCoord;\n"
				+ "void main() {\n"
				+ "  gl_FragColor = texture2D(u_Sampler, v_TexCoord);\n"
				+ "  gl_FragColor.a *= u_alphaValue;\n"
				+ "}\n";
	}

	@Override
	public void onContextRecreated() {
	}

	@Override
	public void onContextResumed() {
	}

	protected String getPositionAttribute() {
		return positionAttribute;
	}

	protected String getTexCoordAttribute() {
		return texCoordAttribute;
	}
}
