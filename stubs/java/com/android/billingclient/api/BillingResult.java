/*
 * Stand-in for com.android.billingclient.api.BillingResult (Google Play Billing Library 3.x, not
 * served here): the response code of a billing call. See BillingClient.
 */
package com.android.billingclient.api;

public final class BillingResult {
    private final int responseCode;

    BillingResult(int responseCode) {
        this.responseCode = responseCode;
    }

    public int getResponseCode() {
        return responseCode;
    }

    @Override
    public String toString() {
        return "Response Code: " + responseCode;
    }
}
