/*
 * Builds the MapIntroLayer effect over the screen rect on the GL thread, adds it to the scene's
 * overlay renderer and starts it, passing the stored listener to the effect. It is queued by
 * PaymentEventRelay.onCompleteEffect, and exceptions are logged under MapGLView's tag.
 */
package jp.co.bellatix.field.quest;

import com.valvirio.effect.timed.MapIntroLayer;
import com.valvirio.effect.overlay.CompletionListener;

import jp.co.bellatix.gl.GLRenderer;
import jp.co.bellatix.view.GlUtils;

class ScriptStartTask implements Runnable {
    final PaymentEventRelay relay;

    private final CompletionListener listener;
    private final String name;

    ScriptStartTask(PaymentEventRelay relay, String name, final CompletionListener listener) {
        this.relay = relay;
        this.listener = listener;
        this.name = name;
    }

    @Override
    public void run() {
        try {
            MapIntroLayer view = new MapIntroLayer(GLRenderer.getScreenRect(), name, listener);
            // The scene must still be set; after release it is null and the exception is only
            // logged.
            relay.view.scene.addMapView(view);
            view.start();
        } catch (Exception e) {
            GlUtils.logError(MapGLView.TAG, e);
        }
    }
}
