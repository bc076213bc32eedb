// Stand-in for the Tapjoy SDK: only the members this app calls.
package com.tapjoy;

import android.app.Activity;
import android.content.Context;

import java.util.Hashtable;

public final class Tapjoy {
    static final String NO_NETWORK = "No offer network is available";

    public static void setDebugEnabled(boolean enabled) {
    }

    public static void clearUserTags() {
    }

    public static void removeUserTag(String tag) {
    }

    public static void addUserTag(String tag) {
    }

    /**
     * Reports success at once, without any network call or key check.
     */
    public static void connect(Context context, String sdkKey, Hashtable<String, ?> connectFlags, TJConnectListener listener) {
        if (listener != null) {
            listener.onConnectSuccess();
        }
    }

    public static TJPlacement getPlacement(String placementName, TJPlacementListener listener) {
        return new TJPlacement(listener);
    }

    /**
     * Always answers with the no-network failure.
     */
    public static void getCurrencyBalance(TJGetCurrencyBalanceListener listener) {
        if (listener != null) {
            listener.onGetCurrencyBalanceResponseFailure(NO_NETWORK);
        }
    }

    public static void onActivityStart(Activity activity) {
    }

    public static void onActivityStop(Activity activity) {
    }
}
