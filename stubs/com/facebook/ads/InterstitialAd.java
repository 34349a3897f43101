/*
 * Stand-in for the Audience Network ads SDK, which this build can't fetch: an interstitial that
 * never gets an ad. loadAd answers the listener's onError, as a phone offline would hear.
 */
package com.facebook.ads;

import android.content.Context;

public class InterstitialAd implements Ad {

    private InterstitialAdListener mListener;

    public InterstitialAd(Context context, String placementId) {
    }

    public void setAdListener(InterstitialAdListener listener) {
        mListener = listener;
    }

    public void loadAd() {
        // Answers at once, inside loadAd; the SDK loads over the network and answers later.
        if (mListener != null)
            mListener.onError(this, new AdError("No ad to show"));
    }

    /**
     * Shows nothing, unlike the SDK, which opens a loaded ad.
     */
    public void show() {
    }

    public void destroy() {
        mListener = null;
    }
}
