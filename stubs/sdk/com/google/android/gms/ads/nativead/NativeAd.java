// Stand-in for the Google Mobile Ads SDK (AdMob): a native ad (the stand-in never makes one).
package com.google.android.gms.ads.nativead;

public abstract class NativeAd {
    public abstract void destroy();

    public interface OnNativeAdLoadedListener {
        void onNativeAdLoaded(NativeAd nativeAd);
    }
}
