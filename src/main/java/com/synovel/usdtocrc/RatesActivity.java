/*
 * Reads the double extra lastRate (0 when absent) and shows it between the from and to strings
 * through rate_format. The pattern #.#### keeps at most four decimals and drops trailing zeros, so
 * 600.0 shows as 600 and 1/600 as 0.0017.
 */
package com.synovel.usdtocrc;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.text.DecimalFormat;

/**
 * Shows the rate of the R.string.from / R.string.to pair handed over as the extra "lastRate".
 */
public class RatesActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rates);
        double rate = getIntent().getDoubleExtra("lastRate", 0);
        TextView rateText = findViewById(R.id.rate_txt);
        rateText.setText(getString(R.string.rate_format, getString(R.string.from),
                new DecimalFormat("#.####").format(rate), getString(R.string.to)));
    }
}
