/*
 * Script effects the event view asks for. Each one finishes by calling its CompletionListener, so
 * the script can go on.
 */
package jp.co.bellatix.field.quest;

import com.valvirio.effect.overlay.CompletionListener;

import java.util.HashMap;

/**
 * Receives the script effects (area intro, item get, mission start, mission complete) that the
 * script event view asks its listener to show. Each effect reports its end to the given
 * CompletionListener.
 */
public interface ResponseListener {

    void onCompleteEffect(String type, CompletionListener completion);

    /**
     * params carries the data of the item that was got.
     */
    void onItemGet(HashMap params, String type, CompletionListener completion);

    void onMissionStart(String type, CompletionListener completion);

    void onMissionComplete(String type, CompletionListener completion);
}
