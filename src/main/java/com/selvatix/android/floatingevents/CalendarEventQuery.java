/*
 * Reads events from the calendar provider whose end falls within a time window and turns each row
 * into a CalendarEvent, ordered by end time. One shared instance is handed out through a holder
 * class, so it is built on the first getInstance call. The window applies directly to events
 * stored in local zones and, shifted by the local zone offset, to events stored in UTC.
 */
package com.selvatix.android.floatingevents;

import android.content.Context;
import android.database.Cursor;
import android.provider.CalendarContract;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

public class CalendarEventQuery {
    private static class SingletonHolder {
        private static final CalendarEventQuery INSTANCE = new CalendarEventQuery();
    }

    public static CalendarEventQuery getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private CalendarEventQuery() {}

    /**
     * from_calendars is placed into the SQL text as the body of an IN list, so it must already be
     * a comma-separated list of calendar ids; an empty floatingEventTag_filter adds no title
     * condition.
     */
    public ArrayList<CalendarEvent> queryEvents(Context c, String from_calendars,
                                                long from_dateStart_dtDate, long from_dateEnd_dtDate,
                                                String floatingEventTag_filter) {
        final ArrayList<CalendarEvent> events = new ArrayList<>();

        String selection = null;

        final Calendar startDate = Calendar.getInstance();
        startDate.setTimeInMillis(from_dateStart_dtDate);

        final Calendar endDate = (Calendar)startDate.clone();
        endDate.setTimeInMillis(from_dateEnd_dtDate);

        final String[] EVENT_PROJECTION;

        selection = "(( dtend >= ? ) AND ( dtend < ? ) AND (" + CalendarContract.Events.EVENT_TIMEZONE + "<>'UTC'))";

        selection += " OR ";

        selection += "(( dtend >= ? ) AND ( dtend < ? ) AND (" + CalendarContract.Events.EVENT_TIMEZONE + "='UTC'))";

        selection = "(" + selection + ") AND (" + CalendarContract.Events.CALENDAR_ID + " IN (" + from_calendars + ")) AND ("
                + CalendarContract.Events.DELETED + " != 1)";

        if (!floatingEventTag_filter.isEmpty())
            selection += " AND " + CalendarContract.Events.TITLE + " LIKE ?";

        // These bounds serve the non-UTC branch. The UTC branch adds the offsets in force at
        // startDate: in a zone at UTC+2 including daylight saving, both bounds grow by 7,200,000
        // ms.
        Long from_dateStart_dtLong = startDate.getTimeInMillis();
        Long from_dateEnd_dtLong = endDate.getTimeInMillis();

        // Reversed bounds are swapped, so a window given end-first still matches.
        if (from_dateEnd_dtLong < from_dateStart_dtLong) {
            from_dateStart_dtLong = from_dateEnd_dtLong;
            from_dateEnd_dtLong = startDate.getTimeInMillis();
        }

        // the second pair of bounds is shifted by the local zone offset for events stored in UTC
        String[] selectionArgs = new String[] {
                Long.toString(from_dateStart_dtLong),
                Long.toString(from_dateEnd_dtLong),
                Long.toString(from_dateStart_dtLong + startDate.get(Calendar.ZONE_OFFSET) + startDate.get(Calendar.DST_OFFSET)),
                Long.toString(from_dateEnd_dtLong + startDate.get(Calendar.ZONE_OFFSET) + startDate.get(Calendar.DST_OFFSET))
        };
        // The title pattern goes last to match the placeholder order of four range bounds followed
        // by the LIKE, and its wildcards match the tag anywhere in the title.
        if (!floatingEventTag_filter.isEmpty()) {
            selectionArgs = Arrays.copyOf(selectionArgs, selectionArgs.length + 1);
            selectionArgs[selectionArgs.length - 1] = "%" + floatingEventTag_filter + "%";
        }

        EVENT_PROJECTION = new String[]{
                CalendarContract.Events._ID,
                CalendarContract.Events.TITLE,
                CalendarContract.Events.DTSTART,
                CalendarContract.Events.DTEND,
                CalendarContract.Events.ALL_DAY,
                CalendarContract.Events.DESCRIPTION,
                CalendarContract.Events.EVENT_TIMEZONE
        };

        Cursor cursor = null;

        try {
            // EVENT_PROJECTION[3] is DTEND, so rows arrive in ascending end order and the column
            // indexes below follow the projection order.
            cursor = c.getContentResolver().query(CalendarContract.Events.CONTENT_URI, EVENT_PROJECTION, selection, selectionArgs, EVENT_PROJECTION[3] + " ASC");
            if (cursor.moveToFirst()) {
                do {
                    // These defaults stay in place for any column read that throws, so such a row
                    // still yields an event built from whatever was read.
                    Long event_id = 0L;
                    String title = "N/A";
                    Long dateStartMillis = 0L;
                    Long dateEndMillis = 0L;
                    Long all_day = 0L;
                    String description = "";
                    String timeZone = "N/A";
                    try {
                        event_id = cursor.getLong(0);
                        title = cursor.getString(1);

                        dateStartMillis = cursor.getLong(2);
                        dateEndMillis = cursor.getLong(3);
                        all_day = cursor.getLong(4);

                        description = cursor.getString(5);
                        if (description == null)
                            description = "";

                        timeZone = cursor.getString(6);
                    } catch (Exception e) {}

                    try {
                        // Every event gets the tag "#" here, whatever filter was used.
                        events.add(new CalendarEvent(title, description, dateStartMillis, dateEndMillis, all_day, event_id, "#", timeZone));
                    } catch (Exception e) {}
                } while (cursor.moveToNext());
            }

        } catch (Exception ignore) {
            // If the query or the row loop throws, the events gathered so far are returned.
            return events;
        }

        try {
            cursor.close();
        } catch (Exception ignore2) {}

        return events;
    }
}
