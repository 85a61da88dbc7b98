/*
 * After the device boots, re-schedules the events check if the switch preference is on; a missing
 * key counts as on. It builds the same roll broadcast PendingIntent as the settings switch and
 * sets a one-shot wake-up alarm 10 seconds (10000 ms) after the current time. Any exception is
 * caught and ignored, so the receiver always reaches its final log line.
 */
package com.selvatix.android.floatingevents;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

public class BootReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("Alarm", "BootReciver: receive");
        try {
            // If getAction() returns null, the resulting NullPointerException is swallowed by the
            // catch below.
            if (intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)) {
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context );

                if (prefs.getBoolean("pref_flev_on_off_switch", true)) {
                    Intent rollIntent = new Intent(context,
                            FloatingEventsAlarmReceiver.class);
                    rollIntent.setAction(FloatingEventsAlarmReceiver.ACTION_ROLL);
                    // Request code 0 with FLAG_UPDATE_CURRENT yields the PendingIntent the
                    // settings switch also builds, so cancelling there removes this alarm.
                    PendingIntent recurringRoll = PendingIntent.getBroadcast(
                            context, 0,
                            rollIntent,
                            PendingIntent.FLAG_UPDATE_CURRENT);
                    AlarmManager alarms = (AlarmManager) context
                            .getSystemService(Context.ALARM_SERVICE);
                    // From API 23 the alarm may fire even while the device is in Doze idle.
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                        alarms.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP,
                                System.currentTimeMillis() + 10000,
                                recurringRoll);
                        Log.d("Alarm", "BootReciver: set next alarm - setAndAllowWhileIdle");
                    } else {
                        alarms.set(AlarmManager.RTC_WAKEUP,
                                System.currentTimeMillis() + 10000,
                                recurringRoll);
                        Log.d("Alarm", "BootReciver: set next alarm - set");
                    }
                }
            }
        } catch (Exception e) {
            // Do nothing
        }
        Log.d("Alarm", "BootReciver: end");
    }
}
