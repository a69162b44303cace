/*
 * Stand-in for the int slots of the native library "gc-native-lib" behind
 * jp.co.bellatix.Accel.GuardedInt, which does not exist here: a Robolectric shadow (listed in
 * robolectric.properties) that keeps the slots in a table of this class, as the library keeps them
 * in native memory. a() allocates a slot (value 0) and returns its handle, d() sets, c() reads and
 * b() frees it; a freed or unknown handle reads as 0.
 * The class is named by className, so this file compiles without it.
 */
package standin.nativelib;

import java.util.HashMap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "jp.co.bellatix.Accel.GuardedInt")
public class ShadowGuardedInt {
    private static final HashMap<Integer, Integer> slots = new HashMap<>();
    private static int lastHandle = 0;

    @Implementation
    protected int a() {
        synchronized (slots) {
            lastHandle++;
            slots.put(lastHandle, 0);
            return lastHandle;
        }
    }

    @Implementation
    protected void b(int handle) {
        synchronized (slots) {
            slots.remove(handle);
        }
    }

    @Implementation
    protected void d(int handle, int value) {
        synchronized (slots) {
            if (slots.containsKey(handle)) slots.put(handle, value);
        }
    }

    @Implementation
    protected int c(int handle) {
        synchronized (slots) {
            Integer value = slots.get(handle);
            return value == null ? 0 : value;
        }
    }
}
