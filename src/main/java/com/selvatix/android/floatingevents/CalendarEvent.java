/*
 * Holds one calendar event's fields as read from the calendar provider and works out how many days
 * remain until it is due. Wherever a due date is derived, an all-day event's stored end is moved
 * back one day, so the due day is the event's own day rather than the following midnight.
 * rollForwardBy shifts the whole event by whole days toward a given date, and saveToCalendar
 * writes the fields back to the provider row with the same id.
 */
package com.selvatix.android.floatingevents;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.provider.CalendarContract;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.Calendar;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CalendarEvent implements Comparable<CalendarEvent> {
    private Long id = 0L;
    private String title = "",
            description = "",
            floatingEventTag = "";
    private Long startMillis = 0L,
            endMillis = 0L;
    private Long allDay = 0L;
    /**
     * One day in milliseconds, 86,400,000, used to pull an all-day event's end back to its last
     * day.
     */
    private final Long dayMillis = 24 * 60 * 60 * 1000L;
    private String timeZone = "";
    private Integer daysToDueDate = 222;
    private DateFormat dateFormat = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.LONG);

    public CalendarEvent(String _title, String _description, Long _startMillis, Long _endMillis, Long _allDay, Long _id, String _floatingEventTag, String _timeZone) {
        setTitle(_title);
        setDescription(_description);
        setId(_id);
        setStartMillis(_startMillis);
        setEndMillis(_endMillis);
        setAllDay(_allDay);
        setFloatingEventTag(_floatingEventTag);
        setTimeZone(_timeZone);

        // Cached once from the adjusted end relative to now; the setters and rollForwardBy leave
        // it unchanged, and EventsAdapter reads it for the sign of the displayed count.
        daysToDueDate = daysBetween(null, _endMillis - (_allDay == 1 ? dayMillis : 0));
    }

    public void setFloatingEventTag(String _tag) {
        floatingEventTag = _tag;
    }

    public Long getStartMillis() {
        return startMillis;
    }

    public void setTitle(String _title) {
        title = _title;
    }

    public String getDescription() {
        return description;
    }

    public String getTimeZone() {
        return timeZone;
    }

    public String getTitle() {
        return title;
    }

    public Long getId() {
        return id;
    }

    @Override
    public String toString() {
        return "FloatingEvent{" +
                "id='" + id + '\'' +
                ", description='" + description + '\'' +
                ", title=" + title +
                ", floating_event_tag='" + floatingEventTag + '\'' +
                ", data_start_milis=" + startMillis +
                ", data_end_milis=" + endMillis +
                ", czy_all_day=" + allDay +
                ", time_zone='" + timeZone + '\'' +
                ", days_to_data_end='" + daysToDueDate + '\'' +
                '}';
    }

    public Long getEndMillis() {
        return endMillis;
    }

    public void setStartMillis(Long _startMillis) {
        startMillis = _startMillis;
    }

    public void setId(Long _id) {
        id = _id;
    }

    public void setEndMillis(Long _endMillis) {
        endMillis = _endMillis;
    }

    public void setTimeZone(String _timeZone) {
        timeZone = _timeZone;
    }

    public Integer getDaysToDueDate() {
        return daysToDueDate;
    }

    @Override
    public int compareTo(CalendarEvent other) {
        // Compares adjusted ends, so an all-day event stored as ending Tuesday 00:00 sorts as
        // Monday 00:00, ahead of an event ending Monday 09:00 in the same zone.
        return
                Long.valueOf(this.endMillis - (this.allDay == 1 ? this.dayMillis : 0))
                        .compareTo(Long.valueOf(other.endMillis - (other.allDay == 1 ? other.dayMillis : 0)));
    }

    public void setDescription(String _description) {
        description = _description;
    }

    public Long getAllDay() {
        return allDay;
    }

    public void setAllDay(Long _allDay) {
        allDay = _allDay;
    }

    public void rollForwardBy(Calendar c) {

        // The end is read as an instant and then placed in the event's own zone (an unknown zone
        // id falls back to GMT), so the day additions keep its wall-clock time there; the start
        // moves by the same millisecond delta, preserving the duration.
        Calendar event_end = Calendar.getInstance();
        event_end.setTimeInMillis(endMillis);
        event_end.setTimeZone(TimeZone.getTimeZone(timeZone));

        long offset = countDays(event_end, c);

        event_end.add(Calendar.DAY_OF_MONTH, (int) offset);
        this.startMillis += event_end.getTimeInMillis() - endMillis;
        this.endMillis = event_end.getTimeInMillis();
    }

    public void saveToCalendar(Context context) {
        try {
            ContentValues values = new ContentValues();
            values.put(CalendarContract.Events.TITLE, String.valueOf(title));
            values.put(CalendarContract.Events.DESCRIPTION, String.valueOf(description));

            values.put(CalendarContract.Events.DTEND, String.valueOf(endMillis));
            values.put(CalendarContract.Events.DTSTART, String.valueOf(startMillis));
            if (this.allDay == 1)
                values.put(CalendarContract.Events.ALL_DAY, "1");
            values.put(CalendarContract.Events.EVENT_TIMEZONE, String.valueOf(timeZone));

            // Updates the existing row whose id came from the query rather than inserting a new
            // one; ALL_DAY is left out of the update unless it is 1.
            final Uri recordURI = ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, this.id);

            context.getContentResolver().update(recordURI, values, null, null);
        } catch (Exception e) {}
    }

    /**
     * Counts whole-day steps from start toward end at start's time of day. Forward: Mon 10:00 to
     * Wed 09:00 takes 2 steps (Tue 10:00, Wed 10:00), landing at or after end. Backward: Fri 10:00
     * to Wed 09:00 steps down to Tue 10:00, giving -3, and the +1 correction returns -2, landing
     * on Wed 10:00. Equal instants give 0.
     */
    private long countDays(Calendar start, Calendar end) {
        Calendar date = (Calendar) start.clone();

        long daysBetween = 0;
        if (date.before(end)) {
            while (date.before(end)) {
                date.add(Calendar.DAY_OF_MONTH, 1);
                daysBetween++;
            }
        } else {
            while (date.after(end)) {
                date.add(Calendar.DAY_OF_MONTH, -1);
                daysBetween--;
            }
        }

        return daysBetween >= 0 ? daysBetween : daysBetween + 1;
    }

    /**
     * A null startDate means the current moment; both dates use the default time zone, and null is
     * returned if the calculation throws.
     */
    private Integer daysBetween(Long startDate, Long endDate) {
        Integer diffDays = null;

        try {
            Calendar date1 = Calendar.getInstance();
            if (startDate != null) //today
                date1.setTimeInMillis(startDate);
            // Both dates are set to noon before subtracting, so time of day drops out and rounding
            // absorbs 23- or 25-hour days: noon today to noon two days later across a
            // spring-forward change is 47 hours, 1.96 days, rounded to 2.
            date1.set(Calendar.HOUR_OF_DAY, 12);
            date1.set(Calendar.MINUTE, 0);
            date1.set(Calendar.SECOND, 0);
            date1.set(Calendar.MILLISECOND, 0);

            Calendar date2 = Calendar.getInstance();
            date2.setTimeInMillis(endDate);
            date2.set(Calendar.HOUR_OF_DAY, 12);
            date2.set(Calendar.MINUTE, 0);
            date2.set(Calendar.SECOND, 0);
            date2.set(Calendar.MILLISECOND, 0);

            final Float diff = (date2.getTimeInMillis() - date1.getTimeInMillis()) / (24f * 60 * 60 * 1000);

            diffDays = Math.round(diff);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return diffDays;
    }

    public Integer computeDaysToDueDate(String dueDatePrefix, String floatingEventTag, String dueDateSeparator) {
        // The prefix, tag and separator are inserted as raw regex text, and group 1 captures what
        // follows the separator up to a closing parenthesis. The floatingEventTag parameter
        // shadows the field of the same name.
        Pattern pattern = Pattern.compile("\\(" + dueDatePrefix + floatingEventTag + ".+" + dueDateSeparator + "(.+)\\)");
        Matcher matcher = pattern.matcher(this.getDescription());
        Long due_date_day_time;

        final Long _now = Calendar.getInstance().getTimeInMillis();
        // The description is consulted only once the stored end is under a day away or already
        // past. In every other case, and when nothing matches or the text does not parse with the
        // SHORT date, LONG time format of the default locale, the adjusted stored end is used.
        if ((this.getEndMillis() - _now) < dayMillis) // due date is less than a day away or already passed
        {
            if (matcher.find()) {
                try {
                    due_date_day_time = dateFormat.parse(matcher.group(1)).getTime() -
                            (this.getAllDay() == 1 ? dayMillis : 0);

                } catch (ParseException e) {
                    due_date_day_time = this.getEndMillis() - (this.getAllDay() == 1 ? dayMillis : 0);
                }
            } else {
                due_date_day_time = this.getEndMillis() - (this.getAllDay() == 1 ? dayMillis : 0);
            }
        } else {
            due_date_day_time = this.getEndMillis() - (this.getAllDay() == 1 ? dayMillis : 0);
        }

        return this.daysBetween(null, due_date_day_time);
    }
}
