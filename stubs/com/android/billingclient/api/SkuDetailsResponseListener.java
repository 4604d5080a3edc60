/* Stand-in for Google Play Billing (4.x API), which is not rebuilt here: see BillingClient. */
package com.android.billingclient.api;

import java.util.List;

public interface SkuDetailsResponseListener {
    void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList);
}
