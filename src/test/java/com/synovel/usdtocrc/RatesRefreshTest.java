/*
 * Tests what a launch's refresh writes through RatesProvider and shows in the last-update label.
 * It also checks that a failed refresh leaves the stored rows and the label unchanged, and that
 * links cached in preferences are fetched again only once they are more than thirty days old.
 */
package com.synovel.usdtocrc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.database.Cursor;

import com.synovel.usdtocrc.RatesContract.RateEntry;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.TimeUnit;

public class RatesRefreshTest extends AppTest {

    private static String stored(String column, String code) {
        // Reads one column of the code's row as text, or null when there is no row;
        // try-with-resources closes the cursor.
        try (Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(RateEntry.CONTENT_URI,
                new String[]{column}, RateEntry.COLUMN_CODE + "=?", new String[]{code}, null)) {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }

    @Test
    public void launchStoresFetchedRatesKeepingRowOne() {
        storeRate("USD", 1);
        storeRate("CRC", 500);
        IndexActivity activity = open();
        // CRC, seeded at 500, is replaced by the server's 600, and EUR, which had no row, is
        // inserted.
        assertEquals(600, Double.parseDouble(stored(RateEntry.COLUMN_RATE, "CRC")), 0);
        assertEquals("0.92", stored(RateEntry.COLUMN_RATE, "EUR"));
        // USD was seeded first and got _id 1; updating in place keeps that id.
        assertEquals("1", stored(RateEntry._ID, "USD"));
        assertEquals("2026-12-01 09:30:00", stored(RateEntry.COLUMN_DATE, "USD"));
        assertEquals("Last update: 01/12/2026", text(activity, R.id.last_update_txt));
    }

    @Test
    public void failedRefreshKeepsStoredRatesAndText() {
        storeRate("USD", 1);
        storeRate("CRC", 500);
        // With the server stopped every fetch fails, so the label can only show the seeded date.
        server.stop();
        IndexActivity activity = open();
        assertEquals("Last update: 02/01/2020", text(activity, R.id.last_update_txt));

        // Refresh shows the progress dialog at once; one idle second lets onPostExecute dismiss it
        // and leave the label and rows as they were.
        activity.findViewById(R.id.action_refresh).performClick();
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        idle(1);
        assertFalse(progress.isShowing());
        assertEquals("Last update: 02/01/2020", text(activity, R.id.last_update_txt));
        assertEquals(500, Double.parseDouble(stored(RateEntry.COLUMN_RATE, "CRC")), 0);
    }

    @Test
    public void firstLaunchWithNoStoredRatesFillsThem() {
        // With no seeded rows, every fetched code is inserted.
        IndexActivity activity = open();
        assertEquals(600, Double.parseDouble(stored(RateEntry.COLUMN_RATE, "CRC")), 0);
        assertEquals(1, Double.parseDouble(stored(RateEntry.COLUMN_RATE, "USD")), 0);
        assertEquals("Last update: 01/12/2026", text(activity, R.id.last_update_txt));
    }

    @Test
    public void onlineLaunchCachesPublisherLinks() {
        open();
        assertEquals("USD to EUR converter", preferences().getString("title1", ""));
        assertEquals("com.synovel.usdtoeur", preferences().getString("link1", ""));
        assertEquals("com.synovel.eurtogbp", preferences().getString("link3", ""));
        assertTrue(preferences().getLong("last_launch", 0) > 0);
    }

    @Test
    public void linksAreFetchedAgainAfterThirtyDays() {
        // A 30-day-old cache is kept, so the stale title survives open(); at 31 days reopen
        // fetches the server's title.
        cacheLinks(30);
        open();
        assertEquals("Old title", preferences().getString("title1", ""));

        cacheLinks(31);
        reopen();
        assertEquals("USD to EUR converter", preferences().getString("title1", ""));
    }

    private static void cacheLinks(int daysAgo) {
        // Seeds a stale title and a last_launch set that many days back.
        preferences().edit().putString("title1", "Old title")
                .putLong("last_launch", System.currentTimeMillis() - TimeUnit.DAYS.toMillis(daysAgo)).commit();
    }
}
