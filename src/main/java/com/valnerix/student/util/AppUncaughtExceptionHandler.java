package com.valnerix.student.util;

/**
 * Logs an uncaught exception, then hands it on to the handler that was the default before this
 * one, so the app still ends as it would have.
 */
public class AppUncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {
    private static final String TAG = "UncaughtException";

    /**
     * This is read once, when the handler is constructed. It holds whatever was the default at
     * that moment.
     */
    private final Thread.UncaughtExceptionHandler moDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        Log.logException(TAG, throwable);
        // If there was no earlier default, the exception is only logged.
        if (moDefaultHandler != null) {
            moDefaultHandler.uncaughtException(thread, throwable);
        }
    }
}
