/*
 * Click handler that asks the system to grant calendar read and write permissions together in one
 * request.
 */
package com.selvatix.android.floatingevents;

import android.support.v4.app.ActivityCompat;
import android.view.View;

import static android.Manifest.permission.READ_CALENDAR;
import static android.Manifest.permission.WRITE_CALENDAR;

/**
 * On click, asks for calendar permissions
 */
class PermissionRationaleListener implements View.OnClickListener {
    final MainActivity activity;
    /**
     * Code echoed back in the permission result callback so the result can be matched to this
     * request.
     */
    final int requestCode;

    PermissionRationaleListener(MainActivity activity, int requestCode) {
        this.activity = activity;
        this.requestCode = requestCode;
    }

    @Override
    public void onClick(View v) {
        ActivityCompat.requestPermissions(activity.activity, new String[]{READ_CALENDAR,
                        WRITE_CALENDAR},
                requestCode);
    }
}
