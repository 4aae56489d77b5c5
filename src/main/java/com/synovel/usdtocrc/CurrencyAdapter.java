/*
 * Wraps a list of CurrencyItem in a plain ArrayAdapter whose rows are inflated from the given
 * layout resource; the adapter adds no behaviour of its own.
 */
package com.synovel.usdtocrc;

import android.content.Context;
import android.content.res.Resources;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

/**
 * Adapter over the currency list, one spinner_item row per currency.
 */
public class CurrencyAdapter extends ArrayAdapter<CurrencyItem> {

    public CurrencyAdapter(Context context, int resource, ArrayList<CurrencyItem> currencies, Resources res) {
        super(context, resource, currencies);
    }
}
