/*
 * Part of the stand-in for the app store's in-app billing service: one purchase as the store
 * reports it.
 */
package com.prirotor.mobile.commons.billing.util;

public class Purchase {
    private final String itemType;
    private final String sku;
    private final String orderId;
    private final String token;
    private final String developerPayload;
    private final int purchaseState;

    public Purchase(String itemType, String sku, String orderId, String token, String developerPayload, int purchaseState) {
        this.itemType = itemType;
        this.sku = sku;
        this.orderId = orderId;
        this.token = token;
        this.developerPayload = developerPayload;
        this.purchaseState = purchaseState;
    }

    public String getItemType() {
        return itemType;
    }

    public String getSku() {
        return sku;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getToken() {
        return token;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }

    public int getPurchaseState() {
        return purchaseState;
    }
}
