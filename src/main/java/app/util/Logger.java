package app.util;

import android.util.Log;

import decoder.StringDecoder;

public class Logger {
    private static final String tag = StringDecoder.decode("", "");
    private static boolean enabled = false;
    public static void setEnabled(boolean enabled2) {
        enabled = enabled2;
    }
    public static void warn(String tag2, String msg) {
        if (enabled) {
            Log.w(tag2, msg);
        }
    }
    public static void error(String tag2, String msg) {
        if (enabled) {
            Log.e(tag2, msg);
        }
    }
    public static void verbose(String tag2, String msg) {
        if (enabled) {
            Log.v(tag2, msg);
        }
    }
    public static void info(String tag2, String msg) {
        if (enabled) {
            Log.i(tag2, msg);
        }
    }
    public static void debug(String tag2, String msg) {
        if (enabled) {
            Log.d(tag2, msg);
        }
    }
    public static void warn(String tag2, String msg, Throwable tr) {
        if (enabled) {
            Log.w(tag2, msg, tr);
        }
    }
    public static void error(String tag2, String msg, Throwable tr) {
        if (enabled) {
            Log.e(tag2, msg, tr);
        }
    }
    public static void verbose(String tag2, String msg, Throwable tr) {
        if (enabled) {
            Log.v(tag2, msg, tr);
        }
    }
    public static void info(String tag2, String msg, Throwable tr) {
        if (enabled) {
            Log.i(tag2, msg, tr);
        }
    }
    public static void debug(String msg) {
        if (enabled) {
            Log.d(tag, msg);
        }
    }
    public static void debug(String tag2, String msg, Throwable tr) {
        if (enabled) {
            Log.d(tag2, msg, tr);
        }
    }
    public static void warn(String tag2, Throwable tr) {
        if (enabled) {
            Log.w(tag2, tr);
        }
    }
}
