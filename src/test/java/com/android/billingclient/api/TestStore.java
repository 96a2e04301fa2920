package com.android.billingclient.api;

/** Test code only: sets the billing stand-in's store state (what the user owns); the app never does. */
public final class TestStore {
    private TestStore() {
    }

    public static void own(Purchase purchase) {
        BillingClient.ownedPurchases.add(purchase);
    }

    public static void clear() {
        BillingClient.ownedPurchases.clear();
        BillingClient.offeredProducts.clear();
    }
}
