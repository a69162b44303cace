/*
 * Shader for SpriteBatch. The vertex stage multiplies positions by u_vpMatrix and passes the
 * texture coordinate and per-vertex color through. The fragment stage multiplies that color by the
 * texel from texture unit 0. enable() binds the program and uploads projection × view.
 */
package jp.co.bellatix.gl;

import android.opengl.GLES20;
import android.opengl.Matrix;

import com.valvirio.android_googleplay.guardiancrossE.APKExpansionFilesDownloaderActivityConstants;

import java.nio.FloatBuffer;

import jp.co.bellatix.view.GlUtils;

/**
 * TextureShaderにColor変数を足して、SpriteBatch用に拡張したもの。
 */
public class SpriteBatchShader extends AbstractGLShader {

	protected float[] vertexData = new float[APKExpansionFilesDownloaderActivityConstants.MATRIX_SIZE];
	protected FloatBuffer vertexBuffer = FloatBuffer.wrap(vertexData);

	public SpriteBatchShader() {
		super();
		
		program = GlUtils.buildProgram(getVertexSource(), getFragmentSource(), vertexShader, fragmentShader);
	}

	@Override
	protected String getVertexSource() {
		return "attribute vec4 a_Position;\n"
			+ "attribute vec2 a_TexCoord;\n"
			+ "varying vec2 v_TexCoord;\n"
			+ "attribute vec4 a_Color;\n"
			+ "varying vec4 v_Color;\n"
			+ "uniform mat4 u_vpMatrix;\n"
			+ "void main() {\n"
			+ "  gl_Position = u_vpMatrix * a_Position;\n"
			+ "  v_TexCoord = a_TexCoord;\n"
			+ " v_Color  = a_Color;\n"
			+ "}\n";
	}

	@Override
	protected void enable(FloatBuffer unuserByClear) {
		try {
			GLES20.glUseProgram(program);

			int samplerLoc = GLES20.glGetUniformLocation(program, "u_Sampler");
			int mvpLoc = GLES20.glGetUniformLocation(program, "u_vpMatrix");
			
			// Both uniforms must exist in the linked program; a missing one is reported through
			// GlUtils.throwRuntime, and so is any exception caught below.
			if (samplerLoc == -1 || mvpLoc == -1) {
				GlUtils.throwRuntime("GLSpriteBatchShader", "enableShader error.");
			}

			// projectionMatrixとviewMatrixをかける
			Matrix.multiplyMM(vertexData, 0, GLRenderer.getProjectionMatrix(), 0, GLRenderer.getViewMatrix(), 0);

			// シェーダに行列を転送
			GLES20.glUniformMatrix4fv(mvpLoc, 1, false, vertexBuffer );
			// サンプラーはテクスチャユニット０を使う
			GLES20.glUniform1i(samplerLoc, 0);
		
			GlUtils.checkGlError("GLSpriteBatchShader");
		}
		catch(Exception e) {
			GlUtils.throwRuntime("GLSpriteBatchShader", e.getMessage());
		}
	}
	
	@Override
	protected void onBegin() {
	}

	@Override
	protected void onEnd() {
	}
	
	@Override
	protected String getFragmentSource() {
		// The per-vertex alpha written by the sprites scales the texel alpha here, which is how
		// sprite fades take effect.
		return "#ifdef GL_ES\n"
				+ "precision mediump float;\n"
				+ "#endif\n"
				+ "uniform sampler2D u_Sampler;\n"
				+ "varying vec2 v_TexCoord;\n"
				+ "varying vec4 v_Color;\n"
				+ "void main() {\n"
				+ "  gl_FragColor = v_Color * texture2D(u_Sampler, v_TexCoord);\n"
				+ "}\n";
	}

	@Override
	public void onContextRecreated() {
	}

	@Override
	public void onContextResumed() {
	}

}
