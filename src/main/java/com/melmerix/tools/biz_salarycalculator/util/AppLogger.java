package com.melmerix.tools.biz_salarycalculator.util;

import android.util.Log;

/**
 * Writes the app's log lines to Android's log under one tag.
 */
public class AppLogger {
    private static final String TAG = "SalaryCalculator";

    public static void log(String message) {
        Log.d(TAG, message);
    }
}
