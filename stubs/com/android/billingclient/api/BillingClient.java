/*
 * Stand-in for Google Play Billing (4.x API), which is not rebuilt here. Its store answers
 * unpaid: the connection succeeds, every in-app SKU asked for is known, every launched purchase
 * ends without payment (USER_CANCELED) and the store owns no purchases. Nothing here turns it
 * paid; only test code in this package can, through sPaid. Answers come on the main looper, after
 * the call returns, as the real client's do.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

public class BillingClient {
    public @interface BillingResponseCode {
        int OK = 0;
        int USER_CANCELED = 1;
        int ITEM_NOT_OWNED = 8;
    }

    public @interface ConnectionState {
        int DISCONNECTED = 0;
        int CONNECTED = 2;
    }

    public @interface SkuType {
        String INAPP = "inapp";
    }

    /** Whether launched purchases are paid. */
    static boolean sPaid = false;
    /** The purchases the store owns until they are consumed. */
    static final List<Purchase> sOwned = new ArrayList<>();

    private static final Handler sHandler = new Handler(Looper.getMainLooper());
    private final PurchasesUpdatedListener purchasesUpdatedListener;
    private int connectionState = ConnectionState.DISCONNECTED;

    private BillingClient(PurchasesUpdatedListener purchasesUpdatedListener) {
        this.purchasesUpdatedListener = purchasesUpdatedListener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    private static BillingResult result(int responseCode) {
        return new BillingResult(responseCode, "");
    }

    public void startConnection(BillingClientStateListener listener) {
        sHandler.post(() -> {
            connectionState = ConnectionState.CONNECTED;
            listener.onBillingSetupFinished(result(BillingResponseCode.OK));
        });
    }

    public int getConnectionState() {
        return connectionState;
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener listener) {
        List<SkuDetails> details = new ArrayList<>();
        if (SkuType.INAPP.equals(params.skuType)) {
            for (String sku : params.skusList) {
                details.add(new SkuDetails(sku, params.skuType));
            }
        }
        sHandler.post(() -> listener.onSkuDetailsResponse(result(BillingResponseCode.OK), details));
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        sHandler.post(() -> {
            if (!sPaid) {
                purchasesUpdatedListener.onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED), null);
                return;
            }
            Purchase purchase = new Purchase(params.skuDetails.getSku(), params.obfuscatedAccountId, UUID.randomUUID().toString());
            sOwned.add(purchase);
            purchasesUpdatedListener.onPurchasesUpdated(result(BillingResponseCode.OK), Collections.singletonList(purchase));
        });
        return result(BillingResponseCode.OK);
    }

    public void queryPurchasesAsync(String skuType, PurchasesResponseListener listener) {
        List<Purchase> owned = new ArrayList<>(sOwned);
        sHandler.post(() -> listener.onQueryPurchasesResponse(result(BillingResponseCode.OK), owned));
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener listener) {
        boolean owned = sOwned.removeIf(purchase -> purchase.getPurchaseToken().equals(params.purchaseToken));
        int code = owned ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED;
        sHandler.post(() -> listener.onConsumeResponse(result(code), params.purchaseToken));
    }
}
