/*
 * Measures wall-clock milliseconds and logs them under a tag: a start time is set once, each lap
 * logs time since start and since the previous lap, and end logs the total then restarts both
 * marks.
 */
package jp.co.bellatix.gl;

import jp.co.bellatix.view.GlUtils;

public class StopWatch {
    private long startTime = 0;
    private long lapStart = 0;

    private String tag = "";

    public StopWatch(String aTag) {
        tag = aTag;
    }

    public StopWatch(String aTag, boolean bCountStart) {
        tag = aTag;
        if (bCountStart) {
            startMeasure(false);
        }
    }

    public final void start() {
        startMeasure(true);
    }

    public final void startMeasure(boolean bMessage) {

        // A nonzero start time means measuring already began; this is logged, then the start time
        // is overwritten.
        if (startTime != 0) {
            GlUtils.logVerboseWith(tag, "measureTimeBegin is already called by ");
        }
        startTime = System.currentTimeMillis();

        if (bMessage) {
            GlUtils.logInfo(tag, "<START>");
        }
    }

    //msecのラップ
    public final void lap() {
        lap("");
    }

    //msecのラップ
    public final long lap(String message) {
        long now = System.currentTimeMillis();
        long eTime = now - startTime;
        long lapTime = eTime;
        // Before the first lap, the lap time equals the elapsed time; e.g. started at 1000, lap at
        // 1300 gives 300 and 300.
        if (lapStart != 0) {
            lapTime = now - lapStart;
        }
        String txt = "<LAP>:" + eTime + " msec.(" + lapTime + " msec)";
        if (message != null && message.length() > 0) {
            txt += " " + message;
        }
        GlUtils.logInfo(tag, txt);

        lapStart = now;
        return lapTime;
    }

    public final void end() {
        end("");
    }

    //ミリ秒の経過時間
    public final long end(String message) {
        long eTime = System.currentTimeMillis() - startTime;
        String txt = "<END>:" + eTime + " msec.";
        if (message != null && message.length() >= 0) {
            txt += " " + message;
        }
        GlUtils.logInfo(tag, txt);
        // Restarting both marks lets the next lap or end measure from this point.
        startTime = lapStart = System.currentTimeMillis();
        return eTime;
    }

}
