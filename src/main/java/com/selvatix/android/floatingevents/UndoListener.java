/*
 * Undoes a title change on the activity's current event. The title captured at construction is put
 * back and written to the calendar, and the list row at currentPosition is refreshed.
 */
package com.selvatix.android.floatingevents;

import android.view.View;

/**
 * On click, restores the current event's title, saves it and refreshes the list
 */
class UndoListener implements View.OnClickListener {
    final MainActivity activity;
    final String title;

    UndoListener(MainActivity activity, String title) {
        this.activity = activity;
        this.title = title;
    }

    @Override
    public void onClick(View v) {
        activity.currentEvent.setTitle(title);
        activity.currentEvent.saveToCalendar(activity.context);
        activity.emptyView.setVisibility(View.GONE);
        activity.eventAdapter.updateEvent(activity.currentEvent, activity.currentPosition);
        // Scrolls only when the event is the first row, bringing that row back into view.
        if (activity.currentPosition == 0) {
            activity.recyclerView.scrollToPosition(activity.currentPosition);
        }
    }
}
