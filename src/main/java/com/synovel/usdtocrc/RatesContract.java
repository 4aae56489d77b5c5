package com.synovel.usdtocrc;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * The rates table served by RatesProvider: one row per currency code, with its rate per one USD
 * and the date of that rate as yyyy-MM-dd HH:mm:ss.
 */
public final class RatesContract {
    public static final String CONTENT_AUTHORITY = "com.synovel.usdtocrc";

    private RatesContract() {
    }

    /**
     * _ID comes from BaseColumns and becomes the table's primary key.
     */
    public static final class RateEntry implements BaseColumns {
        public static final String TABLE_NAME = "rates";
        public static final Uri CONTENT_URI = Uri.parse("content://" + CONTENT_AUTHORITY + "/" + TABLE_NAME);
        public static final String COLUMN_CODE = "code";
        public static final String COLUMN_RATE = "rate";
        public static final String COLUMN_DATE = "date";
    }
}
