/*
 * Picks the shader for each component, its own or else the parent's. It tracks which program is
 * active so useProgram runs only when the choice changes.
 */
package jp.co.bellatix.gl;

import jp.co.bellatix.view.GlUtils;

public class ShaderSwitcher {
	final GLRenderer renderer;
	AbstractGLShader currentShader;

	public ShaderSwitcher(GLRenderer renderer){
		this.renderer = renderer;
		this.currentShader = null;
	}

	public AbstractGLShader switchShader(AbstractGLShader parentShader, BaseGLComponent childView) {
		if(childView == null) {
			GlUtils.throwRuntime("ShaderSwitcher", "childView is null.");
		}
		AbstractGLShader childShader	= parentShader;
		AbstractGLShader shader = childView.getShader();
		if(shader != null) {
			childShader = shader;
		}
		if(this.currentShader != childShader) {
			this.currentShader = childShader;
			if(this.currentShader != null) {
				this.currentShader.useProgram();
			} else {
				GlUtils.throwRuntime("ShaderSwitcher", "shader is null.");
			}
		}
		return childShader;
	}

	/**
	 * Forgets the active program so the next switchShader calls useProgram again, even for the
	 * same shader object.
	 */
	public void reset() {
		this.currentShader = null;
	}

	protected AbstractGLShader getCurrentShader() {
		return this.currentShader;
	}
}
