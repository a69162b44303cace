/*
 * Wraps the Play in-app billing service in a process-wide singleton that uses API version 3 and
 * item type "inapp". bind connects through BillingServiceConnection, which fills the shared
 * service field, and every store call needs that binding in place. Purchases start in
 * launchPurchaseFlow and return through handleActivityResult, and ConsumeTask consumes them on
 * worker threads whose results come back through handler-posted callbacks. The pendingSku string
 * serves as a one-at-a-time guard: beginOperation sets it and throws while another operation is
 * recorded, and clearPendingSku empties it. A separate purchaseInProgress flag stops createDialog
 * from showing a second dialog.
 */
package jp.co.bellatix.billing;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;

import com.android.vending.billing.IInAppBillingService;
import com.valvirio.android_googleplay.guardiancrossE.APKExpansionFilesDownloaderActivitya;
import com.valvirio.config.dialog.LocalizedStrings;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.UUID;

import jp.co.fentevan.payment.RootViewController;
import jp.co.bellatix.view.GlUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class InAppBilling {
    /**
     * Created eagerly in the static initializer below, and getInstance returns it.
     */
    public static InAppBilling INSTANCE;
    /**
     * Passed as the API version to every service call except getBuyIntent, which passes the
     * literal 3.
     */
    static int apiVersion;
    /**
     * Null until the binding connects and again after a disconnect; in the shown code it is
     * assigned only by BillingServiceConnection.
     */
    IInAppBillingService service;
    private ServiceConnection connection;
    /**
     * Holds the name of the running operation, such as "verifyPurchase", or an empty string when
     * no operation is running.
     */
    private String pendingSku;
    private static String itemType;
    /**
     * Holds a random UUID that is regenerated on each purchase launch, and handleActivityResult
     * consumes only a returned purchase whose payload equals it.
     */
    private String developerPayload;
    /**
     * True while a dialog from createDialog is open, and the positive and negative button
     * listeners reset it to false.
     */
    boolean purchaseInProgress;

    static {
        InAppBilling.INSTANCE = new InAppBilling();
        InAppBilling.apiVersion = 3;
        InAppBilling.itemType = "inapp";
    }

    /**
     * The constructor is private, so the static INSTANCE is the only object of this class, and an
     * empty pendingSku means no operation is running.
     */
    private InAppBilling() {
        super();
        this.pendingSku = "";
        this.developerPayload = "";
        this.purchaseInProgress = false;
        this.connection = new BillingServiceConnection(this);
    }

    /**
     * Fills the entry map with store details and then prunes the ids the store does not know. It
     * returns 1 for a null activity or map, 2 for an empty map, 3 for a non-zero store response
     * and 0 on success. Each matching entry gets its description through setHash, its price
     * through setVersion and its type through setLabel. Remote and JSON errors propagate to
     * QueryPurchasesTask.
     */
    private int queryDetails(Activity activity, LinkedHashMap entries) throws RemoteException, JSONException {
        if(activity != null && entries != null) {
            ArrayList<String> itemIds = new ArrayList<>(entries.size());
            Iterator keyIterator = entries.keySet().iterator();
            while(keyIterator.hasNext()) {
                // The ids sent to the store come from each entry's getKey rather than its map key,
                // and the later lookups by productId assume the two are the same.
                itemIds.add(((ResourceEntry) entries.get(keyIterator.next())).getKey());
            }

            // An empty map yields no ids, so the method returns 2 without calling the store.
            if(itemIds != null && itemIds.size() != 0) {
                Bundle query = new Bundle();
                query.putStringArrayList("ITEM_ID_LIST", itemIds);
                // This remote call blocks, which is why it runs on the worker thread that
                // QueryPurchasesTask provides.
                Bundle skuDetails = this.service.getSkuDetails(InAppBilling.apiVersion, activity.getPackageName(), InAppBilling.itemType, query);
                if(skuDetails.getInt("RESPONSE_CODE") == 0) {
                    ArrayList<String> detailsList = skuDetails.getStringArrayList("DETAILS_LIST");
                    ArrayList productIds = new ArrayList();
                    Iterator<String> detailsIterator = detailsList.iterator();
                    while(detailsIterator.hasNext()) {
                        JSONObject details = new JSONObject(detailsIterator.next());
                        String productId = details.getString("productId");
                        productIds.add(productId);
                        // A detail whose productId has no entry in the map is only recorded in
                        // productIds and is otherwise ignored.
                        ResourceEntry entry = (ResourceEntry) entries.get(productId);
                        if(entry != null) {
                            String type = details.getString("type");
                            String price = details.getString("price");
                            entry.setHash(details.getString("description"));
                            entry.setVersion(price);
                            entry.setLabel(type);
                        }
                    }

                    // Removes the entries whose key the store did not return, so on success the
                    // map holds only ids the store recognises.
                    this.removeInvalid(productIds, entries);
                    return 0;
                }

                return 3;
            }

            return 2;
        }

        return 1;
    }

    /**
     * Returns -1 for a null bundle, 0 when RESPONSE_CODE is absent and otherwise the stored int.
     * For example, an empty bundle gives 0, which launchPurchaseFlow treats as success.
     */
    private int getResponseCode(Bundle bundle) {
        return bundle != null ? bundle.get("RESPONSE_CODE") == null ? 0 : bundle.getInt("RESPONSE_CODE") : -1;
    }

    // Accessor used by QueryPurchasesTask to reach queryDetails.
    static int access$100(InAppBilling billing, Activity activity, LinkedHashMap entries) throws RemoteException, JSONException {
        return billing.queryDetails(activity, entries);
    }

    public static InAppBilling getInstance() {
        return InAppBilling.INSTANCE;
    }

    /**
     * Claims the single operation slot. If another operation is already recorded, it throws
     * IllegalStateException with that operation's name; otherwise it records the new one.
     */
    private void beginOperation(String operation) {
        if(!this.pendingSku.isEmpty()) {
            throw new IllegalStateException(new StringBuilder("can not start operation. waiting [").append(this.pendingSku).append("] now.").toString());
        }

        this.pendingSku = operation;
    }

    /**
     * Claims the slot and then consumes the purchase on a new thread. The Handler is built here on
     * the calling thread, so that thread needs a Looper, and it is the thread that receives the
     * listener callbacks.
     */
    private void verifyPurchase(String packageName, String signature, String purchaseData, PurchaseListener listener) {
        this.beginOperation("verifyPurchase");
        Handler handler = new Handler();
        new Thread(new ConsumeTask(this, purchaseData, packageName, handler, listener, signature)).start();
    }

    // Drops the entries whose ids the store did not return.
    private void removeInvalid(ArrayList validIds, LinkedHashMap entries) {
        ArrayList invalidIds = new ArrayList();
        // Null arguments skip all work. The invalid ids are collected first and removed afterwards
        // because removing from the map while its key iterator is active would throw
        // ConcurrentModificationException.
        if(validIds != null && entries != null) {
            Iterator keyIterator = entries.keySet().iterator();
            while(keyIterator.hasNext()) {
                ResourceEntry entry = (ResourceEntry) entries.get(keyIterator.next());
                if(!validIds.contains(entry.getKey())) {
                    invalidIds.add(entry.getKey());
                }
            }

            Iterator invalidIterator = invalidIds.iterator();
            while(invalidIterator.hasNext()) {
                String invalidId = (String) invalidIterator.next();
                entries.remove(invalidId);
                GlUtils.logVerboseWith("IAB", new StringBuilder(String.valueOf(invalidId)).append(" is invalid.").toString());
            }

            return;
        }
    }

    /**
     * Handles the ITEM_ALREADY_OWNED response from launchPurchaseFlow by listing the owned
     * purchases and passing the first one whose sku matches to verifyPurchase, which consumes it.
     * A non-zero store response, or no matching item, sends ownedItemErrorCode to onError. Only
     * the first page of purchases is examined, so when nothing matches, the message notes whether
     * a continuation token was returned.
     */
    private void consumeOwned(Activity activity, String sku, PurchaseListener listener) throws RemoteException {
        int errorCode = APKExpansionFilesDownloaderActivitya.ownedItemErrorCode;
        if(activity == null || listener == null) {
            GlUtils.throwRuntime("IAB", "activity or listener is null.");
        }

        Bundle purchases = this.service.getPurchases(InAppBilling.apiVersion, activity.getPackageName(), InAppBilling.itemType, null);
        int responseCode = purchases.getInt("RESPONSE_CODE");
        if(responseCode == 0) {
            ArrayList<String> items = purchases.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
            ArrayList<String> dataList = purchases.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
            ArrayList<String> signatures = purchases.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
            String continuationToken = purchases.getString("INAPP_CONTINUATION_TOKEN");
            // The three lists are parallel, so a given index selects one item's sku, its purchase
            // JSON and its signature.
            for(int index = 0; index != items.size(); index++) {
                if(sku.equals(items.get(index))) {
                    String signature = signatures.get(index);
                    String purchaseData = dataList.get(index);
                    this.verifyPurchase(activity.getPackageName(), signature, purchaseData, listener);
                    return;
                }
            }

            listener.onError(errorCode, continuationToken != null ? new StringBuilder(String.valueOf("")).append("continuationToken is not null.").toString() : "");
            return;
        }

        listener.onError(errorCode, new StringBuilder("Response is ").append(responseCode).toString());
    }

    /**
     * Called from ConsumeTask and QueryPurchasesTask on their worker threads, from
     * launchPurchaseFlow, and from handleActivityResult to free the operation slot.
     */
    final void clearPendingSku() {
        this.pendingSku = "";
    }

    /**
     * Processes the result of the buy intent launched with request code 10001. It returns 0 on the
     * normal path, 4 for a null activity, 5 for null data, 6 when the purchase JSON cannot be
     * read, 7 for an unknown result code and canceledErrorCode for a cancel. Later checks
     * overwrite earlier codes; for example, a null activity together with a cancel returns
     * canceledErrorCode rather than 4.
     */
    public int handleActivityResult(Activity activity, int requestCode, int resultCode, Intent data, PurchaseListener listener) {
        // Must come first because verifyPurchase below calls beginOperation, which would throw
        // while the slot claimed by launchPurchaseFlow is still held.
        this.clearPendingSku();
        int result;
        String packageName;
        if(activity == null) {
            GlUtils.logVerboseWith("IAB", "activity is null.");
            result = 4;
            packageName = "";
        }
        else {
            packageName = activity.getPackageName();
            result = 0;
        }

        if(data == null) {
            result = 5;
            GlUtils.logVerboseWith("IAB", new StringBuilder("Intent data is null. requestCode : ").append(requestCode).toString());
        }

        // -1 is Activity.RESULT_OK and 0 is Activity.RESULT_CANCELED.
        if(resultCode == -1) {
            String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
            try {
                JSONObject purchase = new JSONObject(purchaseData);
                // The value is read only to check that it exists: a purchase without productId
                // throws here, and the method returns 6.
                purchase.getString("productId");
                // Only a purchase whose developerPayload matches the one generated by the last
                // launch is consumed. A mismatch is skipped and leaves the returned code
                // unchanged.
                if(purchase.getString("developerPayload").equals(this.developerPayload)) {
                    this.verifyPurchase(packageName, data.getStringExtra("INAPP_DATA_SIGNATURE"), purchaseData, listener);
                }
            }
            catch(Exception e) {
                result = 6;
                GlUtils.logVerboseWith("IAB", e.getMessage());
            }
        }
        else if(resultCode == 0) {
            result = APKExpansionFilesDownloaderActivitya.canceledErrorCode;
            GlUtils.logVerboseWith("IAB", new StringBuilder("Canceled error. resultCode : ").append(resultCode).toString());
        }
        else {
            result = 7;
            GlUtils.logVerboseWith("IAB", new StringBuilder("Purchase item error. resultCode : ").append(resultCode).toString());
        }

        return result;
    }

    /**
     * Shows a modal dialog chosen by type, or returns null if one of its dialogs is already open.
     * "coin_buy" and "point_ng" get yes and no buttons, "point_ok" gets only a close button, and
     * any other type, including null, gets a dialog with only a title. The button listeners
     * forward to the callback and reset purchaseInProgress.
     */
    public AlertDialog createDialog(String type, DialogCallback callback) {
        AlertDialog dialog = null;
        String negativeText = null;
        if(!this.purchaseInProgress) {
            AlertDialog.Builder builder = new AlertDialog.Builder(RootViewController.getInstance());
            String message;
            String positiveText;
            if(type != null) {
                if(type.equals("coin_buy")) {
                    message = LocalizedStrings.get("android_store_message_buy_coin");
                    positiveText = LocalizedStrings.get("android_store_message_buy_yes");
                    negativeText = LocalizedStrings.get("android_store_message_buy_no");
                }
                else if(type.equals("point_ng")) {
                    message = LocalizedStrings.get("android_store_message_buy_sqmk_point");
                    positiveText = LocalizedStrings.get("android_store_message_buy_yes");
                    negativeText = LocalizedStrings.get("android_store_message_buy_no");
                }
                else if(type.equals("point_ok")) {
                    message = LocalizedStrings.get("android_store_message_bought_coin");
                    positiveText = LocalizedStrings.get("android_store_message_close");
                }
                else {
                    positiveText = null;
                    message = null;
                }
            }
            else {
                positiveText = null;
                message = null;
            }

            builder.setTitle("Google Wallet");
            if(message != null) {
                builder.setMessage(message);
            }

            if(positiveText != null) {
                builder.setPositiveButton(positiveText, new PositiveClickListener(this, callback));
            }

            if(negativeText != null) {
                builder.setNegativeButton(negativeText, new NegativeClickListener(this, callback));
            }

            builder.setOnCancelListener(new CancelListener(this, callback));
            dialog = builder.create();
            // Touches outside the dialog do not dismiss it, so it closes only through its buttons
            // or a cancel such as the back key.
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
            // Set after show so that further calls return null until a button listener clears the
            // flag.
            this.purchaseInProgress = true;
        }

        return dialog;
    }

    /**
     * service keeps its old reference after unbinding, because Android does not call
     * onServiceDisconnected when the client unbinds.
     */
    public void unbind(Activity activity) {
        if(this.connection != null && activity != null) {
            activity.unbindService(this.connection);
        }
    }

    /**
     * Starts a purchase of sku by claiming the slot, generating a fresh developer payload and
     * requesting a buy intent. On success it launches the intent, and the slot stays held until
     * handleActivityResult clears it. Response 7 (item already owned) goes to consumeOwned, any
     * other non-zero response goes to onError with purchaseErrorCode, and exceptions report
     * launchErrorCode.
     */
    public void launchPurchaseFlow(Activity activity, String sku, PurchaseListener listener) {
        // This call sits outside the try block, so a busy slot throws IllegalStateException to the
        // caller instead of reaching the listener.
        this.beginOperation("launchPurchaseFlow");
        try {
            this.developerPayload = UUID.randomUUID().toString();
            Bundle buyIntent = this.service.getBuyIntent(3, activity.getPackageName(), sku, InAppBilling.itemType, this.developerPayload);
            int responseCode = this.getResponseCode(buyIntent);
            if(responseCode != 0) {
                // The slot is freed before consumeOwned runs because verifyPurchase inside it must
                // claim the slot again.
                this.clearPendingSku();
                GlUtils.logVerboseWith("IAB", new StringBuilder("item purchase error. responseCode:").append(responseCode).toString());
                if(listener != null) {
                    if(responseCode == 7) {
                        GlUtils.logVerboseWith("IAB", new StringBuilder("ITEM_ALREADY_OWNED ").append(sku).toString());
                        this.consumeOwned(activity, sku, listener);
                    }
                    else {
                        listener.onError(APKExpansionFilesDownloaderActivitya.purchaseErrorCode, new StringBuilder("Response is ").append(responseCode).toString());
                    }
                }
            }
            else {
                // Launches the intent with request code 10001, the code that isOtherRequest tests
                // for; the three zeros are the flags mask, the flag values and the extra flags.
                activity.startIntentSenderForResult(((PendingIntent) buyIntent.getParcelable("BUY_INTENT")).getIntentSender(), 10001, new Intent(), Integer.valueOf(0).intValue(), Integer.valueOf(0).intValue(), Integer.valueOf(0).intValue());
            }
        }
        catch(Exception e) {
            GlUtils.logVerboseWith("IAB", e.getMessage());
            if(listener != null) {
                listener.onError(APKExpansionFilesDownloaderActivitya.launchErrorCode, e.getMessage());
            }
        }
    }

    /**
     * Lists the owned in-app purchases and passes each one to verifyPurchase to be consumed, and a
     * non-zero store response sends purchasesErrorCode to onError. Only the first page is read,
     * and a continuation token is only logged.
     */
    public void queryPurchases(Activity activity, PurchaseListener listener) throws RemoteException {
        if(activity == null || listener == null) {
            GlUtils.throwRuntime("IAB", "activity or listener is null.");
        }

        Bundle purchases = this.service.getPurchases(InAppBilling.apiVersion, activity.getPackageName(), InAppBilling.itemType, null);
        int responseCode = purchases.getInt("RESPONSE_CODE");
        if(responseCode == 0) {
            ArrayList<String> items = purchases.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
            ArrayList<String> dataList = purchases.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
            ArrayList<String> signatures = purchases.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
            if(purchases.getString("INAPP_CONTINUATION_TOKEN") != null) {
                GlUtils.logVerboseWith("IAB", "continuationToken is not null.");
            }

            // Each iteration calls verifyPurchase, which holds the slot until its consume thread
            // clears it. While the slot is held, the next iteration's beginOperation throws
            // IllegalStateException out of this method.
            for(int index = 0; index < items.size(); index++) {
                String signature = signatures.get(index);
                String purchaseData = dataList.get(index);
                this.verifyPurchase(activity.getPackageName(), signature, purchaseData, listener);
            }

            return;
        }

        listener.onError(APKExpansionFilesDownloaderActivitya.purchasesErrorCode, new StringBuilder("Response is ").append(responseCode).toString());
    }

    /**
     * Runs queryDetails for the entries on a worker thread through QueryPurchasesTask. The Handler
     * is built on the calling thread, so the listener callbacks arrive on that thread.
     */
    public void queryPurchaseItemListAsync(Activity activity, PurchaseListener listener, LinkedHashMap entries) {
        Handler handler = new Handler();
        this.beginOperation("queryPurchaseItemListAsync");
        new Thread(new QueryPurchasesTask(this, activity, entries, handler, listener)).start();
    }

    /**
     * True for any request code other than the 10001 used by launchPurchaseFlow, so an activity
     * can tell billing results apart from its own.
     */
    public boolean isOtherRequest(int requestCode) {
        return requestCode != 10001;
    }

    /**
     * Binds to the Play Store billing service with flag 1 (Context.BIND_AUTO_CREATE). service
     * stays null until the connection callback arrives, so calls made immediately after bind
     * cannot use it yet.
     */
    public void bind(Activity activity) {
        if(activity != null) {
            activity.bindService(new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"), this.connection, 1);
        }
    }
}
