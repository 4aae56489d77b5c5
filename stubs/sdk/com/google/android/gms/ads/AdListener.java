/*
 * Stand-in for Google's mobile ads SDK, which no registry here serves. There is no ad server:
 * an interstitial loads a blank ad, see InterstitialAd.
 */
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdOpened() {
    }

    public void onAdLoaded() {
    }
}
