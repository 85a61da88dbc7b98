/*
 * Button handler that passes the fragment's chosen date, period and period type to its listener to
 * confirm the move.
 */
package com.selvatix.android.floatingevents;

import android.content.DialogInterface;

/**
 * Confirms moving an event when a button is clicked
 */
class MoveConfirmClickListener implements DialogInterface.OnClickListener {
    final MoveEventDialogFragment fragment;

    MoveConfirmClickListener(MoveEventDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Fields are read at click time, so the latest dialog choices are sent.
        fragment.listener.onMoveConfirmed(fragment, fragment.date, fragment.period, fragment.periodType);
    }
}
