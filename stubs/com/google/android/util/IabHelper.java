/*
 * Stand-in for the Google Play billing helper IabHelper (Google Play billing can't be had here).
 * The purchase flow opens the purchase screen (the stand-in PurchaseActivity, which answers unpaid)
 * for a result, which handleActivityResult reads as the real one does: RESULT_OK with
 * INAPP_PURCHASE_DATA and an INAPP_DATA_SIGNATURE that the app's public key verifies is a purchase,
 * which is then owned until consumed; a signature that does not verify fails (-1003); anything
 * else is the user cancelling (-1005). Nothing here pays.
 */
package com.google.android.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

import org.json.JSONException;

public class IabHelper {

    public static final int USER_CANCELLED = -1005;
    public static final int VERIFICATION_FAILED = -1003;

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

    /**
     * Reports success whenever a public key was given, without binding to Google Play's billing
     * service as the real helper does.
     */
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

    /**
     * Returns the static in-memory inventory, holding only purchases made while this process runs;
     * the real helper asks Google Play.
     */
    public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
        post(new Runnable() {
            public void run() {
                listener.onQueryInventoryFinished(new IabResult(0, "Inventory refresh successful."), owned);
            }
        });
    }

    /**
     * Drops the purchase from the local inventory at once, with no call to Google Play, unlike the
     * real helper.
     */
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
        activity.startActivityForResult(new Intent(activity, PurchaseActivity.class).putExtra("sku", sku)
                .putExtra("developerPayload", extraData), requestCode);
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != this.requestCode || purchaseListener == null) {
            return false;
        }
        String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
        String signature = data.getStringExtra("INAPP_DATA_SIGNATURE");
        // Any non-OK code or missing data or signature maps to USER_CANCELLED here; the real
        // helper reports other codes for those cases.
        if (resultCode != Activity.RESULT_OK || purchaseData == null || signature == null) {
            purchaseListener.onIabPurchaseFinished(new IabResult(USER_CANCELLED, "User canceled."), null);
            return true;
        }
        if (!verify(purchaseData, signature)) {
            purchaseListener.onIabPurchaseFinished(new IabResult(VERIFICATION_FAILED, "Signature verification failed."), null);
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

    /** Whether signature is the app's key's SHA1withRSA signature of data. */
    private boolean verify(String data, String signature) {
        try {
            Signature sig = Signature.getInstance("SHA1withRSA");
            sig.initVerify(KeyFactory.getInstance("RSA").generatePublic(
                    new X509EncodedKeySpec(Base64.decode(publicKey, Base64.DEFAULT))));
            sig.update(data.getBytes("UTF-8"));
            return sig.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (Exception e) {
            return false;
        }
    }
}
