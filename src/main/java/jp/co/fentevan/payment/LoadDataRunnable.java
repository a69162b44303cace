/*
 * Runnable that loads event.csv through CsvLoader.loadCsv on whatever thread runs it and returns
 * nothing to the caller.
 */
package jp.co.fentevan.payment;

import com.valvirio.config.dialog.CsvLoader;

/**
 * Reads the event table off the UI thread while $SYSINVITE waits for its server answer, so the
 * next event lookup finds it loaded.
 */
class LoadDataRunnable implements Runnable {
    final ScriptEventView owner;

    LoadDataRunnable(final ScriptEventView owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        CsvLoader.loadCsv("event.csv");
    }
}
