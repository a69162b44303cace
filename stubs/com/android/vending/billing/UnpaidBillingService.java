/*
 * Stand-in for the Google Play store behind IInAppBillingService: there is no store here, so it
 * answers as for a user who has paid nothing. It owns no purchases, lists no items
 * (BILLING_UNAVAILABLE) and starts no purchase flow. Only a test's own call to addOwnedPurchase
 * puts a purchase in the store; buying that sku then answers ITEM_ALREADY_OWNED, and the caller
 * consumes it (consumePurchase takes it out again).
 */
package com.android.vending.billing;

import android.os.Bundle;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class UnpaidBillingService extends IInAppBillingService.Stub {
    static final int BILLING_RESPONSE_RESULT_OK = 0;
    static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    static final int BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED = 7;
    static final int BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 8;

    private static final ArrayList<String> ownedSkus = new ArrayList<>();
    private static final ArrayList<String> ownedData = new ArrayList<>();
    private static final ArrayList<String> ownedSignatures = new ArrayList<>();

    /** For tests only: the store holds this purchase (purchaseData is the JSON with productId and purchaseToken). */
    public static synchronized void addOwnedPurchase(String sku, String purchaseData, String signature) {
        ownedSkus.add(sku);
        ownedData.add(purchaseData);
        ownedSignatures.add(signature);
    }

    /** For tests only: back to a user who owns nothing. */
    public static synchronized void clearOwnedPurchases() {
        ownedSkus.clear();
        ownedData.clear();
        ownedSignatures.clear();
    }

    @Override
    public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
        Bundle result = new Bundle();
        result.putInt("RESPONSE_CODE", BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE);
        return result;
    }

    @Override
    public synchronized Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        Bundle result = new Bundle();
        result.putInt("RESPONSE_CODE", ownedSkus.contains(sku)
                ? BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED : BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE);
        return result;
    }

    @Override
    public synchronized Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        Bundle result = new Bundle();
        result.putInt("RESPONSE_CODE", BILLING_RESPONSE_RESULT_OK);
        result.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<>(ownedSkus));
        result.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<>(ownedData));
        result.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<>(ownedSignatures));
        return result;
    }

    @Override
    public synchronized int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        for (int i = 0; i < ownedData.size(); i++) {
            try {
                if (purchaseToken != null && purchaseToken.equals(new JSONObject(ownedData.get(i)).optString("purchaseToken"))) {
                    ownedSkus.remove(i);
                    ownedData.remove(i);
                    ownedSignatures.remove(i);
                    return BILLING_RESPONSE_RESULT_OK;
                }
            } catch (JSONException e) {
                // not a purchase of this token
            }
        }
        return BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED;
    }
}
