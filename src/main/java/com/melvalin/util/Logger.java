package com.melvalin.util;

import android.content.Intent;
import android.util.Log;

import com.melvalin.BaseApplication;
import com.melvalin.R;

/**
 * A functional class used only for wrapping logging functions that might be
 * stripped out on production builds.
 * 
 */
public class Logger {
    private static final String APP_LOG_TAG = BaseApplication.getContext()
            .getString(R.string.app_name);

    // Simple boolean flag to enable logging of the application.
    private static final boolean LOGGING_ENABLED = false;

    /**
     * Log a debug message.
     * 
     * @param tag
     * @param message
     */
    public static void logDebug(String tag, String message) {
        if (LOGGING_ENABLED) {
            Log.d(APP_LOG_TAG, Logger.formatMessage(tag, message));
        }
    }

    /**
     * Log a debug message.
     * 
     * @param tag
     * @param message
     */
    public static void logDebug(String tag, String message, Intent i) {
        if (LOGGING_ENABLED) {
            Log.d(APP_LOG_TAG, Logger.formatMessage(tag, message + " " + i));
        }
    }

    /**
     * Log an exception.
     * 
     * @param tag
     * @param message
     * @param exception
     */
    public static void logException(String tag, String message,
            Exception exception) {
        if (LOGGING_ENABLED) {
            Log.e(APP_LOG_TAG, formatMessage(tag, message), exception);
        }
    }

    /**
     * Log a simple error String
     * 
     * @param tag
     * @param error
     */
    public static void logError(String tag, String error) {
        if (LOGGING_ENABLED) {
            Log.e(APP_LOG_TAG, formatMessage(tag, error));
        }
    }

    /**
     * Utility for simply formatting a message for log messages.
     * 
     * @param tag
     * @param message
     * @return
     */
    private static String formatMessage(String tag, String message) {
        StringBuilder sb = new StringBuilder();
        sb.append("[").append(tag).append("] ").append(message);
        return sb.toString();
    }
}
