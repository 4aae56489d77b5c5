/*
 * Tests IndexActivity's exit and menu paths. These are the double back press that opens the quit
 * dialog listing other apps fetched from the server, finishing straight away when offline, the
 * rate prompt on the third online launch, and the page each menu entry opens. Started activities
 * are checked through the data URI of the next intent Robolectric recorded.
 */
package com.synovel.usdtocrc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class QuitMenuTest extends AppTest {

    private static void assertStarted(IndexActivity activity, String uri) {
        assertEquals(uri, shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void backTwiceWithinTwoSecondsOpensQuitDialogWithFetchedApps() {
        IndexActivity activity = open();
        // An empty title3 is expected to hide the third app button (trad3 GONE) while the others
        // stay.
        preferences().edit().putString("title3", "").commit();

        // The first press only shows a toast; no dialog opens yet.
        activity.onBackPressed();
        assertEquals("Press back again to quit", ShadowToast.getTextOfLatestToast());
        assertNull(shown(Dialog.class));

        activity.onBackPressed();
        Dialog quit = shown(Dialog.class);
        assertTrue(quit.isShowing());
        Button first = quit.findViewById(R.id.trad1);
        assertEquals("USD to EUR converter", first.getText().toString());
        assertEquals(View.VISIBLE, quit.findViewById(R.id.other_action).getVisibility());
        assertEquals(View.GONE, quit.findViewById(R.id.trad3).getVisibility());

        // Choosing an app opens its store page and closes the dialog.
        first.performClick();
        assertStarted(activity, "market://details?id=com.synovel.usdtoeur");
        assertFalse(quit.isShowing());

        // Waiting 3 s lets the two-second back window lapse, so the next two presses start a new
        // double press.
        idle(3);
        activity.onBackPressed();
        activity.onBackPressed();
        shown(Dialog.class).findViewById(R.id.bt_close).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backTwiceOfflineFinishesWithoutDialog() {
        IndexActivity activity = open();
        ConnectivityManager manager = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        // When offline, the second press finishes the activity and no quit dialog is shown.
        shadowOf(manager).setActiveNetworkInfo(null);
        activity.onBackPressed();
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertNull(shown(Dialog.class));
    }

    @Test
    public void thirdOnlineLaunchAsksOnceToRate() {
        open();
        // The second launch asks nothing; the third shows the prompt, and its positive button
        // opens the store page. A fourth launch adds no new prompt, so the latest AlertDialog is
        // still the same one.
        reopen();
        assertNull(shown(AlertDialog.class));
        IndexActivity third = reopen();
        AlertDialog prompt = (AlertDialog) shown(AlertDialog.class);
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work posted by the click before the started intent is checked.
        idle(0);
        assertStarted(third, "market://details?id=com.synovel.usdtocrc");

        reopen();
        assertSame(prompt, shown(AlertDialog.class));
    }

    @Test
    public void menuEntriesOpenTheirPages() {
        IndexActivity activity = open();
        shadowOf(activity).clickMenuItem(R.id.nav_rate);
        assertStarted(activity, "market://details?id=com.synovel.usdtocrc");
        shadowOf(activity).clickMenuItem(R.id.nav_policy);
        assertStarted(activity, "http://publisher.example/privacy_policy?app=USD to CRC");
        shadowOf(activity).clickMenuItem(R.id.nav_others);
        assertStarted(activity, "https://play.google.com/store/apps/developer?id=ExamplePublisher");
        // The quit entry opens the quit dialog directly, without any back presses.
        shadowOf(activity).clickMenuItem(R.id.nav_quit);
        assertTrue(shown(Dialog.class).isShowing());
    }
}
