/*
 * Texture shader that adds a uniform red, green and blue offset to each sampled color and scales
 * alpha by u_alphaValue. setColor stores the offset, and enable uploads it each time the program
 * is enabled. onBegin switches GL capability 2884 off before drawing, and onEnd switches it back
 * on after.
 */
package jp.co.bellatix.hunt;

import android.opengl.GLES20;

import java.nio.FloatBuffer;

import jp.co.bellatix.gl.TextureShader;
import jp.co.bellatix.view.GlUtils;

final class TargetShader extends TextureShader {
    public float blue = 0.0f;
    public float green = 0.0f;
    public float red = 0.0f;

    public TargetShader() {
    }

    public void setColor(float r, float g, float b) {
        this.red = r;
        this.green = g;
        this.blue = b;
        // Each channel is clamped to the range 0 to 1, so setColor(1.5f, -0.2f, 0.4f) stores 1, 0
        // and 0.4.
        this.red = Math.max(this.red, 0.0f);
        this.red = Math.min(this.red, 1.0f);
        this.green = Math.max(this.green, 0.0f);
        this.green = Math.min(this.green, 1.0f);
        this.blue = Math.max(this.blue, 0.0f);
        this.blue = Math.min(this.blue, 1.0f);
    }

    @Override // jp.co.bellatix.gl.TextureShader
    protected String getFragmentSource() {
        return "#ifdef GL_ES\nprecision mediump float;\n#endif\nuniform sampler2D u_Sampler;\nuniform float u_alphaValue;\nuniform float u_color_r;\nuniform float u_color_g;\nuniform float u_color_b;\nvarying vec2 v_TexCoord;\nvoid main() {\n  gl_FragColor = texture2D(u_Sampler, v_TexCoord);\n  gl_FragColor.a *= u_alphaValue;\n  gl_FragColor.r += u_color_r;\n  gl_FragColor.g += u_color_g;\n  gl_FragColor.b += u_color_b;\n}\n";
    }

    @Override // jp.co.bellatix.gl.TextureShader
    public void enable(FloatBuffer triangleVertices) {
        try {
            super.enable(triangleVertices);
            int r = GLES20.glGetUniformLocation(this.program, "u_color_r");
            int g = GLES20.glGetUniformLocation(this.program, "u_color_g");
            int b = GLES20.glGetUniformLocation(this.program, "u_color_b");
            // glGetUniformLocation returns -1 for a uniform it cannot find, and that case is
            // treated as an error.
            if (r == -1 || g == -1 || b == -1) {
                GlUtils.throwRuntime("GLTargetShader", "enableShader error.");
            }
            GLES20.glUniform1f(r, this.red);
            GLES20.glUniform1f(g, this.green);
            GLES20.glUniform1f(b, this.blue);
            GlUtils.checkGlError("GLTargetShader");
        } catch (Exception e) {
            GlUtils.throwRuntime(this.tag, e.getMessage());
        }
    }

    @Override // jp.co.bellatix.gl.TextureShader
    protected void onBegin() {
        GLES20.glDisable(2884);
    }

    @Override // jp.co.bellatix.gl.TextureShader
    protected void onEnd() {
        GLES20.glEnable(2884);
    }
}
