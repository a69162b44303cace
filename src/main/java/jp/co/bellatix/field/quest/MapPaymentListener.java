/*
 * Shows script effects by building each overlay effect over the screen rect and adding it to the
 * scene's renderer on the calling thread, without queueing. Intro, item-get and mission-complete
 * effects are started after being added, while the mission-start effect calls resumeBgm instead.
 * Each method catches any exception and prints its stack trace, so a failed effect does not
 * propagate to the caller.
 */
package jp.co.bellatix.field.quest;

import com.valvirio.effect.timed.ItemGetEffect;
import com.valvirio.effect.timed.MapIntroLayer;
import com.valvirio.effect.timed.MissionCompleteEffect;
import com.valvirio.effect.timed.MissionStartEffect;
import com.valvirio.effect.overlay.CompletionListener;

import java.util.HashMap;

import jp.co.bellatix.gl.GLRenderer;

// Shows script effects directly on the scene's renderer
class MapPaymentListener implements ResponseListener {
    /**
     * Its renderer is assigned in MapScene.onSurfaceReady; before that it is null, and adding an
     * effect throws into the catch.
     */
    final MapScene scene;

    MapPaymentListener(MapScene scene) {
        this.scene = scene;
    }

    @Override
    public void onCompleteEffect(String type, CompletionListener completion) {
        try {
            MapIntroLayer view = new MapIntroLayer(GLRenderer.getScreenRect(), type, completion);
            scene.renderer.addView2(view);
            view.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onItemGet(HashMap params, String type, CompletionListener completion) {
        try {
            ItemGetEffect view = new ItemGetEffect(GLRenderer.getScreenRect(), type, completion);
            // Item counts are set before the effect is added and started.
            view.setItemCounts(params);
            scene.renderer.addView2(view);
            view.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onMissionStart(String type, CompletionListener completion) {
        try {
            MissionStartEffect view = new MissionStartEffect(GLRenderer.getScreenRect(), type, completion);
            scene.renderer.addView2(view);
            view.resumeBgm();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the mission complete effect.
     */
    @Override
    public void onMissionComplete(String type, CompletionListener completion) {
        try {
            MissionCompleteEffect view = new MissionCompleteEffect(GLRenderer.getScreenRect(), type, completion);
            scene.renderer.addView2(view);
            view.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
