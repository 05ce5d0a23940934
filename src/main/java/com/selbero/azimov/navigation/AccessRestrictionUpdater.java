package com.selbero.azimov.navigation;

import android.content.Context;
import android.database.Cursor;

import com.selbero.azimov.Controller;
import com.selbero.azimov.data.DatabaseManager;
import com.selbero.azimov.data.UserPrefs;
import com.selbero.azimov.common.BaseValidator;
import com.selbero.azimov.util.Logger;
import com.selbero.azimov.util.SqliteDB;
import com.pritelor.core.app.ProductBase;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import net.sqlcipher.SQLException;
import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteStatement;

import io.reactivex.Flowable;
import io.reactivex.schedulers.Schedulers;

/**
 * Utility class which iterates a complete event table building the visibility
 * table
 */
public class AccessRestrictionUpdater {

    /**
     * Visibility is computed per event row and written to the Allowed table.
     */
    private final Context context;
    private List<AccessRestriction> restrictions;

    /**
     * These rule constants are not read in this class.
     */
    private final int ruleRestricted = 2;
    private final int ruleAllowed = 1;
    private final int ruleNone = 0;

    /**
     * C'tor
     */
    public AccessRestrictionUpdater() {
        context = Controller.getContext();

        // Without an open database the table is created later, during update.
        if (hasDatabase()) {
            // check the table is available
            createTable();
        }
    }

    /**
     * Used by the parallel path; any validator exception propagates out of the stream.
     */
    private static AccessRestriction applyRestriction(BaseValidator validator,
                                                      AccessRestriction item) throws Exception {
        item.setAccess(validator.validate(item));
        return item;
    }

    /**
     * Create the table
     */
    private void createTable() {
        // The existence check bypasses any cached table list, so a table dropped earlier is seen
        // as missing.
        if (!SqliteDB.tableExistsUncached(getDatabase(), "Allowed")) {
            // create the table
            SqliteDB db = getDatabase();
            try {
                db.beginTransaction();
                db.execSql("CREATE TABLE Allowed( id TEXT PRIMARY KEY, allowed INTEGER, type TEXT  )");
                db.execSql("CREATE INDEX IF NOT EXISTS \"Allowed_type\" ON Allowed (type);");
                db.execSql("CREATE INDEX IF NOT EXISTS \"Allowed_allowed\" ON Allowed (allowed);");
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }
    }

    /**
     * @return {@link java.lang.Boolean} true if the database has a table called
     * event in it
     */
    private boolean hasEventTable() {
        return SqliteDB.tableExistsUncached(getDatabase(), "event");
    }

    /**
     * @return {@link java.lang.Boolean} true if the database is closed false
     * otherwise
     */
    private boolean isDatabaseClosed() {
        boolean ret = true;
        SqliteDB db = getDatabase();
        // A missing database counts as closed.
        if (db == null) {
            return true;
        }

        SQLiteDatabase sdb = db.getDatabase();
        // A database locked by another thread is also treated as closed, so update skips the run.
        if (sdb != null && sdb.isOpen() && !sdb.isDbLockedByOtherThreads()) {
            ret = false;
        }

        return ret;
    }

    /**
     * Drop the allowed table
     */
    private void dropTable() {
        getDatabase().execSql("DROP TABLE IF EXISTS Allowed");
    }

    private void refresh() {
        // check the database is present
        if (hasDatabase()) {
            loadEvents();

            // An empty event table leaves the freshly created Allowed table empty.
            if (restrictions.size() > 0) {
                applyRestrictions();
                insertRows();
            }
        }
    }

    /**
     * @return true if the database object is present
     */
    private boolean hasDatabase() {
        return getDatabase() != null;
    }

    /**
     * Insert all the values into the Allowed table
     */
    private void insertRows() {
        long start = System.currentTimeMillis();

        SqliteDB db = getDatabase();
        // One compiled statement is reused for every row and closed after the transaction ends.
        final SQLiteStatement stmnt = db.compileStatement("INSERT INTO Allowed(id,allowed,type) VALUES (?,?,?)");

        try {
            db.beginTransaction();
            for (AccessRestriction res : restrictions) {
                // The serial is bound as a long into the TEXT id column.
                stmnt.bindLong(1, res.getSerial());
                stmnt.bindLong(2, res.getAccessValue());
                stmnt.bindString(3, res.getType());
                stmnt.executeInsert();
            }

            db.setTransactionSuccessful();
        } catch (SQLException e) {
            Logger.error("AccessRestrictionUpdater", "Error inserting into the allowed table", e);
        } finally {
            db.endTransaction();
            stmnt.close();
        }
    }

    /**
     * Load all of the events into an array
     */
    private void loadEvents() {
        Cursor cursor = null;

        // Columns are read back by position: serial, then restriction from column 2 and effect
        // from column 1.
        cursor = getDatabase().rawQuery(
                "SELECT serial, access_effect, access_restriction FROM event");

        restrictions = new ArrayList<AccessRestriction>();
        while (cursor.moveToNext()) {
            restrictions.add(new AccessRestriction(cursor.getLong(0),
                    cursor.getString(2), cursor.getString(1)));
        }

        cursor.close();
    }

    /**
     * Apply all the restrictions to the current event set
     */
    private void applyRestrictions() {
        BaseValidator validator = ProductBase.getInstance().getConfigSource();

        // speed up on larger
        if (restrictions.size() > 2500) {
            restrictions = (List<AccessRestriction>) Flowable.fromIterable(new LinkedList<AccessRestriction>(restrictions))
                    .parallel()
                    .runOn(Schedulers.io())
                    .map(item -> applyRestriction(validator, item))
                    .sequential()
                    .toList()
                    .blockingGet();
        } else {
            // normal flow
            for (AccessRestriction res : restrictions) {
                res.setAccess(validator.validate(res));
            }
        }
    }

    /**
     * Get the database
     *
     * @return the database object
     */
    public SqliteDB getDatabase() {
        return DatabaseManager.getOpenDatabase();
    }

    /**
     * Rebuild the allowed table, unless it has been built already and the
     * rebuild is not forced
     */
    public void update(boolean force) {
        // check if we have run
        if (!force && UserPrefs.getDefault().getBoolean("pref_has_run_restrictions_full", false)) {
            return;
        }

        // check the database is open
        if (isDatabaseClosed()) {
            return;
        }

        // run the update
        if (hasDatabase() && hasEventTable()) {
            Logger.debug("AccessRestrictionUpdater",
                    "Setting up the allowed table");
            SqliteDB db = getDatabase();
            try {
                db.beginTransaction();

                // drop and recreate
                dropTable();
                createTable();

                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
            // Rows are filled in a separate transaction after the table exists.
            refresh();

            // update the prefs
            UserPrefs.getDefault().putBoolean("pref_has_run_restrictions_full", true);
        }
    }
}
