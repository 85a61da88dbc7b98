/*
 * Dialog button handler that closes the dialog by cancelling it rather than dismissing it.
 */
package com.selvatix.android.floatingevents;

import android.content.DialogInterface;

/**
 * When clicked, cancels the dialog
 */
class OkClickListener implements DialogInterface.OnClickListener {
    final MoveEventDialogFragment fragment;

    OkClickListener(MoveEventDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Cancelling also fires any cancel listener set on the dialog.
        dialog.cancel();
    }
}
