package app.tracking;

/**
 * Stand-in for the event queue of the conversion-tracking SDK that TrackerThread belongs to; the
 * SDK is not available here and tracking is off in this app, so nothing is queued or sent.
 */
final class EventTracker {

    static void trackEvent(String name) {
    }

    static void trackEventId(int eventCode) {
    }

    static void trackEventDetails(TrackedEvent event) {
    }

    static void sendPending(boolean initial) {
    }

    static void shutdown() {
    }
}
