/*
 * Stand-in for the Audience Network ads SDK, which this build can't fetch: what an interstitial
 * tells its host.
 */
package com.facebook.ads;

/**
 * Declares all six itself; the SDK's listener inherits four from AdListener.
 */
public interface InterstitialAdListener {

    void onAdLoaded(Ad ad);

    void onAdClicked(Ad ad);

    void onError(Ad ad, AdError error);

    void onInterstitialDismissed(Ad ad);

    void onInterstitialDisplayed(Ad ad);

    void onLoggingImpression(Ad ad);
}
