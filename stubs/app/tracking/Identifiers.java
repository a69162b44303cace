package app.tracking;

/**
 * Stand-in for the device-identifier lookup of the conversion-tracking SDK (not available here):
 * it knows no identifier.
 */
final class Identifiers {

    static String lookup(String type) {
        return "";
    }
}
