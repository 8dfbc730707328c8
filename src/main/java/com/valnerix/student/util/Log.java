/*
 * Static pass-throughs to android.util.Log; the one-argument logException logs under the tag
 * "Student".
 */
package com.valnerix.student.util;

/**
 * The app's logger: writes to Android's log.
 */
public class Log {
    private static final String TAG = "Student";

    public static void i(String sTag, String sMessage) {
        android.util.Log.i(sTag, sMessage);
    }

    public static void logException(String sTag, Throwable e) {
        // The throwable's toString is the message, and the throwable itself goes along for the
        // stack trace.
        android.util.Log.e(sTag, String.valueOf(e), e);
    }

    public static void logException(Throwable e) {
        logException(TAG, e);
    }
}
