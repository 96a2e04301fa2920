package com.obverix.ecg.electrocardiography.fndbas.objects;

/** A store product to buy: its id, its type (BillingClient.ProductType) and, for a subscription, which offer. */
public class FndSku {
    private final String sku;
    private final String type;
    private final int subIndex;

    public FndSku(String sku, String type) {
        this(sku, type, 0);
    }

    public FndSku(String sku, String type, int subIndex) {
        this.sku = sku;
        this.type = type;
        this.subIndex = subIndex;
    }

    public String GetSku() { return sku; }
    public String GetSkuType() { return type; }
    public int GetSubscriptionIndex() { return subIndex; }
}
