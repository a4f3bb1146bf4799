/*
 * Writes info-level and warning-level messages to the Android log; DEBUG is a constant true.
 */
package com.galvano.utils.log;

import android.util.Log;

public class Logger {
    public static final boolean DEBUG = true;

    public static void info(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void warn(String tag, String msg) {
        Log.w(tag, msg);
    }
}
