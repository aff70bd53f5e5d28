/*
 * Stand-in for Flurry's analytics SDK (com.flurry.android.FlurryAgent), which is not
 * served with this API. It sends nothing anywhere: it writes each call it gets to the
 * log under the tag "FlurryAgent". Only the members the app calls are here.
 */
package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public final class FlurryAgent {

    private static final String TAG = "FlurryAgent";

    private FlurryAgent() {
    }

    public static void onStartSession(Context context, String apiKey) {
        Log.i(TAG, "session started: " + apiKey);
    }

    public static void onEndSession(Context context) {
        Log.i(TAG, "session ended");
    }

    public static void onEvent(String eventId) {
        Log.i(TAG, "event: " + eventId);
    }

    public static void onEvent(String eventId, Map<String, String> parameters) {
        Log.i(TAG, "event: " + eventId + " " + parameters);
    }

    public static void onError(String errorId, String message, String errorClass) {
        Log.i(TAG, "error: " + errorId + " " + message + " " + errorClass);
    }
}
