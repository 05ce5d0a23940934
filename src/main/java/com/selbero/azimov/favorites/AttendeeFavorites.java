package com.selbero.azimov.favorites;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.pritelor.core.sync.FavoriteSync;
import com.selbero.azimov.data.EventAttendee;
import com.selbero.azimov.data.StorageManager;
import com.selbero.azimov.navigation.RankedFavoriteAction;
import com.selbero.azimov.util.DateUtil;

import java.util.Collection;
import java.util.Date;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * Stores attendee favorites in the local database.
 */
public class AttendeeFavorites extends DatabaseModel {

    private static final String TAG = "a";

    /**
     * Load the active state of the attendee with the given serial.
     *
     * @param attendeeSerial the attendee serial
     * @return the active state, or 0 if the attendee is not an active favorite
     */
    public static int getActive(long attendeeSerial) {
        // Declared outside the try so the finally block can close it even when the query or read
        // throws.
        Cursor cursor = null;
        try {
            SQLiteDatabase db = getDatabase();

            // Rows with active 0 are excluded, so a deactivated favorite and a missing row both
            // yield 0.
            cursor = db.query(AttendeeFavoritesTable.TABLE_NAME, new String[]{"active"}, "serial = " +
                            "? AND pid = ? AND active <> 0",
                    new String[]{Long.toString(attendeeSerial), StorageManager.getDbName()}, null,
                    null, null);

            if (cursor.moveToFirst()) {
                return cursor.getInt(0);
            }

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return 0;
    }

    /**
     * Advance the state of an attendee favorite.
     *
     * @param context
     * @param attendee the attendee favorite
     * @param current  the current state
     * @return the new state
     */
    public static int advanceActive(Context context, EventAttendee attendee, int current) {
        // The state cycles through 0..max rank minus one, so advancing past the highest rank wraps
        // to 0; with a max rank of 3, state 2 advances to 0 and state 0 to 1.
        int nextState = (current + 1) % RankedFavoriteAction.getMaxRank();

        // A wrap to 0 clears the row's active flag, while landing on 1 queues a fresh favorite
        // sync instead of a direct row update.
        if (nextState == AttendeeFavoritesTable.STATE_DEACTIVATE) {
            // deactivate
            deactivateFavorite(attendee);

        } else if (nextState == AttendeeFavoritesTable.STATE_FAVORITE) {
            // reset
            resetFavorite(attendee);

        } else {
            // active
            setActive(attendee, nextState);
        }

        return nextState;

    }

    public static String buildSelect(String selection) {
        // A null selection is passed on as an empty string.
        if (selection == null) {
            selection = "";
        }

        return UserDataDatabase.queryJoinedColumnExcluding(
                AttendeeFavoritesTable.TABLE_NAME, AttendeeFavoritesTable.COL_SERIAL,
                AttendeeFavoritesTable.COL_PID, AttendeeFavoritesTable.COL_ACTIVE, selection);

    }

    /**
     * Add an update to the synchronisation job queue.
     *
     * @param serial
     * @param active
     * @param synchronised
     * @param reminder
     * @param view
     */
    private static void enqueueSync(long serial, int active, int synchronised, String reminder, int
            view) {
        FavoriteSync sync = new FavoriteSync();
        sync.setFavorite(serial, active, synchronised, reminder, view);
    }

    public static void resetFavorite(EventAttendee item) {
        // Passes 0 as the active argument and 1 as the synchronised argument to the sync queue,
        // with no reminder.
        enqueueFavorite(item, AttendeeFavoritesTable.STATE_DEACTIVATE, AttendeeFavoritesTable
                .STATE_FAVORITE, null);
    }

    @Deprecated
    public static void enqueueFavorite(EventAttendee item, int active, int
            synchronised, String reminder) {
        // The trailing 1 is always sent as the view value for attendee favorites.
        enqueueSync(item.getSerial(), active, synchronised, reminder, 1);
    }

    public static void setActive(EventAttendee item, int state) {
        ContentValues values = new ContentValues();
        // Clearing both sync flags makes the row show up again in getUnsynchronised and
        // getUnsynchronisedExt.
        values.put(AttendeeFavoritesTable.COL_SYNCHRONISED, 0);
        values.put(AttendeeFavoritesTable.COL_SYNCHRONISEDEXT, 0);
        values.put(AttendeeFavoritesTable.COL_ACTIVE, state);
        values.put(AttendeeFavoritesTable.COL_TIMESTAMP, DateUtil.formatDatabaseDate(new Date()));

        // Updates every row for this serial in the current pid; if no row exists, nothing is
        // inserted.
        getDatabase().update(AttendeeFavoritesTable.TABLE_NAME, values, AttendeeFavoritesTable.COL_SERIAL +
                " = ? AND " + AttendeeFavoritesTable.COL_PID + " = ?", new String[]{
                String.valueOf(item.getSerial()),
                StorageManager.getDbName()
        });
    }

    public static void deactivateFavorite(EventAttendee item) {
        AttendeeFavorites.deactivate(item.getSerial());
    }

    public static void deactivate(long attendeeSerial) {
        ContentValues values = new ContentValues();
        // Same flag reset as setActive, so a deactivation is picked up by both sync passes.
        values.put(AttendeeFavoritesTable.COL_SYNCHRONISED, 0);
        values.put(AttendeeFavoritesTable.COL_SYNCHRONISEDEXT, 0);
        values.put(AttendeeFavoritesTable.COL_ACTIVE, AttendeeFavoritesTable.STATE_DEACTIVATE);
        values.put(AttendeeFavoritesTable.COL_TIMESTAMP, DateUtil.formatDatabaseDate(new Date()));

        getDatabase().update(AttendeeFavoritesTable.TABLE_NAME, values, AttendeeFavoritesTable.COL_SERIAL +
                " = ? AND " + AttendeeFavoritesTable.COL_PID + " = ?", new String[]{
                String.valueOf(attendeeSerial),
                StorageManager.getDbName()
        });
    }

    /**
     * Get the attendee column names.
     * NOTE: this queries the database.
     *
     * @return the joined column values
     */
    public static String columnNames() {
        return UserDataDatabase.queryJoinedColumn(AttendeeFavoritesTable.TABLE_NAME,
                AttendeeFavoritesTable.COL_SERIAL
                , AttendeeFavoritesTable.COL_PID, AttendeeFavoritesTable.COL_ACTIVE);
    }

    /**
     * Get all the unsynchronised records in the database.
     * <p/>
     * Cursor must be closed.
     *
     * @return the cursor
     */
    public static Cursor getUnsynchronised() {
        // Returns rows with synchronised = 0 for the current pid only; the caller owns and must
        // close the cursor.
        return getDatabase().query(AttendeeFavoritesTable.TABLE_NAME,
                new String[]{AttendeeFavoritesTable.COL_ID,
                        AttendeeFavoritesTable.COL_SERIAL,
                        AttendeeFavoritesTable.COL_TIMESTAMP,
                        AttendeeFavoritesTable.COL_ACTIVE}, AttendeeFavoritesTable.COL_PID +
                        " = ? AND " + AttendeeFavoritesTable.COL_SYNCHRONISED + "=0",
                new String[]{StorageManager.getDbName()},
                null,
                null,
                null);
    }

    /**
     * Get all the records not yet synchronised externally.
     * <p/>
     * Cursor must be closed.
     *
     * @return the cursor
     */
    public static Cursor getUnsynchronisedExt() {
        return getDatabase().query(AttendeeFavoritesTable.TABLE_NAME,
                new String[]{AttendeeFavoritesTable.COL_ID,
                        AttendeeFavoritesTable.COL_SERIAL,
                        AttendeeFavoritesTable.COL_TIMESTAMP,
                        AttendeeFavoritesTable.COL_ACTIVE}, AttendeeFavoritesTable.COL_PID +
                        " = ? AND " + AttendeeFavoritesTable.COL_SYNCHRONISEDEXT + "=0",
                new String[]{StorageManager.getDbName()},
                null,
                null,
                null);
    }

    /**
     * Mark only the synchronised column.
     *
     * @param ids
     */
    public static void markSynchronised(Collection<Integer> ids) {
        ContentValues values = new ContentValues();
        values.put(AttendeeFavoritesTable.COL_SYNCHRONISED, 1);

        // The ids are joined straight into the IN list, so an empty collection yields "IN ()";
        // only rows of the current pid are touched.
        getDatabase().update(AttendeeFavoritesTable.TABLE_NAME, values,
                AttendeeFavoritesTable.COL_ID + " IN (" + TextUtils.join(",", ids) + ")" + " AND "
                        + AttendeeFavoritesTable.COL_PID + " = ?", new String[]{
                        StorageManager.getDbName()
                });
    }

    /**
     * Create the serial column in the attendee favorites table.
     */
    public static void addSerialColumn(SQLiteDatabase db) {
        // The legacy attendee_id column is what signals an old schema that needs the serial
        // column.
        boolean hasSerial = UserDataDatabase.columnExists(
                db,
                AttendeeFavoritesTable.TABLE_NAME,
                AttendeeFavoritesTable.LEGACY_COL_ATTENDEE_ID
        );

        // Runs only when attendee_id exists and serial does not yet, so repeating the upgrade is a
        // no-op.
        if (hasSerial && !UserDataDatabase.columnExists(
                db,
                AttendeeFavoritesTable.TABLE_NAME,
                AttendeeFavoritesTable.COL_SERIAL
        )) {
            // Perform the column addition.
            UserDataDatabase.execSqlSafely(
                    db,
                    "ALTER TABLE " + AttendeeFavoritesTable.TABLE_NAME + " ADD COLUMN serial"
            );

            // Copy the attendee ids into the serial column.
            UserDataDatabase.execSqlSafely(
                    db,
                    "UPDATE " + AttendeeFavoritesTable.TABLE_NAME + " SET " + AttendeeFavoritesTable
                            .COL_SERIAL + " = " + AttendeeFavoritesTable.LEGACY_COL_ATTENDEE_ID
            );
        }
    }

    /**
     * Checks if the given attendee serial is marked as a favorite.
     * <p/>
     * e.g. this must be used when loading data onto an attendee details
     * page. Using an attendee list row id in this query will not work.
     *
     * @param context  a context
     * @param attendee the attendee serial
     * @return true if the attendee serial is a favorite
     */
    public static boolean isFavorite(Context context, long attendee) {
        // Reads through the legacy database, unlike getActive, which uses getDatabase.
        SQLiteDatabase db = getLegacyDatabase(context);

        Cursor c = db.query(
                AttendeeFavoritesTable.TABLE_NAME,
                new String[]{AttendeeFavoritesTable.COL_SERIAL},
                AttendeeFavoritesTable.COL_SERIAL + " = ? AND " +
                        AttendeeFavoritesTable.COL_PID + " = ?" + " AND " + AttendeeFavoritesTable
                        .COL_ACTIVE
                        + " >= 1",
                new String[]{Long.toString(attendee), StorageManager.getDbName()},
                null,
                null,
                null
        );

        boolean exists = c.moveToFirst();
        c.close();

        return exists;
    }

    /**
     * Acquire the active state for an attendee.
     *
     * @param context  the context
     * @param attendee the attendee
     * @return the active state
     */
    public static int getActiveState(Context context, long attendee) {
        SQLiteDatabase db = getLegacyDatabase(context);

        // Several rows may match; the last one wins.
        Cursor c = db.query(
                AttendeeFavoritesTable.TABLE_NAME,
                new String[]{AttendeeFavoritesTable.COL_ACTIVE},
                AttendeeFavoritesTable.COL_SERIAL + " = " +
                        "? AND " + AttendeeFavoritesTable.COL_PID + " = ?",
                new String[]{Long.toString(attendee), StorageManager.getDbName()},
                null,
                null,
                null
        );

        // -1 is returned when no row matches, which distinguishes a missing row from a deactivated
        // one (0).
        int active = -1;
        if (c != null) {
            while (c.moveToNext()) {
                active = c.getInt(0);
            }
            c.close();
        }

        return active;
    }

    /**
     * Get a count.
     *
     * @return the count
     */
    public int countFavorites() {
        // Just count the columnNames.
        String[] parts = AttendeeFavorites.columnNames().split(",");
        // With no favorites the joined string is empty and split yields one empty part, so this
        // returns 0 rather than 1.
        if (TextUtils.isEmpty(parts[0])) {
            return 0;
        }
        return parts.length;
    }

    /**
     * Represents the table name and fields.
     */
    private static class AttendeeFavoritesTable {

        private final static String TABLE_NAME = "AttendeeFavorites";

        private final static String LEGACY_COL_ATTENDEE_ID = "attendee_id";

        public final static String COL_ID = "_id";
        public final static String COL_SERIAL = "serial";
        public final static String COL_TIMESTAMP = "timestamp";
        public final static String COL_PID = "pid";
        public final static String COL_SYNCHRONISED = "synchronised";
        public final static String COL_SYNCHRONISEDEXT = "synchronised_ext";
        public final static String COL_ACTIVE = "active";

        public final static int STATE_DEACTIVATE = 0;
        public final static int STATE_FAVORITE = 1;

    }
}
