/*
 * Tests IndexActivity's start-up path around ad consent and the interstitial. It covers the
 * consent form on first launch and the kept choice on the next, the path with no form when the
 * lookup cannot run or the user is outside the EEA, and the 3-second interstitial and what happens
 * when it is closed or fails to load. It also checks the consent menu entry that asks again. The
 * converter counts as shown when the activity_main view is VISIBLE, and the ad request is read by
 * reflection.
 */
package com.synovel.usdtocrc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.net.ConnectivityManager;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import com.google.ads.consent.ConsentInformation;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

public class ConsentAdsTest extends AppTest {

    private static boolean converterShown(IndexActivity activity) {
        return activity.findViewById(R.id.activity_main).getVisibility() == View.VISIBLE;
    }

    private static AdRequest adRequest(IndexActivity activity) {
        // Fields are read by name, so renaming mInterstitialAd or the ad's request field breaks
        // these tests when they run, not when they compile.
        InterstitialAd ad = ReflectionHelpers.getField(activity, "mInterstitialAd");
        return ReflectionHelpers.getField(ad, "request");
    }

    @Test
    public void choiceIsKeptAndAppliedOnTheNextLaunch() {
        IndexActivity first = launch().get();
        AlertDialog form = (AlertDialog) shown(AlertDialog.class);
        assertTrue(form.isShowing());
        // Two items: 0 for personalized and 1 for non-personalized, as chooseConsent uses them.
        assertEquals(2, shadowOf(form).getItems().length);
        chooseConsent(1);
        assertTrue(converterShown(first));

        IndexActivity second = launch().get();
        // The second launch shows no new form, so the latest AlertDialog is still the first one.
        assertSame(form, shown(AlertDialog.class));
        // Choice 1 appears as npa=1 in the AdMobAdapter network extras.
        assertEquals("1", adRequest(second).getNetworkExtrasBundle(AdMobAdapter.class).getString("npa"));
    }

    @Test
    public void failedConsentLookupOpensConverterWithoutForm() {
        ConnectivityManager manager = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        // With no active network the consent lookup cannot run, and the converter is expected to
        // open with no form at all.
        shadowOf(manager).setActiveNetworkInfo(null);
        IndexActivity activity = launch().get();
        idle(1);
        assertNull(shown(AlertDialog.class));
        assertTrue(converterShown(activity));
    }

    @Test
    public void outsideEeaAsksNoConsentAndHidesItsMenuEntry() {
        // Outside the EEA no form is expected, and the ad request carries no AdMobAdapter extras
        // bundle at all.
        ConsentInformation.getInstance(RuntimeEnvironment.getApplication()).setLocationInEeaOrUnknown(false);
        IndexActivity activity = reopen();
        assertNull(shown(AlertDialog.class));
        assertNull(adRequest(activity).getNetworkExtrasBundle(AdMobAdapter.class));
        assertTrue(converterShown(activity));
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        assertFalse(toolbar.getMenu().findItem(R.id.nav_consent).isVisible());
    }

    @Test
    public void interstitialShowsAtThreeSecondsAndClosingItOpensConverter() {
        open();
        IndexActivity activity = launch().get();
        // Nothing is shown at 2 s; the next second reaches the 3-second check.
        idle(2);
        assertNull(shown(Dialog.class));
        idle(1);
        Dialog ad = shown(Dialog.class);
        assertTrue(ad.isShowing());
        assertFalse(converterShown(activity));

        ad.dismiss();
        idle(1);
        assertTrue(converterShown(activity));
    }

    @Test
    public void failedAdLoadOpensConverterAtThreeSeconds() {
        open();
        // Even when the ad fails to load, the converter waits for the 3-second check: hidden at 2
        // s, shown at 4 s, and no ad dialog.
        InterstitialAd.setFailLoads(true);
        IndexActivity activity = launch().get();
        idle(2);
        assertFalse(converterShown(activity));
        idle(2);
        assertTrue(converterShown(activity));
        assertNull(shown(Dialog.class));
    }

    @Test
    public void consentMenuEntryAsksAgainOnTheNextLaunch() {
        IndexActivity activity = open();
        Dialog firstForm = shown(AlertDialog.class);
        // The entry takes effect on the next launch, which shows a new form rather than the one
        // from open().
        shadowOf(activity).clickMenuItem(R.id.nav_consent);
        launch();
        Dialog form = shown(AlertDialog.class);
        assertNotSame(firstForm, form);
        assertTrue(form.isShowing());
    }
}
