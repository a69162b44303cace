/*
 * Keeps a SpriteBatchShader matching the current GL context: construction registers for context
 * events, and each recreate or resume builds a new shader; dispose frees it and unregisters.
 */
package jp.co.bellatix.gl;

import jp.co.bellatix.view.GlUtils;

public class ShaderHolder implements GLContextListener {
    private SpriteBatchShader shader = null;

    public ShaderHolder() {
        SurfaceCreatedListenerList.getInstance().addListener(this);
    }

    public void dispose() {
        if (shader != null) {
            shader.dispose();
            shader = null;
        }

        SurfaceCreatedListenerList.getInstance().removeListener(this);
    }

    public void createShader() {
        shader = new SpriteBatchShader();
        GlUtils.logInfo(getClass().getSimpleName(), "createShader");
    }

    /**
     * Null until the first context event and again after dispose.
     */
    public SpriteBatchShader getShader() {
        return shader;
    }

    @Override
    public void onContextRecreated() {
        createShader();
    }

    @Override
    public void onContextResumed() {
        createShader();
    }
}
