package com.google.android.gms.ads;

/** Stand-in for the Google Mobile Ads SDK's AdSize (AdMob is not served here). */
public final class AdSize {

    public static final AdSize BANNER = new AdSize();

    private AdSize() {
    }
}
