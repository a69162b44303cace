package jp.co.bellatix.field.quest;

import com.valvirio.effect.overlay.CompletionListener;

import java.util.HashMap;

import jp.co.fentevan.payment.ResponseListener;

// Forwards script effect requests to the view's GL thread
class PaymentEventRelay implements ResponseListener {
    /**
     * The target view whose GL queue receives each task.
     */
    final MapGLView view;

    PaymentEventRelay(MapGLView view) {
        this.view = view;
    }

    /**
     * Each callback wraps its arguments in a task and queues it instead of touching GL state on
     * the caller's thread.
     */
    @Override
    public void onResponse(final String type, final CompletionListener completion) {
        view.queueEvent(new ScriptStartTask(this, type, completion));
    }

    @Override
    public void onResponseWithTag(final HashMap params, final String type, final CompletionListener completion) {
        view.queueEvent(new ScriptParamTask(this, type, completion, params));
    }

    @Override
    public void onFailure(final String type, final CompletionListener completion) {
        // Failure is shown as a replay task.
        view.queueEvent(new ScriptReplayTask(this, type, completion));
    }

    @Override
    public void onCancelled(final String type, final CompletionListener completion) {
        view.queueEvent(new ScriptEndTask(this, type, completion));
    }
}
