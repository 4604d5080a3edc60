package com.android.billingclient.api;

/** Test code alone: turns the stand-in store paid or unpaid, owning nothing either way. */
public class PaidStore {
    public static void set(boolean paid) {
        BillingClient.sPaid = paid;
        BillingClient.sOwned.clear();
    }
}
