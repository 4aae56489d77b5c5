/*
 * Content provider backed by RatesDbHelper: query, insert and update act on the single rates table
 * and ignore the uri argument. delete always throws, so rows can only be added or changed, and
 * getType returns null for every URI.
 */
package com.synovel.usdtocrc;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.synovel.usdtocrc.RatesContract.RateEntry;

/**
 * Serves the rates table at RateEntry.CONTENT_URI. The caller's selection goes to
 * SQLiteDatabase.query as it is: IndexActivity's selections end in ';', which SQLiteQueryBuilder
 * would wrap in parentheses and break.
 */
public class RatesProvider extends ContentProvider {
    private RatesDbHelper dbHelper;

    @Override
    public boolean onCreate() {
        // The helper is only constructed here; SQLiteOpenHelper opens or creates the database on
        // the first getReadableDatabase or getWritableDatabase call.
        dbHelper = new RatesDbHelper(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return dbHelper.getReadableDatabase().query(RateEntry.TABLE_NAME, projection, selection, selectionArgs,
                null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // insertOrThrow raises SQLException on a duplicate code or a missing NOT NULL column, and
        // that exception reaches the caller; RateUpdater's catch turns it into a failed refresh.
        long id = dbHelper.getWritableDatabase().insertOrThrow(RateEntry.TABLE_NAME, null, values);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Returns the number of rows changed, and RateUpdater inserts when this is 0.
        return dbHelper.getWritableDatabase().update(RateEntry.TABLE_NAME, values, selection, selectionArgs);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("Rates are updated, never deleted");
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
