package com.valvirio.animation;

import android.content.Context;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A simple facade for event and conversion tracking.
 */
public class AnalyticsTracker {

    /**
     * Report a conversion.
     * @param sNaCl
     */
    public static void trackConversion(int sNaCl) {
    	// Reports a conversion by its numeric id only, with no context or label.
    	conversion.tracking.sdk.ConversionReporter.reportConversion(sNaCl);
    }
    
    /**
     * Track a conversion along with label
     * @param context
     * @param sNaCl
     * @param label
     */
    public static void trackConversionWithLabel(Context context, int sNaCl, String label) {
    	// Repeatable is turned off before every labelled report, not only the first.
    	conversion.tracking.sdk.ConversionReporter.setRepeatable(false);
    	conversion.tracking.sdk.ConversionReporter.reportConversionWithLabel(context, sNaCl, label);
    }

    /**
     * Track an event.
     * 
     * @param context The game activity.
     * @param eventType The event to track.
     */
    public static void trackEvent(Context context, EventType eventType) {
		// Every event is sent by name first. Signup then also sends conversion 1082.
		trackEventSimple(context, eventType);
        // a signup is also reported as a conversion
        if (eventType == EventType.Signup) {
            trackConversion(1082);
        }
    }

    /**
     * Track a sale event.
     * 
     * @param context The game activity.
     * @param itemCode
     * @param price
     */
	public static void trackSale(Context context, String itemCode, String price)
	{
        // The event name is always "Sale". The item code and price are sent as given.
        com.AdX.tag.a_2.a(context, EventType.Sale.name(), itemCode, price);
	}
	
	/**
	 * Track a sale and also send the numeric amount parsed from the price.
	 * @param context
	 * @param itemCode
	 * @param price
	 * @param quantity
	 */
	public static void trackSaleWithPrice(Context context, String itemCode, String price, String quantity) {
		// Takes the first run of digits with an optional decimal part. "$4.99" gives 4.99. A price
		// with no digits gives 0.
		Pattern pattern = Pattern.compile("([0-9]+\\.?[0-9]*)");
		Matcher matcher = pattern.matcher(price);
		float amount = matcher.find() ? Float.valueOf(matcher.group(1)).floatValue() : 0.0F;
		// first track the sale event
		trackSale(context, price, quantity);
		// next track the amount of this sale
		trackAmount(itemCode, amount, quantity);
	}

	/**
	 * Enable/disable tracking.
	 * 
	 * @param context The game activity.
	 * @param trackingEnabled Whether or not to enable tracking.
	 */
	public static void setTrackingEnabled(Context context, boolean trackingEnabled) {
        com.AdX.tag.a_2.a(context, trackingEnabled, 0);
	}
	
	/**
	 * Enable/disable tracking and also send a conversion with a label.
	 * @param context
	 * @param trackingEnabled
	 * @param conversion
	 * @param label
	 */
	public static void setTrackingEnabledWithConversion(Context context,
			boolean trackingEnabled, int conversion, String label) {
		// The tracking state is set before the labelled conversion is sent.
		AnalyticsTracker.setTrackingEnabled(context, trackingEnabled);
		AnalyticsTracker.trackConversionWithLabel(context, conversion, label);
	}

	/**
	 * Set the client id.
	 * @param clientId
	 */
	public static void setClientId(String clientId) {
		conversion.tracking.sdk.ConversionReporter.setParameter("client_id", clientId);
	}

	
	/**
	 * Track the "value" of an event with a quantity of 1.
	 * 
	 * @param context
	 * @param amount
	 * @param scopeId
	 */
	public static void trackAmount(String context, float amount, String scopeId) {
    	// Quantity is always 1 here.
    	AnalyticsTracker.trackAmountWithQuantity(context, amount, scopeId, 1);
	}

	/**
	 * Track the "value" of an event.
	 * 
	 * @param context
	 * @param amount
	 * @param scopeId
	 * @param quantity
	 */
	public static void trackAmountWithQuantity(String context, float amount, String scopeId, int quantity) {
    	conversion.tracking.sdk.ConversionReporter.reportValue(context, amount, scopeId, quantity);
	}

	/**
	 * Track an event by its name only.
	 * @param context The game activity.
	 * @param eventType The event to track.
	 */
	public static void trackEventSimple(Context context, EventType eventType) {
        // Item and price are sent as empty strings, so only the event name is tracked.
        com.AdX.tag.a_2.a(context, eventType.name(), "", "");
	}
    
}
