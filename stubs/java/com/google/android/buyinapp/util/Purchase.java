package com.google.android.buyinapp.util;

/** Stand-in for the in-app billing helper's Purchase: an owned product. */
public class Purchase {

    private final String sku, orderId, token, developerPayload;

    /**
     * Sets fields directly; the sample parses them from purchase JSON.
     */
    public Purchase(String sku, String orderId, String token, String developerPayload) {
        this.sku = sku;
        this.orderId = orderId;
        this.token = token;
        this.developerPayload = developerPayload;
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
}
