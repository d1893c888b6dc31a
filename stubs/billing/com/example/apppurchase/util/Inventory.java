/* STAND-IN for the in-app billing inventory (see IabHelper): the user owns nothing. */
package com.example.apppurchase.util;

public class Inventory {

    public SkuDetails getSkuDetails(String sku) {
        // Always null, where the real class returns the queried details.
        return null;
    }

    public Purchase getPurchase(String sku) {
        return null;
    }

    public boolean hasPurchase(String sku) {
        return false;
    }
}
