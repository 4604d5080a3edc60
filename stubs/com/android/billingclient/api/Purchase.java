/* Stand-in for Google Play Billing (4.x API), which is not rebuilt here: see BillingClient. */
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.Collections;

/** A paid purchase of one SKU, owned by the store until it is consumed. */
public class Purchase {
    public @interface PurchaseState {
        int PURCHASED = 1;
    }

    private final String sku;
    private final String purchaseToken;
    private final AccountIdentifiers accountIdentifiers;

    Purchase(String sku, String obfuscatedAccountId, String purchaseToken) {
        this.sku = sku;
        this.purchaseToken = purchaseToken;
        this.accountIdentifiers = new AccountIdentifiers(obfuscatedAccountId);
    }

    public int getPurchaseState() {
        return PurchaseState.PURCHASED;
    }

    public AccountIdentifiers getAccountIdentifiers() {
        return accountIdentifiers;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public String getOriginalJson() {
        return "{\"productId\":\"" + sku + "\",\"purchaseToken\":\"" + purchaseToken
                + "\",\"obfuscatedAccountId\":\"" + accountIdentifiers.getObfuscatedAccountId() + "\",\"purchaseState\":0}";
    }

    /** The stand-in store has no signing key. */
    public String getSignature() {
        return "";
    }

    public ArrayList<String> getSkus() {
        return new ArrayList<>(Collections.singletonList(sku));
    }
}
