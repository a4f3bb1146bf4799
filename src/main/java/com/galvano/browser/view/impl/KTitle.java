/*
 * A horizontal LinearLayout title bar that holds one white 18 sp TextView, added in the
 * constructor; setTitle replaces that view's text.
 */
package com.galvano.browser.view.impl;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A screen's title bar.
 */
public class KTitle extends LinearLayout {
    private final TextView titleView;

    public KTitle(Context context, AttributeSet attrs) {
        super(context, attrs);
        titleView = new TextView(context);
        titleView.setTextSize(18);
        // 0xFFFFFFFF is opaque white, with alpha in the top byte.
        titleView.setTextColor(0xFFFFFFFF);
        addView(titleView);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }
}
