/*
 * Downloads a JSON rates document off the main thread and writes each code's rate and date into
 * the rates provider, updating rows that exist and inserting the rest. update runs a full refresh
 * with a progress dialog and a last-update label, while updatePair refreshes two codes with no UI.
 * Both go through FetchRatesTask: doInBackground does the HTTP call and the writes and returns the
 * date, then onPostExecute on the UI thread formats that date into the label and closes the
 * dialog. Any exception ends the task with null, and rows written before it stay written.
 */
package com.synovel.usdtocrc;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.os.AsyncTask;
import android.widget.TextView;

import com.synovel.usdtocrc.RatesContract.RateEntry;
import com.synovel.usdtocrc.utils.HttpUtils;

import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Iterator;
import java.util.Locale;

/**
 * Fetches rates per one USD from the publisher's rates service in the background and stores them
 * through RatesProvider. A failed fetch keeps what was stored.
 */
public final class RateUpdater {
    private static final String RATES_URL = "http://publisher.example/api/rates";

    private RateUpdater() {
    }

    /**
     * Fetches every rate, showing the dialog meanwhile, and sets lastUpdateText as
     * loadLastUpdate shows it.
     */
    public static void update(Activity activity, ProgressDialog progressDialog, TextView lastUpdateText) {
        // The dialog is shown before the task starts so that onPostExecute has something to
        // dismiss; that dismissal runs whether the fetch succeeded or not.
        progressDialog.show();
        new FetchRatesTask(activity, RATES_URL, progressDialog, lastUpdateText).execute();
    }

    /**
     * Fetches and stores the two codes alone.
     */
    public static void updatePair(Activity activity, String from, String to) {
        // The dialog and label are null here, so onPostExecute skips both; from USD and to CRC,
        // for example, request codes=USD,CRC.
        new FetchRatesTask(activity, RATES_URL + "?codes=" + from + "," + to, null, null).execute();
    }

    private static class FetchRatesTask extends AsyncTask<Void, Void, String> {
        private final Activity activity;
        private final String url;
        /**
         * progressDialog and lastUpdateText may be null (updatePair), and onPostExecute checks
         * each one before using it.
         */
        private final ProgressDialog progressDialog;
        private final TextView lastUpdateText;

        FetchRatesTask(Activity activity, String url, ProgressDialog progressDialog, TextView lastUpdateText) {
            this.activity = activity;
            this.url = url;
            this.progressDialog = progressDialog;
            this.lastUpdateText = lastUpdateText;
        }

        /**
         * Returns the rates' date, or null when the fetch or its parse failed.
         */
        @Override
        protected String doInBackground(Void... params) {
            try {
                // Expects an object with a string date and a rates object mapping codes to
                // numbers; a non-200 status throws IOException, and a missing key or non-numeric
                // rate throws JSONException, both ending in null.
                JSONObject json = new JSONObject(HttpUtils.get(url));
                String date = json.getString("date");
                JSONObject rates = json.getJSONObject("rates");
                ContentResolver resolver = activity.getContentResolver();
                Iterator<String> codes = rates.keys();
                while (codes.hasNext()) {
                    String code = codes.next();
                    // A fresh ContentValues is needed per code because the code column is added
                    // only on the insert path; a reused one would carry that code into the next
                    // code's update.
                    ContentValues values = new ContentValues();
                    values.put(RateEntry.COLUMN_RATE, rates.getDouble(code));
                    values.put(RateEntry.COLUMN_DATE, date);
                    // Rows are updated in place, so the row with _id 1 that loadLastUpdate reads
                    // keeps existing; only new codes are inserted.
                    if (resolver.update(RateEntry.CONTENT_URI, values, RateEntry.COLUMN_CODE + "=?",
                            new String[]{code}) == 0) {
                        // The code is needed only when inserting, since an update already matched
                        // the row by code; the UNIQUE code column would make insertOrThrow fail on
                        // a duplicate.
                        values.put(RateEntry.COLUMN_CODE, code);
                        resolver.insert(RateEntry.CONTENT_URI, values);
                    }
                }
                // Reached only after every code has been stored, and the same date is written into
                // each row.
                return date;
            } catch (Exception e) {
                return null;
            }
        }

        @Override
        protected void onPostExecute(String date) {
            // Skips the label when the fetch failed, so it keeps its earlier text, and also when
            // updatePair passed no label.
            if (date != null && lastUpdateText != null) {
                try {
                    // Parses the stored yyyy-MM-dd HH:mm:ss form and reformats it as dd/MM/yyyy,
                    // prefixed by the last_update string and a space.
                    SimpleDateFormat stored = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
                    String shown = new SimpleDateFormat("dd/MM/yyyy").format(stored.parse(date));
                    lastUpdateText.setText(activity.getString(R.string.last_update) + " " + shown);
                } catch (Exception e) {
                    // A date in any other shape is shown raw, without the last_update prefix.
                    lastUpdateText.setText(date);
                }
            }
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    }
}
