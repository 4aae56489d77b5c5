/*
 * Runs the single screen of a currency converter: it settles ad consent, may show an interstitial
 * ad, then builds the converter UI, which reads stored rates through a content provider and
 * converts as the user types on an on-screen keypad. Startup goes onCreate → initConsent → either
 * showConsentForm or applyConsent → initAdMob → waitForAd → showAdOrContinue. Every branch of that
 * chain ends in initScreen, directly or through an ad or form callback. initScreen wires the
 * toolbar and views, loads the last-update date and the currency list, and fades in the main
 * layout. The converter keeps fromCode/toCode and fromRate/toRate in fields that the display, swap
 * and convert methods read and overwrite in turn.
 */
package com.synovel.usdtocrc;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.synovel.usdtocrc.utils.AppUtils;
import com.synovel.usdtocrc.utils.HttpUtils;
import com.synovel.usdtocrc.utils.ViewUtils;
import com.google.ads.consent.ConsentForm;
import com.google.ads.consent.ConsentFormListener;
import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.MobileAds;
import com.google.android.material.button.MaterialButton;

import java.net.MalformedURLException;
import java.net.URL;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import me.grantland.widget.AutofitHelper;

import org.json.JSONObject;

/**
 * The activity owns the consent flow, the ad flow and the converter state, and holds them in
 * fields because their callbacks arrive later on the main thread.
 */
public class IndexActivity extends AppCompatActivity {

    /**
     * Delay in milliseconds (3000) before waitForAd first checks whether the interstitial has
     * loaded.
     */
    private static final long WAIT_INTER = 3 * 1000;
    /**
     * Delay in milliseconds (2000) between the second and third ad checks in waitForAd.
     */
    private static final long DELAY_INTER = 2 * 1000;
    /**
     * Stays null until initAdMob runs, which happens only when consent resolves and the network is
     * available; waitForAd checks for null before each use.
     */
    private com.google.android.gms.ads.InterstitialAd mInterstitialAd;
    /**
     * Set to true by the ad listener's onAdFailedToLoad and read by every waitForAd check, so a
     * failed load skips any remaining waiting.
     */
    private boolean adLoadFailed;
    private Toolbar toolbar;
    private ActionBar actionBar;
    private ProgressDialog progressDialog;
    protected ConsentForm form;
    /**
     * Set to true when the request is outside the EEA; onCreateOptionsMenu reads it in case the
     * menu is built after the consent callback.
     */
    protected boolean hideConsentMenu = false;
    /**
     * Kept so the consent callback can hide the entry if the menu was already inflated.
     */
    protected MenuItem consentMenuItem;
    // convert section
    EditText amountInput;
    TextView convertedText, lastUpdateText;
    ArrayList<CurrencyItem> currencies;
    ImageView swapButton, refreshButton;
    /**
     * Rates are read from the content provider on each convert or getExchangeRate call. A code
     * without a stored row leaves the previous value, which starts at 0.0.
     */
    double fromRate, toRate, inputAmount, convertedValue;
    /**
     * Set only by showFromCurrency/showToCurrency and passed by the keypad watcher and swap button
     * to convert.
     */
    String fromCode, toCode;
    /**
     * Tells the swap button whether indices 0 and 1 of currencies are currently shown in reversed
     * order.
     */
    boolean swapped = false;
    // exit controller
    private static final int TIME_INTERVAL = 2000;
    /**
     * Time of the last back press that showed the toast. It starts at 0, so the first press always
     * produces the toast.
     */
    private long mBackPressed;

    /**
     * Asks the consent SDK for the user's status under the publisher id from resources. Each
     * outcome ends in initScreen: directly on failure, or through the consent form or ad chain.
     */
    private void initConsent() {
        final ConsentInformation information = ConsentInformation.getInstance(this);
        // Registers one device id as a test device with the consent SDK.
        information.addTestDevice("C2D6A469196558A1959134313D082A18");
        information.requestConsentInfoUpdate(new String[]{getString(R.string.publisher_id)},
                new ConsentInfoUpdateListener() {
                    @Override
                    public void onFailedToUpdateConsentInfo(String errorDescription) {
                        // A failed consent lookup skips ads entirely and builds the screen
                        // straight away.
                        IndexActivity.this.initScreen();
                    }

                    @Override
                    public void onConsentInfoUpdated(ConsentStatus consentStatus) {
                        // When isRequestLocationInEeaOrUnknown() is false, no form is shown, the
                        // consent entry is hidden and ads are requested as personalized.
                        if (!ConsentInformation.getInstance(getApplicationContext()).isRequestLocationInEeaOrUnknown()) {
                            hideConsentMenu = true;
                            // The menu may not exist yet; onCreateOptionsMenu then reads
                            // hideConsentMenu instead.
                            if (consentMenuItem != null) {
                                consentMenuItem.setVisible(false);
                            }
                            applyConsent(ConsentStatus.PERSONALIZED);
                        } else {
                            // Inside the EEA or an unknown region, an UNKNOWN status needs the
                            // form first; a known status goes straight to the ad decision.
                            if (consentStatus == ConsentStatus.UNKNOWN) {
                                showConsentForm();
                            } else {
                                applyConsent(consentStatus);
                            }
                        }
                    }
                });
    }

    /**
     * With no network the ad load is skipped and the converter opens immediately, so the user
     * never waits on an ad that cannot load.
     */
    private void applyConsent(ConsentStatus status) {
        if (AppUtils.isNetworkAvailable(IndexActivity.this)) {
            initAdMob(status);
        } else {
            initScreen();
        }
    }

