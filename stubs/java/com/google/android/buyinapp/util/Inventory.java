package com.google.android.buyinapp.util;

import java.util.HashMap;
import java.util.Map;

/** Stand-in for the in-app billing helper's Inventory: the owned products by SKU. */
public class Inventory {

    private final Map<String, Purchase> purchases = new HashMap<>();

    Inventory(Map<String, Purchase> owned) {
        purchases.putAll(owned);
    }

    public Purchase getPurchase(String sku) {
        return purchases.get(sku);
    }
}
