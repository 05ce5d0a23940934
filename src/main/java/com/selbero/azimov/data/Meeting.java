/*
 * Stores a user-created meeting in the meeting table, with free-form key/value extras in
 * meeting_extra and its attendees held through MeetingAttendees. Loading goes through
 * MeetingHydrator, which LEFT JOINs meeting_extra on the meeting id and reads one extra per joined
 * row. save runs in one transaction: it tries an insert, and if a constraint fails it updates the
 * row with the same original_id and reads back its _id. It then rekeys the attendees to that id
 * and rewrites each extra. MeetingReminder adapts a meeting to the Reminder interface: it
 * schedules an alarm a set number of minutes before the start, records reminder and calendar ids
 * on the meeting, and saves it.
 */
package com.selbero.azimov.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.format.DateUtils;

import com.selbero.azimov.R;
import com.selbero.azimov.Controller;
import com.selbero.azimov.database.Reminder;
import com.selbero.azimov.favorites.EventFavorites;
import com.selbero.azimov.favorites.UserDataDatabase;
import com.selbero.azimov.menu.MeetingAttendees;
import com.selbero.azimov.util.CalendarHelper;
import com.selbero.azimov.util.DateUtil;
import com.selbero.azimov.util.SqliteDB;
import com.selbero.azimov.util.Util;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sqlcipher.SQLException;
import net.sqlcipher.database.SQLiteDatabase;

public class Meeting extends DataObject {

    public static String tableName = "meeting";

    /**
     * original_id is UNIQUE, so saving a meeting whose original id already exists makes
     * insertOrThrow fail and sends save down the update path. The reminder and calendar columns
     * default to 0 when save leaves them out.
     */
    public static final String CREATE_TABLE = "CREATE TABLE " + tableName +
            "(" +
            MeetingColumn._id.name() + " INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, " +
            MeetingColumn.start_time.name() + " datatime, " +
            MeetingColumn.end_time.name() + " datatime, " +
            MeetingColumn.location.name() + " text," +
            MeetingColumn.color.name() + " text," +
            MeetingColumn.name.name() + " text, " +
            MeetingColumn.top_right_image.name() + " text," +
            MeetingColumn.description.name() + " text," +
            MeetingColumn.original_id.name() + " text UNIQUE," +
            MeetingColumn.reminder.name() + " INTEGER DEFAULT(0)," +
            MeetingColumn.calendar_id.name() + " INTEGER DEFAULT(0), " +
            MeetingColumn.calendar_event_id.name() + " INTEGER DEFAULT(0) )";


    /**
     * serial holds the owning meeting's _id. The only unique key is the autoincrement _id, which
     * is why save deletes an existing key before inserting it.
     */
    public static final String CREATE_EXTRA_TABLE ="CREATE TABLE meeting_extra(_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT," +
            MeetingExtraColumn.key.name() + " text," +
            MeetingExtraColumn.value.name() + " text," +
            MeetingExtraColumn.serial.name() + " INTEGER)";

    /**
     * Declaration order defines cursor column indices. allColumnsList selects in this order, and
     * the readers use ordinal() as the column index. This order differs from the CREATE TABLE
     * order, so a cursor over a plain SELECT * would not line up.
     */
    public enum MeetingColumn {
        name,
        start_time,
        end_time,
        location,
        _id,
        original_id,
        color,
        description,
        top_right_image,
        reminder,
        calendar_id,
        calendar_event_id;

        /**
         * Qualifying with the table name is needed in the join, because both meeting and
         * meeting_extra have an _id column.
         */
        public String withTableName() {
            return tableName + "." + name();
        }
    }

    private Date startTime;
    private Date endTime;
    private String description = "";
    private String location = "";
    private MeetingHydrator hydrator = new MeetingHydrator();
    /**
     * Keyed by getSerial at construction, before any row id exists. rebindAttendees rekeys the
     * list once save knows the real id.
     */
    private MeetingAttendees attendees = new MeetingAttendees("" + getSerial());
    /**
     * -1 means not set. save leaves such columns out, so an insert gets the column default and an
     * update keeps the stored value.
     */
    private int reminder = -1;
    private int calendarId = -1;
    private long calendarEventId = -1;

    private String color;
    private String topRightImage;

