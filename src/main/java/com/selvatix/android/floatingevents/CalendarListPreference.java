/*
 * Fills a list preference from the device calendar provider when it is built: it queries the
 * visible calendars and turns each row into one entry, which shows the calendar name and stores
 * the calendar ID as text.
 */
package com.selvatix.android.floatingevents;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.preference.ListPreference;
import android.provider.CalendarContract;
import android.util.AttributeSet;

import java.util.ArrayList;
import java.util.List;

public class CalendarListPreference extends ListPreference {

    public CalendarListPreference(Context context, AttributeSet attrs) {
        super(context, attrs);

        String[] projection =
                new String[]{
                        CalendarContract.Calendars._ID,
                        CalendarContract.Calendars.NAME,
                };
        // Only calendars whose visible flag equals 1 are returned, with the 1 bound through the ?
        // placeholder.
        String selection = "(" + CalendarContract.Calendars.VISIBLE + " = ?" + ")";
        String[] selectionArgs = new String[]{"1"};

        List<CharSequence> listEntries = new ArrayList<>();
        List<CharSequence> listEntryValues = new ArrayList<>();

        ContentResolver cr = context.getContentResolver();
        Cursor cursor = cr.query(CalendarContract.Calendars.CONTENT_URI, projection, selection, selectionArgs, null);

        // Indexes 0 and 1 follow the projection order, so reordering the projection would swap ID
        // and name.
        while (cursor.moveToNext()) {
            Long calID = cursor.getLong(0);
            String displayName = cursor.getString(1);

            // Both lists grow together, so entry i and value i always describe the same calendar.
            listEntryValues.add(String.valueOf(calID));
            listEntries.add(displayName);
        }
        cursor.close();

        setEntries(listEntries.toArray(new CharSequence[0]));
        setEntryValues(listEntryValues.toArray(new CharSequence[0]));
    }
}
