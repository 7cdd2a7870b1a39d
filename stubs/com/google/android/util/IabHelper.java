/*
 * Stand-in for the Google Play billing helper IabHelper (Google Play billing can't be had here).
 * The purchase flow opens the billing screen (intent action ACTION_BUY) for a result, which
 * handleActivityResult reads as the real one does: RESULT_OK with INAPP_PURCHASE_DATA and
 * INAPP_DATA_SIGNATURE is a purchase, which is then owned until consumed; anything else is the
 * user cancelling (-1005). Nothing here pays.
 */
package com.google.android.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;

public class IabHelper {

    public static final String ACTION_BUY = "com.google.android.util.stub.BUY";
    public static final int USER_CANCELLED = -1005;

    /** The purchases owned on this device, by sku, until consumed. */
    private static final Inventory owned = new Inventory();

    private final String publicKey;
    private int requestCode;
    private OnIabPurchaseFinishedListener purchaseListener;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase purchase);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    public IabHelper(Context context, String base64PublicKey) {
        this.publicKey = base64PublicKey;
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    public void startSetup(final OnIabSetupFinishedListener listener) {
        post(new Runnable() {
            public void run() {
                listener.onIabSetupFinished(publicKey == null ? new IabResult(5, "no public key")
                        : new IabResult(0, "Setup successful."));
            }
        });
    }

    public void queryInventoryAsync(boolean querySkuDetails, QueryInventoryFinishedListener listener) {
        queryInventoryAsync(listener);
    }

    public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
        post(new Runnable() {
            public void run() {
                listener.onQueryInventoryFinished(new IabResult(0, "Inventory refresh successful."), owned);
            }
        });
    }

    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
        owned.purchases.remove(purchase.getSku());
        if (listener != null) {
            post(new Runnable() {
                public void run() {
                    listener.onConsumeFinished(purchase, new IabResult(0, "Successful consume of sku " + purchase.getSku()));
                }
            });
        }
    }

    public void flagEndAsync() {
    }

    public void launchPurchaseFlow(Activity activity, String sku, int requestCode,
            OnIabPurchaseFinishedListener listener, String extraData) {
        this.requestCode = requestCode;
        this.purchaseListener = listener;
        activity.startActivityForResult(new Intent(ACTION_BUY).putExtra("sku", sku)
                .putExtra("developerPayload", extraData), requestCode);
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != this.requestCode || purchaseListener == null) {
            return false;
        }
        String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
        String signature = data.getStringExtra("INAPP_DATA_SIGNATURE");
        if (resultCode != Activity.RESULT_OK || purchaseData == null || signature == null) {
            purchaseListener.onIabPurchaseFinished(new IabResult(USER_CANCELLED, "User canceled."), null);
            return true;
        }
        try {
            Purchase purchase = new Purchase(purchaseData, signature);
            owned.purchases.put(purchase.getSku(), purchase);
            purchaseListener.onIabPurchaseFinished(new IabResult(0, "Success"), purchase);
        } catch (JSONException e) {
            purchaseListener.onIabPurchaseFinished(new IabResult(-1002, "Bad purchase data"), null);
        }
        return true;
    }
}
