package com.galvano.browser.stats;

import android.util.Log;

/**
 * User-action analytics. The stats server is not part of this program, so actions are only
 * logged.
 */
public class ActionLogger {
    public static void log(int page, int action, int source) {
        Log.d("ActionLogger", "page " + page + " action " + action + " source " + source);
    }
}
