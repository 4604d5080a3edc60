/* Stand-in for Google Play Billing (4.x API), which is not rebuilt here: see BillingClient. */
package com.android.billingclient.api;

/** The details of one SKU, built from its id. */
public class SkuDetails {
    private final String sku;
    private final String originalJson;

    SkuDetails(String sku, String type) {
        this.sku = sku;
        this.originalJson = "{\"productId\":\"" + sku + "\",\"type\":\"" + type + "\"}";
    }

    String getSku() {
        return sku;
    }

    public String getOriginalJson() {
        return originalJson;
    }
}
