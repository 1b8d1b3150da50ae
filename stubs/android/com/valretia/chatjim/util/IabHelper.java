/*
 * Stand-in for the market's in-app billing helper (util.IabHelper of the classic in-app billing
 * sample, which talks to the store app's billing service) and for the store app behind it; neither
 * can be had here. Only the members the shop (eshterak.MainActivity and CardPagerAdapter) calls.
 * launchPurchaseFlow asks for the store's purchase screen with an Intent to the store app. When no
 * installed app answers that Intent (none does here) the purchase fails at once. A purchase is paid
 * only when the store's screen returns RESULT_OK with its purchase data, which handleActivityResult
 * reads as the classic helper does; this class never reports a paid purchase by itself.
 */
package com.valretia.chatjim.util;

import android.app.Activity;
import android.content.Intent;

import org.json.JSONException;

public class IabHelper {

    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    public static final int IABHELPER_BAD_RESPONSE = -1002;

    // The store app whose pages the app opens for market "bazar", and the action this stand-in asks
    // it for (the classic helper gets the screen as a PendingIntent from the store's billing service).
    public static final String STORE_PACKAGE = "com.farsitel.bazaar";
    public static final String ACTION_PURCHASE = STORE_PACKAGE + ".PURCHASE";
    // Extras of the store's result, named as in the billing protocol.
    public static final String RESPONSE_CODE = "RESPONSE_CODE";
    public static final String RESPONSE_INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";

    int mRequestCode;
    OnIabPurchaseFinishedListener mPurchaseListener;

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public void launchPurchaseFlow(Activity act, String sku, int requestCode,
                                   OnIabPurchaseFinishedListener listener, String extraData) {
        Intent buyIntent = new Intent(ACTION_PURCHASE);
        buyIntent.setPackage(STORE_PACKAGE);
        buyIntent.putExtra("sku", sku);
        buyIntent.putExtra("developerPayload", extraData);
        if (act.getPackageManager().resolveActivity(buyIntent, 0) == null) {
            listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE), null);
            return;
        }
        mRequestCode = requestCode;
        mPurchaseListener = listener;
        act.startActivityForResult(buyIntent, requestCode);
    }

    /**
     * Returns false when the result is not the purchase screen's, so the activity handles it.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != mRequestCode || mPurchaseListener == null) {
            return false;
        }
        OnIabPurchaseFinishedListener listener = mPurchaseListener;
        mPurchaseListener = null;
        // Paid only when the store answers RESULT_OK, response OK and its purchase data; a cancelled
        // purchase comes back as RESULT_CANCELED.
        if (resultCode != Activity.RESULT_OK || data == null
                || data.getIntExtra(RESPONSE_CODE, BILLING_RESPONSE_RESULT_OK) != BILLING_RESPONSE_RESULT_OK
                || data.getStringExtra(RESPONSE_INAPP_PURCHASE_DATA) == null) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE), null);
            return true;
        }
        try {
            Purchase purchase = new Purchase(data.getStringExtra(RESPONSE_INAPP_PURCHASE_DATA));
            listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK), purchase);
        } catch (JSONException e) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE), null);
        }
        return true;
    }
}