    /**
     * Order matters: initViews creates amountInput, lastUpdateText, progressDialog and the empty
     * currencies list, and loadLastUpdate and loadCurrencies then use them. showMainLayout runs
     * last, so the converter is filled before it fades in.
     */
    private void initScreen() {
        this.setupToolbar();
        initViews();
        loadLastUpdate();
        loadCurrencies();
        showMainLayout();
        MaterialButton ratesButton = findViewById(R.id.buttonrates);
        ratesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent ratesActivity = new Intent(getApplicationContext(), RatesActivity.class);
                // The rate sent to RatesActivity uses the pair configured in resources, not the
                // pair currently shown after a swap.
                double rate = getExchangeRate();
                ratesActivity.putExtra("lastRate", rate);
                startActivity(ratesActivity);
            }
        });
        // The launch counter and the link refresh both run only when the network is available, so
        // offline launches do not count toward the rating prompt.
        if (AppUtils.isNetworkAvailable(IndexActivity.this)) {
            countLaunch();
            fetchLinksIfStale();
        }
    }

    /**
     * Uses the layout's toolbar as the action bar and hides its title text. It runs before
     * initViews, and onCreateOptionsMenu then places its items on this bar.
     */
    private void setupToolbar() {
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
    }

    /**
     * Fetches promotion links when none are stored yet, or when the last successful fetch is more
     * than 30 days old. TimeUnit.DAYS.convert truncates, so an age of 30 days and 23 hours counts
     * as 30 and triggers nothing, while 31 days triggers a fetch.
     */
    private void fetchLinksIfStale() {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        String title = prefs.getString("title1", "");
        if (TextUtils.isEmpty(title)) {
            new FetchLinksTask().execute();
            return;
        }
        // last_launch is written only when a response contains title1. A missing value reads as 0,
        // which gives a very large age.
        long timeInMillis = prefs.getLong("last_launch", 0);
        long diff = (new Date()).getTime() - timeInMillis;
        diff = TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS);
        if (diff > 30) new FetchLinksTask().execute();
    }

    /**
     * Posts the package name and default locale as JSON on a background thread, then stores up to
     * three title/link pairs in default SharedPreferences on the main thread.
     */
    public class FetchLinksTask extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... urls) {
            try {
                JSONObject json = new JSONObject();
                json.put("package", getApplicationContext().getPackageName());
                json.put("lang", Locale.getDefault());
                String urlPath = "http://www.links.publisher.example/api/link";
                return HttpUtils.post(urlPath, json);
            } catch (Exception e) {
                // Failures come back as a string starting with "Exception: ". That is not JSON, so
                // the parse in onPostExecute throws and nothing is stored.
                return "Exception: " + e.getMessage();
            }
        }

        @Override
        protected void onPostExecute(String result) {
            if (result != null) {
                try {
                    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                    JSONObject object = new JSONObject(result);
                    // Each pair is stored only when its title key is present. If a title has no
                    // matching link key, getString throws, and that pair and the later ones are
                    // skipped.
                    if (object.has("title1")) {
                        prefs.edit().putString("title1", object.getString("title1")).apply();
                        prefs.edit().putString("link1", object.getString("link1")).apply();
                        // The freshness stamp is tied to title1 only, so a response that lacks
                        // title1 leads to another fetch on the next online launch.
                        prefs.edit().putLong("last_launch", (new Date()).getTime()).apply();
                    }
                    if (object.has("title2")) {
                        prefs.edit().putString("title2", object.getString("title2")).apply();
                        prefs.edit().putString("link2", object.getString("link2")).apply();
                    }
                    if (object.has("title3")) {
                        prefs.edit().putString("title3", object.getString("title3")).apply();
                        prefs.edit().putString("link3", object.getString("link3")).apply();
                    }
                } catch (Exception e) {
                    e.getMessage();
                }
            }
        }
    }

    /**
     * Shows the item's code, name and flag in the first slot and records its code as fromCode,
     * which the next convert call reads.
     */
    private void showFromCurrency(CurrencyItem currencyItem) {
        TextView amountTxt = findViewById(R.id.amount_txt1);
        TextView currencyType = findViewById(R.id.currency_type1);
        ImageView flag = findViewById(R.id.country_flag1);
        amountTxt.setText(currencyItem.getCode());
        currencyType.setText(currencyItem.getName());
        flag.setImageResource(currencyItem.getFlag());
        fromCode = currencyItem.getCode();
    }

    /**
     * Same as showFromCurrency but for the second slot, and it sets toCode.
     */
    private void showToCurrency(CurrencyItem currencyItem) {
        TextView amountTxt = findViewById(R.id.amount_txt2);
        TextView currencyType = findViewById(R.id.currency_type2);
        ImageView flag = findViewById(R.id.country_flag2);
        amountTxt.setText(currencyItem.getCode());
        currencyType.setText(currencyItem.getName());
        flag.setImageResource(currencyItem.getFlag());
        toCode = currencyItem.getCode();
    }

    /**
     * Shows the loaded ad only while the activity is visible; the screen is then built from the
     * ad's onAdClosed. When not visible, the screen is built right away instead.
     */
    private void showAdOrContinue() {
        if (isVisible) {
            mInterstitialAd.show();
        } else {
            initScreen();
        }
    }

    /**
     * true between onStart and onStop; onBackPressed also clears it, so a back press during
     * startup makes any pending ad be skipped.
     */
    protected boolean isVisible;

    @Override
    protected void onStart() {
        isVisible = true;
        super.onStart();
    }

    @Override
    protected void onStop() {
        isVisible = false;
        super.onStop();
    }

    /**
     * Offline, the activity finishes at once. Online, a dialog offers up to three promoted apps, a
     * rate button and a close button that finishes the activity.
     */
    private void showQuitDialog() {
        if (!AppUtils.isNetworkAvailable(this))
            finish();
        else {
            final Dialog warningDialog = new Dialog(this);
            warningDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            warningDialog.setContentView(R.layout.dialog_warning);
            warningDialog.setCancelable(true);
            // The window attributes are copied here, set to wrap content, and applied after show()
            // further down.
            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
            lp.copyFrom(warningDialog.getWindow().getAttributes());
            lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            LinearLayout otherAction = warningDialog.findViewById(R.id.other_action);
            final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

            // Values fetched by FetchLinksTask take priority; the string resources are the
            // fallback when nothing has been stored.
            String title1 = prefs.getString("title1", getString(R.string.title1));
            String link1 = prefs.getString("link1", getString(R.string.link1));
            String title2 = prefs.getString("title2", getString(R.string.title2));
            String link2 = prefs.getString("link2", getString(R.string.link2));
            String title3 = prefs.getString("title3", getString(R.string.title3));
            String link3 = prefs.getString("link3", getString(R.string.link3));

            // The panel of promoted apps is made visible when at least one of the three titles is
            // non-empty.
            if (!(TextUtils.isEmpty(title1) && TextUtils.isEmpty(title2) && TextUtils.isEmpty(title3))) {
                otherAction.setVisibility(View.VISIBLE);
            }
            ((Button) warningDialog.findViewById(R.id.trad1)).setText(title1);
            ((Button) warningDialog.findViewById(R.id.trad2)).setText(title2);
            ((Button) warningDialog.findViewById(R.id.trad3)).setText(title3);

            // Each promotion button passes its stored link to openMarket as a package id, then
            // dismisses the dialog.
            warningDialog.findViewById(R.id.trad1).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openMarket(link1);
                    if (warningDialog != null && warningDialog.isShowing())
                        try {
                            warningDialog.dismiss();
                        } catch (Exception e) {
                        }
                }
            });
            warningDialog.findViewById(R.id.trad2).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                       openMarket(link2);
                if (warningDialog != null && warningDialog.isShowing())
                    try {
                        warningDialog.dismiss();
                    } catch (Exception e) {
                    }
                }
            });
            warningDialog.findViewById(R.id.trad3).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openMarket(link3);
                    if (warningDialog != null && warningDialog.isShowing()){
                        try {
                            warningDialog.dismiss();
                        } catch (Exception e) {
                        }
                    }
                }
            });

            // A button whose title is empty is removed from the layout, so only the configured
            // promotions appear.
            warningDialog.findViewById(R.id.trad1).setVisibility(TextUtils.isEmpty(title1) ? View.GONE : View.VISIBLE);
            warningDialog.findViewById(R.id.trad2).setVisibility(TextUtils.isEmpty(title2) ? View.GONE : View.VISIBLE);
            warningDialog.findViewById(R.id.trad3).setVisibility(TextUtils.isEmpty(title3) ? View.GONE : View.VISIBLE);
            TextView txt = warningDialog.findViewById(R.id.content);
            txt.setText(Html.fromHtml(getString(R.string.support_app)));
            warningDialog.findViewById(R.id.bt_rate).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    rateApp();
                    if (warningDialog != null && warningDialog.isShowing())
                        try {
                            warningDialog.dismiss();
                        } catch (Exception e) {
                        }
                }
            });

            // Close ends the activity directly; the dialog goes away with it.
            warningDialog.findViewById(R.id.bt_close).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            warningDialog.show();
            // The size set above takes effect only after the dialog window exists, which is why it
            // is applied after show().
            warningDialog.getWindow().setAttributes(lp);
        }
    }

    /**
     * Checks the interstitial three times, 3 s, 5 s and 7 s after this call (WAIT_INTER, then
     * DELAY_INTER twice). At each check a load failure goes straight to initScreen, and isLoaded()
     * returning true hands over to showAdOrContinue. The last check gives up and calls initScreen,
     * so the screen never waits longer than about 7 s. The Handler posts to the calling thread's
     * looper.
     */
    private void waitForAd() {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                if (adLoadFailed) {
                    initScreen();
                } else {
                    if (mInterstitialAd != null && mInterstitialAd.isLoaded())
                        showAdOrContinue();
                    else {
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            public void run() {
                                if (adLoadFailed) {
                                    initScreen();
                                } else {
                                    if (mInterstitialAd != null && mInterstitialAd.isLoaded())
                                        showAdOrContinue();
                                    else {
                                        Handler handler = new Handler();
                                        handler.postDelayed(new Runnable() {
                                            public void run() {
                                                if (adLoadFailed || mInterstitialAd == null ||
                                                        !mInterstitialAd.isLoaded())
                                                    initScreen();
                                                else {
                                                    showAdOrContinue();
                                                }
                                            }
                                        }, DELAY_INTER);
                                    }
                                }
                            }
                        }, DELAY_INTER);
                    }
                }
            }
        }, WAIT_INTER);
    }

    /**
     * Counts online launches in total_connect. Trace: the first launch goes 0→1, the second 1→2,
     * the third 2→3 and shows the rating prompt. From 3 on nothing changes, so the prompt appears
     * at most once through this path.
     */
    private void countLaunch() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        int mnb_connect = prefs.getInt("total_connect", 0);
        if (mnb_connect < 2) {
            prefs.edit().putInt("total_connect", ++mnb_connect).apply();
        } else if (mnb_connect == 2) {
            prefs.edit().putInt("total_connect", ++mnb_connect).apply();
            showRateDialog();
        }
    }

    /**
     * Creates and starts loading an interstitial, then starts waitForAd polling. The screen is
     * built by whichever comes first: onAdClosed after the ad is shown, a failed load, or the poll
     * timing out.
     */
    public void initAdMob(ConsentStatus consentStatus) {
        MobileAds.initialize(this, getString(R.string.app_id));
        mInterstitialAd = new com.google.android.gms.ads.InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getString(R.string.ad_interstitial));
        com.google.android.gms.ads.AdRequest adRequest = null;
        // Any status other than PERSONALIZED, including UNKNOWN and NON_PERSONALIZED, adds the
        // npa=1 network extra so the ad request is non-personalized.
        if (consentStatus != ConsentStatus.PERSONALIZED) {
            Bundle extras = new Bundle();
            extras.putString("npa", "1");
            com.google.android.gms.ads.AdRequest.Builder builderUnit = new com.google.android.gms.ads.AdRequest.Builder();
            builderUnit.addNetworkExtrasBundle(AdMobAdapter.class, extras);
            adRequest = builderUnit.build();
        } else {
            com.google.android.gms.ads.AdRequest.Builder builderUnit = new com.google.android.gms.ads.AdRequest.Builder();
            adRequest = builderUnit.build();
        }
        mInterstitialAd.loadAd(adRequest);
        mInterstitialAd.setAdListener(new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdClosed() {
                // After the user dismisses a shown ad, the converter is built.
                initScreen();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                // The failure is only flagged here; the next waitForAd check sees the flag and
                // builds the screen.
                adLoadFailed = true;
            }

            @Override
            public void onAdOpened() {
            }

            @Override
            public void onAdLoaded() {
            }
        });
        waitForAd();
    }

    /**
     * Binds the on-screen keypad. Each digit appends to amountInput, and the TextWatcher added in
     * loadCurrencies reconverts after every change.
     */
    public void bindKeypadButtons() {
        findViewById(R.id.button1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                appendDigit("1");
            }
        });
        findViewById(R.id.button2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                appendDigit("2");
            }
        });
        findViewById(R.id.button3).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                appendDigit("3");
            }
        });
        findViewById(R.id.button4).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                appendDigit("4");
            }
        });
        findViewById(R.id.button5).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                appendDigit("5");
            }
        });
        findViewById(R.id.button6).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                appendDigit("6");
            }
        });
        findViewById(R.id.button7).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                appendDigit("7");
            }
        });
        findViewById(R.id.button8).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                appendDigit("8");
            }
        });
        findViewById(R.id.button9).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                appendDigit("9");
            }
        });
        findViewById(R.id.button0).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                appendDigit("0");
            }
        });
        findViewById(R.id.buttonpoint).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A second point is not blocked. The amount then fails to parse, and convert flags
                // the field with the invalid-format error.
                appendDigit(".");
            }
        });
        findViewById(R.id.buttoncorrect).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deletes one trailing character. Emptying the field makes the TextWatcher set the
                // result to "0".
                String inputString = amountInput.getText().toString();
                if (inputString.length() > 0) {
                    amountInput.setText(removeLastChar(amountInput.getText().toString()));
                }
            }
        });
    }

    /**
     * Reads row _id 1 from the rates provider to show the last update date, then asks RateUpdater
     * to refresh. When no row exists it also calls updatePair with the pair configured in
     * resources.
     */
    public void loadLastUpdate() {
        String lastUpdated = null;
        String[] projection = {
                "date",
                "rate",
        };
        String where = "_id='1';";
        Cursor cursor = getApplicationContext().getContentResolver().query(RatesContract.RateEntry.CONTENT_URI,
                projection, where, null, null);
        if (cursor.moveToFirst()) {
            cursor.getString(cursor.getColumnIndex("rate"));
            lastUpdated = cursor.getString(cursor.getColumnIndex("date"));
            try {
                // The stored date text is parsed with a fixed pattern and English locale, then
                // shown as day/month/year after the last_update label.
                SimpleDateFormat frmD = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
                Date d = frmD.parse(lastUpdated);
                SimpleDateFormat correctFrm = new SimpleDateFormat("dd/MM/yyyy");
                lastUpdated = correctFrm.format(d);
                lastUpdateText.setText(getString(R.string.last_update) + " " + lastUpdated);
            } catch (Exception e) {
                // If the stored text does not match the pattern, it is shown raw and without the
                // label.
                lastUpdateText.setText(lastUpdated);
            }
            // The refresh is requested whether or not the stored date could be parsed.
            RateUpdater.update(this, progressDialog, lastUpdateText);
        } else {
            RateUpdater.update(this, progressDialog, lastUpdateText);
            RateUpdater.updatePair(this, getString(R.string.from), getString(R.string.to));
        }
        cursor.close();
    }

    /**
     * Builds and loads the consent form with both personalized and non-personalized options.
     * Closing the form or a form error both continue to initScreen.
     */
    void showConsentForm() {
        URL privacyUrl = null;
        try {
            // If the URL cannot be built, privacyUrl stays null and the builder still receives it.
            privacyUrl = new URL("http://publisher.example/privacy_policy?app=" + getString(R.string.app_name));
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        // form is assigned before load() is called, since the listener's onConsentFormLoaded() reads
        // that field.
        ConsentForm.Builder builder = new ConsentForm.Builder(this, privacyUrl);
        builder.withListener(new ConsentFormListener() {
            @Override
            public void onConsentFormClosed(ConsentStatus status, Boolean adFree) {
                initScreen();
            }

            @Override
            public void onConsentFormError(String errorDescription) {
                initScreen();
            }

            @Override
            public void onConsentFormLoaded() {
                // The form is shown only once it has finished loading.
                form.show();
            }

            @Override
            public void onConsentFormOpened() {
            }
        });
        builder.withPersonalizedAdsOption();
        builder.withNonPersonalizedAdsOption();
        form = builder.build();
        form.load();
    }

    /**
     * Double-back-to-quit. Trace: mBackPressed 0, press at 10000 ms shows the toast and stores
     * 10000. A press at 11500 is 1500 ≤ 2000, so the quit dialog opens. A press at 12500 instead
     * would be 2500 > 2000 and would show the toast again.
     */
    public void handleBackPress() {
        if (System.currentTimeMillis() - mBackPressed > TIME_INTERVAL) {
            Toast.makeText(this, getResources().getString(R.string.quit_again), Toast.LENGTH_SHORT).show();
            mBackPressed = System.currentTimeMillis();
        } else {
            showQuitDialog();
        }
    }

    /**
     * Returns toRate / fromRate for the pair configured in resources and overwrites both rate
     * fields as a side effect. For stored rates 1.0 and 550.0 it returns 550.0. If no from row was
     * ever found, fromRate is 0.0 and the double division gives Infinity, or NaN when toRate is
     * also 0.0.
     */
    public double getExchangeRate() {
        String from, to;
        from = getString(R.string.from);
        to = getString(R.string.to);
        String[] projection = {
                "rate",
        };
        String where = "code='" + from + "';";
        Cursor cursor = getApplicationContext().getContentResolver().query(RatesContract.RateEntry.CONTENT_URI,
                projection, where, null, null);
        if (cursor.moveToFirst()) {
            String fromRateValue = cursor.getString(cursor.getColumnIndex("rate"));
            fromRate = Double.parseDouble(fromRateValue);
        }
        cursor.close();
        where = "code='" + to + "';";
        Cursor toCursor = getApplicationContext().getContentResolver().query(RatesContract.RateEntry.CONTENT_URI,
                projection, where, null, null);
        if (toCursor.moveToFirst()) {
            String toRateValue = toCursor.getString(toCursor.getColumnIndex("rate"));
            toRate = Double.parseDouble(toRateValue);
        }
        toCursor.close();
        return toRate / fromRate;
    }

    /**
     * Opens the store page for the given package through the market: scheme. If no app handles
     * that scheme, it falls back to the web store URL.
     */
    public void openMarket(String packageId)  {
        Uri uri = Uri.parse("market://details?id=" + packageId);
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        // The flags open the store in a separate document task and keep it out of history, so
        // returning does not stack store pages on this activity.
        goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
        try {
            startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=" + packageId)));
        }
    }

    /**
     * Appends one keypad character. setText fires the TextWatcher, which triggers the conversion.
     */
    public void appendDigit(String digit) {
        String newText = amountInput.getText().toString() + digit;
        amountInput.setText(newText);
        amountInput.setEnabled(false);
        amountInput.setEnabled(true);
    }

    /**
     * Alpha is reset to 1 so that the later fadeOut in showMainLayout starts from fully opaque.
     */
    public void showProgress() {
        LinearLayout lyt_progress = findViewById(R.id.lyt_progress);
        lyt_progress.setVisibility(View.VISIBLE);
        lyt_progress.setAlpha(1.0f);
    }

    @Override
    public void onBackPressed() {
        // isVisible is cleared before the back logic runs, so a startup ad check that fires
        // afterwards skips the ad. The superclass is not called, so back never closes the activity
        // directly; only the quit dialog paths finish it.
        isVisible = false;
        handleBackPress();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_index);
        AppUtils.setSystemBarColor(this, R.color.grey_1000);
        // The progress layout covers the wait for consent and ads; showMainLayout replaces it once
        // initScreen runs.
        showProgress();
        initConsent();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_setting, menu);
        // If the consent callback already decided the user is outside the EEA, the entry is hidden
        // here. Otherwise the callback hides it later through consentMenuItem.
        consentMenuItem = menu.findItem(R.id.nav_consent);
        if (hideConsentMenu) consentMenuItem.setVisible(false);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case R.id.nav_rate:
                rateApp();
                return true;
            // Only clears the stored consent; no form is shown now, and the status is looked up
            // again the next time initConsent runs.
            case R.id.nav_consent:
                ConsentInformation consentInformation = ConsentInformation.getInstance(this);
                consentInformation.reset();
                return true;
            case R.id.nav_policy:
                // Opens the same privacy URL that the consent form links to.
                openPrivacyPolicy();
                return true;
            case R.id.nav_others:
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/developer?id=ExamplePublisher")));
                return true;
            case R.id.nav_quit:
                showQuitDialog();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The main layout fades in once the progress fade-out, FADE_DURATION (400 ms) long, is done.
     */
    protected void showMainLayout() {
        final LinearLayout lyt_progress = findViewById(R.id.lyt_progress);
        final LinearLayout lyt_main = findViewById(R.id.activity_main);
        ViewUtils.fadeOut(lyt_progress);
        // The main layout fades in only after FADE_DURATION, so the two layouts never animate at
        // the same time.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                ViewUtils.fadeIn(lyt_main);
            }
        }, ViewUtils.FADE_DURATION);
    }

    public void openPrivacyPolicy() {
        String privacyUrl = "http://publisher.example/privacy_policy?app=" + getString(R.string.app_name);
        Intent goToPrivacy = new Intent(Intent.ACTION_VIEW, Uri.parse(privacyUrl));
        startActivity(goToPrivacy);
    }

    /**
     * Binds views and the keypad and creates the empty currencies list, so it must run before
     * loadLastUpdate and loadCurrencies, which depend on these fields. The progress dialog cannot
     * be cancelled by the user and is handed to RateUpdater.
     */
    public void initViews() {
        amountInput = findViewById(R.id.edt_from);
        convertedText = findViewById(R.id.txt_converted);
        currencies = new ArrayList<>();
        swapButton = findViewById(R.id.image_view);
        lastUpdateText = findViewById(R.id.last_update_txt);
        refreshButton = findViewById(R.id.action_refresh);
        bindKeypadButtons();
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("getting data please wait...");
        progressDialog.setCancelable(false);

        final Activity activity = this;
        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The manual refresh passes the same dialog and label that loadLastUpdate uses.
                RateUpdater.update(activity, progressDialog, lastUpdateText);
            }
        });
    }

    /**
     * Reloads both rates for the given codes, then shows amount × (toRate / fromRate) rounded to
     * at most four decimals. Example: rates 1.0 and 550.0 with input "2.5" give 1375.0, shown as
     * "1375"; 0.123456 would show as "0.1235". An empty field refreshes the rate fields but leaves
     * the shown result unchanged.
     */
    public void convert(String from, String to) {
        // Any earlier invalid-format error is cleared first, so it stays only while the text still
        // fails to parse.
        amountInput.setError(null);
        String[] projection = {
                "rate",
        };
        String where = "code='" + from + "';";
        Cursor cursor = getApplicationContext().getContentResolver().query(RatesContract.RateEntry.CONTENT_URI,
                projection, where, null, null);
        if (cursor.moveToFirst()) {
            String fromRateValue = cursor.getString(cursor.getColumnIndex("rate"));
            fromRate = Double.parseDouble(fromRateValue);
        }
        cursor.close();
        where = "code='" + to + "';";
        Cursor toCursor = getApplicationContext().getContentResolver().query(RatesContract.RateEntry.CONTENT_URI,
                projection, where, null, null);
        if (toCursor.moveToFirst()) {
            String toRateValue = toCursor.getString(toCursor.getColumnIndex("rate"));
            toRate = Double.parseDouble(toRateValue);
        }
        toCursor.close();
        try {
            if (!TextUtils.isEmpty(amountInput.getText())) {
                String inputString = amountInput.getText().toString();
                inputAmount = Double.parseDouble(inputString);
                convertedValue = (toRate / fromRate) * inputAmount;
                // "#.####" drops trailing zeros and rounds with DecimalFormat's default half-even
                // mode.
                DecimalFormat formatter = new DecimalFormat("#.####");
                String formattedNumber = formatter.format(convertedValue);
                convertedText.setText(formattedNumber);
            }
        } catch (Exception e) {
            // A parse failure, such as "1.2.3" from the keypad, marks the field and blanks the
            // result.
            amountInput.setError(getString(R.string.invalid_format));
            convertedText.setText("");
        }
    }

    /**
     * Same store-opening logic as openMarket, applied to this app's own package.
     */
    public void rateApp() {
        Uri uri = Uri.parse("market://details?id=" + getApplicationContext().getPackageName());
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
        try {
            startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName())));
        }
    }

    /**
     * Returns null or an empty string unchanged; otherwise it drops exactly one trailing
     * character.
     */
    public String removeLastChar(String s) {
        if (s == null || s.length() == 0) {
            return s;
        }
        return s.substring(0, s.length() - 1);
    }

    protected void showRateDialog() {
        new RatePromptDialog(this).show();
    }

    /**
     * Builds the full currency table, then keeps only the configured from and to entries at
     * indices 0 and 1, shows them, and wires live conversion and swapping. Some codes, such as
     * CNY, DOP, MZN and XOF, occur twice, so a matching configured code is inserted once for each
     * occurrence.
     */
    public void loadCurrencies() {
        Resources res = getResources();
        currencies.add(new CurrencyItem("BTC", "Bitcoin", R.drawable.bitcoin));
        currencies.add(new CurrencyItem("AED", "U.A.E dirham", R.drawable.uae));
        currencies.add(new CurrencyItem("USD", "U.S dollar", R.drawable.usa));
        currencies.add(new CurrencyItem("XAU", "Gold (troy ounce)", R.drawable.gold));
        currencies.add(new CurrencyItem("JPY", "Japanese yen", R.drawable.jpy));
        currencies.add(new CurrencyItem("EUR", "Euro", R.drawable.eur));
        currencies.add(new CurrencyItem("MGA", "Malagasy ariary", R.drawable.madagascar));
        currencies.add(new CurrencyItem("ETB", "Ethiopian birr", R.drawable.ethiopia));
        currencies.add(new CurrencyItem("HNL", "Honduran lempira", R.drawable.honduras));
        currencies.add(new CurrencyItem("MXN", "Mexican peso", R.drawable.mexico));
        currencies.add(new CurrencyItem("CDF", "Congolese franc", R.drawable.congo));
        currencies.add(new CurrencyItem("BIF", "Burundian franc", R.drawable.burundi));
        currencies.add(new CurrencyItem("UGX", "Uganda shilling", R.drawable.uganda));
        currencies.add(new CurrencyItem("AZN", "Azerbaijani manat", R.drawable.azerbaijan));
        currencies.add(new CurrencyItem("KES", "Kenyan shilling", R.drawable.kenya));
        currencies.add(new CurrencyItem("EGP", "Egyptian pound", R.drawable.egy));
        currencies.add(new CurrencyItem("CNY", "Chinese yuan", R.drawable.cny));
        currencies.add(new CurrencyItem("BOB", "Boliviano", R.drawable.bolivia));
        currencies.add(new CurrencyItem("IQD", "Iraqi dinar", R.drawable.irq));
        currencies.add(new CurrencyItem("INR", "Indian rupee", R.drawable.inr));
        currencies.add(new CurrencyItem("MYR", "Malaysian ringgit", R.drawable.malaysia));
        currencies.add(new CurrencyItem("IDR", "Indonesian rupiah", R.drawable.indonesia));
        currencies.add(new CurrencyItem("PHP", "Philippine peso", R.drawable.philippines));
        currencies.add(new CurrencyItem("VND", "Vietnamese dong", R.drawable.vietnam));
        currencies.add(new CurrencyItem("ZAR", "SouthAfrican rand", R.drawable.southafrica));
        currencies.add(new CurrencyItem("GBP", "UK pound", R.drawable.eng));
        currencies.add(new CurrencyItem("ILS", "Israeli new shekel", R.drawable.ils));
        currencies.add(new CurrencyItem("JOD", "Jordanian dinar", R.drawable.jordan));
        currencies.add(new CurrencyItem("LYD", "Libyan dinar", R.drawable.libya));
        currencies.add(new CurrencyItem("MRU", "Mauritanian ouguiya", R.drawable.mauritania));
        currencies.add(new CurrencyItem("MAD", "Moroccan dirham", R.drawable.morocco));
        currencies.add(new CurrencyItem("HRK", "Croatian kuna", R.drawable.croatia));
        currencies.add(new CurrencyItem("BGN", "Bulgarian Lev", R.drawable.bulgrian));
        currencies.add(new CurrencyItem("TJS", "Tajikistani somoni", R.drawable.tajikistan));
        currencies.add(new CurrencyItem("RSD", "Serbian dinar", R.drawable.serbia));
        currencies.add(new CurrencyItem("AMD", "Armenian dram", R.drawable.armenia));
        currencies.add(new CurrencyItem("BYN", "Belarus ruble", R.drawable.belarus));
        currencies.add(new CurrencyItem("HTG", "Haitian gourde", R.drawable.haiti));
        currencies.add(new CurrencyItem("TMT", "Turkmenistan manat", R.drawable.turkmenistan));
        currencies.add(new CurrencyItem("KZT", "Kazakhstani tenge", R.drawable.kazakhstan));
        currencies.add(new CurrencyItem("UZS", "Uzbekistani Som", R.drawable.uzbekistan));
        currencies.add(new CurrencyItem("PYG", "Paraguayan guaraní", R.drawable.paraguay));
        currencies.add(new CurrencyItem("UAH", "Ukrainian hryvnia", R.drawable.ukraine));
        currencies.add(new CurrencyItem("YER", "Yemeni rial", R.drawable.yemen));
        currencies.add(new CurrencyItem("DJF", "Djiboutian franc", R.drawable.djibouti));
        currencies.add(new CurrencyItem("XAF", "CFA Franc", R.drawable.cfa));
        currencies.add(new CurrencyItem("KWD", "Kuwait dinar", R.drawable.kuwait));
        currencies.add(new CurrencyItem("LAK", "Lao Kip", R.drawable.laos));
        currencies.add(new CurrencyItem("RUB", "Russian ruble", R.drawable.rus));
        currencies.add(new CurrencyItem("GMD", "Gambian dalasi", R.drawable.gambia));
        currencies.add(new CurrencyItem("AOA", "Angolan kwanza", R.drawable.angola));
        currencies.add(new CurrencyItem("STD", "São Tomé and Príncipe dobra", R.drawable.dobra));
        currencies.add(new CurrencyItem("SSP", "South Sudanese pound", R.drawable.ssudan));
        currencies.add(new CurrencyItem("SAR", "Saudi Arabian riyal", R.drawable.ksa));
        currencies.add(new CurrencyItem("TRY", "Turkish lira", R.drawable.tur));
        currencies.add(new CurrencyItem("PLN", "Polish Zloty", R.drawable.poland));
        currencies.add(new CurrencyItem("COP", "Colombian peso", R.drawable.colombia));
        currencies.add(new CurrencyItem("NGN", "Nigerian naira", R.drawable.nigeria));
        currencies.add(new CurrencyItem("DZD", "Algerian dinar", R.drawable.algeria));
        currencies.add(new CurrencyItem("XPF", "franc pacifique", R.drawable.polynesia));
        currencies.add(new CurrencyItem("PKR", "Pakistani rupee", R.drawable.pak));
        currencies.add(new CurrencyItem("CNY", "Chinese yuan", R.drawable.cny));
        currencies.add(new CurrencyItem("HKD", "Hong Kong dollar", R.drawable.hkd));
        currencies.add(new CurrencyItem("MVR", "Maldivian rufiyaa", R.drawable.maldives));
        currencies.add(new CurrencyItem("AFN", "Afghan Afghani", R.drawable.afghanistan));
        currencies.add(new CurrencyItem("BDT", "Bangladeshi taka", R.drawable.bangladesh));
        currencies.add(new CurrencyItem("BHD", "Bahraini Dinar", R.drawable.baharain));
        currencies.add(new CurrencyItem("AUD", "Australian dollar", R.drawable.aus));
        currencies.add(new CurrencyItem("CAD", "Canadian dollar", R.drawable.cnd));
        currencies.add(new CurrencyItem("IRR", "Iranian rial", R.drawable.irr));
        currencies.add(new CurrencyItem("QAR", "Qatari riyal", R.drawable.qat));
        currencies.add(new CurrencyItem("LKR", "Sri Lanka rupee", R.drawable.sri));
        currencies.add(new CurrencyItem("BRL", "Brazilian real", R.drawable.brazil));
        currencies.add(new CurrencyItem("SEK", "Swedish krona", R.drawable.sweden));
        currencies.add(new CurrencyItem("KRW", "Korean Won", R.drawable.southkoreanwon));
        currencies.add(new CurrencyItem("CZK", "Czech koruna", R.drawable.czech));
        currencies.add(new CurrencyItem("DKK", "Danish krone", R.drawable.denmark));
        currencies.add(new CurrencyItem("HUF", "Hungarian forint", R.drawable.hungry));
        currencies.add(new CurrencyItem("CHF", "Swiss franc", R.drawable.swiss));
        currencies.add(new CurrencyItem("ARS", "Argentine peso", R.drawable.argentine));
        currencies.add(new CurrencyItem("NOK", "Norwegian krone", R.drawable.norway));
        currencies.add(new CurrencyItem("THB", "Thai baht", R.drawable.thiland));
        currencies.add(new CurrencyItem("RON", "Romanian leu", R.drawable.romanian));
        currencies.add(new CurrencyItem("NZD", "New Zealand dollar", R.drawable.newzealand));
        currencies.add(new CurrencyItem("CLP", "Chilean Peso", R.drawable.chile));
        currencies.add(new CurrencyItem("SGD", "Singapore dollar", R.drawable.singapore));
        currencies.add(new CurrencyItem("TWD", "Taiwan Dollar", R.drawable.taiwan));
        currencies.add(new CurrencyItem("PEN", "Peru sol", R.drawable.peru));
        currencies.add(new CurrencyItem("LRD", "Liberian dollar", R.drawable.liberian));
        currencies.add(new CurrencyItem("GEL", "Georgian lari", R.drawable.georgia));
        currencies.add(new CurrencyItem("JMD", "Jamaican dollar", R.drawable.jamaica));
        currencies.add(new CurrencyItem("ALL", "Albanian lek", R.drawable.albania));
        currencies.add(new CurrencyItem("ISK", "Icelandic krona", R.drawable.iceland));
        currencies.add(new CurrencyItem("TND", "Tunisian dinar", R.drawable.tunisia));
        currencies.add(new CurrencyItem("CRC", "Costa Rican colon", R.drawable.costarica));
        currencies.add(new CurrencyItem("UYU", "Uruguayan peso", R.drawable.uruguay));
        currencies.add(new CurrencyItem("DOP", "Dominican peso", R.drawable.dominica));
        currencies.add(new CurrencyItem("NAD", "Namibian Dollar", R.drawable.namibia));
        currencies.add(new CurrencyItem("VEF", "Venezuelan bolivar", R.drawable.venezuela));
        currencies.add(new CurrencyItem("VES", "Bolívar soberano", R.drawable.venezuela));
        currencies.add(new CurrencyItem("MZN", "Mozambican metical", R.drawable.mzn));
        currencies.add(new CurrencyItem("SYP", "Syrian pound", R.drawable.syria));
        currencies.add(new CurrencyItem("NIO", "Nicaraguan cordoba", R.drawable.nicaragua));
        currencies.add(new CurrencyItem("SDG", "Sudanese pound", R.drawable.sudan));
        currencies.add(new CurrencyItem("GTQ", "Guatemalan Quetzal", R.drawable.guatemala));
        currencies.add(new CurrencyItem("MKD", "Macedonian denar", R.drawable.macedonia));
        currencies.add(new CurrencyItem("TTD", "Trinidad and Tobago dollar", R.drawable.tobago));
        currencies.add(new CurrencyItem("KHR", "Cambodian riel", R.drawable.cambodia));
        currencies.add(new CurrencyItem("KPW", "North Korean won", R.drawable.northkorea));
        currencies.add(new CurrencyItem("LBP", "Lebanese pound", R.drawable.lebanon));
        currencies.add(new CurrencyItem("BND", "Brunei dollar", R.drawable.brunei));
        currencies.add(new CurrencyItem("TZS", "Tanzanian shilling", R.drawable.tanzania));
        currencies.add(new CurrencyItem("BAM", "Bosnian mark", R.drawable.bosnia));
        currencies.add(new CurrencyItem("XOF", "West African franc", R.drawable.centralafrican));
        currencies.add(new CurrencyItem("KGS", "Kyrgyzstani som", R.drawable.kyrgyzstan));
        currencies.add(new CurrencyItem("NPR", "Nepalese rupee", R.drawable.nepal));
        currencies.add(new CurrencyItem("RWF", "Rwandan franc", R.drawable.rwanda));
        currencies.add(new CurrencyItem("MDL", "Moldovan leu", R.drawable.moldova));
        currencies.add(new CurrencyItem("GNF", "Guinean franc", R.drawable.guinean));
        currencies.add(new CurrencyItem("MNT", "Mongolian togrog", R.drawable.mongolia));
        currencies.add(new CurrencyItem("DOP", "Dominican peso", R.drawable.dominica));
        currencies.add(new CurrencyItem("MMK", "Myanmar kyat", R.drawable.myanmar));
        currencies.add(new CurrencyItem("PAB", "Panamanian balboa", R.drawable.panama));
        currencies.add(new CurrencyItem("CUP", "Cubian peso", R.drawable.cuba));
        currencies.add(new CurrencyItem("TOP", "Tonga", R.drawable.tonga));
        currencies.add(new CurrencyItem("ZMW", "Zambian kwacha", R.drawable.zambia));
        currencies.add(new CurrencyItem("MZN", "Mozambique", R.drawable.mozambique));
        currencies.add(new CurrencyItem("BWP", "Botswana pula", R.drawable.botswana));
        currencies.add(new CurrencyItem("ERN", "Eritrean nakfa", R.drawable.eritrea));
        currencies.add(new CurrencyItem("OMR", "Omani rial", R.drawable.oman));
        currencies.add(new CurrencyItem("GHS", "Ghanaian cedi", R.drawable.ghana));
        currencies.add(new CurrencyItem("SRD", "Surinamese dollar", R.drawable.suriname));
        currencies.add(new CurrencyItem("GYD", "Guyanese dollar", R.drawable.guyana));
        currencies.add(new CurrencyItem("WST", "Samoan tala", R.drawable.samoa));
        currencies.add(new CurrencyItem("MUR", "Mauritian Rupee", R.drawable.mauritius));
        currencies.add(new CurrencyItem("BTN", "Bhutanese ngultrum", R.drawable.bhu));
        currencies.add(new CurrencyItem("XOF", "West African CFA franc", R.drawable.xof));
        currencies.add(new CurrencyItem("SLL", "Sierra Leonean leone", R.drawable.sll));
        currencies.add(new CurrencyItem("FJD", "Fijian dollar", R.drawable.fiji));
        currencies.add(new CurrencyItem("CVE", "Cape Verdean escudo", R.drawable.cve));
        currencies.add(new CurrencyItem("BZD", "Belize dollar", R.drawable.bzd));
        currencies.add(new CurrencyItem("BBD", "Barbadian dollar", R.drawable.bbd));
        currencies.add(new CurrencyItem("XCD", "Eastern Caribbean dollar", R.drawable.xcd));
        currencies.add(new CurrencyItem("SZL", "Swazi lilangeni", R.drawable.szl));
        currencies.add(new CurrencyItem("SOS", "Somali shilling", R.drawable.sos));
        currencies.add(new CurrencyItem("SCR", "Seychellois rupee", R.drawable.scr));
        currencies.add(new CurrencyItem("PGK", "Papua New Guinean kina", R.drawable.pgk));
        currencies.add(new CurrencyItem("MWK", "Malawian kwacha", R.drawable.mwk));
        currencies.add(new CurrencyItem("KMF", "Comorian franc", R.drawable.comoros));

        ArrayList<CurrencyItem> sortedCurrencies = new ArrayList<>();

        // In list order, the from entry goes to index 0 and the to entry to index 1. If the to
        // entry is met first, add(1, …) on the empty list throws IndexOutOfBoundsException and
        // control moves to the catch block.
        try {
            for (CurrencyItem currencyItem : currencies) {
                if (currencyItem.getCode().equalsIgnoreCase(getString(R.string.from))) {
                    sortedCurrencies.add(0, currencyItem);
                }
                if (currencyItem.getCode().equalsIgnoreCase(getString(R.string.to))) {
                    sortedCurrencies.add(1, currencyItem);
                }
            }
        } catch (Exception e) {
            // Here the to entry is met first, so the list becomes [to, from]. Re-inserting gives
            // [to, to, from] and then [from, to, to, from], which puts from at index 0 and to at
            // index 1, as the try path does.
            for (CurrencyItem currencyItem : currencies) {
                if (currencyItem.getCode().equalsIgnoreCase(getString(R.string.from))) {
                    sortedCurrencies.add(1, currencyItem);
                }
                if (currencyItem.getCode().equalsIgnoreCase(getString(R.string.to))) {
                    sortedCurrencies.add(0, currencyItem);
                }
            }
            CurrencyItem first, second;
            first = sortedCurrencies.get(0);
            second = sortedCurrencies.get(1);
            sortedCurrencies.add(1, first);
            sortedCurrencies.add(0, second);
        }

        // From here on currencies holds only the reordered pair; the swap button reads indices 0
        // and 1 from this list.
        currencies = sortedCurrencies;

        new CurrencyAdapter(this, R.layout.spinner_item, currencies, res);
        // Needs both configured codes to match entries; with fewer than two items, get(1) throws.
        showFromCurrency(currencies.get(0));
        showToCurrency(currencies.get(1));
        // The first conversion runs before the watcher is attached, using the initial pair and any
        // existing text.
        convert(fromCode, toCode);
        AutofitHelper.create(amountInput);
        AutofitHelper.create(convertedText);
        amountInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // Text that is empty or only whitespace shows "0" instead of calling convert.
                if (charSequence.toString().trim().length() > 0) {
                    convert(fromCode, toCode);
                } else {
                    convertedText.setText("0");
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        swapButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Always reads the original pair from indices 0 and 1 and shows it straight or
                // reversed according to swapped. Example: with swapped false the to entry moves
                // into the from slot, and the next press restores the order.
                CurrencyItem from = currencies.get(0);
                CurrencyItem to = currencies.get(1);
                if (swapped) {
                    showFromCurrency(from);
                    showToCurrency(to);
                } else {
                    showFromCurrency(to);
                    showToCurrency(from);
                }
                swapped = !swapped;
                // Reconverts after the swap because showFromCurrency/showToCurrency have just
                // updated fromCode and toCode.
                convert(fromCode, toCode);
            }
        });
    }
}
