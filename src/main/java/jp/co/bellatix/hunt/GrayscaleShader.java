/*
 * Texture shader whose fragment stage scales the sampled alpha by u_alphaValue and multiplies red,
 * green and blue by 0.3. This darkens the texture evenly across the three color channels.
 */
package jp.co.bellatix.hunt;

import jp.co.bellatix.gl.TextureShader;

final class GrayscaleShader extends TextureShader {
    public GrayscaleShader() {
    }

    @Override // jp.co.bellatix.gl.TextureShader
    protected String getFragmentSource() {
        return "#ifdef GL_ES\nprecision mediump float;\n#endif\nuniform sampler2D u_Sampler;\nuniform float u_alphaValue;\nvarying vec2 v_TexCoord;\nvoid main() {\n  gl_FragColor = texture2D(u_Sampler, v_TexCoord);\n  gl_FragColor.a *= u_alphaValue;\n  gl_FragColor.r *= 0.3;\n  gl_FragColor.g *= 0.3;\n  gl_FragColor.b *= 0.3;\n}\n";
    }
}
