package com.google.android.gms.ads;

/** Stand-in for the Google Mobile Ads SDK's FullScreenContentCallback (AdMob is not served here). */
public abstract class FullScreenContentCallback {

    public void onAdDismissedFullScreenContent() {
    }

    public void onAdFailedToShowFullScreenContent(AdError adError) {
    }

    public void onAdShowedFullScreenContent() {
    }

    public void onAdClicked() {
    }

    public void onAdImpression() {
    }
}
