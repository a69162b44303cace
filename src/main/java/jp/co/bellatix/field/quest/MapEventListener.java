/*
 * Receives map view callbacks for symbol moves, pauses and resumes.
 */
package jp.co.bellatix.field.quest;

public interface MapEventListener {
    public void onMove(int step, int value);
    public void onResume();
    public void onPause();
}
