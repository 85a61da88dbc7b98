/*
 * Click handler that forwards any click on its view to the main activity's tip display.
 */
package com.selvatix.android.floatingevents;

import android.view.View;

/**
 * On click, shows a tip
 */
class ShowTipListener implements View.OnClickListener {
    final MainActivity activity;

    ShowTipListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.showTip();
    }
}
