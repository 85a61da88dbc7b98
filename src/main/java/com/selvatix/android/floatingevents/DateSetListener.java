/*
 * Copies the day picked in a date picker dialog into the owning fragment's date and refreshes its
 * date text to match.
 */
package com.selvatix.android.floatingevents;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

/**
 * Listens on a calender dialog date set event
 */
class DateSetListener implements DatePickerDialog.OnDateSetListener {
    final DatePickerClickListener dateClickListener;

    DateSetListener(DatePickerClickListener dateClickListener) {
        this.dateClickListener = dateClickListener;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        // Month is zero-based and passed unchanged; the set must precede formatting, which reads
        // the updated milliseconds.
        dateClickListener.fragment.date.set(year, month, dayOfMonth);
        dateClickListener.fragment.dateText.setText(
                dateClickListener.fragment.dateFormat.format(dateClickListener.fragment.date.getTimeInMillis()));
    }
}
