/*
 * Stand-in for the Flurry analytics SDK (the served versions lack these calls): writes sessions
 * and events to the log when event logging is on, and sends nothing.
 */
package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class FlurryAgent {

    private static final String TAG = "FlurryAgent";

    private static boolean logEvents;

    public static void setCaptureUncaughtExceptions(boolean capture) {
    }

    public static void init(Context context, String apiKey) {
    }

    public static void setLogEvents(boolean logEvents) {
        FlurryAgent.logEvents = logEvents;
    }

    public static void onStartSession(Context context) {
        log("session start: " + context.getClass().getSimpleName());
    }

    public static void onEndSession(Context context) {
        log("session end: " + context.getClass().getSimpleName());
    }

    public static void onEvent(String eventId) {
        log("event: " + eventId);
    }

    public static void onEvent(String eventId, Map<String, String> parameters) {
        log("event: " + eventId + " " + parameters);
    }

    private static void log(String message) {
        if (logEvents) {
            Log.i(TAG, message);
        }
    }
}
