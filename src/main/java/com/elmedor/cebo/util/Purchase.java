/*
 * Parses a purchase's JSON once, at construction. It keeps the raw JSON and its signature
 * unchanged so they can be verified, along with the SKU, token and order id read from that JSON.
 */
package com.elmedor.cebo.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One purchase as the billing service reports it: its signed JSON and the signature of that JSON.
 */
public class Purchase {
    private final String originalJson;
    private final String signature;
    private final String sku;
    private final String token;
    private final String orderId;

    public Purchase(String json, String signature) throws JSONException {
        JSONObject o = new JSONObject(json);
        this.originalJson = json;
        this.signature = signature;
        // productId and purchaseToken are required, so JSON lacking either makes the constructor
        // throw JSONException. orderId is optional and becomes an empty string when absent.
        sku = o.getString("productId");
        token = o.getString("purchaseToken");
        orderId = o.optString("orderId");
    }

    public String getSku() {
        return sku;
    }

    public String getToken() {
        return token;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public String getSignature() {
        return signature;
    }
}
