/*
 * Shows the tagged events of the calendar chosen in settings, from any past due date up to a set
 * number of days ahead, in a RecyclerView. When there is no calendar, no event or no permission,
 * it shows an empty view with a message and an optional button instead. onResume decides whether
 * to load the events, explain the permission, or ask for calendar access. A left swipe strips the
 * tag from the title and saves it at once, with an undo. A right swipe opens
 * MoveEventDialogFragment, whose callbacks act on the currentEvent and currentPosition that
 * onItemSwiped set just before. Tips come one after another from a string array.
 */
package com.selvatix.android.floatingevents;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;

import static android.Manifest.permission.READ_CALENDAR;
import static android.Manifest.permission.WRITE_CALENDAR;

/**
 * Lists the floating events of the chosen calendar; a swipe marks one done or moves it
 */
public class MainActivity extends AppCompatActivity implements TipDialogFragment.TipDialogListener,
        MoveEventDialogFragment.MoveEventDialogListener, SwipeTouchCallback.FlevRecyclerItemTouchHelperListener {
    private static final int PERMISSIONS_REQUEST = 1;
    /**
     * One day in milliseconds, 86,400,000, used to turn the days-ahead setting into a time range.
     */
    private final Long dayMillis = 24 * 60 * 60 * 1000L;

    Context context;
    Activity activity;
    /**
     * Replaced on every load. Positions in this list are the positions the swipe callbacks
     * receive.
     */
    ArrayList<CalendarEvent> events = new ArrayList<>();
    DateFormat dateFormat = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.LONG);
    /**
     * Set by onItemSwiped and read later by the move dialog callbacks.
     */
    CalendarEvent currentEvent;
    int currentPosition;
    View emptyView;
    EventsAdapter eventAdapter;
    RecyclerView recyclerView;
    private String floatingEventTag;
    private int tipIndex;
    /**
     * Limits the permission request to once per activity instance, so a request refused at once
     * without a dialog does not start again on each resume.
     */
    private boolean permissionsRequested;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        activity = this;
        setContentView(R.layout.activity_main);
        setSupportActionBar(findViewById(R.id.toolbar));

        emptyView = findViewById(R.id.empty_view);
        recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Allows only horizontal swipes and no drag. This activity receives the swipes through
        // onItemSwiped.
        new ItemTouchHelper(new SwipeTouchCallback(0, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT, this))
                .attachToRecyclerView(recyclerView);

        findViewById(R.id.button_settings).setOnClickListener(new OpenSettingsListener(this));
        findViewById(R.id.button_tip).setOnClickListener(new ShowTipListener(this));
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (hasCalendarPermissions()) {
            loadEvents();
        } else if (ActivityCompat.shouldShowRequestPermissionRationale(this, READ_CALENDAR)) {
            showEmpty(R.string.permission_rationale, R.string.permission_button,
                    new PermissionRationaleListener(this, PERMISSIONS_REQUEST));
        } else if (!permissionsRequested) {
            permissionsRequested = true;
            ActivityCompat.requestPermissions(this, new String[]{READ_CALENDAR, WRITE_CALENDAR}, PERMISSIONS_REQUEST);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Both permissions are checked again, whatever the grant results say. If either is
        // missing, the explanation is shown without a button.
        if (hasCalendarPermissions()) {
            loadEvents();
        } else {
            showEmpty(R.string.permission_rationale, 0, null);
        }
    }

    private boolean hasCalendarPermissions() {
        return ContextCompat.checkSelfPermission(this, READ_CALENDAR) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this, WRITE_CALENDAR) == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_about) {
            startActivity(new Intent(this, AboutActivity.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Loads the floating events due within the chosen days ahead, sorted by due date
     */
    void loadEvents() {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        final String calendar = prefs.getString("pref_kalendarze", "");
        floatingEventTag = prefs.getString("pref_floating_event_tag", "#");
        events = new ArrayList<>();
        if (!calendar.isEmpty()) {
            // With the default "30", the end is now plus 2,592,000,000 ms. Together with a start
            // of 0, this keeps every overdue event in the list.
            final long end = Calendar.getInstance().getTimeInMillis()
                    + Long.parseLong(prefs.getString("pref_days_end_offset", "30")) * dayMillis;
            events = CalendarEventQuery.getInstance().queryEvents(this, calendar, 0, end, floatingEventTag);
            Collections.sort(events);
        }

        final DisplayOptions options = new DisplayOptions();
        options.showDescription = true;
        options.showDueDate = true;
        options.showDaysToDueDate = true;
        options.dueDatePrefix = FlevIntentService.DUE_DATE_PREFIX;
        options.floatingEventTag = floatingEventTag;
        options.dueDateSeparator = FlevIntentService.DUE_DATE_SEPARATOR;
        @SuppressWarnings("unchecked")
        final ArrayList<Object> items = (ArrayList<Object>) (ArrayList<?>) events;
        eventAdapter = new EventsAdapter(items, recyclerView, new EventItemActionListener(this), options);
        recyclerView.setAdapter(eventAdapter);

        if (calendar.isEmpty()) {
            showEmpty(R.string.empty_no_calendar, R.string.settings, new OpenSettingsListener(this));
        } else if (events.isEmpty()) {
            showEmpty(R.string.empty_no_events, 0, null);
        } else {
            emptyView.setVisibility(View.GONE);
        }
    }

    private void showEmpty(int text, int buttonText, View.OnClickListener buttonListener) {
        ((TextView) findViewById(R.id.empty_text)).setText(text);
        final Button button = findViewById(R.id.empty_button);
        // buttonText is read only when a listener is given, so callers pass 0 when there is no
        // listener.
        button.setVisibility(buttonListener == null ? View.GONE : View.VISIBLE);
        if (buttonListener != null) {
            button.setText(buttonText);
            button.setOnClickListener(buttonListener);
        }
        emptyView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onItemSwiped(RecyclerView.ViewHolder viewHolder, int direction, int position) {
        currentEvent = events.get(position);
        currentPosition = position;
        if (direction == ItemTouchHelper.LEFT) {
            // The old title is kept for the undo. Every occurrence of the tag is removed and the
            // rest is trimmed, so "Pay the bills #" becomes "Pay the bills".
            final String title = currentEvent.getTitle();
            currentEvent.setTitle(title.replace(floatingEventTag, "").trim());
            currentEvent.saveToCalendar(this);
            eventAdapter.removeItem(position);
            Snackbar.make(recyclerView, R.string.event_done, Snackbar.LENGTH_LONG)
                    .setAction(R.string.undo, new UndoListener(this, title))
                    .show();
            // The empty message appears once the last item has been swiped away.
            if (events.isEmpty()) {
                showEmpty(R.string.empty_no_events, 0, null);
            }
        } else {
            final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
            final Bundle arguments = new Bundle();
            arguments.putLong("startDate", currentEvent.getStartMillis());
            // A period confirmed earlier for this event id is offered again. Otherwise the dialog
            // gets only the start date.
            if (prefs.contains("period_" + currentEvent.getId())) {
                arguments.putInt("period", prefs.getInt("period_" + currentEvent.getId(), 1));
                arguments.putInt("periodType", prefs.getInt("periodType_" + currentEvent.getId(), 2));
            }
            final MoveEventDialogFragment dialog = new MoveEventDialogFragment();
            dialog.setArguments(arguments);
            dialog.show(getSupportFragmentManager(), "move");
        }
    }

    @Override
    public void onMoveConfirmed(DialogFragment dialog, Calendar date, int period, int periodType) {
        // Start and end move by the same shift, so the length stays the same. An hour-long event
        // from 10:00 moved to 10:00 a week later still ends at 11:00.
        final long shift = date.getTimeInMillis() - currentEvent.getStartMillis();
        currentEvent.setStartMillis(date.getTimeInMillis());
        currentEvent.setEndMillis(currentEvent.getEndMillis() + shift);
        currentEvent.saveToCalendar(this);
        // The period is stored per event id and is read by the next right swipe on the same event.
        PreferenceManager.getDefaultSharedPreferences(this).edit()
                .putInt("period_" + currentEvent.getId(), period)
                .putInt("periodType_" + currentEvent.getId(), periodType)
                .apply();
        // Reloading rebuilds the adapter. A moved event leaves the list when it falls past the
        // days-ahead window, and otherwise returns in its sorted place.
        loadEvents();
    }

    @Override
    public void onMoveCancelled(DialogFragment dialog) {
        // Redraws the swiped row at the remembered position so that it shows again after the
        // dialog closes.
        eventAdapter.notifyItemChanged(currentPosition);
    }

    /**
     * Shows the next tip
     */
    void showTip() {
        final String[] tips = getResources().getStringArray(R.array.tips);
        final Bundle arguments = new Bundle();
        // The number shown counts from 1 while the index counts from 0. With five tips, index 4
        // shows "5" of "5", and the next call starts again at index 0.
        arguments.putString("tip_text", tips[tipIndex]);
        arguments.putString("tip_no", String.valueOf(tipIndex + 1));
        arguments.putString("tip_qt", String.valueOf(tips.length));
        tipIndex = (tipIndex + 1) % tips.length;

        final TipDialogFragment dialog = new TipDialogFragment();
        dialog.setArguments(arguments);
        dialog.show(getSupportFragmentManager(), "tip");
    }

    @Override
    public void onTipNeutralClicked(DialogFragment dialog) {
        showTip();
    }
}
