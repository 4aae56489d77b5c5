/*
 * Stand-in for Google's mobile ads SDK, which no registry here serves. There is no ad server:
 * an interstitial loads a blank ad, see InterstitialAd.
 */
package com.google.ads.mediation.admob;

/**
 * Names the network whose extras bundle an AdRequest carries.
 */
public final class AdMobAdapter {
}
