/*
 * Checks that launching IndexActivity first shows the progress layout with the converter hidden,
 * and that once a consent choice is made the two swap, a flag image is set and the converter shows
 * USD and CRC with their names.
 */
package com.synovel.usdtocrc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.View;
import android.widget.ImageView;

import org.junit.Test;

public class StartTest extends AppTest {

    @Test
    public void launchShowsProgressThenEndsOnConverter() {
        IndexActivity activity = launch().get();
        // Before chooseConsent runs, only the progress layout is visible, so the converter must
        // not appear until consent is settled.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.lyt_progress).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.activity_main).getVisibility());

        chooseConsent(1);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.activity_main).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.lyt_progress).getVisibility());
        assertNotNull(((ImageView) activity.findViewById(R.id.country_flag1)).getDrawable());
        assertEquals("USD", text(activity, R.id.amount_txt1));
        assertEquals("U.S dollar", text(activity, R.id.currency_type1));
        assertEquals("CRC", text(activity, R.id.amount_txt2));
        assertEquals("Costa Rican colon", text(activity, R.id.currency_type2));
    }
}
