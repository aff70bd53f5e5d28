package com.melvalin.util;

import android.util.Log;

import com.flurry.android.FlurryAgent;

/**
 * Used as a simple wrapper around error handling. Used to log and report
 * exceptions and other errors.
 * 
 */
public class ErrorUtil {

    /**
     * Log a given exception and also report it to Flurry.
     * 
     * @param tag the tag to use in the log.
     * @param message the error message.
     * @param exception the associated exception.
     */
    public static void logAndReportException(final String tag, final String message, final Exception exception) {
        Log.e(tag, message, exception);
        FlurryAgent.onError(tag, message, exception.toString());
    }
}
