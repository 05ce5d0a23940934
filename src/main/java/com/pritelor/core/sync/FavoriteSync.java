package com.pritelor.core.sync;

import android.content.ContentValues;
import android.database.Cursor;

import com.selbero.azimov.Controller;
import com.selbero.azimov.data.EventAttendee;
import com.selbero.azimov.data.DataObject;
import com.selbero.azimov.data.Event;
import com.selbero.azimov.data.bus.BusProvider;
import com.selbero.azimov.data.EventType;
import com.selbero.azimov.data.StorageManager;
import com.selbero.azimov.data.Venue;
import com.selbero.azimov.favorites.AttendeeFavorites;
import com.selbero.azimov.favorites.DatabaseModel;
import com.selbero.azimov.favorites.EventFavorites;
import com.selbero.azimov.favorites.TimedItem;
import com.selbero.azimov.navigation.FavoriteChange;
import com.selbero.azimov.services.FavoriteSyncApi;
import com.selbero.azimov.util.CalendarHelper;
import com.selbero.azimov.util.DateUtil;
import com.selbero.azimov.util.SqliteDB;
import com.selbero.azimov.util.Util;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteException;

/**
 * Stores favorites in the database and tracks their sync state
 */
public class FavoriteSync {
    /**
     * The handle is replaced in saveFavorites when it is found closed, so it is not final.
     */
    private SQLiteDatabase database = DatabaseModel.getDatabase();
    // The owner id we're applying changes to
    private final String ownerId = StorageManager.getDbName();

    /**
     * Build value set
     */
    private ContentValues buildValues(long serial, int state, Date date, int syncType) {
        // Every build sets active, timestamp, serial and pid; the sync columns depend on the sync
        // type.
        ContentValues values = new ContentValues();
        values.put("active", state);
        // A null date falls back to the current time, so rows always carry a timestamp.
        values.put("timestamp", DateUtil.formatDatabaseDate(date != null ? date : new Date()));
        values.put("serial", serial);
        values.put("pid", ownerId);

        // Apply the sync type
        applySyncFlags(values, syncType);

        return values;
    }

