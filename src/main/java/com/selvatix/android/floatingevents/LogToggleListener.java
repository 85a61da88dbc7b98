/*
 * Shows the log switch's state as ON or OFF in its summary and always accepts the change;
 * switching logging on deletes any existing alarms.log.txt in the app's external files directory
 * so writing starts afresh.
 */
package com.selvatix.android.floatingevents;

import android.preference.Preference;

import java.io.File;

class LogToggleListener implements Preference.OnPreferenceChangeListener {

    final SettingsActivity.SettingsFragment fragment;

    LogToggleListener(SettingsActivity.SettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object value) {
        Boolean isWriteLogOn = (Boolean) value;
        preference.setSummary("Writing log is " + (isWriteLogOn ? "ON" : "OFF"));

        if (isWriteLogOn) {
            File dir = SettingsActivity.appContext.getExternalFilesDir(null);
            File file = new File(dir, "alarms.log.txt");
            if (file.isFile()) {
                file.delete();
            }
        }
        return true;
    }
}
