/*
 * Stand-in for util.IabResult of the classic in-app billing sample (see IabHelper): the outcome of
 * one purchase, with only the members the shop calls.
 */
package com.valretia.chatjim.util;

public class IabResult {

    int mResponse;

    public IabResult(int response) {
        mResponse = response;
    }

    public boolean isFailure() {
        return mResponse != IabHelper.BILLING_RESPONSE_RESULT_OK;
    }
}
