/*
 * Opens the rates.db SQLite database at schema version 1 and creates the rates table on first
 * open. code is UNIQUE, so inserting a second row for a code fails; RateUpdater therefore updates
 * by code first and inserts only when no row matched.
 */
package com.synovel.usdtocrc;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.synovel.usdtocrc.RatesContract.RateEntry;

public class RatesDbHelper extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "rates.db";
    private static final int DATABASE_VERSION = 1;

    public RatesDbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // With AUTOINCREMENT the first inserted row gets _id 1 and ids are never reused, which the
        // read of row one depends on.
        db.execSQL("CREATE TABLE " + RateEntry.TABLE_NAME + " ("
                + RateEntry._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + RateEntry.COLUMN_CODE + " TEXT NOT NULL UNIQUE, "
                + RateEntry.COLUMN_RATE + " REAL NOT NULL, "
                + RateEntry.COLUMN_DATE + " TEXT NOT NULL)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
