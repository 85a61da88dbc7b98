/*
 * Forwards a neutral-button click to the tip dialog's listener, passing the dialog fragment itself
 * rather than the DialogInterface it received.
 */
package com.selvatix.android.floatingevents;

import android.content.DialogInterface;

class TipNeutralClickListener implements DialogInterface.OnClickListener {

    final TipDialogFragment tipDialog;

    TipNeutralClickListener(TipDialogFragment tipDialog) {
        this.tipDialog = tipDialog;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        tipDialog.listener.onTipNeutralClicked(tipDialog);
    }
}
