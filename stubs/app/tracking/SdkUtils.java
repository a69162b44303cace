package app.tracking;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;
import java.util.SortedMap;

/**
 * Stand-in for the helpers of the conversion-tracking SDK (not available here): the request path
 * and parameters of a tracking call, and its error log.
 */
final class SdkUtils {

    static String buildPath(String name) {
        return "/" + name;
    }

    static Map buildParams(SortedMap extra) {
        Map params = new HashMap();
        if (extra != null) params.putAll(extra);
        return params;
    }

    static void logError(String message) {
        Log.e("tracking", message);
    }
}
