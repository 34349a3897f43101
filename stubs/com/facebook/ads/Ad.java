/*
 * Stand-in for the Audience Network ads SDK, which this build can't fetch: any ad.
 */
package com.facebook.ads;

/**
 * Declares nothing, while the SDK's Ad declares loadAd, destroy and getPlacementId.
 */
public interface Ad {
}
