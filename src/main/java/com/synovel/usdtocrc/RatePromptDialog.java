/*
 * Builds a two-button AlertDialog on the given IndexActivity: the positive button calls that
 * activity's rateApp, and the negative one has a null listener, so it only closes the dialog.
 */
package com.synovel.usdtocrc;

import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

/**
 * Asks once to rate the app; the rate button opens its store page.
 */
public class RatePromptDialog {
    private final IndexActivity activity;

    public RatePromptDialog(IndexActivity activity) {
        this.activity = activity;
    }

    /**
     * A new dialog is built on every call, so showing it only once is up to the caller.
     */
    public void show() {
        new AlertDialog.Builder(activity)
                .setTitle(R.string.rate_prompt_title)
                .setMessage(R.string.rate_prompt_message)
                .setPositiveButton(R.string.rate, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.rateApp();
                    }
                })
                .setNegativeButton(R.string.later, null)
                .show();
    }
}
