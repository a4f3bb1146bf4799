package com.galvano.browser.utils;

import android.graphics.Color;
import android.view.View;

import com.galvano.browser.KApplication;

public class WindowUtils {
    /**
     * Clears the window frame's background, so a dialog shows only its own layout.
     */
    public static void setupDecorView(View decorView) {
        decorView.setBackgroundColor(Color.TRANSPARENT);
    }

    public static String getAppPackageName() {
        return KApplication.getInstance().getPackageName();
    }
}
