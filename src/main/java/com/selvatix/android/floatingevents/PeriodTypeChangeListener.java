/*
 * Recomputes and redisplays the dialog's target date whenever a different unit is checked,
 * starting each time from the original start date passed in at construction.
 */
package com.selvatix.android.floatingevents;

import android.widget.RadioGroup;

import java.util.Calendar;

/**
 * Listens on a radio group period type change event
 */
class PeriodTypeChangeListener implements RadioGroup.OnCheckedChangeListener {
    final MoveEventDialogFragment fragment;
    final Calendar calendar;

    PeriodTypeChangeListener(MoveEventDialogFragment fragment, Calendar calendar) {
        this.fragment = fragment;
        this.calendar = calendar;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // adjustDate reads the checked button from the group itself, so checkedId is not needed
        // here.
        fragment.date = fragment.adjustDate(calendar);
        fragment.dateText.setText(fragment.dateFormat.format(fragment.date.getTimeInMillis()));
    }
}
