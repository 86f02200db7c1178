package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the Google Mobile Ads SDK's entry point (no ad service is reached here): it only
 * notes that ads were set up.
 */
public class MobileAds {

    public static void initialize(Context context, String appId) {
        Log.i("Ads", "ads set up for " + appId);
    }
}
