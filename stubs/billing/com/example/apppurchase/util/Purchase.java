/* STAND-IN for an in-app billing purchase (see IabHelper). */
package com.example.apppurchase.util;

public class Purchase {
    private final String mSku;
    private final String mDeveloperPayload;

    /**
     * Takes the SKU and payload directly; the real class parses purchase JSON.
     */
    public Purchase(String sku, String developerPayload) {
        mSku = sku;
        mDeveloperPayload = developerPayload;
    }

    public String getSku() {
        return mSku;
    }

    public String getDeveloperPayload() {
        return mDeveloperPayload;
    }
}
