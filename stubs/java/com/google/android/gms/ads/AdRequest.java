package com.google.android.gms.ads;

/** Stand-in for the Google Mobile Ads SDK's AdRequest (AdMob is not served here). */
public class AdRequest {

    /** The error code of every load here: no ad to serve. */
    public static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
