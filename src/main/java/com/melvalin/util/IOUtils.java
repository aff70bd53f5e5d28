package com.melvalin.util;

import java.io.IOException;
import java.io.InputStream;

/**
 * Class for miscellaneous IO specific utilities.
 * 
 */
public class IOUtils {

    private static final String ERROR_CLOSING_STREAM = "Error closing InputStream";
    private static final String LOG_TAG = IOUtils.class.getSimpleName();

    /**
     * Close.
     * 
     * @param inStream the in stream
     */
    public static void close(final InputStream inStream) {

        try {
            // inStream must not be null; an IOException from close is logged here and never
            // reaches the caller.
            inStream.close();
        } catch (IOException e) {
            Logger.logException(LOG_TAG, ERROR_CLOSING_STREAM, e);
        }
    }
}
