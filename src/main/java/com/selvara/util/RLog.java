package com.selvara.util;

import android.util.Log;

/**
 * Logger over android.util.Log. Info and debug lines are written only in debug mode (or when the
 * tag is loggable); warnings and errors are always written.
 */
public final class RLog {

    private static final String DEFAULT_TAG = "S2i";

    private static boolean verbose(String tag) {
        return GlobInfo.isDebug() || Log.isLoggable(tag, Log.DEBUG);
    }

    public static void i(String tag, String msg) {
        if (verbose(tag)) {
            Log.i(tag, String.valueOf(msg));
        }
    }

    public static void i(String msg) {
        i(DEFAULT_TAG, msg);
    }

    public static void d(String tag, String msg) {
        if (verbose(tag)) {
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void w(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void e(String msg) {
        e(DEFAULT_TAG, msg);
    }

    public static void e(String tag, String msg, Throwable tr) {
        Log.e(tag, String.valueOf(msg), tr);
    }
}
