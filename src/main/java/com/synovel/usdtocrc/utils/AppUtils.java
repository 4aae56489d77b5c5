/*
 * Two static helpers for activities: a connectivity check and a status bar tint.
 */
package com.synovel.usdtocrc.utils;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.WindowManager;

import androidx.core.content.ContextCompat;

public final class AppUtils {

    private AppUtils() {
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when there is no active network, which counts as
        // offline; the tests simulate offline by setting it to null.
        return info != null && info.isConnected();
    }

    /**
     * Sets the status bar to the given colour resource.
     */
    public static void setSystemBarColor(Activity activity, int colorRes) {
        // The flag must be set for setStatusBarColor to take effect, and ContextCompat resolves
        // the resource id to an int colour.
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        activity.getWindow().setStatusBarColor(ContextCompat.getColor(activity, colorRes));
    }
}
