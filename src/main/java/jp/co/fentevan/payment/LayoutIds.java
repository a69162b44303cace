/*
 * Holds integer IDs of the layout resources; each value must match the packaged resource table.
 */
package jp.co.fentevan.payment;

public final class LayoutIds {
    public static final int indicator = 0x7f030000;
    public static final int main = 0x7f030001;
    public static final int seekbar = 0x7f030002;
    public static final int status_bar_ongoing_event_progress_bar = 0x7f030003;
}
