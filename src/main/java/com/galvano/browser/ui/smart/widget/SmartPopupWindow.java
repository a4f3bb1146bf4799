/*
 * Builds a focusable, white popup, 160 dp wide, whose content is a list of string-resource rows.
 * The constructor fixes its size and look, and the popup has content only once setMenuItems has
 * set the list. Each row shows the text of its id and stores that id under the R.id.tag_id tag, so
 * a click listener can read which entry was chosen.
 */
package com.galvano.browser.ui.smart.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.extreme.privacy.fast.xpdownloader.R;
import com.galvano.browser.utils.DisplayUtils;

/**
 * A popup menu of string ids; each row carries its id in the tag R.id.tag_id.
 */
public class SmartPopupWindow extends PopupWindow {
    private final Context context;

    public SmartPopupWindow(Context context) {
        super(context);
        this.context = context;
        // 160 dp is converted at the current density, e.g. 320 px at density 2.0.
        setWidth(DisplayUtils.intDpToPx(160));
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Being focusable lets the list take key input, and with a background set, a touch outside
        // dismisses the popup.
        setFocusable(true);
        setBackgroundDrawable(new ColorDrawable(Color.WHITE));
    }

    public void setMenuItems(final Integer[] ids, AdapterView.OnItemClickListener listener) {
        ListView list = new ListView(context);
        list.setAdapter(new ArrayAdapter<Integer>(context, android.R.layout.simple_list_item_1, ids) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // The stock layout's root is a TextView, so the cast holds; the Integer's toString
                // text set by super is replaced next with the string resource the id names.
                TextView row = (TextView) super.getView(position, convertView, parent);
                row.setText(ids[position]);
                row.setTextColor(Color.BLACK);
                row.setTag(R.id.tag_id, ids[position]);
                return row;
            }
        });
        // The listener receives the row view, whose R.id.tag_id tag holds the chosen string id.
        list.setOnItemClickListener(listener);
        setContentView(list);
    }
}
