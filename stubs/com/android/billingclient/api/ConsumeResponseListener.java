/* Stand-in for Google Play Billing (4.x API), which is not rebuilt here: see BillingClient. */
package com.android.billingclient.api;

public interface ConsumeResponseListener {
    void onConsumeResponse(BillingResult billingResult, String purchaseToken);
}
