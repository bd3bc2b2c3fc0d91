/*
 * Sends every call through isLoggable before it reaches android.util.Log. ENABLE_LOG and
 * MIN_LOG_LEVEL are public mutable statics, so changing them affects every later call in the
 * process.
 */
package com.zaltevio.face.utilities.utils;

import android.util.Log;

/**
 * Writes to android.util.Log when ENABLE_LOG is set and the call's level is at least
 * MIN_LOG_LEVEL. Levels: d = 1, i = 2, w = 3, e = 4, wtf = 5, so 0 passes everything and 3 passes
 * warnings and up.
 */
public class LogUtil {
    public static boolean ENABLE_LOG = true;
    public static int MIN_LOG_LEVEL = 3;

    private static final int DEBUG = 1;
    private static final int INFO = 2;
    private static final int WARN = 3;
    private static final int ERROR = 4;
    private static final int ASSERT = 5;

    private static boolean isLoggable(int level) {
        // Example: with MIN_LOG_LEVEL 3, w passes (3 >= 3) while i is dropped (2 < 3); ENABLE_LOG
        // false silences every level.
        return ENABLE_LOG && level >= MIN_LOG_LEVEL;
    }

    public static void d(String tag, String msg) {
        if (isLoggable(DEBUG)) {
            Log.d(tag, msg);
        }
    }

    public static void i(String tag, String msg) {
        if (isLoggable(INFO)) {
            Log.i(tag, msg);
        }
    }

    public static void w(String tag, String msg) {
        if (isLoggable(WARN)) {
            Log.w(tag, msg);
        }
    }

    public static void e(String tag, String msg) {
        if (isLoggable(ERROR)) {
            Log.e(tag, msg);
        }
    }

    public static void e(String tag, String msg, Throwable t) {
        // Same level as the two-argument e; the throwable's stack trace is logged with the
        // message.
        if (isLoggable(ERROR)) {
            Log.e(tag, msg, t);
        }
    }

    public static void wtf(String tag, String msg) {
        if (isLoggable(ASSERT)) {
            Log.wtf(tag, msg);
        }
    }
}
