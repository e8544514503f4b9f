/*
 * Thin static wrappers over android.util.Log; debug formats with String.format, so a literal
 * percent sign in fmt must be written %%.
 */
package com.galtenor.lbsdk.log;

import android.util.Log;

public class Logger {

    public static void debug(String tag, String fmt, Object... args) {
        Log.d(tag, String.format(fmt, args));
    }

    public static void error(String tag, Throwable t) {
        Log.e(tag, t.toString(), t);
    }

    public static void error(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void warn(String tag, Throwable t) {
        Log.w(tag, t);
    }
}
