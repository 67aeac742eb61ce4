/*
 * Holds the result of one inventory query as two maps keyed by SKU, one of store product details
 * and one of owned purchases. The package-private add methods fill the maps, and the public has
 * and get methods read them.
 */
package com.elmedor.cebo.util;

import java.util.HashMap;
import java.util.Map;

/**
 * What one queryInventory found: product details and owned (not yet consumed) purchases, by SKU.
 */
public class Inventory {
    private final Map<String, SkuDetails> details = new HashMap<String, SkuDetails>();
    private final Map<String, Purchase> purchases = new HashMap<String, Purchase>();

    /**
     * The key is the SKU the details report, so a second entry with the same SKU replaces the
     * first.
     */
    void addSkuDetails(SkuDetails d) {
        details.put(d.getSku(), d);
    }

    void addPurchase(Purchase p) {
        purchases.put(p.getSku(), p);
    }

    public boolean hasDetails(String sku) {
        return details.containsKey(sku);
    }

    /**
     * Returns null for a SKU that was never added, so use hasDetails to tell absence apart.
     */
    public SkuDetails getSkuDetails(String sku) {
        return details.get(sku);
    }

    public boolean hasPurchase(String sku) {
        return purchases.containsKey(sku);
    }

    public Purchase getPurchase(String sku) {
        return purchases.get(sku);
    }
}
