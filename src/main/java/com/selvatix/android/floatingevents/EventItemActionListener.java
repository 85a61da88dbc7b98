/*
 * Opens the tapped event in whatever activity handles viewing a calendar event URI. The position
 * indexes the activity's events list, and that event's id is appended to the Events content URI.
 * Long clicks do nothing.
 */
package com.selvatix.android.floatingevents;

import android.content.ContentUris;
import android.content.Intent;
import android.net.Uri;
import android.provider.CalendarContract;
import android.view.View;

import java.util.TimeZone;

/**
 * Listens on event list item click event, opens the clicked event in the calendar app
 */
class EventItemActionListener implements ItemActionListener {
    final MainActivity activity;

    EventItemActionListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(View view, int position) {
        CalendarEvent event = activity.events.get(position);
        // Switches the activity's shared date format to the event's own time zone. The change
        // stays in place after the click for any later formatting done through that format.
        activity.dateFormat.setTimeZone(TimeZone.getTimeZone(event.getTimeZone()));

        Uri uri = ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, event.getId());
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(uri);
        activity.startActivity(intent);
    }

    @Override
    public void onItemLongClick(View view, int position) {
    }
}
