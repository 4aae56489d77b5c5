/*
 * Stand-in for Google's mobile ads SDK, which no registry here serves. There is no ad server:
 * an interstitial loads a blank ad, see InterstitialAd.
 */
package com.google.android.gms.ads;

import android.content.Context;

public final class MobileAds {
    private MobileAds() {
    }

    /**
     * Does nothing here, unlike the SDK's startup.
     */
    public static void initialize(Context context, String applicationCode) {
    }
}
