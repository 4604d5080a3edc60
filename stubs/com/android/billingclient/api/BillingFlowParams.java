/* Stand-in for Google Play Billing (4.x API), which is not rebuilt here: see BillingClient. */
package com.android.billingclient.api;

public class BillingFlowParams {
    final String obfuscatedAccountId;
    final SkuDetails skuDetails;

    private BillingFlowParams(Builder builder) {
        obfuscatedAccountId = builder.obfuscatedAccountId;
        skuDetails = builder.skuDetails;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private String obfuscatedAccountId;
        private SkuDetails skuDetails;

        public Builder setObfuscatedAccountId(String obfuscatedAccountId) {
            this.obfuscatedAccountId = obfuscatedAccountId;
            return this;
        }

        public Builder setSkuDetails(SkuDetails skuDetails) {
            this.skuDetails = skuDetails;
            return this;
        }

        /**
         * A missing SkuDetails passes here, unlike Play Billing, whose build throws when none is
         * set.
         */
        public BillingFlowParams build() {
            return new BillingFlowParams(this);
        }
    }
}
