/*
 * Base for GL shader programs: the constructor builds the program handle through
 * GlUtils.buildProgram from the subclass's vertex and fragment sources and registers the shader
 * for GL context events. Subclasses supply the sources and enable(), which sets uniforms before
 * drawing, and useProgram() binds the program. dispose() deletes the shaders and the program,
 * nulls the handles and unregisters the shader.
 */
package jp.co.bellatix.gl;

import android.opengl.GLES20;

import java.nio.FloatBuffer;

import jp.co.bellatix.view.GlUtils;

public abstract class AbstractGLShader implements GLContextListener, Updatable {
	
	protected Integer program = 0;
	protected Integer vertexShader = 0;
	protected Integer fragmentShader = 0;

	public AbstractGLShader() {
		program = GlUtils.buildProgram(getVertexSource(), getFragmentSource(), vertexShader, fragmentShader);
		
		SurfaceCreatedListenerList.getInstance().addListener(this);
	}
	
	protected abstract String getVertexSource();
	protected abstract String getFragmentSource();
	
	protected abstract void enable(FloatBuffer vertexBuffer);
	
	@Override
	public void release() {
		dispose();
	}

	public void dispose() {
		try {
			if (vertexShader != null) {
				GLES20.glDeleteShader(vertexShader);
			}
			if (fragmentShader != null) {
				GLES20.glDeleteShader(fragmentShader);
			}
			if (program != null && program != 0) {
				int[] count = new int[1];
				int[] attached = new int[2];
				// Asks GL for at most two attached shaders; count[0] receives how many entries
				// were filled, so only those are deleted before the program.
				GLES20.glGetAttachedShaders(program, attached.length, count, 0, attached, 0);
				for (int i = 0; i < count[0]; i++) {
					GLES20.glDeleteShader(attached[i]);
				}
				GLES20.glDeleteProgram(program);
			}

			GlUtils.checkGlError("GLShader");

			program = null;
			fragmentShader = null;
			vertexShader = null;

			SurfaceCreatedListenerList.getInstance().removeListener(this);
		}
		catch(Exception e) {
			GlUtils.throwRuntime("AbstractGLShader", e.getMessage());
		}
	}

	public int getProgram() {
		return program;
	}

	protected void onBegin() {
	}

	protected void onEnd() {
	}

	public void useProgram() {
		GLES20.glUseProgram(program);
	}

}
