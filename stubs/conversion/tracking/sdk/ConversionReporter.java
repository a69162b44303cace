package conversion.tracking.sdk;

import android.content.Context;

/**
 * Stand-in for the conversion-tracking SDK (an ad service, not available here): nothing is reported.
 */
public class ConversionReporter {

    public static void reportConversion(int conversionId) {
    }

    public static void setRepeatable(boolean repeatable) {
    }

    public static void reportConversionWithLabel(Context context, int conversionId, String label) {
    }

    public static void setParameter(String name, String value) {
    }

    public static void reportValue(String context, float amount, String scopeId, int quantity) {
    }
}
