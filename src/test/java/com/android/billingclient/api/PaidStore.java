package com.android.billingclient.api;

import org.json.JSONException;

/**
 * Test side of the billing stand-in: sets its store to paid (a product offered and owned) or back
 * to unpaid. Only tests use it.
 */
public final class PaidStore {
    private PaidStore() {
    }

    /** Offers productId at price and returns the user's unacknowledged purchase of it. */
    public static Purchase sell(String productId, String price, String token, String signature) throws JSONException {
        clear();
        BillingClient.offeredProducts.add(new ProductDetails("{\"productId\":\"" + productId
                + "\",\"type\":\"inapp\",\"oneTimePurchaseOfferDetails\":{\"formattedPrice\":\"" + price + "\"}}"));
        Purchase purchase = new Purchase("{\"orderId\":\"GPA.1\",\"packageName\":\"com.obverix.ecg.electrocardiography\",\"productId\":\""
                + productId + "\",\"purchaseToken\":\"" + token + "\",\"purchaseState\":0,\"acknowledged\":false}", signature);
        own(purchase);
        return purchase;
    }

    public static void own(Purchase purchase) {
        BillingClient.ownedPurchases.add(purchase);
    }

    public static void clear() {
        BillingClient.offeredProducts.clear();
        BillingClient.ownedPurchases.clear();
    }
}
