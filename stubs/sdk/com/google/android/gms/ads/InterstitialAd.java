/*
 * Stand-in for Google's mobile ads SDK, which no registry here serves. There is no ad server:
 * an interstitial loads a blank ad, see InterstitialAd.
 */
package com.google.android.gms.ads;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

/**
 * loadAd reports a blank ad loaded later on the main thread, or a failure when a test asked for
 * one. show() opens it as a plain full-screen dialog; dismissing it reports the ad closed.
 */
public class InterstitialAd {
    public static final int ERROR_CODE_NO_FILL = 3;
    private static boolean failLoads;
    private final Context context;
    private AdListener listener = new AdListener() {
    };
    private AdRequest request;
    private boolean loaded;

    public InterstitialAd(Context context) {
        this.context = context;
    }

    /**
     * For tests alone: makes the following loads fail with no fill.
     */
    public static void setFailLoads(boolean fail) {
        failLoads = fail;
    }

    /**
     * The ad unit is ignored here; the SDK needs one set before loadAd.
     */
    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        this.request = request;
        final boolean fail = failLoads;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (fail) {
                    listener.onAdFailedToLoad(ERROR_CODE_NO_FILL);
                } else {
                    loaded = true;
                    listener.onAdLoaded();
                }
            }
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    /**
     * Opens the dialog even when no ad has loaded, where the SDK shows nothing.
     */
    public void show() {
        loaded = false;
        Dialog ad = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        ad.setContentView(new View(context));
        ad.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                listener.onAdClosed();
            }
        });
        ad.show();
        listener.onAdOpened();
    }
}
