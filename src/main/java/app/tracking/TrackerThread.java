/*
 * Runs one tracking task on its own thread, chosen by which constructor was used: mode 1 performs
 * the initial handshake, mode 2 records an event by numeric code, and mode 3 records a detailed
 * event. The handshake posts to i.json, reads the app status, SSL flag and requested identifier
 * types into shared AppConfig state, and then flushes pending events. Modes 2 and 3 record their
 * event through EventTracker and then send pending events with false instead of the handshake's
 * true.
 */
package app.tracking;

import java.util.SortedMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class TrackerThread extends Thread {
    /**
     * 0 means no constructor set a mode, and run then does nothing.
     */
    private int mode = 0;
    private int eventCode = 0;
    private String message = null;
    private TrackedEvent event = null;

    public TrackerThread() {
        this.mode = 1;
    }

    public TrackerThread(int eventCode) {
        this.mode = 2;
        this.eventCode = eventCode;
    }

    public TrackerThread(TrackedEvent event) {
        this.mode = 3;
        this.event = event;
    }

    @Override
    public final void run() {
        PostRequest pr;
        switch (this.mode) {
            case 1:
                // A start_event is recorded before the handshake request is sent.
                EventTracker.trackEvent("start_event");
                pr = new PostRequest(SdkUtils.buildPath("i.json"), SdkUtils.buildParams((SortedMap) null));
                pr.send();
                // Statuses 400 through 500 inclusive count as a rejected configuration and set
                // appStatus to 0 with no retry.
                if (pr.responseCode >= 400 && pr.responseCode <= 500) {
                    SdkUtils.logError("Failed to initialize request");
                    SdkUtils.logError("Please check APP_ID, APP_KEY, and PartTrack's settings your application");
                    AppConfig.appStatus = 0;
                    return;
                } else if (pr.responseCode == 200) {
                    try {
                        JSONObject jo = new JSONObject(pr.responseBody);
                        AppConfig.appStatus = Integer.valueOf(jo.getInt("status"));
                        // Any status other than 1 shuts the tracker down.
                        if (AppConfig.appStatus.intValue() != 1) {
                            SdkUtils.logError("Invalid app status received");
                            SdkUtils.logError("Please cehck your app status about PartyTack");
                            EventTracker.shutdown();
                            return;
                        }
                        // A nonzero ssl value switches later requests to HTTPS; a missing or zero
                        // value leaves the setting as it was.
                        if (jo.has("ssl") && jo.getInt("ssl") != 0) {
                            AppConfig.sslDisabled = false;
                        }
                        JSONArray jsonIdentifiers = jo.getJSONArray("identifiers");
                        int jLen = 0;
                        while (jLen < jsonIdentifiers.length()) {
                            String idType = jsonIdentifiers.getString(jLen);
                            String idValue = Identifiers.lookup(idType);
                            String keyMessage = "identifier key:" + idType;
                            String valueMessage = "identifier value:" + idValue;
                            // Identifiers whose looked-up value is empty are not stored.
                            if (idValue.length() != 0) {
                                AppConfig.identifiers.put(idType, idValue);
                            }
                            jLen++;
                        }
                        // Only a successful handshake passes true to sendPending.
                        EventTracker.sendPending(true);
                        return;
                    } catch (JSONException e) {
                        e.printStackTrace();
                        AppConfig.appStatus = 0;
                        return;
                    }
                } else {
                    // Reached when no status was received (0) or for any status outside 200 and
                    // 400–500, such as 302 or 503; another start_event is recorded.
                    SdkUtils.logError("Failed to initialize request");
                    SdkUtils.logError("Please check your device could connect internet");
                    SdkUtils.logError("Another case, PartyTrack server might be buzy, so please check later or contact us");
                    EventTracker.trackEvent("start_event");
                    return;
                }
            case 2:
                // A code of 0 counts as no code.
                if (this.eventCode != 0) {
                    EventTracker.trackEventId(this.eventCode);
                    EventTracker.sendPending(false);
                    return;
                } else if (this.message != null) {
                    EventTracker.trackEvent(this.message);
                    EventTracker.sendPending(false);
                    return;
                } else {
                    return;
                }
            case 3:
                // A null event is ignored and nothing is sent.
                if (this.event != null) {
                    EventTracker.trackEventDetails(this.event);
                    EventTracker.sendPending(false);
                    return;
                }
                return;
            default:
                return;
        }
    }
}
