/*
 * Stand-in for Google's consent SDK, which no registry here serves. There is no consent server:
 * see ConsentInformation for what it answers.
 */
package com.google.ads.consent;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

/**
 * Keeps the consent status in the app's preferences (UNKNOWN until a form choice sets it). An
 * update answers later on the main thread with the kept status, or fails without a network, as
 * the real SDK does when it cannot reach its server. The location is unknown here, so it counts as
 * in the EEA unless a test sets it otherwise.
 */
public class ConsentInformation {
    private static final String PREFERENCES = "consent_stand_in";
    private static final String KEY_STATUS = "consent_status";
    private static final String KEY_IN_EEA_OR_UNKNOWN = "in_eea_or_unknown";
    private final Context context;

    private ConsentInformation(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Each call makes a new object, unlike the SDK's single shared instance; state still carries
     * over because it lives in preferences.
     */
    public static ConsentInformation getInstance(Context context) {
        return new ConsentInformation(context);
    }

    /**
     * Ignored here; the SDK records the device as a test device.
     */
    public void addTestDevice(String deviceId) {
    }

    public void requestConsentInfoUpdate(String[] publisherIds, final ConsentInfoUpdateListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                ConnectivityManager manager =
                        (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo network = manager.getActiveNetworkInfo();
                if (network != null && network.isConnected()) {
                    listener.onConsentInfoUpdated(getConsentStatus());
                } else {
                    listener.onFailedToUpdateConsentInfo("No network to reach the consent server");
                }
            }
        });
    }

    public boolean isRequestLocationInEeaOrUnknown() {
        return preferences().getBoolean(KEY_IN_EEA_OR_UNKNOWN, true);
    }

    /**
     * For tests alone: places the device in or outside the EEA.
     */
    public void setLocationInEeaOrUnknown(boolean inEeaOrUnknown) {
        preferences().edit().putBoolean(KEY_IN_EEA_OR_UNKNOWN, inEeaOrUnknown).apply();
    }

    public void reset() {
        preferences().edit().remove(KEY_STATUS).apply();
    }

    ConsentStatus getConsentStatus() {
        return ConsentStatus.valueOf(preferences().getString(KEY_STATUS, ConsentStatus.UNKNOWN.name()));
    }

    void setConsentStatus(ConsentStatus status) {
        preferences().edit().putString(KEY_STATUS, status.name()).apply();
    }

    private SharedPreferences preferences() {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }
}
