// Stand-in for the StartApp (Start.io) SDK: base of its ads.
package com.startapp.sdk.adsbase;

public abstract class Ad {
}
