/*
 * Opens a date picker on click, seeded from the fragment's current target date. The chosen date
 * goes to a DateSetListener built around this listener, through which it can reach the fragment.
 */
package com.selvatix.android.floatingevents;

import android.app.DatePickerDialog;
import android.view.View;

import java.util.Calendar;

/**
 * Starts a date picker dialog on click
 */
class DatePickerClickListener implements View.OnClickListener {
    final MoveEventDialogFragment fragment;

    DatePickerClickListener(MoveEventDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // Calendar.MONTH is zero-based, which is also what DatePickerDialog expects, so the month
        // is passed through as is.
        int year = fragment.date.get(Calendar.YEAR);
        int month = fragment.date.get(Calendar.MONTH);
        int day = fragment.date.get(Calendar.DATE);
        DatePickerDialog dialog = new DatePickerDialog(fragment.dialogView.getContext(),
                new DateSetListener(this),
                year, month, day);
        dialog.show();
    }
}
