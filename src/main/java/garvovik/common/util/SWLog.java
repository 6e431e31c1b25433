package garvovik.common.util;

import android.util.Log;

/**
 * android.util.Log with one switch. Logging is on until setLoggingEnabled(false), and then every
 * call does nothing. A null message is logged as "null".
 */
public final class SWLog {

    private static volatile boolean loggingEnabled = true;

    private SWLog() {
    }

    public static void setLoggingEnabled(boolean enabled) {
        loggingEnabled = enabled;
    }

    public static void d(String tag, String msg) {
        if (loggingEnabled) {
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void i(String tag, String msg) {
        if (loggingEnabled) {
            Log.i(tag, String.valueOf(msg));
        }
    }

    public static void w(String tag, String msg) {
        if (loggingEnabled) {
            Log.w(tag, String.valueOf(msg));
        }
    }

    public static void e(String tag, String msg) {
        if (loggingEnabled) {
            Log.e(tag, String.valueOf(msg));
        }
    }
}
