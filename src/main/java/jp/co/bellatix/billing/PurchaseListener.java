/*
 * Callbacks through which billing outcomes reach the caller, each invoked on the thread that
 * started the operation.
 */
package jp.co.bellatix.billing;

import java.util.LinkedHashMap;

public interface PurchaseListener {
    void onResult(int code, String message);

    void onVerified(int code, String signature, String data);

    void onQueried(LinkedHashMap details);

    void onError(int code, String message);
}
