package app.tracking;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the settings of the conversion-tracking SDK (not available here).
 */
final class AppConfig {
    static Integer appStatus = 0;
    static boolean sslDisabled = false;
    static Map identifiers = new HashMap();
}
