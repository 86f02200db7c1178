package com.appcoins.sdk.billing.helpers;

import android.content.Context;

/**
 * Stand-in for the AppCoins SDK's wallet helper: it keeps the application context it is given.
 */
public class WalletUtils {

    private static Context context;

    public static void setContext(Context context) {
        WalletUtils.context = context;
    }
}
