/*
 * Relays each script effect request to the GL thread: every callback wraps its arguments in a task
 * passed to view.queueEvent, and the task builds the effect there. Intro effects go through
 * ScriptStartTask, item-get through ScriptParamTask, mission start through ScriptReplayTask and
 * mission complete through ScriptEndTask.
 */
package jp.co.bellatix.field.quest;

import com.valvirio.effect.overlay.CompletionListener;

import java.util.HashMap;


// Forwards script effect requests to the view's GL thread
class PaymentEventRelay implements ResponseListener {
    final MapGLView view;

    PaymentEventRelay(MapGLView view) {
        this.view = view;
    }

    @Override
    public void onCompleteEffect(final String type, final CompletionListener completion) {
        view.queueEvent(new ScriptStartTask(this, type, completion));
    }

    @Override
    public void onItemGet(final HashMap params, final String type, final CompletionListener completion) {
        view.queueEvent(new ScriptParamTask(this, type, completion, params));
    }

    @Override
    public void onMissionStart(final String type, final CompletionListener completion) {
        view.queueEvent(new ScriptReplayTask(this, type, completion));
    }

    @Override
    public void onMissionComplete(final String type, final CompletionListener completion) {
        view.queueEvent(new ScriptEndTask(this, type, completion));
    }
}
