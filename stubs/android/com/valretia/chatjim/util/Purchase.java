/*
 * Stand-in for util.Purchase of the classic in-app billing sample (see IabHelper): the store's
 * purchase data (INAPP_PURCHASE_DATA, a JSON object), with only the members the shop calls.
 */
package com.valretia.chatjim.util;

import org.json.JSONException;
import org.json.JSONObject;

public class Purchase {

    String mSku;
    String mToken;

    public Purchase(String jsonPurchaseInfo) throws JSONException {
        JSONObject o = new JSONObject(jsonPurchaseInfo);
        mSku = o.getString("productId");
        mToken = o.getString("purchaseToken");
    }

    public String getSku() {
        return mSku;
    }

    public String getToken() {
        return mToken;
    }
}
