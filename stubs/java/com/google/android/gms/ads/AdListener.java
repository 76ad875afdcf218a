package com.google.android.gms.ads;

/** Stand-in for the Google Mobile Ads SDK's AdListener (AdMob is not served here). */
public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(LoadAdError loadAdError) {
    }
}
