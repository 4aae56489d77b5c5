/*
 * Fade helpers that share one 400 ms duration.
 */
package com.synovel.usdtocrc.utils;

import android.view.View;

public final class ViewUtils {
    public static final long FADE_DURATION = 400;

    private ViewUtils() {
    }

    /**
     * Shows the view and fades it in.
     */
    public static void fadeIn(View view) {
        // Alpha is set to 0 before the view is made visible, so it does not appear at full opacity
        // before the animation starts.
        view.setAlpha(0f);
        view.setVisibility(View.VISIBLE);
        view.animate().alpha(1f).setDuration(FADE_DURATION);
    }

    /**
     * Fades the view out, then hides it.
     */
    public static void fadeOut(final View view) {
        // GONE is set only when the fade ends, so the view stays visible while fading;
        // withEndAction does not run if the animation is cancelled.
        view.animate().alpha(0f).setDuration(FADE_DURATION).withEndAction(new Runnable() {
            @Override
            public void run() {
                view.setVisibility(View.GONE);
            }
        });
    }
}
