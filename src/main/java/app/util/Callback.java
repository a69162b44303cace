/*
 * Declares the single hook DialogListener calls when its dialog closes by a click or a cancel.
 */
package app.util;

public interface Callback {
 public abstract void onDismissed();
}
