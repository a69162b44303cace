/*
 * Builds the mission complete effect over GLRenderer's screen rect on the GL thread, adds it to
 * the scene's overlay renderer through addMapView, then starts it; the stored listener goes to the
 * effect. It is queued by PaymentEventRelay.onMissionComplete, and any exception is logged under
 * MapGLView's tag.
 */
package jp.co.bellatix.field.quest;

import com.valvirio.effect.timed.MissionCompleteEffect;
import com.valvirio.effect.overlay.CompletionListener;

import jp.co.bellatix.gl.GLRenderer;
import jp.co.bellatix.view.GlUtils;

class ScriptEndTask implements Runnable {
    final PaymentEventRelay relay;

    private final CompletionListener listener;
    private final String name;

    ScriptEndTask(PaymentEventRelay relay, String name, final CompletionListener listener) {
        this.relay = relay;
        this.listener = listener;
        this.name = name;
    }

    @Override
    public void run() {
        try {
            MissionCompleteEffect view = new MissionCompleteEffect(GLRenderer.getScreenRect(), name, listener);
            // After release the scene is null and the exception is only logged.
            relay.view.scene.addMapView(view);
            view.start();
        } catch (Exception e) {
            GlUtils.logError(MapGLView.TAG, e);
        }
    }
}