    /**
     * Extras keyed by name. A repeated key keeps only the last value given to buildDiscoverSelect.
     */
    private Map<String, String> extras = new HashMap<>();

    public enum MeetingExtraColumn {
        key,
        value,
        serial;

        public String withTableName() {
            return "meeting_extra." + name();
        }
    }

    public Meeting(long id) {
        super(id);
    }

    /**
     * The cursor's columns must be in MeetingColumn order, as produced by a query over
     * allColumnsList.
     */
    public Meeting(Cursor c) {
       copyFromCursor(c, this);
    }


    /**
     * Only the original id is set. save then inserts a new row, or updates the existing row that
     * has this original id.
     */
    public Meeting(String id) {
        this.originalSerial = id;
    }


    /**
     * Produces the 15 qualified columns: the 12 meeting columns in enum order, then
     * meeting_extra.key, meeting_extra.value and meeting_extra.serial. The extras therefore start
     * at index 12.
     */
    private String allColumnsList() {
        StringBuilder sb = new StringBuilder();
        for (MeetingColumn column : MeetingColumn.values()) {
            if (sb.length() > 0) {
                sb.append(",");
            }
            sb.append(column.withTableName());
        }

        for (MeetingExtraColumn column : MeetingExtraColumn.values()) {
            if (sb.length() > 0) {
                sb.append(",");
            }
            sb.append(column.withTableName());
        }

        return sb.toString();
    }

    public int getReminder() {
        ensureLoaded();
        return reminder;
    }

    private int getCalendarId() {
        ensureLoaded();
        return calendarId;
    }

    public long getCalendarEventId() {
        ensureLoaded();
        return calendarEventId;
    }

    /**
     * The current attendees are copied out first, because the field is replaced by a fresh
     * MeetingAttendees keyed by the new id. Each attendee is then added to it.
     */
    private void rebindAttendees(long id) {
        List<Attendee> attendees = this.attendees.getAttendees();
        this.attendees = new MeetingAttendees("" + id);
        for (Attendee a : attendees) {
            this.attendees.addAttendee(a);
        }
    }

    /**
     * Uses the same ordinal-as-index mapping as MeetingHydrator.readRow, so both must change
     * together if MeetingColumn changes.
     */
    private void copyFromCursor(Cursor c, Meeting m) {
        m.name = c.getString(MeetingColumn.name.ordinal());
        m.startTime = SqliteDB.getDate(c, MeetingColumn.start_time.ordinal());
        m.endTime = SqliteDB.getDate(c, MeetingColumn.end_time.ordinal());
        m.description = c.getString(MeetingColumn.description.ordinal());
        m.location = c.getString(MeetingColumn.location.ordinal());
        m.serial = c.getInt(MeetingColumn._id.ordinal());
        m.originalSerial = c.getString(MeetingColumn.original_id.ordinal());
        m.color = c.getString(MeetingColumn.color.ordinal());
        m.topRightImage = c.getString(MeetingColumn.top_right_image.ordinal());
        m.reminder = c.getInt(MeetingColumn.reminder.ordinal());
        m.calendarId = c.getInt(MeetingColumn.calendar_id.ordinal());
        m.calendarEventId = c.getInt(MeetingColumn.calendar_event_id.ordinal());
        m.attendees = new MeetingAttendees("" + m.serial);
        attendees.getAttendees();
    }

    public static SQLiteDatabase getUserDataDatabase() {
        return UserDataDatabase.getInstance().openDatabase();
    }

    @Override
    public String getDetailsDisplayType() {
        return getPrefix();
    }

    @Override
    public Reminder getLayout() {
        // A new adapter is created on each call. It keeps no state of its own and reads and writes
        // through the meeting.
        return new MeetingReminder(this);
    }

    /**
     * Label getters read strings from the application context. The scheduling methods store the
     * reminder minutes, calendar id and calendar event id on the meeting and persist them with
     * Meeting.save.
     */
    public static class MeetingReminder implements Reminder {
        Meeting meeting;

        public MeetingReminder(Meeting meeting) {
            this.meeting = meeting;
        }

        @Override
        public String getTitle() {
            return Controller.getContext().getString(R.string.meeting_reminder);
        }

        @Override
        public String getRemovingAllMessage() {
            return Controller.getContext().getString(R.string.removing_all_meetings_from_calendar);
        }

