/*
 * Turns a parsed list into GuardianInfo entries owned by this list. A null list leaves it empty,
 * and null elements are skipped, so positions can differ from the source list.
 */
package jp.co.bellatix.hunt;

import java.util.ArrayList;
import java.util.Iterator;

public class GuardianInfoList {
    ArrayList<GuardianInfo> guardians = new ArrayList<GuardianInfo>();

    public GuardianInfoList() {
    }

    public GuardianInfoList(Object o) {
        if (o != null) {
            ArrayList ary = (ArrayList) o;
            Iterator it = ary.iterator();
            while (it.hasNext()) {
                Object item = it.next();
                if (item != null) {
                    this.guardians.add(new GuardianInfo(this, item));
                }
            }
        }
    }
}
