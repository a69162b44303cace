/*
 * Holds one detailed event's name, category, numeric value and count, passed from TrackerThread to
 * EventTracker.
 */
package app.tracking;

public final class TrackedEvent {
    String name;
    String category;
    float value;
    int count;

    public TrackedEvent(String name, float value, String category, int count) {
        this.name = name;
        this.value = value;
        this.category = category;
        this.count = count;
    }
}
