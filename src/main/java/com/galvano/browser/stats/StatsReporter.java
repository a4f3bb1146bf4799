package com.galvano.browser.stats;

import android.util.Log;

/**
 * Usage statistics. The stats server is not part of this program, so reports are only logged.
 */
public class StatsReporter {
    private static final String TAG = "StatsReporter";

    public static void reportDetail(byte item, byte page, byte action, int value) {
        Log.d(TAG, "detail " + item + " " + page + " " + action + " " + value);
    }

    public static void reportOperation(byte operation) {
        Log.d(TAG, "operation " + operation);
    }

    public static void reportCount(byte item, int count) {
        Log.d(TAG, "count " + item + " " + count);
    }
}
