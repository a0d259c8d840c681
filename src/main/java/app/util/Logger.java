/*
 * Sends messages to android.util.Log only while one static flag is on. The flag starts false, so
 * nothing is written until setEnabled(true) is called. Every method checks the flag before
 * logging, so disabled calls cost only that check. Most overloads take their tag from the caller,
 * and debug(String) alone uses this class's own tag.
 */
package app.util;

import android.util.Log;

import decoder.StringDecoder;

public class Logger {
    /**
     * Decoded once, when the class initializes.
     */
    private static final String tag = StringDecoder.decode("", "");
    private static boolean enabled = false;
    public static void setEnabled(boolean enabled) {
        Logger.enabled = enabled;
    }
    /**
     * The tag parameter hides the static field, so these overloads log under the caller's tag.
     */
    public static void warn(String tag, String msg) {
        if (enabled) {
            Log.w(tag, msg);
        }
    }
    public static void error(String tag, String msg) {
        if (enabled) {
            Log.e(tag, msg);
        }
    }
    public static void verbose(String tag, String msg) {
        if (enabled) {
            Log.v(tag, msg);
        }
    }
    public static void info(String tag, String msg) {
        if (enabled) {
            Log.i(tag, msg);
        }
    }
    public static void debug(String tag, String msg) {
        if (enabled) {
            Log.d(tag, msg);
        }
    }
    public static void warn(String tag, String msg, Throwable tr) {
        if (enabled) {
            Log.w(tag, msg, tr);
        }
    }
    public static void error(String tag, String msg, Throwable tr) {
        if (enabled) {
            Log.e(tag, msg, tr);
        }
    }
    public static void verbose(String tag, String msg, Throwable tr) {
        if (enabled) {
            Log.v(tag, msg, tr);
        }
    }
    public static void info(String tag, String msg, Throwable tr) {
        if (enabled) {
            Log.i(tag, msg, tr);
        }
    }
    /**
     * This is the only method that logs under the class's own tag.
     */
    public static void debug(String msg) {
        if (enabled) {
            Log.d(tag, msg);
        }
    }
    public static void debug(String tag, String msg, Throwable tr) {
        if (enabled) {
            Log.d(tag, msg, tr);
        }
    }
    /**
     * Logs the throwable with no message text.
     */
    public static void warn(String tag, Throwable tr) {
        if (enabled) {
            Log.w(tag, tr);
        }
    }
}
