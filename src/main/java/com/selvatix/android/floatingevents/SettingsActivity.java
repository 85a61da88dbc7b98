/*
 * Shows the app's settings screen and keeps preference summaries and the refresh switch in line
 * with stored state. The activity stores its application context in a static field during
 * onCreate, before the fragment it attaches reads it, so the fragment relies on that order. The
 * fragment first syncs the refresh switch with whether the roll alarm is scheduled. It then
 * inflates the preferences, binds change listeners and sets status summaries from the last
 * recorded alarm time.
 */
package com.selvatix.android.floatingevents;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.MultiSelectListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.support.v4.app.NavUtils;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Set;

public class SettingsActivity extends AppCompatPreferenceActivity {
    /**
     * Set in onCreate and read by SettingsFragment; it stays null until an activity instance has
     * been created.
     */
    static Context appContext;
    static DateFormat dateFormat = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.LONG);

    /**
     * Maps each selected value of a multi-select list to its display entry. Every value must be in
     * the preference's value list, because findIndexOfValue returns -1 otherwise and the array
     * lookup throws.
     */
    static Set<CharSequence> toEntryLabels(final Object selectedValues, final MultiSelectListPreference multiListPreference) {
        final Set<CharSequence> modifiableSet = new HashSet<>();
        for (final String item : (Set<String>) selectedValues) {
            final int index = multiListPreference.findIndexOfValue(item);
            final CharSequence entry = multiListPreference.getEntries()[index];
            modifiableSet.add(entry);
        }
        return modifiableSet;
    }

    private static Preference.OnPreferenceChangeListener stringChangeListener =
            new SummaryUpdateListener();

    private static Preference.OnPreferenceChangeListener stringSetChangeListener =
            new CalendarSummaryListener();

    /**
     * Attaches the shared listener and calls it once with the stored string, or "" when none is
     * stored, so the current value is handled without waiting for a user change.
     */
    private static void bindStringPreference(Preference preference) {
        preference.setOnPreferenceChangeListener(stringChangeListener);
        stringChangeListener.onPreferenceChange(preference,
                PreferenceManager.getDefaultSharedPreferences(
                        preference.getContext()).getString(preference.getKey(), ""));
    }

    /**
     * Works like bindStringPreference for string sets; the listener receives null when nothing is
     * stored.
     */
    private static void bindStringSetPreference(Preference preference) {
        preference.setOnPreferenceChangeListener(stringSetChangeListener);
        stringSetChangeListener.onPreferenceChange(preference,
                PreferenceManager.getDefaultSharedPreferences(
                        preference.getContext()).getStringSet(preference.getKey(), null));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appContext = this.getApplicationContext();

        getFragmentManager().beginTransaction().replace(android.R.id.content, new SettingsFragment()).commit();

        enableHomeUp();
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        // Home goes to the superclass first, and if it does not handle it, the activity navigates
        // up to its parent in the same task; either way home is reported as handled.
        if (item.getItemId() == android.R.id.home) {
            boolean parent = super.onMenuItemSelected(featureId, item);
            if (!parent) {
                NavUtils.navigateUpFromSameTask(this);
            }
            return true;
        }
        return super.onMenuItemSelected(featureId, item);
    }

    private void enableHomeUp() {
        final ActionBar _actionBar = getSupportActionBar();
        if (_actionBar != null) {
            _actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    public static class SettingsFragment extends PreferenceFragment {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            final SharedPreferences _sharedPref = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());

            // FLAG_NO_CREATE returns the existing broadcast PendingIntent or null, so this only
            // checks for a scheduled roll without creating one. The switch value is written before
            // the preferences are inflated so that the switch shows the synced state.
            final Intent i = new Intent(appContext, FloatingEventsAlarmReceiver.class);
            i.setAction(FloatingEventsAlarmReceiver.ACTION_ROLL);
            PendingIntent pending = PendingIntent.getBroadcast(appContext, 0, i, PendingIntent.FLAG_NO_CREATE);
            // no pending alarm means the events roll is not scheduled
            if (pending == null) {
                _sharedPref.edit().putBoolean("pref_flev_on_off_switch", false).apply();
            } else {
                _sharedPref.edit().putBoolean("pref_flev_on_off_switch", true).apply();
            }

            // If inflation throws, the stored pref_kalendarze value is dropped and inflation is
            // retried once; a second failure propagates.
            try {
                addPreferencesFromResource(R.xml.preference);
            } catch (Exception e) {
                _sharedPref.edit().remove("pref_kalendarze").apply();
                addPreferencesFromResource(R.xml.preference);
            }

            bindStringPreference(findPreference("pref_floating_event_tag"));

            if ("free".equalsIgnoreCase("free")) {
                try {
                    bindStringPreference(findPreference("pref_kalendarze"));
                } catch (Exception e) {
                    _sharedPref.edit().remove("pref_kalendarze").apply();
                }
            }
            if ("free".equalsIgnoreCase("paid")) {
                try {
                    bindStringSetPreference(findPreference("pref_kalendarze"));
                } catch (Exception e) {
                    ((MultiSelectListPreference) findPreference("pref_kalendarze")).setValues(new HashSet<String>());
                }
            }

            bindStringPreference(findPreference("pref_days_end_offset"));
            bindStringPreference(findPreference("pref_do_notify_2"));

            // The summary starts as the last check time and is then replaced by a status. With the
            // switch off, no recorded alarm gives status_off, one within 26 hours (93,600,000 ms)
            // gives status_not_working, and an older one keeps the time. With the switch on, none
            // gives status_ok_waiting, one older than 26 hours gives status_not_working, and
            // anything newer gives status_ok.
            final Preference refreshSwitch = findPreference("pref_flev_on_off_switch");
            final SharedPreferences p = SettingsActivity.appContext.getSharedPreferences("alarm", Context.MODE_PRIVATE);
            // 0 means no alarm time has been recorded in the "alarm" preferences.
            final Long ts = p.getLong("lastAlarm", 0);
            refreshSwitch.setSummary(
                    "Last events check: " + dateFormat.format(ts));

            final Long now = Calendar.getInstance().getTimeInMillis();
            if (!PreferenceManager.getDefaultSharedPreferences(refreshSwitch.getContext()).getBoolean(refreshSwitch.getKey(), false)) {
                if (ts == 0) {
                    refreshSwitch.setSummary(R.string.status_off);
                } else if (now - ts <= AlarmManager.INTERVAL_HOUR * 26) {
                    refreshSwitch.setSummary(R.string.status_not_working);
                }
            } else {
                if (ts == 0) {
                    refreshSwitch.setSummary(R.string.status_ok_waiting);
                } else if (now - ts > AlarmManager.INTERVAL_HOUR * 26) {
                    refreshSwitch.setSummary(R.string.status_not_working);
                } else {
                    refreshSwitch.setSummary(R.string.status_ok);
                }
            }

            refreshSwitch.setOnPreferenceChangeListener(new AlarmSwitchListener(this));

            Preference logSwitch = findPreference("pref_log_on_off_switch");
            // The summary reflects the stored value at creation; later toggles go through
            // LogToggleListener.
            final boolean _logOn = PreferenceManager.getDefaultSharedPreferences(logSwitch.getContext()).getBoolean(logSwitch.getKey(), false);
            logSwitch.setSummary("Writing log is " + (_logOn ? "ON" : "OFF"));
            logSwitch.setOnPreferenceChangeListener(new LogToggleListener(this));
        }
    }
}