    /**
     * Mark favorites, that are not present in the given serial array, as non active
     *
     * @param serials                the list of serials
     * @return the serials for which there are now changes
     */
    private List<Long> deactivateMissing(String table, String[] serials, int syncType) {
        // Track changed serial ids
        List<Long> changedSerial = new ArrayList<>();

        // Updates anything that is out of sync as inactive
        String where = "pid='" + ownerId + "' AND active<>0";
        // With no serials every active row for this owner is selected and deactivated, and the
        // bind array becomes null so no arguments are passed.
        if (serials != null && serials.length > 0) {
            where += " AND serial NOT IN(" + Util.placeholders(serials.length) + ")";
        } else {
            serials = null;
        }

        // Collect the active serials that are about to be deactivated
        Cursor c = null;
        try {
            // The query runs before the update with the same where clause, so it reports exactly
            // the rows about to be turned inactive.
            c = database.query(table, new String[]{"serial"}, where, serials, null, null, null, null);
            while (c.moveToNext()) {
                long serial = c.getLong(0);
                // Rows with serial -1 are still deactivated but are left out of the returned
                // change list.
                if (-1 != serial) {
                    changedSerial.add(serial);
                }
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }

        // Update query values
        ContentValues cv = new ContentValues();
        cv.put("active", 0);
        cv.put("timestamp", DateUtil.formatDatabaseDate(new Date()));

        // Apply sync type
        applySyncFlags(cv, syncType);

        // Update
        database.update(table, cv, where, serials);

        return changedSerial;
    }

    /**
     * Apply sync flags on the query values
     */
    private void applySyncFlags(ContentValues cv, int syncType) {
        // Type 0 clears both sync columns, type 1 sets only synchronised and leaves
        // synchronised_ext untouched, type 2 sets synchronised_ext and clears synchronised; any
        // other type changes neither.
        switch (syncType) {
            case 0 -> {
                cv.put("synchronised", 0);
                cv.put("synchronised_ext", 0);
            }
            case 1 -> {
                cv.put("synchronised", 1);
            }
            case 2 -> {
                cv.put("synchronised", 0);
                cv.put("synchronised_ext", 1);
            }
            default -> {
            }
        }
    }

    // --------------------------------------------
    // IDs and keys
    // --------------------------------------------

    public long idOf(FavoriteSyncApi.FavoriteType type, String key) {
        // Maps an external key to a local serial; unknown types give -1.
        return switch (type) {
            case index -> EventType.findSerial(key);
            case event -> Event.serialFor(key);
            case venue -> Venue.findSerial(key);
            case attendee -> EventAttendee.getIdByKey(key);
            default -> -1;
        };
    }

    /**
     * Reverse of idOf; unknown types give null.
     */
    public String keyOf(FavoriteSyncApi.FavoriteType type, long id) {
        return switch (type) {
            case index -> EventType.getOriginalSerial(id);
            case event -> Event.getOriginalSerial(id);
            case venue -> Venue.getOriginalSerial(id);
            case attendee -> EventAttendee.getOriginalSerial(id);
            default -> null;
        };
    }

    // --------------------------------------------
    // Public API
    // --------------------------------------------

    /**
     * Utility method to set attendee favorite data in database.
     *
     * @param serial    the database serial of the attendee
     * @param count     the value stored in the sync column selected by the sync type
     * @param active    the active state
     * @param ts        the timestamp to use on update, if null will use current date/time
     * @param syncType  the sync type
     */
    public void setFavorite(long serial, int count, int active, String ts, int syncType) {

        // Get serial
        String serialString = String.valueOf(serial);

        // Sync columns depend on the sync type
        ContentValues queryValues = new ContentValues();
        // Unlike applySyncFlags, the sync columns here hold the given count, and an unknown sync
        // type writes nothing at all.
        switch (syncType) {
            case 0 -> {
                queryValues.put("synchronised", 0);
                queryValues.put("synchronised_ext", 0);
            }
            case 1 -> {
                queryValues.put("synchronised", count);
                queryValues.put("synchronised_ext", 0);
            }
            case 2 -> {
                queryValues.put("synchronised", 0);
                queryValues.put("synchronised_ext", count);
            }
            default -> {
                return;
            }
        }

        // Active state
        queryValues.put("active", active);

        // A state of -1 is taken as no row yet, so a new row is inserted with no timestamp put by
        // this method; only updates write ts.
        if (AttendeeFavorites.getActiveState(Controller.getContext(), serial) == -1) {
            queryValues.put("serial", serialString);
            queryValues.put("pid", StorageManager.getDbName());
            AttendeeFavorites.getDatabase().insert("AttendeeFavorites", null, queryValues);
        } else {
            // Add proper timestamp
            queryValues.put("timestamp", ts != null ? ts : DateUtil.formatDatabaseDate(new Date()));
            AttendeeFavorites.getDatabase()
                    .update("AttendeeFavorites", queryValues, "serial = ? AND pid = ?",
                            new String[]{serialString, StorageManager.getDbName()});
        }

    }

    /**
     * Adds an event favorites, updating reminders if required
     *
     * @param item       the item to add
     * @param syncType   the sync type
     * @param options    the sync options
     */
    public void addFavorite(TimedItem<Event> item, int syncType, SyncOptions options) {
        // Goes through saveFavorites so a single add gets the same timestamp check, reminders and
        // change notice.
        List<TimedItem<Event>> singleList = new ArrayList<>();
        singleList.add(item);
        saveFavorites(singleList, syncType, options);
    }

    /**
     * When syncExt is set, saveFavorites deactivates every active favorite for this owner that is
     * not in the saved list.
     */
    public static class SyncOptions {
        public boolean syncExt;
    }

    /**
     * Save the list of favorites to the database, taking account timestamps to prevent out of order updates
     *
     * @param list       the list to save
     * @param syncType   the sync type
     * @param options    additional options for saving, null to use defaults
     */
    public void saveFavorites(List<TimedItem<Event>> list, int syncType, SyncOptions options) {

        // Build serial array
        List<String> serialList = new ArrayList<>();
        // Items without a positive serial are removed from the caller's list, so the list is
        // changed in place.
        Iterator<TimedItem<Event>> it = list.iterator();
        while (it.hasNext()) {
            DataObject o = it.next().item;
            if (o.getSerial() > 0) {
                serialList.add(String.valueOf(o.getSerial()));
            } else {
                it.remove();
            }
        }

        Cursor cursor = null;
        try {
            // Ensure open
            if (!database.isOpen()) {
                // Reopens the writable handle if it was closed since this object was created.
                database = DatabaseModel.getDatabase();
            }

            // Cursor
            cursor = database.query("EventFavorites",
                    new String[]{"serial", "timestamp"},
                    "pid='" + ownerId + "' AND " + "serial in(" +
                            SqliteDB.buildPlaceholders(serialList.size()) + ")",
                    serialList.toArray(new String[serialList.size()]),
                    null, null, null);

            while (cursor.moveToNext()) {
                // Build date
                long serial = cursor.getLong(0);
                Date date = DateUtil.parseDatabaseDate(cursor.getString(1));

                if (date != null) {
                    // Remove the item if the stored date is newer than its own
                    Iterator<TimedItem<Event>> iterator = list.iterator();
                    while (iterator.hasNext()) {
                        TimedItem<Event> timedItem = iterator.next();
                        // An item is dropped only when the stored timestamp is strictly newer;
                        // equal times are still written.
                        if (timedItem.item.getSerial() == serial && date.after(timedItem.date)) {
                            iterator.remove();
                        }
                    }
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        // Changes are gathered inside the transaction but posted only after it ends.
        List<FavoriteChange.ChangeTarget> changes = new ArrayList<>();
        try {
            // Track changed serials
            String[] changedSerials = new String[list.size()];

            // Transaction style for faster writes
            database.beginTransaction();

            // Process
            int count = 0;
            for (TimedItem<Event> item : list) {
                Event event = item.item;
                ContentValues cv = buildValues(event.getSerial(), item.count, item.date, syncType);
                try {
                    // An insert that fails, taken as the row already existing, falls back to
                    // updating that owner's row.
                    database.insertOrThrow("EventFavorites", null, cv);
                } catch (SQLiteException ex) {
                    database.update(
                            "EventFavorites",
                            cv,
                            "serial =? AND pid =?",
                            new String[]{String.valueOf(event.getSerial()), ownerId});
                }

                // We might need to schedule notifications
                if (item.count > 0) {
                    int calId = CalendarHelper.defaultCalendarId();
                    if (calId > 0) {
                        EventFavorites.scheduleReminder(event, calId);
                    }
                } else {
                    // Force a disabled reminders refresh
                    EventFavorites.refreshReminders(event, true);
                }

                EventFavorites.requestFeedback(event.getSerial(), item.count > 0);

                // Track changes for the change object
                changes.add(new FavoriteChange.ChangeTarget(event));
                // Every saved item fills one slot, so the array has no empty entries when passed
                // on.
                changedSerials[count++] = String.valueOf(event.getSerial());
            }

            // If we have to, mark anything else as non-active
            if (null != options && options.syncExt) {
                // Runs inside the same transaction, so a failure rolls back the saved rows as
                // well.
                List<Long> deactivated = deactivateMissing("EventFavorites", changedSerials, syncType);
                for (long id : deactivated) {
                    changes.add(new FavoriteChange.ChangeTarget(new Event(id)));
                }
            }

            // Confirm the database
            database.setTransactionSuccessful();
        } finally {
            // Commit or rollback database
            database.endTransaction();
        }

        // Notify for the full fav list
        if (changes.size() > 0) {
            // Skipped when nothing was written or deactivated.
            BusProvider.post(new FavoriteChange(changes, this));
        }
    }
}
