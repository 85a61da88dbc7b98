package com.selvatix.android.floatingevents;

/**
 * What the events list shows, and how the due-date note in a description is found
 */
class DisplayOptions {
    boolean showDescription;
    boolean showDueDate;
    boolean showDaysToDueDate;
    String dueDatePrefix;
    String floatingEventTag;
    String dueDateSeparator;
}
