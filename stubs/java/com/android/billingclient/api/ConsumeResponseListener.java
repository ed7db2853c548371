/*
 * Stand-in for com.android.billingclient.api.ConsumeResponseListener (Google Play Billing Library
 * 3.x, not served here). See BillingClient.
 */
package com.android.billingclient.api;

public interface ConsumeResponseListener {
    void onConsumeResponse(BillingResult billingResult, String purchaseToken);
}
