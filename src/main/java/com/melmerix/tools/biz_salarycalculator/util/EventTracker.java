package com.melmerix.tools.biz_salarycalculator.util;

import android.content.Context;

/**
 * The app's usage-event tracking. Events are written to Android's log through AppLogger.
 */
public class EventTracker {

    public static void onEvent(Context context, String event, String label) {
        AppLogger.log("event " + event + ": " + label);
    }

    public static void onResume(Context context) {
        AppLogger.log("screen shown: " + context.getClass().getSimpleName());
    }

    public static void onPause(Context context) {
        AppLogger.log("screen left: " + context.getClass().getSimpleName());
    }
}
