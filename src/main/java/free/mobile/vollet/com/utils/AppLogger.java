/*
 * Static wrappers over android.util.Log. Exceptions and errors go to one shared tag, and plain
 * messages go to the caller's tag.
 */
package free.mobile.vollet.com.utils;

import android.util.Log;

/**
 * App-wide logging through android.util.Log. isDebug also switches on debug-only views.
 */
public class AppLogger {

    private static final String TAG = "FMR";

    public static boolean isDebug = false;

    public static void log(String tag, String msg) {
        // String.valueOf turns a null message into "null", so logging a null value does not throw.
        Log.d(tag, String.valueOf(msg));
    }

    public static void log(Exception e) {
        logException(e);
    }

    public static void logDebug(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void logException(Exception e) {
        Log.e(TAG, "Exception", e);
    }

    public static void logError(Throwable t) {
        Log.e(TAG, "Error", t);
    }
}
