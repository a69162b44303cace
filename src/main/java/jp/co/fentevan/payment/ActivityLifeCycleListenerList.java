/*
 * Global list of lifecycle listeners. Adding and removing are locked, and each notification goes
 * through a copy of the list.
 */
package jp.co.fentevan.payment;

import java.util.ArrayList;

/**
 * Registered ActivityLifeCycleListeners; RootViewController notifies them from onPause/onResume.
 */
public class ActivityLifeCycleListenerList {
    private static ActivityLifeCycleListenerList instance;

    private final ArrayList<ActivityLifeCycleListener> listeners = new ArrayList<ActivityLifeCycleListener>();

    public static synchronized ActivityLifeCycleListenerList getInstance() {
        if (instance == null) {
            instance = new ActivityLifeCycleListenerList();
        }
        return instance;
    }

    public synchronized void addListener(ActivityLifeCycleListener listener) {
        // Null and duplicate listeners are ignored, so each listener is notified once per event.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public synchronized void removeListener(ActivityLifeCycleListener listener) {
        // Removing a listener that is not registered does nothing.
        listeners.remove(listener);
    }

    public void notifyPause() {
        // Listeners are called outside the lock. A listener added or removed during a pass first
        // takes effect on the next notification.
        for (ActivityLifeCycleListener listener : snapshot()) {
            listener.onPause2();
        }
    }

    public void notifyResume() {
        for (ActivityLifeCycleListener listener : snapshot()) {
            listener.onResume2();
        }
    }

    // listeners may unregister themselves while being notified
    private synchronized ArrayList<ActivityLifeCycleListener> snapshot() {
        return new ArrayList<ActivityLifeCycleListener>(listeners);
    }
}
