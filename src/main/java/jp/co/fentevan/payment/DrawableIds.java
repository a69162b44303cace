/*
 * Holds integer IDs for drawable resources, one constant for each drawable name, for code that
 * looks images up by ID. Each value must match the ID in the app's packaged resource table. If a
 * resource is added or renamed, a stale constant would load a different drawable or none at all.
 */
package jp.co.fentevan.payment;

public final class DrawableIds {
    public static final int close = 0x7f020000;
    public static final int hunt_scope_alpha = 0x7f020001;
    public static final int ic_launcher = 0x7f020002;
    public static final int icon = 0x7f020003;
    public static final int notify_panel_notification_icon_bg = 0x7f020004;
    public static final int scrubber_control_disabled_holo = 0x7f020005;
    public static final int scrubber_control_focused_holo = 0x7f020006;
    public static final int scrubber_control_normal_holo = 0x7f020007;
    public static final int scrubber_control_pressed_holo = 0x7f020008;
    public static final int scrubber_control_selector_holo = 0x7f020009;
    public static final int scrubber_primary_holo = 0x7f02000a;
    public static final int scrubber_progress_horizontal_holo_dark = 0x7f02000b;
    public static final int scrubber_secondary_holo = 0x7f02000c;
    public static final int scrubber_track_holo_dark = 0x7f02000d;
    public static final int select_shape = 0x7f02000e;
    public static final int sqex_logo = 0x7f02000f;
}
