// Stand-in for the Google Play in-app billing helper (com.android.vending.billing.utils: IabHelper, the
// Play Billing AIDL v3 sample), which no registry serves. It answers UNPAID: no Play Store is reached,
// queries return no purchases and a purchase flow ends as cancelled by the user. Only a test may
// register a purchase, through IabHelper.registerPurchaseForTest.
package com.android.vending.billing.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.fragment.app.Fragment;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Billing helper. Setup succeeds (the local stand-in is always there); every answer comes on the
 * main thread, one asynchronous operation at a time as in the original helper.
 */
public class IabHelper {
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    public static final int BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE = 4;
    public static final int BILLING_RESPONSE_RESULT_ERROR = 6;
    public static final int BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED = 7;
    public static final int BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 8;
    public static final int IABHELPER_USER_CANCELLED = -1005;

    public static final String ITEM_TYPE_INAPP = "inapp";
    public static final String ITEM_TYPE_SUBS = "subs";

    private static final String TAG = "IabHelper";
    /** Purchases a test registered: the only way anything counts as bought. */
    private static final List<Purchase> testPurchases = new ArrayList<>();

    private final Context context;
    private final String signatureBase64;
    private final Handler main = new Handler(Looper.getMainLooper());
    private boolean debugLog;
    private boolean setupDone;
    private boolean disposed;
    private String asyncOperation;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    /** Thrown when an asynchronous operation is started while another one runs. */
    public static class IabAsyncInProgressException extends Exception {
        public IabAsyncInProgressException(String message) {
            super(message);
        }
    }

    public IabHelper(Context ctx, String base64PublicKey) {
        this.context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
        this.signatureBase64 = base64PublicKey;
    }