        @Override
        public String getAddThisLabel() {
            return Controller.getContext().getString(R.string.add_this_meeting_to_calendar);
        }

        @Override
        public String getAddAllLabel() {
            return Controller.getContext().getString(R.string.add_all_meetings_to_calendar);
        }

        @Override
        public String getRemoveAllLabel() {
            return Controller.getContext().getString(R.string.remove_all_meetings_from_calendar);
        }

        @Override
        public String getAllLabel() {
            return Controller.getContext().getString(R.string.all_meetings);
        }

        @Override
        public String getOnlyThisLabel() {
            return Controller.getContext().getString(R.string.only_this_meeting);
        }

        @Override
        public long getEventId() {
            return meeting.getCalendarEventId();
        }

        @Override
        public int getCalendarId() {
            return meeting.getCalendarId();
        }

        @Override
        public boolean isEventValid() {
            long eventId = getEventId();
            // An event counts as valid only with a positive stored id that CalendarHelper still
            // finds. The default 0 and the unset -1 both fail.
            return eventId > 0 && CalendarHelper.eventExists(eventId);
        }

        @Override
        public String getApplyAllMessage() {
            return Controller.getContext().getString(R.string.reminder_apply_to_all_meetings_message);
        }

        @Override
        public boolean isInCalendar() {
            // note this is different from event being valid
            return getLocalId() != -1;
        }

        @Override
        public long getLocalId() {
            return meeting.getSerial();
        }

        @Override
        public String getSubtitle() {
            return meeting.getName();
        }

        @Override
        public String getDescription() {
            return meeting.getDescriptionText();
        }

        @Override
        public Date getStart() {
            return meeting.getStartTime();
        }

        @Override
        public Date getEnd() {
            return meeting.getEndTime();
        }

        @Override
        public void onStart() {

        }

        @Override
        public void onStop() {

        }

        @Override
        public boolean isPast() {
            Date start = meeting.getStartTime();
            // A meeting with no start time never counts as past.
            return start != null && start.before(DateUtil.now());
        }

        @Override
        public String getPlace() {
            return meeting.getLocation();
        }

        @Override
        public boolean hasReminder() {
            // Both -1 (not loaded or set) and 0 (cleared by removeFromCalendar) mean no reminder.
            return meeting.getReminder() > 0;
        }

        @Override
        public int getReminderMinutes() {
            return meeting.getReminder();
        }

        public String getReminderText() {
            return Event.formatTimeRange(meeting.getStartTime(), meeting.getEndTime(), null);
        }

        @Override
        public void linkCalendarEvent(int calendarId, long eventId) {
            // The ids are written straight into the meeting's fields and then persisted. The save
            // includes them because both are now above -1.
            meeting.calendarId = calendarId;
            meeting.calendarEventId = eventId;
            meeting.save();
        }

        public void addCalendarEvent(long id, String name, String description, long millis) {
            CalendarHelper.scheduleAlarm(id, name, description, millis);
        }

        @Override
        public void removeFromCalendar(boolean removeReminder) {
            if (hasReminder()) {
                // The alarm is cancelled with the meeting serial, the name and the same time-range
                // text that addReminder scheduled with.
                EventFavorites.cancelAlarm(meeting.getSerial(), meeting.name, getReminderText());
                if (removeReminder) {
                    meeting.reminder = 0;
                    meeting.save();
                }
            }
        }

        @Override
        public boolean addReminder(int reminder) {

            // Clearing first cancels any existing alarm and saves reminder 0. A call that is
            // rejected below therefore leaves the meeting without a reminder.
            removeFromCalendar(true);

            if (reminder <= 0 || meeting.getStartTime() == null) {
                return false;
            }

            long millis = meeting.getStartTime().getTime();

            // The multiplication is done in long. For a 10:00 start and a reminder of 15, millis
            // becomes 9:45 on the same day.
            millis -= reminder * DateUtils.MINUTE_IN_MILLIS;

            // The reminder is stored and scheduled only if the alert time is still ahead.
            // Otherwise nothing is scheduled.
            if (millis > System.currentTimeMillis()) {
                meeting.reminder = reminder;
                meeting.save();

                String reminderText = getReminderText();

                addCalendarEvent(
                        meeting.getSerial(),
                        meeting.name,
                        reminderText,
                        millis
                );
            }

            // Returns true whenever the input was accepted, including when the alert time had
            // already passed and nothing was scheduled.
            return true;
        }
    }

