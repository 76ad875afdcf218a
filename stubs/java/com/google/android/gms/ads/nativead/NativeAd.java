package com.google.android.gms.ads.nativead;

/** Stand-in for the Google Mobile Ads SDK's NativeAd (AdMob is not served here, so none exists). */
public abstract class NativeAd {

    public abstract String getHeadline();

    public interface OnNativeAdLoadedListener {
        void onNativeAdLoaded(NativeAd nativeAd);
    }
}
