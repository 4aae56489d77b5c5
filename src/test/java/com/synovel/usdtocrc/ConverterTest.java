/*
 * Drives the converter keypad on an IndexActivity seeded with USD at 1 and CRC at 600, so every
 * expected result is the typed amount times 600, or divided by 600 after a swap. It also checks
 * that the rate lookups close their cursors and that the rates button passes the pair's rate to
 * RatesActivity.
 */
package com.synovel.usdtocrc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.database.CursorWrapper;
import android.net.Uri;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

public class ConverterTest extends AppTest {
    private IndexActivity activity;

    @Before
    public void openWithStoredRates() {
        // Seeded before open, so stored rates exist from the first conversion; the launch refresh
        // also stores CRC at 600 (see RatesRefreshTest), so the two sources agree.
        storeRate("USD", 1);
        storeRate("CRC", 600);
        activity = open();
    }

    private void press(int... keys) {
        for (int key : keys) {
            activity.findViewById(key).performClick();
        }
    }

    @Test
    public void keypadConvertsCorrectsAndRejectsInvalidNumbers() {
        EditText amount = activity.findViewById(R.id.edt_from);
        // 2.5 × 600 = 1500.
        press(R.id.button2, R.id.buttonpoint, R.id.button5);
        assertEquals("2.5", amount.getText().toString());
        assertEquals("1500", text(activity, R.id.txt_converted));

        // The correct key removes the last character; "2." still parses as 2, giving 1200.
        press(R.id.buttoncorrect);
        assertEquals("2.", amount.getText().toString());
        assertEquals("1200", text(activity, R.id.txt_converted));

        // An empty amount converts to 0 rather than raising an error.
        amount.setText("");
        assertEquals("0", text(activity, R.id.txt_converted));

        // "1.2." has two points, so the field shows an error and the result is cleared; correcting
        // it to "1.2" clears the error and gives 1.2 × 600 = 720.
        press(R.id.button1, R.id.buttonpoint, R.id.button2, R.id.buttonpoint);
        assertEquals("Invalid number format", amount.getError().toString());
        assertEquals("", text(activity, R.id.txt_converted));

        press(R.id.buttoncorrect);
        assertNull(amount.getError());
        assertEquals("720", text(activity, R.id.txt_converted));
    }

    /** Counts the cursors that its queries hand out and that are not closed yet. */
    public static class CountingProvider extends RatesProvider {
        /**
         * Static so the test can read it without a handle on the instance Robolectric creates; it
         * is incremented for each query and decremented for each close.
         */
        static int open;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                String sortOrder) {
            open++;
            return new CursorWrapper(super.query(uri, projection, selection, selectionArgs, sortOrder)) {
                @Override
                public void close() {
                    open--;
                    super.close();
                }
            };
        }
    }

    @Test
    public void typingClosesTheRateCursors() {
        // Registering the subclass under the same authority makes the activity's queries go
        // through the counter.
        Robolectric.setupContentProvider(CountingProvider.class, RatesContract.CONTENT_AUTHORITY);
        CountingProvider.open = 0;
        // 250 × 600 = 150000, and after the three key presses every cursor handed out must have
        // been closed, leaving 0 open.
        press(R.id.button2, R.id.button5, R.id.button0);
        assertEquals("150000", text(activity, R.id.txt_converted));
        assertEquals(0, CountingProvider.open);
    }

    @Test
    public void swapExchangesSidesAndInvertsTheRate() {
        // image_view swaps the codes and inverts the rate: 1/600 ≈ 0.001667, shown as 0.0017.
        // Swapping back keeps the typed 1, so the result is 600 again.
        press(R.id.image_view);
        assertEquals("CRC", text(activity, R.id.amount_txt1));
        assertEquals("USD", text(activity, R.id.amount_txt2));
        press(R.id.button1);
        assertEquals("0.0017", text(activity, R.id.txt_converted));

        press(R.id.image_view);
        assertEquals("USD", text(activity, R.id.amount_txt1));
        assertEquals("600", text(activity, R.id.txt_converted));
    }

    @Test
    public void ratesButtonOpensRatesScreenWithThePairRate() {
        press(R.id.buttonrates);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(RatesActivity.class.getName(), started.getComponent().getClassName());
        // A delta of 0 requires exactly 600.
        assertEquals(600, started.getDoubleExtra("lastRate", 0), 0);

        RatesActivity rates = Robolectric.buildActivity(RatesActivity.class, started).setup().get();
        assertEquals("1 USD = 600 CRC", text(rates, R.id.rate_txt));
    }
}
