/*
 * Builds the mission start effect on the GL thread and adds it to the scene's overlay renderer;
 * unlike the other effect tasks, it calls resumeBgm rather than start. It is queued by
 * PaymentEventRelay.onMissionStart, and exceptions are logged under MapGLView's tag.
 */
package jp.co.bellatix.field.quest;

import com.valvirio.effect.timed.MissionStartEffect;
import com.valvirio.effect.overlay.CompletionListener;

import jp.co.bellatix.gl.GLRenderer;
import jp.co.bellatix.view.GlUtils;

class ScriptReplayTask implements Runnable {
    final PaymentEventRelay relay;

    private final CompletionListener listener;
    private final String name;

    ScriptReplayTask(PaymentEventRelay relay, String name, final CompletionListener listener) {
        this.relay = relay;
        this.listener = listener;
        this.name = name;
    }

    @Override
    public void run() {
        try {
            MissionStartEffect view = new MissionStartEffect(GLRenderer.getScreenRect(), name, listener);
            // After release the scene is null and the exception is only logged.
            relay.view.scene.addMapView(view);
            view.resumeBgm();
        } catch (Exception e) {
            GlUtils.logError(MapGLView.TAG, e);
        }
    }
}
