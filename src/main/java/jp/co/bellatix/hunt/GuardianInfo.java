/*
 * Builds one guardian entry from a parsed map whose values are strings, parsing each numeric key
 * with Integer.parseInt. Absent keys keep their defaults of false or 0. Each non-null entry of
 * "targets" becomes a TargetInfo owned by this guardian.
 */
package jp.co.bellatix.hunt;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class GuardianInfo {
    boolean giant;
    int moveAreaHeight;
    int moveAreaWidth;
    final GuardianInfoList owner;
    int respawnPointX;
    int respawnPointY;
    ArrayList<TargetInfo> targets;

    GuardianInfo(GuardianInfoList owner2, Object o) {
        this.owner = owner2;
        this.targets = new ArrayList<TargetInfo>();
        HashMap<String, Object> h = (HashMap) o;
        if (h.get("is_giant") != null) {
            // Any non-zero value counts as giant, so "1" and "2" both give true.
            this.giant = Integer.parseInt((String) h.get("is_giant")) != 0;
        }
        if (h.get("respawn_point_x") != null) {
            this.respawnPointX = Integer.parseInt((String) h.get("respawn_point_x"));
        }
        if (h.get("respawn_point_y") != null) {
            this.respawnPointY = Integer.parseInt((String) h.get("respawn_point_y"));
        }
        if (h.get("move_area_w") != null) {
            this.moveAreaWidth = Integer.parseInt((String) h.get("move_area_w"));
        }
        if (h.get("move_area_h") != null) {
            this.moveAreaHeight = Integer.parseInt((String) h.get("move_area_h"));
        }
        // Unlike the other keys, "targets" is required; if the list is missing, this line fails
        // with a NullPointerException.
        Iterator it = ((ArrayList) h.get("targets")).iterator();
        while (it.hasNext()) {
            Object item = it.next();
            if (item != null) {
                this.targets.add(new TargetInfo(this, item));
            }
        }
    }
}
