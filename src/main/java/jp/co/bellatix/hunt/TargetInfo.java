/*
 * One target of a guardian, read from a parsed map of string values. Absent keys leave 0 or false,
 * and a non-numeric value throws NumberFormatException from Integer.parseInt.
 */
package jp.co.bellatix.hunt;

import java.util.HashMap;

public class TargetInfo {
    int hp;
    int id;
    boolean isDoubleBonus;
    boolean isTimeBonus;
    final GuardianInfo owner;

    TargetInfo(GuardianInfo owner2, Object o) {
        this.owner = owner2;
        HashMap<String, Object> h = (HashMap) o;
        if (h.get("id") != null) {
            this.id = Integer.parseInt((String) h.get("id"));
        }
        if (h.get("hp") != null) {
            this.hp = Integer.parseInt((String) h.get("hp"));
        }
        if (h.get("is_time_bonus") != null) {
            // Any non-zero value sets the flag: "1" or "3" gives true, and "0" gives false.
            this.isTimeBonus = Integer.parseInt((String) h.get("is_time_bonus")) != 0;
        }
        if (h.get("is_double_bonus") != null) {
            this.isDoubleBonus = Integer.parseInt((String) h.get("is_double_bonus")) != 0;
        }
    }

    @Override
    public String toString() {
        return "TargetInfo [id=" + this.id + ", hp=" + this.hp + ", is_time_bonus=" + this.isTimeBonus + ", isDoubleBonus=" + this.isDoubleBonus + "]";
    }
}
