/*
 * Stand-in for the Audience Network ads SDK, which this build can't fetch: why an ad did not load.
 */
package com.facebook.ads;

public class AdError {

    private final String mErrorMessage;

    /**
     * Keeps only a message; the SDK's AdError also carries an error code.
     */
    public AdError(String errorMessage) {
        mErrorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return mErrorMessage;
    }
}
