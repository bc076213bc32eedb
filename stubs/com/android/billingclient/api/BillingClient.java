// Stand-in for the Google Play Billing library (1.x API): only the members this app calls.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Runs billing without the Play Store: setup, purchase and consume call their listeners at once on
 * the calling thread, where the library answers asynchronously. A purchase succeeds only for the
 * SKU armed by setTestPurchase, and any other SKU reads as a user cancel.
 */
public class BillingClient {
    public static final class BillingResponse {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int ITEM_NOT_OWNED = 8;
    }

    public static final class SkuType {
        public static final String INAPP = "inapp";
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    private static String testSku;
    private static String testToken;
    private static final Set<String> unconsumedTokens = new HashSet<>();
    private final PurchasesUpdatedListener listener;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    /** Test-only: the next launchBillingFlow for this SKU reports OK with this purchase token. */
    public static synchronized void setTestPurchase(String sku, String purchaseToken) {
        testSku = sku;
        testToken = purchaseToken;
    }

    public void startConnection(BillingClientStateListener stateListener) {
        stateListener.onBillingSetupFinished(BillingResponse.OK);
    }

    public int launchBillingFlow(Activity activity, BillingFlowParams params) {
        Purchase purchase = null;
        synchronized (BillingClient.class) {
            if (testSku != null && testSku.equals(params.getSku())) {
                purchase = new Purchase(testSku, testToken);
                unconsumedTokens.add(testToken);
                testSku = null;
                testToken = null;
            }
        }
        if (listener != null) {
            if (purchase == null) {
                listener.onPurchasesUpdated(BillingResponse.USER_CANCELED, null);
            } else {
                listener.onPurchasesUpdated(BillingResponse.OK, Collections.singletonList(purchase));
            }
        }
        return BillingResponse.OK;
    }

    public void consumeAsync(String purchaseToken, ConsumeResponseListener consumeListener) {
        boolean owned;
        synchronized (BillingClient.class) {
            owned = unconsumedTokens.remove(purchaseToken);
        }
        consumeListener.onConsumeResponse(owned ? BillingResponse.OK : BillingResponse.ITEM_NOT_OWNED, purchaseToken);
    }
}
