/*
 * Writes info-level and error-level messages to the Android log; DEBUG is a constant true.
 */
package com.galvano.utils.log;

import android.util.Log;

public class DebugLog {
    public static final boolean DEBUG = true;

    public static void info(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void error(String tag, String msg) {
        Log.e(tag, msg);
    }
}