    /** For tests only: records a purchase the user then owns (queries return it; buying that SKU succeeds). */
    public static void registerPurchaseForTest(String itemType, String sku) {
        JSONObject json = new JSONObject();
        try {
            json.put("orderId", "TEST." + System.nanoTime());
            json.put("productId", sku);
            json.put("purchaseTime", System.currentTimeMillis());
            json.put("purchaseState", 0);
            json.put("purchaseToken", "test-token-" + sku);
            synchronized (testPurchases) {
                clearPurchaseForTest(sku);
                testPurchases.add(new Purchase(itemType, json.toString(), ""));
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** For tests only: forgets the purchase of a SKU (or all, with null). */
    public static void clearPurchaseForTest(String sku) {
        synchronized (testPurchases) {
            for (int i = testPurchases.size() - 1; i >= 0; i--) {
                if (sku == null || sku.equals(testPurchases.get(i).getSku())) {
                    testPurchases.remove(i);
                }
            }
        }
    }

    public void enableDebugLogging(boolean enable) {
        debugLog = enable;
    }

    public void startSetup(final OnIabSetupFinishedListener listener) {
        checkNotDisposed();
        if (setupDone) {
            throw new IllegalStateException("IAB helper is already set up.");
        }
        log("Starting in-app billing setup (local stand-in, key " + (signatureBase64 == null ? "none" : "set") + ").");
        main.post(() -> {
            if (disposed) {
                return;
            }
            setupDone = true;
            if (listener != null) {
                listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
            }
        });
    }

    public void queryInventoryAsync(final QueryInventoryFinishedListener listener) throws IabAsyncInProgressException {
        checkSetupDone("queryInventory");
        // answered from memory, so it does not hold up a purchase started right after it
        main.post(() -> {
            if (disposed || listener == null) {
                return;
            }
            Inventory inventory = new Inventory();
            synchronized (testPurchases) {
                for (Purchase purchase : testPurchases) {
                    inventory.addPurchase(purchase);
                }
            }
            listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."), inventory);
        });
    }

    public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener,
                                   String extraData) throws IabAsyncInProgressException {
        purchase(ITEM_TYPE_INAPP, sku, listener);
    }

    public void launchPurchaseFlow(Fragment fragment, String sku, int requestCode, OnIabPurchaseFinishedListener listener,
                                   String extraData) throws IabAsyncInProgressException {
        purchase(ITEM_TYPE_INAPP, sku, listener);
    }

    public void launchSubscriptionPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener,
                                               String extraData) throws IabAsyncInProgressException {
        purchase(ITEM_TYPE_SUBS, sku, listener);
    }

    public void launchSubscriptionPurchaseFlow(Fragment fragment, String sku, int requestCode, OnIabPurchaseFinishedListener listener,
                                               String extraData) throws IabAsyncInProgressException {
        purchase(ITEM_TYPE_SUBS, sku, listener);
    }

    /** No store to show: the flow ends at once, cancelled, unless a test registered this SKU. */
    private void purchase(final String itemType, final String sku, final OnIabPurchaseFinishedListener listener)
            throws IabAsyncInProgressException {
        checkSetupDone("launchPurchaseFlow");
        flagStartAsync("launchPurchaseFlow");
        log("Purchase flow for " + itemType + " " + sku);
        main.post(() -> {
            flagEndAsync();
            if (disposed || listener == null) {
                return;
            }
            Purchase owned = null;
            synchronized (testPurchases) {
                for (Purchase purchase : testPurchases) {
                    if (purchase.getSku().equals(sku)) {
                        owned = purchase;
                    }
                }
            }
            if (owned != null) {
                listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), owned);
            } else {
                listener.onIabPurchaseFinished(new IabResult(IABHELPER_USER_CANCELLED, "User canceled; not purchased."), null);
            }
        });
    }

    /** The flow never opens a store screen, so no activity result belongs to it. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) throws IabAsyncInProgressException {
        checkSetupDone("consume");
        flagStartAsync("consume");
        main.post(() -> {
            flagEndAsync();
            if (disposed) {
                return;
            }
            boolean removed;
            synchronized (testPurchases) {
                removed = testPurchases.remove(purchase);
            }
            IabResult result = removed
                    ? new IabResult(BILLING_RESPONSE_RESULT_OK, "Successful consume of sku " + purchase.getSku())
                    : new IabResult(BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED, "Item not owned: " + (purchase == null ? null : purchase.getSku()));
            if (listener != null) {
                listener.onConsumeFinished(purchase, result);
            }
        });
    }

    public void dispose() {
        setupDone = false;
        disposed = true;
        main.removeCallbacksAndMessages(null);
    }

    public static String getResponseDesc(int code) {
        switch (code) {
            case BILLING_RESPONSE_RESULT_OK: return "0:OK";
            case BILLING_RESPONSE_RESULT_USER_CANCELED: return "1:User Canceled";
            case BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE: return "3:Billing Unavailable";
            case BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE: return "4:Item unavailable";
            case BILLING_RESPONSE_RESULT_ERROR: return "6:Error";
            case BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED: return "7:Item Already Owned";
            case BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED: return "8:Item not owned";
            case IABHELPER_USER_CANCELLED: return "-1005:User cancelled";
            default: return code + ":Unknown";
        }
    }

    private void checkNotDisposed() {
        if (disposed) {
            throw new IllegalStateException("IabHelper was disposed of, so it cannot be used.");
        }
    }

    private void checkSetupDone(String operation) {
        checkNotDisposed();
        if (!setupDone) {
            throw new IllegalStateException("IAB helper is not set up. Can't perform operation: " + operation);
        }
    }

    private synchronized void flagStartAsync(String operation) throws IabAsyncInProgressException {
        if (asyncOperation != null) {
            throw new IabAsyncInProgressException("Can't start async operation (" + operation
                    + ") because another async operation is in progress (" + asyncOperation + ").");
        }
        asyncOperation = operation;
    }

    private synchronized void flagEndAsync() {
        asyncOperation = null;
    }

    private void log(String message) {
        if (debugLog) {
            Log.d(TAG, message);
        }
    }
}
