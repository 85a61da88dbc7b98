/*
 * Tests MainActivity, AboutActivity and CalendarEventQuery under Robolectric against
 * CalendarProviderStub. setUp seeds calendar 1 with two tagged events inside the default 30-day
 * window, one untagged event, one tagged event 40 days ahead and one tagged event marked deleted,
 * plus a tagged event in calendar 2. It then chooses calendar 1 and grants both calendar
 * permissions, so the list starts with events 2 and 1 only. The static helpers event, otherSeason
 * and column are shared with FlevIntentServiceTest. Tests that change the default time zone
 * restore it in a finally block, because that zone applies to the whole process.
 */
package com.selvatix.android.floatingevents;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.provider.CalendarContract;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.selvatix.android.floatingevents.stubs.CalendarProviderStub;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.LocalDate;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import static android.Manifest.permission.READ_CALENDAR;
import static android.Manifest.permission.WRITE_CALENDAR;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private static final long DAY = 24 * 60 * 60 * 1000L;
    private final long now = System.currentTimeMillis();
    private Application app;
    private CalendarProviderStub calendar;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        calendar = Robolectric.setupContentProvider(CalendarProviderStub.class, CalendarProviderStub.AUTHORITY);
        // Event 6 needs its own statement to set deleted = 1. Its start of 0 lies far in the past.
        calendar.execSQL("INSERT INTO calendars (_id, name) VALUES (1, 'Home'), (2, 'Work');\n"
                + event(1, 1, "Pay the bills #", now + 3 * DAY, "Europe/Warsaw")
                + event(2, 1, "Renew the passport #", now - 10 * DAY, "Europe/Warsaw")
                + event(3, 1, "Buy milk", now + DAY, "Europe/Warsaw")
                + event(4, 2, "Send the report #", now + DAY, "Europe/Warsaw")
                + event(5, 1, "Far away #", now + 40 * DAY, "Europe/Warsaw")
                + "INSERT INTO events (_id, calendar_id, title, dtstart, dtend, deleted) VALUES (6, 1, 'Gone #', 0, "
                + (now + DAY) + ", 1);\n");
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("pref_kalendarze", "1").commit();
        shadowOf(app).grantPermissions(READ_CALENDAR, WRITE_CALENDAR);
    }

    /**
     * Builds one INSERT for an event with an empty description and a start one hour before the
     * end. With end = 7,200,000, the row gets dtstart 3,600,000 and dtend 7,200,000.
     */
    static String event(long id, long calendarId, String title, long end, String timeZone) {
        return "INSERT INTO events (_id, calendar_id, title, description, dtstart, dtend, eventTimezone) VALUES ("
                + id + ", " + calendarId + ", '" + title + "', '', " + (end - 60 * 60 * 1000) + ", " + end + ", '" + timeZone + "');\n";
    }

    /**
     * Ten o'clock in Warsaw on the 15th of January or July, the years on, whichever keeps other daylight saving than today
     */
    static Calendar otherSeason(int years) {
        Calendar date = Calendar.getInstance(TimeZone.getTimeZone("Europe/Warsaw"));
        // Today's season decides the month: a day in summer time yields January, any other day
        // yields July. This puts the result on the other side of a daylight saving change.
        boolean summer = date.getTimeZone().inDaylightTime(date.getTime());
        // The year moves first, then month, day and hour are set. Minutes are zeroed, but seconds
        // and milliseconds keep the current clock's values.
        date.add(Calendar.YEAR, years);
        date.set(Calendar.MONTH, summer ? Calendar.JANUARY : Calendar.JULY);
        date.set(Calendar.DAY_OF_MONTH, 15);
        date.set(Calendar.HOUR_OF_DAY, 10);
        date.set(Calendar.MINUTE, 0);
        return date;
    }

    private String text(RecyclerView list, int position, int id) {
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }

    static String column(Context context, long id, String column) {
        try (Cursor cursor = context.getContentResolver().query(CalendarContract.Events.CONTENT_URI,
                new String[]{column}, "_id = " + id, null, null)) {
            // Reads the single row with this id and returns its one column as text, whatever the
            // column's type.
            cursor.moveToFirst();
            return cursor.getString(0);
        }
    }

    @Test
    public void listsFloatingEventsOfTheChosenCalendarByDueDate() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        RecyclerView list = activity.findViewById(R.id.recycler_view);

        // Only events 2 and 1 qualify: 3 lacks the tag, 4 is in calendar 2, 5 lies past 30 days
        // and 6 is deleted.
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Renew the passport #", text(list, 0, R.id.event_title));
        // Ten days overdue shows as "(-1w)" and sorts first. The event due 3 days ahead shows its
        // count in days.
        assertEquals("(-1w)", text(list, 0, R.id.event_days_to_due_date));
        assertEquals("Pay the bills #", text(list, 1, R.id.event_title));
        assertEquals("(+3d)", text(list, 1, R.id.event_days_to_due_date));
        assertEquals(View.GONE, activity.findViewById(R.id.empty_view).getVisibility());
    }

    @Test
    public void daysToDueDateCountsCalendarDaysAcrossDaylightSaving() {
        TimeZone zone = TimeZone.getDefault();
        // The default zone is set to Warsaw, so today's date and the event's wall clock share one
        // zone.
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Warsaw"));
        try {
            // the due date's noon lies an hour nearer than whole days from today's
            Calendar due = otherSeason(TimeZone.getDefault().inDaylightTime(new Date()) ? -1 : 1);
            // The expected count is taken from LocalDate dates on the 15th, so only whole calendar
            // days enter it.
            long days = ChronoUnit.DAYS.between(LocalDate.now(ZoneId.of("Europe/Warsaw")),
                    LocalDate.of(due.get(Calendar.YEAR), due.get(Calendar.MONTH) + 1, 15));
            CalendarEvent event = new CalendarEvent("Far #", "", due.getTimeInMillis(),
                    due.getTimeInMillis() + 60 * 60 * 1000, 0L, 7L, "#", "Europe/Warsaw");
            assertEquals(days, (long) event.computeDaysToDueDate(FlevIntentService.DUE_DATE_PREFIX, "#",
                    FlevIntentService.DUE_DATE_SEPARATOR));
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void withoutCalendarTheEmptyViewLeadsToSettings() {
        // Without pref_kalendarze, loadEvents queries nothing and shows the no-calendar message
        // with a button to settings.
        PreferenceManager.getDefaultSharedPreferences(app).edit().remove("pref_kalendarze").commit();
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);

        assertEquals(View.VISIBLE, activity.findViewById(R.id.empty_view).getVisibility());
        assertEquals(app.getString(R.string.empty_no_calendar),
                ((TextView) activity.findViewById(R.id.empty_text)).getText().toString());
        activity.findViewById(R.id.empty_button).performClick();
        assertEquals(SettingsActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void tapOpensTheEventInTheCalendarApp() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        RecyclerView list = activity.findViewById(R.id.recycler_view);

        // Position 1 holds event 1, which is due in 3 days, and its click should open that event's
        // calendar URI.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();

        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("content://com.android.calendar/events/1", intent.getData().toString());
    }

    @Test
    public void swipeLeftMarksDoneAndUndoRestores() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        RecyclerView list = activity.findViewById(R.id.recycler_view);

        new SwipeTouchCallback(0, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT, activity)
                .onSwiped(list.findViewHolderForAdapterPosition(0), ItemTouchHelper.LEFT);
        shadowOf(getMainLooper()).idle();

        // The left swipe saved the title without the tag, and the item has left the list.
        assertEquals("Renew the passport", column(app, 2, "title"));
        assertEquals(1, list.getAdapter().getItemCount());

        // The Snackbar's undo is expected to write the old title back, with the event shown again
        // at the top of the list.
        activity.findViewById(R.id.snackbar_action).performClick();
        shadowOf(getMainLooper()).idle();

        assertEquals("Renew the passport #", column(app, 2, "title"));
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Renew the passport #", text(list, 0, R.id.event_title));
    }

    @Test
    public void swipeRightMovesTheEventOnOkAndLeavesItOnCancel() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        SwipeTouchCallback swipe = new SwipeTouchCallback(0, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT, activity);

        swipe.onSwiped(list.findViewHolderForAdapterPosition(1), ItemTouchHelper.RIGHT);
        shadowOf(getMainLooper()).idle();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(String.valueOf(now + 3 * DAY), column(app, 1, "dtend"));

        swipe.onSwiped(list.findViewHolderForAdapterPosition(1), ItemTouchHelper.RIGHT);
        shadowOf(getMainLooper()).idle();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();

        // one month is the period unless another was confirmed for this event
        Calendar moved = Calendar.getInstance();
        moved.setTimeInMillis(now + 3 * DAY - 60 * 60 * 1000);
        moved.add(Calendar.MONTH, 1);
        // Start and end both move by one calendar month from their seeded values, keeping the hour
        // between them.
        assertEquals(String.valueOf(moved.getTimeInMillis()), column(app, 1, "dtstart"));
        assertEquals(String.valueOf(moved.getTimeInMillis() + 60 * 60 * 1000), column(app, 1, "dtend"));
        // A month is at least 28 days, so the moved event's new end is at least 31 days ahead.
        // That puts it past the 30-day window and leaves only event 2 listed.
        assertEquals(1, list.getAdapter().getItemCount());
    }

    @Test
    public void moveByDaysKeepsTheTimeOfDayAcrossDaylightSaving() {
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Warsaw"));
        try {
            // Event 7 starts at 10:00 Warsaw time in the previous year, so it is due earliest and
            // takes position 0.
            calendar.execSQL(event(7, 1, "Water plants #", otherSeason(-1).getTimeInMillis() + 60 * 60 * 1000, "Europe/Warsaw"));
            // onItemSwiped passes period_7 and periodType_7 to the dialog's arguments, because
            // both keys exist.
            PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("isMoveHacked", true)
                    .putInt("period_7", 1).putInt("periodType_7", 0).commit();
            MainActivity activity = Robolectric.setupActivity(MainActivity.class);
            RecyclerView list = activity.findViewById(R.id.recycler_view);

            new SwipeTouchCallback(0, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT, activity)
                    .onSwiped(list.findViewHolderForAdapterPosition(0), ItemTouchHelper.RIGHT);
            shadowOf(getMainLooper()).idle();
            ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            shadowOf(getMainLooper()).idle();

            Calendar moved = Calendar.getInstance();
            moved.setTimeInMillis(Long.parseLong(column(app, 7, "dtstart")));
            // The default zone is Warsaw, so the start's 10:00 is read there after a move by days
            // across a daylight saving change.
            assertEquals(10, moved.get(Calendar.HOUR_OF_DAY));
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void tipShowsItsNumberAndNextShowsTheFollowingOne() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        int count = app.getResources().getStringArray(R.array.tips).length;

        activity.findViewById(R.id.button_tip).performClick();
        shadowOf(getMainLooper()).idle();
        AlertDialog tip = ShadowAlertDialog.getLatestAlertDialog();
        // The first tip is titled as number 1 of the array's length.
        assertEquals("Tip 1 of " + count, shadowOf(tip).getTitle().toString());

        // The neutral button reaches onTipNeutralClicked, which shows the following tip.
        tip.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals("Tip 2 of " + count, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }

    @Test
    public void refusedPermissionShowsRationaleThatAsksAgain() {
        // Both permissions are refused while a rationale is due, so the screen explains and does
        // not ask on its own.
        shadowOf(app).denyPermissions(READ_CALENDAR, WRITE_CALENDAR);
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(READ_CALENDAR, true);
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);

        assertNull(shadowOf(activity).getLastRequestedPermission());
        assertEquals(app.getString(R.string.permission_rationale),
                ((TextView) activity.findViewById(R.id.empty_text)).getText().toString());
        // The explanation's button is what makes the request, with READ_CALENDAR first.
        activity.findViewById(R.id.empty_button).performClick();
        assertEquals(READ_CALENDAR, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
    }

    @Test
    public void permanentlyRefusedPermissionIsAskedOnceAndExplained() {
        shadowOf(app).denyPermissions(READ_CALENDAR, WRITE_CALENDAR);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        // The first resume asks for both permissions.
        assertEquals(READ_CALENDAR, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);

        // refused at once without a dialog, the screen resumes again
        activity.onRequestPermissionsResult(1, new String[]{READ_CALENDAR, WRITE_CALENDAR},
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        // The recorded request is cleared, so the check below sees only what the next resume does.
        ReflectionHelpers.setField(shadowOf(activity), "lastRequestedPermission", null);
        // permissionsRequested is already true and no rationale is due, so this resume asks
        // nothing. The explanation set by onRequestPermissionsResult stays on screen.
        controller.pause().resume();

        assertNull(shadowOf(activity).getLastRequestedPermission());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.empty_view).getVisibility());
        assertEquals(app.getString(R.string.permission_rationale),
                ((TextView) activity.findViewById(R.id.empty_text)).getText().toString());
    }

    @Test
    public void menuOpensAboutWithItsText() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        shadowOf(activity).clickMenuItem(R.id.action_about);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(AboutActivity.class.getName(), intent.getComponent().getClassName());

        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, intent).setup().get();
        WebView webView = about.findViewById(R.id.webview);
        // AboutActivity is expected to load the about_html string into its WebView unchanged.
        assertEquals(app.getString(R.string.about_html), shadowOf(webView).getLastLoadData().data);
    }

    @Test
    public void queryKeepsCalendarTagDeletedAndDueRangeWithAllDayEventsInUtc() {
        TimeZone zone = TimeZone.getDefault();
        // With New York as the default zone, the local wall clock differs from UTC, and that
        // difference separates the two all-day cases.
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
        try {
            long end = now + 5 * DAY;
            // stored in UTC, an all-day event's time is the local wall clock: the range's end is 5 hours earlier
            calendar.execSQL(event(7, 1, "All day inside #", end - 6 * 60 * 60 * 1000, "UTC")
                    + event(8, 1, "All day outside #", end - 4 * 60 * 60 * 1000, "UTC")
                    + event(9, 1, "Timed inside #", end - 4 * 60 * 60 * 1000, "Europe/Warsaw"));

            ArrayList<String> titles = new ArrayList<>();
            for (CalendarEvent event : CalendarEventQuery.getInstance().queryEvents(app, "1", 0, end, "#")) {
                titles.add(event.getTitle());
            }
            // Events 3, 4, 5 and 6 stay out as in the list test, and the expected text also fixes
            // the order in which the query returns events.
            assertEquals("[Renew the passport #, Pay the bills #, All day inside #, Timed inside #]", titles.toString());
        } finally {
            TimeZone.setDefault(zone);
        }
    }
}
