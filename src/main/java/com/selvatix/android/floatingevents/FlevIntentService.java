/*
 * Finds the tagged events of the chosen calendar whose end has already passed, writes each one's
 * first due date into its description, moves it forward with rollForwardBy and saves it back.
 * After that pass, it records the run time and, depending on the settings, posts a notification
 * and appends a JSON log entry. While the switch is on, it then books the next run for tomorrow at
 * 03:00:30 through a broadcast to FloatingEventsAlarmReceiver. MainActivity reads DUE_DATE_PREFIX
 * and DUE_DATE_SEPARATOR to find the same note again.
 */
package com.selvatix.android.floatingevents;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * Rolls the past-due floating events of the chosen calendar forward to today
 */
public class FlevIntentService extends IntentService {
    static final String DUE_DATE_PREFIX = "Floating ";
    static final String DUE_DATE_SEPARATOR = " due: ";
    private static final String CHANNEL_ID = "flev";

    /**
     * One log entry holds the run's time in epoch milliseconds and how many events that run moved.
     * Gson writes and reads these two fields by name.
     */
    static class LogItem {
        long time;
        int moved;

        LogItem(long time, int moved) {
            this.time = time;
            this.moved = moved;
        }
    }

    public FlevIntentService() {
        super("FlevIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        final String calendar = prefs.getString("pref_kalendarze", "");
        final String tag = prefs.getString("pref_floating_event_tag", "#");
        final DateFormat dateFormat = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.LONG);
        final Calendar now = Calendar.getInstance();

        // The note is found again by this prefix alone. With tag # the prefix is "(Floating #",
        // and a later run that sees it keeps the first due date instead of adding another.
        final String note = "(" + DUE_DATE_PREFIX + tag;
        int moved = 0;
        if (!calendar.isEmpty()) {
            // The range starts at 0, so every tagged event ending before now is taken, however old
            // it is.
            for (CalendarEvent event : CalendarEventQuery.getInstance().queryEvents(this, calendar, 0, now.getTimeInMillis(), tag)) {
                if (!event.getDescription().contains(note)) {
                    // A newline is added only when the description already has text. For an event
                    // ending at time T, the appended text is "(Floating # event, due: " plus T in
                    // short date and long time, then ")".
                    event.setDescription(event.getDescription() + (event.getDescription().isEmpty() ? "" : "\n")
                            + note + " event," + DUE_DATE_SEPARATOR + dateFormat.format(event.getEndMillis()) + ")");
                }
                event.rollForwardBy(now);
                event.saveToCalendar(this);
                moved++;
            }
        }

        // This is written on every run, even when no calendar is chosen and nothing moved.
        getSharedPreferences("alarm", Context.MODE_PRIVATE).edit().putLong("lastAlarm", now.getTimeInMillis()).apply();

        final String doNotify = prefs.getString("pref_do_notify_2", "1");
        // A value of "2" always notifies, the default "1" notifies only when something moved, and
        // any other value never notifies.
        if ("2".equals(doNotify) || ("1".equals(doNotify) && moved > 0)) {
            notifyMoved(moved);
        }

        if (prefs.getBoolean("pref_log_on_off_switch", false)) {
            writeLog(new LogItem(now.getTimeInMillis(), moved));
        }

        if (prefs.getBoolean("pref_flev_on_off_switch", true)) {
            Intent rollIntent = new Intent(this, FloatingEventsAlarmReceiver.class);
            rollIntent.setAction(FloatingEventsAlarmReceiver.ACTION_ROLL);
            // Request code 0 with FLAG_UPDATE_CURRENT yields the same PendingIntent on every run,
            // so the alarm set below replaces the earlier one instead of adding a second.
            PendingIntent recurringRoll = PendingIntent.getBroadcast(this, 0, rollIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            AlarmManager alarms = (AlarmManager) getSystemService(Context.ALARM_SERVICE);

            // The target is always the next calendar day in the device's zone. A run at 01:00 and
            // a run at 23:00 on the 5th both book 03:00:30 on the 6th.
            Calendar next = (Calendar) now.clone();
            next.add(Calendar.DATE, 1);
            next.set(Calendar.HOUR_OF_DAY, 3);
            next.set(Calendar.MINUTE, 0);
            next.set(Calendar.SECOND, 30);
            next.set(Calendar.MILLISECOND, 0);
            // From Android 6 the alarm may also fire while the device is idle.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                alarms.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, next.getTimeInMillis(), recurringRoll);
            } else {
                alarms.set(AlarmManager.RTC_WAKEUP, next.getTimeInMillis(), recurringRoll);
            }
        }
    }

    private void notifyMoved(int moved) {
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            // Channels exist from Android 8 on, and creating one that already exists only updates
            // it, so this call runs before every notification.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
        }
        PendingIntent open = PendingIntent.getActivity(this, 0, new Intent(this, MainActivity.class), 0);
        // With id 1, each run replaces its previous notification. Tapping the notification opens
        // MainActivity and dismisses the notification.
        manager.notify(1, new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.ic_popup_reminder)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(getString(R.string.notification_moved, moved))
                .setContentIntent(open)
                .setAutoCancel(true)
                .build());
    }

    private void writeLog(LogItem item) {
        // The whole log is read, extended by one item and written back, so the file grows with
        // every run while logging is on.
        final File file = new File(getExternalFilesDir(null), "alarms.log.txt");
        final Gson gson = new Gson();
        ArrayList<LogItem> log = null;
        if (file.isFile()) {
            try (Reader reader = new FileReader(file)) {
                log = gson.fromJson(reader, new ServiceLogLoader(this).getType());
            } catch (IOException | JsonParseException e) {
                // an unreadable log starts anew
            }
        }
        // A null here covers a missing file, an unreadable or cut-off file, and an empty file, for
        // which Gson returns null.
        if (log == null) {
            log = new ArrayList<>();
        }
        log.add(item);
        try (Writer writer = new FileWriter(file)) {
            gson.toJson(log, writer);
        } catch (IOException e) {
            // the log is optional, the roll is done
        }
    }
}