    public Date getEndTime() {
        ensureLoaded();
        return endTime;
    }

    /**
     * Returns true when either the insert produced an id or the update path found the row's _id.
     */
    public boolean save() {
        ContentValues cv = new ContentValues();
        String start = DateUtil.formatDatabaseDate(startTime);
        String end = DateUtil.formatDatabaseDate(endTime);
        cv.put(MeetingColumn.start_time.name(), start);
        cv.put(MeetingColumn.end_time.name(), end);
        cv.put(MeetingColumn.name.name(), name);
        cv.put(MeetingColumn.location.name(), description);
        cv.put(MeetingColumn.original_id.name(), originalSerial);
        cv.put(MeetingColumn.color.name(), color);
        cv.put(MeetingColumn.description.name(), description);
        cv.put(MeetingColumn.location.name(), location);
        cv.put(MeetingColumn.top_right_image.name(), topRightImage);

        if (reminder > -1) {
            cv.put(MeetingColumn.reminder.name(), reminder);
        }

        if (calendarId > -1) {
            cv.put(MeetingColumn.calendar_id.name(), calendarId);
        }

        if (calendarEventId > -1) {
            cv.put(MeetingColumn.calendar_event_id.name(), calendarEventId);
        }

        // Including _id when known makes a re-save of an existing meeting collide on the primary
        // key, which leads to the update path instead of a duplicate row.
        if (serial > -1) {
            cv.put(MeetingColumn._id.name(), (long) serial);
        }

        SQLiteDatabase db = getUserDataDatabase();

        long id = -1;

        try {
            db.beginTransaction();

            try {
                // insertOrThrow throws on a constraint violation, such as a duplicate original_id
                // or _id, which triggers the update branch.
                id = db.insertOrThrow(tableName, null, cv);
                serial = (int) id;
            } catch (SQLException e) {
                // The update matches on original_id, so this path depends on originalSerial being
                // set for meetings that already exist.
                db.updateWithOnConflict(
                        tableName,
                        cv,
                        MeetingColumn.original_id + "=?",
                        new String[]{originalSerial},
                        SQLiteDatabase.CONFLICT_REPLACE);

                // The update call does not return the row id, so the _id is read back to learn
                // which row was updated.
                Cursor c = getUserDataDatabase().query(
                        tableName,
                        new String[]{MeetingColumn._id.toString()},
                        MeetingColumn.original_id + "=?",
                        new String[]{originalSerial},
                        null,
                        null,
                        null
                );

                if (c.moveToFirst()) {
                    serial = c.getInt(0);
                }

                c.close();
            }

            // After the update path, id is still -1, so attendees are rebound to serial, which
            // holds the real row id.
            if (id > -1 || serial > -1) {
                rebindAttendees(serial);
                attendees.saveAll();

                if (!extras.isEmpty()) {
                    for (Map.Entry<String, String> entry : extras.entrySet()) {
                        ContentValues c = new ContentValues();
                        c.put(MeetingExtraColumn.value.name(), entry.getValue());
                        c.put(MeetingExtraColumn.key.name(), entry.getKey());
                        c.put(MeetingExtraColumn.serial.name(), (long) serial);

                        // meeting_extra has no unique key other than its autoincrement _id, so
                        // any row with the same key and serial is deleted before the insert.
                        db.delete(
                                "meeting_extra",
                                MeetingExtraColumn.key.name() + "=? AND " + MeetingExtraColumn.serial.name() + "=?",
                                new String[]{entry.getKey(), "" + serial}
                        );
                        db.insertWithOnConflict(
                                "meeting_extra",
                                null,
                                c,
                                SQLiteDatabase.CONFLICT_REPLACE
                        );
                    }
                }

            }

            // Only a transaction marked successful is committed by endTransaction. An exception
            // thrown inside the try rolls the work back and propagates.
            db.setTransactionSuccessful();

        } finally {
            db.endTransaction();
        }

        return id >= 0 || serial >= 0;
    }

