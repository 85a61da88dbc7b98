/*
 * Sets a multi-select calendar preference's summary to the labels of the chosen values, shown as
 * comma-separated text, and always accepts the change by returning true.
 */
package com.selvatix.android.floatingevents;

import android.preference.MultiSelectListPreference;
import android.preference.Preference;

final class CalendarSummaryListener implements Preference.OnPreferenceChangeListener {

    @Override
    public boolean onPreferenceChange(Preference preference, Object value) {
        Object calendarsNames = SettingsActivity.toEntryLabels(value, (MultiSelectListPreference) preference);
        String calendarsSummary = calendarsNames.toString();
        // Strip the enclosing brackets of the collection's text form
        calendarsSummary = calendarsSummary.substring(1, calendarsSummary.length() - 1);
        // Empty text after stripping means no labels were produced, so the default summary
        // resource is shown instead.
        if (calendarsSummary.equals("")) {
            preference.setSummary(R.string.pref_calendars_summary);
        } else {
            preference.setSummary(calendarsSummary);
        }

        return true;
    }
}
