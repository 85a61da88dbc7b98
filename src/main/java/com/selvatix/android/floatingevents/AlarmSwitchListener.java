/*
 * Handles the on/off switch for event checks in the settings screen. It reads the time of the last
 * check from the "alarm" preferences and picks a status message for the switch summary. It then
 * either schedules a one-shot wake-up broadcast of the roll action to FloatingEventsAlarmReceiver
 * right away, or cancels that broadcast and resets the stored time. The PendingIntent is built
 * with the same receiver, action and request code as in BootReceiver, so a cancel here matches an
 * alarm set there.
 */
package com.selvatix.android.floatingevents;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.Preference;

import java.util.Calendar;

class AlarmSwitchListener implements Preference.OnPreferenceChangeListener {

    final SettingsActivity.SettingsFragment fragment;

    AlarmSwitchListener(SettingsActivity.SettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object value) {
        SharedPreferences sp = SettingsActivity.appContext.getSharedPreferences("alarm", Context.MODE_PRIVATE);
        // A value of 0 means no check has been recorded, either never or since the switch was last
        // turned off.
        Long lastAlarm = sp.getLong("lastAlarm", 0);
        Long now = Calendar.getInstance().getTimeInMillis();

        preference.setSummary("Last events check: " +
                SettingsActivity.dateFormat.format(lastAlarm));

        // Set roll events alarm
        Intent rollIntent = new Intent(SettingsActivity.appContext,
                FloatingEventsAlarmReceiver.class);
        rollIntent.setAction(FloatingEventsAlarmReceiver.ACTION_ROLL);
        PendingIntent recurringRoll = PendingIntent.getBroadcast(
                SettingsActivity.appContext, 0,
                rollIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarms = (AlarmManager) SettingsActivity.appContext
                .getSystemService(Context.ALARM_SERVICE);

        // The new switch state arrives as a Boolean and is cast directly.
        if ((Boolean) value) {
            if (lastAlarm == 0) {
                preference.setSummary(R.string.status_ok_waiting);
            } else if (now - lastAlarm > AlarmManager.INTERVAL_HOUR * 26) {
                preference.setSummary(R.string.status_not_working);
            } else {
                preference.setSummary(R.string.status_ok);
            }

            // On API 23 and up, setAndAllowWhileIdle lets the alarm fire during Doze idle; older
            // versions use plain set. The trigger time is now, so the receiver runs at once.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                alarms.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP,
                        System.currentTimeMillis(),
                        recurringRoll);
            } else {
                alarms.set(AlarmManager.RTC_WAKEUP,
                        System.currentTimeMillis(),
                        recurringRoll);
            }

        } else {
            preference.setSummary(R.string.status_off);
            // Both the scheduled alarm and the PendingIntent itself are cancelled.
            alarms.cancel(recurringRoll);
            recurringRoll.cancel();


            // Resetting to 0 makes the next switch-on show the waiting status rather than the
            // not-working one.
            SharedPreferences.Editor spe = sp.edit();
            spe.putLong("lastAlarm", 0);
            spe.apply();
        }
        // Returning true lets the preference store the new value.
        return true;
    }
}
