/*
 * Builds the item-get effect on the GL thread with the stored item counts, adds it to the scene's
 * overlay renderer and starts it; it is queued by PaymentEventRelay.onItemGet.
 */
package jp.co.bellatix.field.quest;

import com.valvirio.effect.timed.ItemGetEffect;
import com.valvirio.effect.overlay.CompletionListener;

import java.util.HashMap;

import jp.co.bellatix.gl.GLRenderer;

class ScriptParamTask implements Runnable {
    final PaymentEventRelay relay;

    private final CompletionListener listener;
    private final HashMap map;
    private final String name;

    ScriptParamTask(PaymentEventRelay relay, String name, final CompletionListener listener, HashMap map) {
        this.relay = relay;
        this.listener = listener;
        this.map = map;
        this.name = name;
    }

    @Override
    public void run() {
        try {
            ItemGetEffect view = new ItemGetEffect(GLRenderer.getScreenRect(), name, listener);
            view.setItemCounts(map);
            // A null scene after release, or any other exception, ends the task without logging.
            relay.view.scene.addMapView(view);
            view.start();
        } catch (Exception e) { }
    }
}
