/*
 * Keeps a reference to its tip dialog, but its positive-button click callback has an empty body,
 * so a click runs none of its own code.
 */
package com.selvatix.android.floatingevents;

import android.content.DialogInterface;

class TipPositiveClickListener implements DialogInterface.OnClickListener {

    final TipDialogFragment tipDialog;

    TipPositiveClickListener(TipDialogFragment tipDialog) {
        this.tipDialog = tipDialog;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
    }
}
