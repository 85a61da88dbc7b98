/*
 * Robolectric tests for the settings screen of SettingsActivity. Before each test, three calendar
 * rows are loaded into the provider stub. Each test then seeds stored state, such as default
 * shared preferences, the "alarm" preferences file or a log file, and opens the screen through
 * openSettings. It checks list entries, summaries, switch state, scheduled alarms and up
 * navigation.
 */
package com.selvatix.android.floatingevents;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.SwitchPreference;

import com.selvatix.android.floatingevents.stubs.CalendarProviderStub;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.io.File;
import java.util.Arrays;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
    /**
     * One hour in milliseconds (3,600,000), used to back-date the stored lastAlarm time.
     */
    private static final long HOUR = 60 * 60 * 1000L;
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Registers the stub under the calendar authority, so the screen's calendar queries read
        // these rows. Rows 1 and 3 are visible; row 2 has visible 0.
        Robolectric.setupContentProvider(CalendarProviderStub.class, CalendarProviderStub.AUTHORITY)
                .execSQL("INSERT INTO calendars (_id, name, visible) VALUES (1, 'Home', 1), (2, 'Hidden', 0), (3, 'Work', 1);");
    }

    /**
     * setupActivity drives the activity to the resumed state. Idling the main looper then runs
     * pending work, so the fragment is in android.R.id.content before it is looked up.
     */
    private PreferenceFragment openSettings() {
        SettingsActivity activity = Robolectric.setupActivity(SettingsActivity.class);
        shadowOf(getMainLooper()).idle();
        return (PreferenceFragment) activity.getFragmentManager().findFragmentById(android.R.id.content);
    }

    private String summary(PreferenceFragment settings, String key) {
        // Throws NullPointerException if the key has no preference or the summary is null.
        return settings.findPreference(key).getSummary().toString();
    }

    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    /**
     * commit writes synchronously, so the next openSettings reads the new time.
     */
    private void setLastAlarm(long time) {
        app.getSharedPreferences("alarm", Context.MODE_PRIVATE).edit().putLong("lastAlarm", time).commit();
    }

    @Test
    public void calendarListOffersVisibleCalendarsAndSummariesShowValues() {
        // "3" is the _id of the Work row, so the summary is expected to show that calendar's name.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("pref_kalendarze", "3").commit();
        PreferenceFragment settings = openSettings();

        ListPreference calendars = (ListPreference) settings.findPreference("pref_kalendarze");
        // Hidden (visible 0) is expected to be left out of the choices.
        assertEquals("[Home, Work]", Arrays.toString(calendars.getEntries()));
        assertEquals("Work", summary(settings, "pref_kalendarze"));
        // No value is stored for these two keys, so these summaries come from whatever the screen
        // shows by default.
        assertEquals("#", summary(settings, "pref_floating_event_tag"));
        assertEquals("1 month", summary(settings, "pref_days_end_offset"));

        // No calendar row has _id 9, so the summary is expected to fall back to the generic text.
        // A fresh screen is opened because the stored value is read when the screen is built.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("pref_kalendarze", "9").commit();
        assertEquals(app.getString(R.string.pref_calendars_summary), summary(openSettings(), "pref_kalendarze"));
    }

    @Test
    public void upReturnsToTheMainScreen() {
        SettingsActivity activity = Robolectric.setupActivity(SettingsActivity.class);
        shadowOf(activity).clickMenuItem(android.R.id.home);
        // NavUtils navigates up to the manifest's parent, closing settings
        assertTrue(activity.isFinishing());
        // The parent is read from the manifest, so this checks the declared parent activity.
        assertEquals(MainActivity.class.getName(), activity.getParentActivityIntent().getComponent().getClassName());
    }

    @Test
    public void rollSwitchSchedulesOrCancelsTheAlarmAndShowsItsStatus() {
        SwitchPreference roll = (SwitchPreference) openSettings().findPreference("pref_flev_on_off_switch");
        // A fresh install is expected to leave the roll switch off.
        assertFalse(roll.isChecked());
        assertEquals(app.getString(R.string.status_off), roll.getSummary().toString());

        // Calling the listener directly runs its side effects without a click. An alarm carrying
        // ACTION_ROLL should be pending, and with no lastAlarm stored the status is "waiting".
        roll.getOnPreferenceChangeListener().onPreferenceChange(roll, true);
        assertEquals(FloatingEventsAlarmReceiver.ACTION_ROLL,
                shadowOf(alarms().peekNextScheduledAlarm().operation).getSavedIntent().getAction());
        assertEquals(app.getString(R.string.status_ok_waiting), roll.getSummary().toString());

        // A last alarm one hour ago counts as working. The reopened screen showing the switch
        // checked means the earlier change was stored.
        setLastAlarm(System.currentTimeMillis() - HOUR);
        roll = (SwitchPreference) openSettings().findPreference("pref_flev_on_off_switch");
        assertTrue(roll.isChecked());
        assertEquals(app.getString(R.string.status_ok), roll.getSummary().toString());

        // A last alarm 27 hours ago is expected to count as not working.
        setLastAlarm(System.currentTimeMillis() - 27 * HOUR);
        assertEquals(app.getString(R.string.status_not_working), summary(openSettings(), "pref_flev_on_off_switch"));

        // Turning off should cancel the pending alarm and reset lastAlarm to 0. The default of -1
        // tells a reset apart from a missing key.
        roll.getOnPreferenceChangeListener().onPreferenceChange(roll, false);
        assertNull(alarms().peekNextScheduledAlarm());
        assertEquals(0, app.getSharedPreferences("alarm", Context.MODE_PRIVATE).getLong("lastAlarm", -1));
        assertEquals(app.getString(R.string.status_off), roll.getSummary().toString());
        assertFalse(((SwitchPreference) openSettings().findPreference("pref_flev_on_off_switch")).isChecked());
    }

    @Test
    public void logSwitchOnStartsAFreshLog() throws Exception {
        File log = new File(app.getExternalFilesDir(null), "alarms.log.txt");
        // Fails if the log already exists, so the file is known to be present before the switch is
        // used.
        assertTrue(log.createNewFile());

        Preference logSwitch = openSettings().findPreference("pref_log_on_off_switch");
        logSwitch.getOnPreferenceChangeListener().onPreferenceChange(logSwitch, true);
        // Turning logging on is expected to delete the old log.
        assertFalse(log.exists());
    }
}
