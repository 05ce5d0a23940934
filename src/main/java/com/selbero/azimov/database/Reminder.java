/*
 * Describes what the reminder and calendar screens ask of an item. Only the id, the past state and
 * three dialog labels are required. Every other member has a default that does nothing or returns
 * 0, false or null. A kind that overrides none of them is therefore not remindable, not in a
 * calendar, and has no reminders, and callers must handle null titles, dates and messages.
 */
package com.selbero.azimov.database;

import java.util.Date;

/**
 * An item the user can be reminded of (a session, a meeting), as the reminder and calendar
 * screens see it: its times, the labels and messages of the reminder dialogs and its reminder
 * and calendar state. Every kind of item gives its id, whether it is past and the labels every
 * dialog shows; the other members have neutral defaults (nothing set, nothing linked) for the
 * kinds that do not support them.
 */
public interface Reminder {
    long getEventId();

    boolean isPast();

    String getRemoveAllLabel();

    String getOnlyThisLabel();

    String getApplyAllMessage();

    /**
     * Does nothing by default, so for a kind that does not override it this call changes no
     * reminder state.
     */
    default void setReminder(boolean enabled) {
    }

    default void onStart() {
    }

    default void onStop() {
    }

    default void onReminderAdded() {
    }

    default void onReminderRemoved() {
    }

    default void applyReminder(int type, long id) {
    }

    default long getReminderId() {
        // The id defaults to 0, consistent with countReminders returning 0 and hasReminder
        // returning false.
        return 0L;
    }

    default long getLocalId() {
        return 0L;
    }

    default int getReminderType() {
        return 0;
    }

    default int getReminderMinutes() {
        return 0;
    }

    default int getCalendarId() {
        return 0;
    }

    default int countReminders() {
        return 0;
    }

    default boolean isRemindable() {
        return false;
    }

    default boolean isInCalendar() {
        return false;
    }

    default boolean isEventValid() {
        return false;
    }

    default boolean isCalendarLinked() {
        return false;
    }

    default boolean hasReminderType(int type) {
        return false;
    }

    default boolean hasReminder() {
        return false;
    }

    default boolean hasMultiple() {
        return false;
    }

    default String getTitle() {
        return null;
    }

    default String getSubtitle() {
        return null;
    }

    default String getDescription() {
        return null;
    }

    default String getPlace() {
        return null;
    }

    default String getReminderTitle() {
        return null;
    }

    default String getEventTitle() {
        return null;
    }

    default String getEventSlug() {
        return null;
    }

    default String getEventShareUrl() {
        return null;
    }

    default String getRemovingAllMessage() {
        return null;
    }

    default String getRemoveAllMessage() {
        return null;
    }

    default String getAddThisMessage() {
        return null;
    }

    default String getAddAllMessage() {
        return null;
    }

    default String getAddThisLabel() {
        return null;
    }

    default String getAddAllLabel() {
        return null;
    }

    default String getAllLabel() {
        return null;
    }

    default String getAllEventsLabel() {
        return null;
    }

    default Date getStart() {
        return null;
    }

    default Date getEnd() {
        return null;
    }

    default Date getStartDate() {
        return null;
    }

    default Date getEndDate() {
        return null;
    }

    default void linkCalendarEvent(int calendarId, long eventId) {
    }

    default void removeFromCalendar(boolean removeReminder) {
    }

    default boolean addReminder(int reminder) {
        // Returns false by default, so the add is reported as not done.
        return false;
    }
}
