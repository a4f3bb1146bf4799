/*
 * Supplies the rows of a single-choice list from a fixed array of texts, records the selected
 * position, then asks the list to redraw.
 */
package com.galvano.browser.view.impl;

import android.content.Context;
import android.widget.ArrayAdapter;

/**
 * The rows of a single-choice SmartDialog list.
 */
public class SmartDialogAdapter extends ArrayAdapter<CharSequence> {
    /**
     * -1 means that no position has been selected yet.
     */
    private int selectedItem = -1;

    public SmartDialogAdapter(Context context, CharSequence[] items) {
        super(context, android.R.layout.simple_list_item_single_choice, items);
    }

    public void setSelectedItem(int position) {
        selectedItem = position;
        notifyDataSetChanged();
    }
}
