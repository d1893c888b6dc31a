/*
 * STAND-IN for the in-app billing helper (the store's billing service is not rebuilt here).
 * It answers as a store would for a user who has paid nothing: setup ends OK, the inventory owns
 * nothing and a purchase flow ends in a failure result. Only a test's own call to sellNextPurchase
 * or answerAlreadyOwnedNextPurchase changes the answer of the next purchase flow, once.
 */
package com.example.apppurchase.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.List;

public class IabHelper {

    public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
    public static final int BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED = 7;

    private enum NextPurchase { UNPAID, SELL, ALREADY_OWNED }

    private static NextPurchase nextPurchase = NextPurchase.UNPAID;

    public boolean mAsyncInProgress = false;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public IabHelper(Context context, String base64PublicKey) {
    }

    /** For tests only: the next purchase flow sells the SKU with the payload the app sends. */
    public static void sellNextPurchase() {
        nextPurchase = NextPurchase.SELL;
    }

    /** For tests only: the next purchase flow answers "item already owned" (response 7). */
    public static void answerAlreadyOwnedNextPurchase() {
        nextPurchase = NextPurchase.ALREADY_OWNED;
    }

    public void enableDebugLogging(boolean enable) {
    }

    public void startSetup(OnIabSetupFinishedListener listener) {
        // Calls back at once on the caller's thread; the real helper binds to the billing service
        // and reports setup later.
        listener.onIabSetupFinished(new IabResult(0, "Setup successful."));
    }

    public void queryInventoryAsync(QueryInventoryFinishedListener listener) {
        listener.onQueryInventoryFinished(new IabResult(0, "Inventory refresh successful."), new Inventory());
    }

    public void queryInventoryAsync(boolean querySkuDetails, List<String> moreSkus,
            QueryInventoryFinishedListener listener) {
        queryInventoryAsync(listener);
    }

    public void launchPurchaseFlow(Activity act, String sku, int requestCode,
            OnIabPurchaseFinishedListener listener, String extraData) {
        // The listener is answered before this method returns and no activity is started, unlike
        // the real helper, which answers through handleActivityResult.
        NextPurchase answer = nextPurchase;
        nextPurchase = NextPurchase.UNPAID;
        switch (answer) {
            case SELL:
                listener.onIabPurchaseFinished(new IabResult(0, "Success"), new Purchase(sku, extraData));
                break;
            case ALREADY_OWNED:
                listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED,
                        "Item already owned"), null);
                break;
            default:
                listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_USER_CANCELED,
                        "User canceled"), null);
        }
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void dispose() {
    }
}
