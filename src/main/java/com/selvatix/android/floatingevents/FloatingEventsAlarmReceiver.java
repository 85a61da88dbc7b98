/*
 * Starts FlevIntentService whenever a broadcast carrying the ROLL action arrives; other broadcasts
 * do nothing.
 */
package com.selvatix.android.floatingevents;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the daily roll alarm and starts the events roll
 */
public class FloatingEventsAlarmReceiver extends BroadcastReceiver {
    static final String ACTION_ROLL = "com.example.android.floatingevents.action.ROLL_FLOATING_EVENTS";

    @Override
    public void onReceive(Context context, Intent intent) {
        // Calling equals on the constant means an intent without an action gives false rather than
        // throwing.
        if (ACTION_ROLL.equals(intent.getAction())) {
            context.startService(new Intent(context, FlevIntentService.class));
        }
    }
}
