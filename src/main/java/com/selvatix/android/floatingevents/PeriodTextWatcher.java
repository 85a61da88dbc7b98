/*
 * Recomputes the dialog's target date whenever the period count text changes and shows it in the
 * date field. It works from the original start date captured when the dialog was built. Only
 * afterTextChanged acts; the other two callbacks are empty.
 */
package com.selvatix.android.floatingevents;

import android.text.Editable;
import android.text.TextWatcher;

import java.util.Calendar;

/**
 * Listens on a text field change event, calculates new date
 */
class PeriodTextWatcher implements TextWatcher {
    final MoveEventDialogFragment fragment;
    final Calendar calendar;

    PeriodTextWatcher(MoveEventDialogFragment fragment, Calendar calendar) {
        this.fragment = fragment;
        this.calendar = calendar;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(final Editable s) {
        // An empty field is skipped, so clearing the count leaves the previous date and period in
        // place until a number is typed.
        if (!s.toString().isEmpty()) {
            fragment.date = fragment.adjustDate(calendar);
            fragment.dateText.setText(fragment.dateFormat.format(fragment.date.getTimeInMillis()));
        }
    }
}
