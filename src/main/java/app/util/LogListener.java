/*
 * Receives each line DebugLog emits, with its type: 0 debug, 1 error, 2 warning.
 */
package app.util;

public interface LogListener {
 public abstract void onLog(int type, String message);
}
