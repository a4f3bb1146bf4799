package com.galvano.browser.privatealbum.widget;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

/**
 * Shows one album picture whole; a tap on it is reported as a single tap.
 */
public class MatrixImageView extends ImageView {
    public interface OnSingleTapListener {
        void onSingleTap();
    }

    public MatrixImageView(Context context) {
        super(context);
        setScaleType(ScaleType.FIT_CENTER);
    }

    public void setOnSingleTapListener(final OnSingleTapListener listener) {
        setOnClickListener(listener == null ? null : new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onSingleTap();
            }
        });
    }
}
