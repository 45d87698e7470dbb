// Stand-in for the Google Mobile Ads SDK (AdMob): the SDK start status.
package com.google.android.gms.ads.initialization;

public interface InitializationStatus {
}
