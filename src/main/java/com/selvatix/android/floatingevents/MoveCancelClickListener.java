/*
 * Dialog button handler that reports a cancelled move back to the fragment's listener, passing the
 * fragment so the receiver knows which dialog ended.
 */
package com.selvatix.android.floatingevents;

import android.content.DialogInterface;

/**
 * Cancels moving an event
 */
class MoveCancelClickListener implements DialogInterface.OnClickListener {
    final MoveEventDialogFragment fragment;

    MoveCancelClickListener(MoveEventDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        fragment.listener.onMoveCancelled(fragment);
    }
}
