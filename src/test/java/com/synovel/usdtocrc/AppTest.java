/*
 * Base class for the Robolectric tests. Before each test it starts a PublisherServer on a free
 * port, routes the app's plain-HTTP requests to it through the JVM proxy properties, and swaps
 * AsyncTask's executor for one that runs each command at once. The helpers drive IndexActivity
 * through its start-up states (launch, consent, interstitial) by advancing the paused main looper
 * in whole seconds. Others read or seed state: dialogs, preferences, view text and stored rates.
 * stopServer stops the server and resets the ad load-failure switch, so one test's setup does not
 * carry into the next.
 */
package com.synovel.usdtocrc;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.content.ContentValues;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.google.android.gms.ads.InterstitialAd;
import com.synovel.usdtocrc.RatesContract.RateEntry;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;
import java.util.concurrent.Executor;

import publisher.PublisherServer;

/**
 * Runs each test against the stand-in publisher server, reached through the JVM's proxy setting
 * as a run of the app is, with background tasks run in turn on the test's thread.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected PublisherServer server;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port, and server.port() then reports it to the proxy
        // settings.
        server = PublisherServer.start(0, PublisherServer.DATA);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
        // With this executor, doInBackground runs inline inside execute(); tests still idle the
        // main looper before checking what onPostExecute did.
        ShadowPausedAsyncTask.overrideExecutor(new Executor() {
            @Override
            public void execute(Runnable command) {
                command.run();
            }
        });
    }

    @After
    public void stopServer() {
        server.stop();
        // Resets the ad load-failure switch, because failedAdLoadOpensConverterAtThreeSeconds
        // turns it on.
        InterstitialAd.setFailLoads(false);
    }

    /**
     * Launches IndexActivity as the launcher does and lets pending work and fades run.
     */
    protected ActivityController<IndexActivity> launch() {
        // setup() runs create, start, postCreate, resume and visible; idle(0) then runs every task
        // already due without moving the clock.
        ActivityController<IndexActivity> controller = Robolectric.buildActivity(IndexActivity.class).setup();
        idle(0);
        return controller;
    }

    /**
     * A fresh install's launch: the consent form shows and the user picks non-personalized ads.
     */
    protected IndexActivity open() {
        IndexActivity activity = launch().get();
        chooseConsent(1);
        return activity;
    }

    /**
     * A later launch with the consent kept: the blank interstitial shows at the 3 s check and is
     * closed.
     */
    protected IndexActivity reopen() {
        IndexActivity activity = launch().get();
        // idle(3) reaches the 3-second check that shows the interstitial; after it is dismissed,
        // one more second covers the 400 ms fade that shows the converter.
        idle(3);
        ShadowDialog.getLatestDialog().dismiss();
        idle(1);
        return activity;
    }

    /**
     * Picks an option of the consent form shown: 0 personalized, 1 non-personalized.
     */
    protected static void chooseConsent(int option) {
        AlertDialog form = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(form).clickOnItem(option);
        // One second covers the 400 ms fade that follows the choice.
        idle(1);
    }

    protected static void idle(int seconds) {
        // Advances the paused main looper's clock by that many seconds, running every task that
        // falls due, including delayed posts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /**
     * The last shown dialog of exactly this class: android.app.AlertDialog for the consent
     * form, Dialog for the interstitial and the quit dialog.
     */
    protected static Dialog shown(Class<? extends Dialog> type) {
        // The last match is kept, so after repeated launches this returns the newest dialog of
        // that class, or null if none was shown. Because the class must match exactly, an
        // AlertDialog never counts as a Dialog.
        Dialog found = null;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.getClass() == type) {
                found = dialog;
            }
        }
        return found;
    }

    protected static SharedPreferences preferences() {
        // The application's default preferences, which the activity under test also uses.
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static void storeRate(String code, double rate) {
        ContentValues values = new ContentValues();
        values.put(RateEntry.COLUMN_CODE, code);
        values.put(RateEntry.COLUMN_RATE, rate);
        // Every seeded row gets the same fixed date; the insert goes through the provider, so
        // seeding a code twice throws.
        values.put(RateEntry.COLUMN_DATE, "2020-01-02 03:04:05");
        RuntimeEnvironment.getApplication().getContentResolver().insert(RateEntry.CONTENT_URI, values);
    }
}
