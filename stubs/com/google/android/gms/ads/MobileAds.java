/*
 * Stand-in for the Google Mobile Ads SDK, which this build can't fetch: only the member the app
 * calls. It starts no ad service.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {

    /**
     * Does nothing here, unlike the SDK, which starts its ad service.
     */
    public static void initialize(Context context) {
    }
}