    public String getColor() {
        ensureLoaded();
        return color;
    }

    @Override
    protected void closeCursor() {
        // Loading is passed to the hydrator, which fills this meeting from its joined query.
        hydrator.load(this);
    }


    @Override
    public String getDescription() {
        // The path string is returned from this override. The meeting's own text comes from
        // getDescriptionText.
        return "/agenda_item";
    }

    @Override
    public String getTypeName() {
        return "meeting";
    }

    @Override
    public String getTableName() {
        return tableName;
    }

    public void setStartTime(Date startTime) {
        this.startTime = startTime;
    }

    public void setEndTime(Date endTime) {
        this.endTime = endTime;
    }

    @Override
    public String getPrefix() {
        return "m";
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * This is based on whether any attendees are held, not on whether a meeting row exists.
     */
    public boolean isPersisted() {
        return attendees.hasAttendees();
    }

    @Override
    public int getFavoriteState() {
        return -666;
    }

    public String getDescriptionText() {
        ensureLoaded();
        return description;
    }

    public String getLocation() {
        ensureLoaded();
        return location;
    }

    public void setTopRightImage(String topRightImage) {
        this.topRightImage = topRightImage;
    }

    public String getTopRightImage() {
        // Unlike the other getters, this does not call ensureLoaded, so it returns whatever the
        // field holds.
        return topRightImage;
    }

    public Date getStartTime() {
        ensureLoaded();
        return startTime;
    }

    /**
     * Pairs where either side is blank are ignored. This also drops the empty extra columns of a
     * meeting with no extras in the LEFT JOIN.
     */
    public void buildDiscoverSelect(String key, String value) {
        if (Util.isNotBlank(key) && Util.isNotBlank(value)) {
            extras.put(key, value);
        }
    }

    private class MeetingHydrator extends CursorLoader {

        MeetingHydrator() {
            // ?1 is compared with meeting._id, so it takes the meeting's row id. Each extra adds
            // one joined row repeating the meeting columns.
            super("SELECT " +
                    allColumnsList() +
                    " FROM " + tableName +
                    " LEFT JOIN meeting_extra on " + MeetingColumn._id.withTableName() + " = " + MeetingExtraColumn.serial.withTableName() +
                    " WHERE " + MeetingColumn._id.withTableName() + " = ?1"
            );
        }

        @Override
        protected String getQuery(DataObject d) {
            return "hydrate( " + d.getSerial() + " )";
        }

        @Override
        protected void readRow(DataObject d, Cursor c) throws SQLException {
            Meeting meeting = (Meeting)d;
            meeting.name = c.getString(MeetingColumn.name.ordinal());
            meeting.startTime = SqliteDB.getDate(c, MeetingColumn.start_time.ordinal());
            meeting.endTime = SqliteDB.getDate(c, MeetingColumn.end_time.ordinal());
            meeting.location = c.getString(MeetingColumn.location.ordinal());
            meeting.serial = c.getInt(MeetingColumn._id.ordinal());
            meeting.originalSerial = c.getString(MeetingColumn.original_id.ordinal());
            meeting.color = c.getString(MeetingColumn.color.ordinal());
            meeting.topRightImage = c.getString(MeetingColumn.top_right_image.ordinal());
            meeting.description = c.getString(MeetingColumn.description.ordinal());
            meeting.reminder = c.getInt(MeetingColumn.reminder.ordinal());
            meeting.calendarId = c.getInt(MeetingColumn.calendar_id.ordinal());
            meeting.calendarEventId = c.getInt(MeetingColumn.calendar_event_id.ordinal());

            attendees.getAttendees();

            // MeetingColumn has 12 constants, so key is read at index 12 and value at index 13.
            int extraOrdinal = MeetingColumn.values().length;

            // The meeting fields come from the current row. The loop then takes the extra from
            // this row and from every following row, one per joined meeting_extra entry.
            do {
                meeting.buildDiscoverSelect(
                        c.getString(MeetingExtraColumn.key.ordinal() + extraOrdinal),
                        c.getString(MeetingExtraColumn.value.ordinal() + extraOrdinal)
                );
            } while (c.moveToNext());

        }

        @Override
        protected SQLiteDatabase getDatabase() {
            return UserDataDatabase.getInstance().openDatabase();
        }
    }
}
