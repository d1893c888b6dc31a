/* STAND-IN for the in-app billing details of a SKU (see IabHelper). */
package com.example.apppurchase.util;

public class SkuDetails {
    private final String mPrice;

    /**
     * The real class parses this from JSON.
     */
    public SkuDetails(String price) {
        mPrice = price;
    }

    public String getPrice() {
        return mPrice;
    }
}
