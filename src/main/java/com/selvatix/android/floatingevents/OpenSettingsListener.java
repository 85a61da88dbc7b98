/*
 * Click handler that opens the settings screen from the main activity's context.
 */
package com.selvatix.android.floatingevents;

import android.content.Intent;
import android.view.View;

/**
 * On click, navigates to Settings
 */
class OpenSettingsListener implements View.OnClickListener {
    final MainActivity activity;

    OpenSettingsListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Explicit intent targeting the settings activity class directly.
        activity.startActivity(new Intent(activity.context, SettingsActivity.class));
    }
}
