// Stand-in for the Google Mobile Ads SDK's AdMob mediation adapter (only its class is used, as a network-extras key).
package com.google.ads.mediation.admob;

public final class AdMobAdapter {
}
