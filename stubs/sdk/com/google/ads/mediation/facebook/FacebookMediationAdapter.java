// Stand-in for the Facebook (Meta Audience Network) mediation adapter of Google Mobile Ads (only its class is used, as a network-extras key).
package com.google.ads.mediation.facebook;

public class FacebookMediationAdapter {
}
