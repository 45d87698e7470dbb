// Stand-in for the StartApp (Start.io) SDK: one native ad (the stand-in never makes one).
package com.startapp.sdk.ads.nativead;

public interface NativeAdDetails {
}
