package com.melmerix.tools.biz_salarycalculator.util;

import android.content.Context;
import android.widget.EditText;

/**
 * Reports the salary typed in a field as a usage event.
 */
public class SalaryReporter {

    public static void report(Context context, EditText salaryEditText) {
        EventTracker.onEvent(context, "salary", salaryEditText.getText().toString());
    }
}
