package com.appcoins.migrator;

import android.app.Application;
import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the AppCoins SDK's proof-of-attention start (no AppCoins service is reached here).
 */
public class Utils {

    public static void startPOA(Application application, Context context) {
        Log.i("AppCoins", "proof of attention not started: no AppCoins service here");
    }
}
