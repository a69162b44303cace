/*
 * Holds one integer resource ID, which must match the packaged resource table.
 */
package jp.co.fentevan.payment;

public final class SeekBarIds {
    public static final int customSeekBar = 2130771968;
}
