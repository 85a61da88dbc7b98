/*
 * Runs FlevIntentService, FloatingEventsAlarmReceiver and BootReceiver under Robolectric against
 * CalendarProviderStub. setUp fills calendar 1 with a timed and an all-day tagged event that are
 * past due, an untagged past event and a tagged future event, then chooses calendar 1. roll calls
 * onHandleIntent directly on the test thread, so every assertion after it sees the finished pass.
 * The event and column helpers come from MainActivityTest.
 */
package com.selvatix.android.floatingevents;

import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selvatix.android.floatingevents.stubs.CalendarProviderStub;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

import static android.Manifest.permission.READ_CALENDAR;
import static android.Manifest.permission.WRITE_CALENDAR;
import static com.selvatix.android.floatingevents.MainActivityTest.column;
import static com.selvatix.android.floatingevents.MainActivityTest.event;
import static com.selvatix.android.floatingevents.MainActivityTest.otherSeason;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FlevIntentServiceTest {
    private static final long HOUR = 60 * 60 * 1000L;
    private static final long DAY = 24 * HOUR;
    private final long now = System.currentTimeMillis();
    private Application app;
    private CalendarProviderStub calendar;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        calendar = Robolectric.setupContentProvider(CalendarProviderStub.class, CalendarProviderStub.AUTHORITY);
        // Gives today's midnight in UTC. With now at 1,000,000,000,000 ms, now % DAY is 6,400,000
        // and midnightUtc is 999,993,600,000.
        long midnightUtc = now - now % DAY;
        // Event 2 is an all-day event running from three days to two days before today's UTC
        // midnight. The event helper gives each other event a start one hour before the given end.
        calendar.execSQL("INSERT INTO calendars (_id, name) VALUES (1, 'Home');\n"
                + event(1, 1, "Timed #", now - 3 * DAY + HOUR, "Europe/Warsaw")
                + "INSERT INTO events (_id, calendar_id, title, dtstart, dtend, allDay, eventTimezone) VALUES (2, 1, 'All day #', "
                + (midnightUtc - 3 * DAY) + ", " + (midnightUtc - 2 * DAY) + ", 1, 'UTC');\n"
                + event(3, 1, "Not floating", now - 3 * DAY, "Europe/Warsaw")
                + event(4, 1, "Future #", now + 3 * DAY, "Europe/Warsaw"));
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("pref_kalendarze", "1").commit();
    }

    private void roll() {
        Robolectric.buildIntentService(FlevIntentService.class).create().get().onHandleIntent(new Intent());
    }

    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    @Test
    public void alarmBroadcastStartsTheRoll() {
        new FloatingEventsAlarmReceiver().onReceive(app, new Intent(FloatingEventsAlarmReceiver.ACTION_ROLL));
        assertEquals(FlevIntentService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void rollMovesPastDueFloatingEventsToTodayAndNotesTheDueDateOnce() {
        // Formatted before the roll with the same pattern the service uses, so the expected note
        // matches its due date exactly.
        String timedDue = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.LONG)
                .format(now - 3 * DAY + HOUR);
        roll();

        // three calendar days on in the event's zone: an hour more or less across daylight saving
        Calendar timedEnd = Calendar.getInstance(TimeZone.getTimeZone("Europe/Warsaw"));
        timedEnd.setTimeInMillis(now - 3 * DAY + HOUR);
        timedEnd.add(Calendar.DAY_OF_MONTH, 3);
        // Event 1 ended three days and one hour ago. After the roll it is due at the same Warsaw
        // wall-clock time three days on, and its hour-long length is kept.
        assertEquals(String.valueOf(timedEnd.getTimeInMillis()), column(app, 1, "dtend"));
        assertEquals(String.valueOf(timedEnd.getTimeInMillis() - HOUR), column(app, 1, "dtstart"));
        assertEquals("(Floating # event, due: " + timedDue + ")", column(app, 1, "description"));
        // The all-day event's end goes from midnightUtc − 2·DAY to midnightUtc + DAY, so it now
        // covers today. Events 3 and 4 stay as seeded.
        assertEquals(String.valueOf(now - now % DAY + DAY), column(app, 2, "dtend"));
        assertEquals(String.valueOf(now - 3 * DAY), column(app, 3, "dtend"));
        assertEquals(String.valueOf(now + 3 * DAY), column(app, 4, "dtend"));
        // the note keeps the first due date: the list shows how long the event is overdue
        shadowOf(app).grantPermissions(READ_CALENDAR, WRITE_CALENDAR);
        RecyclerView list = Robolectric.setupActivity(MainActivity.class).findViewById(R.id.recycler_view);
        assertEquals("(-3d)", ((TextView) list.findViewHolderForAdapterPosition(0).itemView
                .findViewById(R.id.event_days_to_due_date)).getText().toString());

        // Event 1 is made past due again, so the second roll moves it once more but must find its
        // note and leave the description as it was.
        calendar.execSQL("UPDATE events SET dtend = " + (now - DAY) + " WHERE _id = 1;");
        roll();
        assertEquals("(Floating # event, due: " + timedDue + ")", column(app, 1, "description"));

        // lastAlarm is only checked to be no earlier than the test's own start time.
        assertTrue(now <= app.getSharedPreferences("alarm", Context.MODE_PRIVATE).getLong("lastAlarm", 0));
        // The expected alarm is built the same way as in the service: tomorrow at 03:00:30 local
        // time.
        Calendar next = Calendar.getInstance();
        next.add(Calendar.DATE, 1);
        next.set(Calendar.HOUR_OF_DAY, 3);
        next.set(Calendar.MINUTE, 0);
        next.set(Calendar.SECOND, 30);
        next.set(Calendar.MILLISECOND, 0);
        assertEquals(next.getTimeInMillis(), alarms().getNextScheduledAlarm().getTriggerAtMs());
    }

    @Test
    public void rollKeepsTheTimeOfDayAcrossDaylightSaving() {
        // Event 5 starts at 10:00 Warsaw time in the previous year, in the season whose daylight
        // saving differs from today's. The check is that the roll across that change keeps the
        // hour at 10.
        calendar.execSQL(event(5, 1, "Water plants #", otherSeason(-1).getTimeInMillis() + HOUR, "Europe/Warsaw"));
        roll();

        Calendar rolled = Calendar.getInstance(TimeZone.getTimeZone("Europe/Warsaw"));
        rolled.setTimeInMillis(Long.parseLong(column(app, 5, "dtstart")));
        assertEquals(10, rolled.get(Calendar.HOUR_OF_DAY));
    }

    @Test
    public void notificationFollowsTheSetting() {
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Under the default setting "1", the first roll moves two events and notifies.
        roll();
        assertEquals(1, shadowOf(notifications).size());

        notifications.cancelAll();
        // Both events now end after now, so this roll moves none and, under "1", posts nothing.
        roll();
        assertEquals(0, shadowOf(notifications).size());

        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("pref_do_notify_2", "2").commit();
        // The setting "2" notifies even though nothing moved.
        roll();
        assertEquals(1, shadowOf(notifications).size());

        notifications.cancelAll();
        // Under "0", even a roll that moves event 1 stays silent.
        calendar.execSQL("UPDATE events SET dtend = " + (now - DAY) + " WHERE _id = 1;");
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("pref_do_notify_2", "0").commit();
        roll();
        assertEquals(0, shadowOf(notifications).size());
    }

    @Test
    public void logOnKeepsOneItemPerRoll() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("pref_log_on_off_switch", true).commit();
        File log = new File(app.getExternalFilesDir(null), "alarms.log.txt");
        // a log cut off while it was written starts anew
        try (FileWriter writer = new FileWriter(log)) {
            // Truncated JSON makes Gson throw while reading, so the first roll starts a new list.
            writer.write("[{\"time\":1,");
        }
        roll();
        roll();

        try (FileReader reader = new FileReader(log)) {
            ArrayList<FlevIntentService.LogItem> items = new Gson().fromJson(reader,
                    new TypeToken<ArrayList<FlevIntentService.LogItem>>() {}.getType());
            // There is one item per roll: the first roll moved the two seeded events, and the
            // second found none left.
            assertEquals(2, items.size());
            assertEquals(2, items.get(0).moved);
            assertEquals(0, items.get(1).moved);
        }
    }

    @Test
    public void bootSetsTheAlarmOnlyWhenTheSwitchIsOn() {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("pref_flev_on_off_switch", false).commit();
        // With the switch off, the boot receiver books no alarm.
        new BootReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertNull(alarms().peekNextScheduledAlarm());

        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("pref_flev_on_off_switch", true).commit();
        new BootReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        // With the switch on, the booked alarm's intent carries ACTION_ROLL.
        assertEquals(FloatingEventsAlarmReceiver.ACTION_ROLL,
                shadowOf(alarms().getNextScheduledAlarm().operation).getSavedIntent().getAction());
    }
}
