/*
 * Runnable whose run() calls decodeScript() on the owning ScriptEventView, on the thread that runs
 * it.
 */
package jp.co.fentevan.payment;

/**
 * Timer tick of the event script: runs the next script lines.
 */
class RefreshRunnable implements Runnable {
    final ScriptEventView owner;

    RefreshRunnable(final ScriptEventView owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.decodeScript();
    }
}
