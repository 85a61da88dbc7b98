/*
 * Feeds a RecyclerView from one mixed list in which CalendarEvent entries become event rows and
 * every other entry, expected to be a String, becomes a section header. Event rows show the title,
 * an optional description, the due date and a rounded time-to-due label, and DisplayOptions
 * decides on every bind which of these appear. Items are inserted and removed through methods that
 * also notify the view. Each event row's click and long-click handlers receive that row's holder
 * and this adapter.
 */
package com.selvatix.android.floatingevents;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class EventsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final Long dayMillis = 24 * 60 * 60 * 1000L;
    /**
     * Replaced by the caller's list in the constructor, so the caller and the adapter share it;
     * changes made outside addItem and removeItem need their own notify calls.
     */
    private ArrayList<Object> items = new ArrayList<>();
    private RecyclerView recyclerView;
    final ItemActionListener actionListener;
    private DisplayOptions settings;

    @Override
    public int getItemViewType(int position) {
        // 0 selects the event layout and 1 the header layout in onCreateViewHolder; any non-event
        // item is treated as a header and cast to String when bound.
        if (items.get(position) instanceof CalendarEvent) {
            return 0;
        } else {
            return 1;
        }
    }

    public void removeItem(int position) {
        items.remove(position);
        notifyItemRemoved(position);
    }

    public EventsAdapter(ArrayList<Object> itemsList, RecyclerView recyclerView, ItemActionListener _actionListener, DisplayOptions displaySettings) {
        items = itemsList;
        this.recyclerView = recyclerView;
        actionListener = _actionListener;
        settings = displaySettings;
    }

    public class MyItemViewHolder extends RecyclerView.ViewHolder {
        public TextView titleView;
        public TextView descriptionView;
        public TextView dayView;
        public TextView monthView;
        public TextView yearView;
        public TextView dueDateView;
        public TextView daysToDueDateView;
        public RelativeLayout backgroundLayout,
                foregroundLayout;

        public MyItemViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.event_title);
            descriptionView = itemView.findViewById(R.id.event_description);
            dayView = itemView.findViewById(R.id.event_day);
            monthView = itemView.findViewById(R.id.event_month);
            yearView = itemView.findViewById(R.id.event_year);
            dueDateView = itemView.findViewById(R.id.event_due_date);
            daysToDueDateView = itemView.findViewById(R.id.event_days_to_due_date);
            backgroundLayout = itemView.findViewById(R.id.view_flev_background);
            foregroundLayout = itemView.findViewById(R.id.view_flev_foreground);

            itemView.setOnClickListener(new ItemClickListener(this, EventsAdapter.this));
            itemView.setOnLongClickListener(new ItemLongClickListener(this, EventsAdapter.this));
        }
    }

    private class MyHeaderViewHolder extends RecyclerView.ViewHolder {
        public TextView titleView;

        public MyHeaderViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.header_title);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * pos may range from 0 to the current size; larger values make ArrayList.add throw before any
     * notification is sent.
     */
    public void addItem(Object obj, int pos) {
        items.add(pos, obj);

        notifyItemInserted(pos);
        notifyItemChanged(pos);
    }

    /**
     * Inserts the event at pos through addItem, so the item already at pos moves down rather than
     * being replaced.
     */
    public void updateEvent(CalendarEvent event, int pos) {
        addItem(event, pos);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        if (viewType == 0) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.flev_list_item, parent, false);
            return new MyItemViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.header_list_item, parent, false);
            return new MyHeaderViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof MyItemViewHolder) {
            MyItemViewHolder vh = (MyItemViewHolder) holder;
            CalendarEvent item = (CalendarEvent) items.get(position);

            vh.titleView.setText(item.getTitle());
            if (settings.showDescription) {
                vh.descriptionView.setText(item.getDescription());
                // An empty description hides the view even when descriptions are enabled, so no
                // blank line is left in the row.
                if (item.getDescription().isEmpty()) {
                    vh.descriptionView.setVisibility(View.GONE);
                } else {
                    vh.descriptionView.setVisibility(View.VISIBLE);
                }
            } else {
                vh.descriptionView.setVisibility(View.GONE);
            }

            Date date = new Date();

            // An all-day event's stored end is the following midnight, so one day is taken off to
            // show the event's own last day.
            date.setTime(item.getEndMillis() - (item.getAllDay() == 1 ? dayMillis : 0));

            DateFormat df = DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.getDefault());

            if (settings.showDueDate) {
                vh.dueDateView.setText(df.format(date));
                vh.dueDateView.setVisibility(View.VISIBLE);
            } else {
                vh.dueDateView.setVisibility(View.GONE);
            }

            if (settings.showDaysToDueDate) {
                Integer daysToDueDateUnit;
                // Recomputed on every bind, so a date written in the description can take over
                // from the stored end once the event is close to due.
                Integer daysToDueDate = item.computeDaysToDueDate(settings.dueDatePrefix, settings.floatingEventTag, settings.dueDateSeparator);
                Integer daysToShow = Math.abs(daysToDueDate);

                String dToShowUnit;
                // The unit is chosen from the absolute count, but the signed count is divided and
                // rounded: 45 days gives 1.5, rounded to 2 months; -10 days gives -1.43, rounded
                // to -1 week; 7 days stays 7 days.
                if (daysToShow >= 365) {
                    daysToDueDateUnit = Math.round(daysToDueDate / 365f);
                    dToShowUnit = "y";
                } else if (daysToShow > 30) {
                    daysToDueDateUnit = Math.round(daysToDueDate / 30f);
                    dToShowUnit = "m";
                } else if (daysToShow > 7) {
                    daysToDueDateUnit = Math.round(daysToDueDate / 7f);
                    dToShowUnit = "w";
                } else {
                    daysToDueDateUnit = daysToDueDate;
                    dToShowUnit = "d";
                }

                // A "+" is prefixed only when the count cached at construction is positive, and
                // negative values carry their own minus sign, so 45 days shows "(+2m)" and -10
                // days shows "(-1w)".
                vh.daysToDueDateView.setText("(" + (item.getDaysToDueDate() > 0 ? "+" : "") + daysToDueDateUnit + dToShowUnit + ")");
                vh.daysToDueDateView.setVisibility(View.VISIBLE);
            } else {
                vh.daysToDueDateView.setVisibility(View.GONE);
            }
        } else {
            MyHeaderViewHolder vh = (MyHeaderViewHolder) holder;
            String headerTitle = (String) items.get(position);

            vh.titleView.setText(headerTitle);
        }
    }
}
