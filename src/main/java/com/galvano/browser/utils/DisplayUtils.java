/*
 * Converts dp to pixels and reads the screen height from the display metrics of the application's
 * resources, so KApplication.getInstance() must already be set.
 */
package com.galvano.browser.utils;

import android.util.DisplayMetrics;

import com.galvano.browser.KApplication;

public class DisplayUtils {
    private static DisplayMetrics metrics() {
        return KApplication.getInstance().getResources().getDisplayMetrics();
    }

    public static int getScreenHeight() {
        return metrics().heightPixels;
    }

    public static int intDpToPx(int dp) {
        return dpToPx(dp);
    }

    public static int dpToPx(float dp) {
        // Adding 0.5 before truncating rounds positive values to the nearest pixel: 3 dp at
        // density 1.5 gives 4.5 + 0.5 = 5.0, so 5.
        return (int) (dp * metrics().density + 0.5f);
    }
}
