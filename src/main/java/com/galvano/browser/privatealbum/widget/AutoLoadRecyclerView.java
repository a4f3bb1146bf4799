/*
 * A plain RecyclerView with only the layout-inflation constructor, so code must pass attributes to
 * create one.
 */
package com.galvano.browser.privatealbum.widget;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * The album's video list.
 */
public class AutoLoadRecyclerView extends RecyclerView {
    public AutoLoadRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
