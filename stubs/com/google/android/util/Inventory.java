/*
 * Stand-in for the Google Play billing helper's Inventory: the purchases owned, by sku.
 */
package com.google.android.util;

import java.util.HashMap;

public class Inventory {

    final HashMap<String, Purchase> purchases = new HashMap<String, Purchase>();

    public boolean hasPurchase(String sku) {
        return purchases.containsKey(sku);
    }

    public Purchase getPurchase(String sku) {
        return purchases.get(sku);
    }
}
