/*
 * Supplies a texture shader whose fragment stage multiplies each sampled texel's alpha by the
 * u_alphaValue uniform, so a whole sprite can be faded at once. The vertex stage transforms
 * positions by u_mvpMatrix and passes texture coordinates through unchanged. Face culling is off
 * while the program is in use. At the end, culling is switched back on after the renderer's
 * projection and look-at are reset.
 */
package jp.co.bellatix.effect;

import android.opengl.GLES20;

import jp.co.bellatix.gl.GLRenderer;
import jp.co.bellatix.gl.TextureShader;

public class AlphaTextureProgram extends TextureShader {

	@Override
	protected String getVertexSource() {
		StringBuilder builder = new StringBuilder();
		builder.append("attribute vec4 a_Position;\n");
		builder.append("attribute vec2 a_TexCoord;\n");
		builder.append("varying vec2 v_TexCoord;\n");
		builder.append("uniform mat4 u_mvpMatrix;\n");
		builder.append("void main() {\n");
		builder.append("  gl_Position = u_mvpMatrix * a_Position;\n");
		builder.append("  v_TexCoord = a_TexCoord;\n");
		builder.append("}\n");
		return builder.toString();
	}

	@Override
	protected String getFragmentSource() {
		StringBuilder builder = new StringBuilder();
		builder.append("#ifdef GL_ES\n");
		builder.append("precision mediump float;\n");
		builder.append("#endif\n");
		builder.append("uniform sampler2D u_Sampler;\n");
		builder.append("uniform float u_alphaValue;\n");
		builder.append("varying vec2 v_TexCoord;\n");
		builder.append("void main() {\n");
		builder.append("  gl_FragColor = texture2D(u_Sampler, v_TexCoord);\n");
		// Only alpha is scaled and colour stays as sampled, so a u_alphaValue of 0.5 turns a fully
		// opaque texel into one with alpha 0.5.
		builder.append("  gl_FragColor.a *= u_alphaValue;\n");
		builder.append("}\n");
		return builder.toString();
	}

	@Override
	protected void onBegin() {
		// With culling off, quads are drawn whatever the winding order of their faces.
		GLES20.glDisable(GLES20.GL_CULL_FACE);
	}

	@Override
	protected void onEnd() {
		GLRenderer.updateProjection();
		GLRenderer.setLookAtXY(0, 0);
		GLES20.glEnable(GLES20.GL_CULL_FACE);
	}
}
