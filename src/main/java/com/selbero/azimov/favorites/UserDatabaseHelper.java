/*
 * Creates, upgrades and rebuilds the app's SQLCipher-backed user database, and registers extra
 * tables described by Section objects. A fresh install runs onCreate, which builds the full
 * current schema in one pass. An existing install runs onUpgrade, which either wipes and rebuilds
 * every table or applies cumulative version steps in ascending order, from the legacy steps to the
 * latest. Section tables are tracked separately in the user_table_info registry: createTable
 * records each table's owning class and version there, and it runs that section's own upgrade SQL
 * when the version rises. Most migration statements go through execSafely, so one failing
 * statement is logged and the upgrade carries on.
 */
package com.selbero.azimov.favorites;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.selbero.azimov.Controller;
import com.selbero.azimov.data.Attendee;
import com.selbero.azimov.data.Meeting;
import com.selbero.azimov.util.CursorUtils;
import com.selbero.azimov.util.Logger;
import com.selbero.azimov.util.SqlQuery;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.SQLException;
import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteOpenHelper;

/**
 * Helper class for creating and upgrading the user database
 */
class UserDatabaseHelper extends SQLiteOpenHelper {

    /**
     * Name of the registry table holding one row per Section table: its name, the fully qualified
     * class that owns it, and its version. The same CREATE statement appears in the version 34
     * step, in createLatestSchema and in createTable, so the three copies must stay identical.
     */
    private static final String TAG_USER_TABLE_INFO = "user_table_info";

    /**
     * Constructor
     *
     * @param databaseName The filename of the database
     */
    UserDatabaseHelper(String databaseName) {
        // Opens the database with the application context from Controller, no cursor factory and
        // schema version 34. When the stored version is lower, that value reaches onUpgrade as
        // oldVersion. Every "oldVersion < N" step with N up to 34 then decides what runs.
        super(Controller.getContext(), databaseName, null, 34);
    }

    /**
     * Creates the social message and hash tag tables
     * @param db the db to work on
     */
    private void createTables(SQLiteDatabase db) {
        // collect the create statements
        List<String> sql = new ArrayList<>();
        // Same definition as in createLatestSchema, including parent_uuid. A table change made
        // here must be mirrored there, or fresh and upgraded installs will end up with different
        // schemas.
        sql.add("CREATE TABLE social_messages (uuid TEXT PRIMARY KEY  NOT NULL , " +
                "parent_uuid TEXT DEFAULT NULL, " +
                "author_id TEXT, " +
                "date DATETIME, " +
                "like_count INTEGER, " +
                "comment_count INTEGER, " +
                "large_image_url TEXT, " +
                "small_image_url TEXT, " +
                "image_path TEXT, " +
                "anonymous INTEGER, " +
                "visible INTEGER, " +
                "message TEXT " +
                ")");

        // Holds one row per message uuid, with a synced flag that defaults to 0 for new rows.
        sql.add("CREATE TABLE messages_sync (" +
                "message_uuid TEXT PRIMARY KEY  NOT NULL," +
                "synced INTEGER DEFAULT (0) " +
                ")");

        sql.add("CREATE TABLE user_likes (" +
                "message_uuid TEXT PRIMARY KEY  NOT NULL , " +
                "value INTEGER, " +
                "synced INTEGER DEFAULT (0)" +
                ")");

        // The composite key lets one attendee appear once per message while still liking many
        // messages.
        sql.add("CREATE TABLE social_likes (message_uuid TEXT NOT NULL , " +
                "attendee_uuid TEXT," +
                "user_name TEXT, " +
                "PRIMARY KEY (message_uuid,attendee_uuid)" +
                ")");

        sql.add("CREATE TABLE social_comment (uuid TEXT PRIMARY KEY  NOT NULL , " +
                "parent_uuid TEXT, " +
                "message TEXT, " +
                "status TEXT, " +
                "attendee_id INTEGER, " +
                "anonymous INTEGER, " +
                "visible INTEGER, " +
                "synced INTEGER, " +
                "date DATETIME" +
                ")");

        sql.add("CREATE TABLE hash_tag_message_links (hash_tag_id  integer NOT NULL, " +
                "message_id text, " +
                "PRIMARY KEY (hash_tag_id,message_id)" +
                ")");

        // AUTOINCREMENT gives each hash tag a stable _id, and the UNIQUE hash_tag column keeps the
        // same tag text from being stored twice.
        sql.add("CREATE TABLE hash_tags (_id  integer NOT NULL PRIMARY KEY AUTOINCREMENT, " +
                "hash_tag text UNIQUE" +
                ")");

        sql.add("CREATE TABLE deleted (deleted_serial TEXT PRIMARY KEY NOT NULL, " +
                "synced INTEGER DEFAULT (0) " +
                ")");

        // apply them to the DB
        for (String statement : sql) {
            // Each statement runs separately through execSafely. If one table already exists, only
            // that CREATE fails and is logged, and the remaining tables are still created.
            execSafely(db, statement);
        }
    }

    /**
     * Applies the schema migrations for every version step above the old version.
     *
     * @param db         the {@link SQLiteDatabase} to upgrade
     * @param oldVersion the version the database was at before the upgrade
     */
    private void applyMigrations(SQLiteDatabase db, int oldVersion) {
        // Legacy steps run first, so all steps apply in ascending version order. Later steps
        // depend on this order, because they alter tables made by earlier ones. For example,
        // SessionLivePolls is created at step 7 and altered at step 8. For oldVersion 26, every
        // legacy step is skipped, and only the steps guarded by 28, 30, 32, 33 and 34 run.
        applyLegacyMigrations(db, oldVersion);

        if (oldVersion < 20) {
            // Adds the column with a default, so existing AttendeeFavorites rows read 0 without
            // needing a data update.
            execSafely(db, "ALTER TABLE AttendeeFavorites ADD COLUMN synchronised_ext INTEGER DEFAULT(0)");
        }

        // This step replaces Lead instead of altering it. Any Lead rows present before the upgrade
        // are lost here.
        if (oldVersion < 21) {
            String createCommand;

            //remove the old table
            execSafely(db, "DROP TABLE IF EXISTS  Lead");

            // create the new tables
            createCommand = "CREATE TABLE Lead ("
                    + " _id INTEGER PRIMARY KEY AUTOINCREMENT UNIQUE,"
                    + " pid TEXT,"
                    + " first_name TEXT,"
                    + " last_name TEXT,"
                    + " picture_url TEXT,"
                    + " search TEXT,"
                    + " active INTEGER,"
                    + " timestamp TIMESTAMP DEFAULT CURRENT_TIMESTAMP,"
                    + " synchronised INTEGER DEFAULT(0),"
                    + " additional_info_synced INTEGER DEFAULT(0),"
                    + " badge_code TEXT,"
                    + "uuid TEXT, "
                    + "temp INTEGER DEFAULT(0), "
                    + " UNIQUE (pid, uuid)"
                    + " );";

            // This matches the Lead definition in createLatestSchema, which includes badge_code,
            // uuid, temp and the UNIQUE (pid, uuid) constraint.
            execSafely(db, createCommand);

            // UNIQUE (serial_ref, key) allows at most one row per key for each referenced record.
            createCommand = "CREATE TABLE aux_attendee_data ("
                    + " serial INTEGER PRIMARY KEY AUTOINCREMENT UNIQUE NOT NULL,"
                    + " table_name TEXT,"
                    + " serial_ref TEXT NOT NULL,"
                    + " title TEXT,"
                    + " subtitle TEXT,"
                    + " key TEXT NOT NULL,"
                    + " picture_url TEXT,"
                    + " link TEXT,"
                    + " value TEXT,"
                    + " grouping TEXT,"
                    + " sort_order INTEGER,"
                    + " UNIQUE (serial_ref , key)"
                    + " );";
            execSafely(db, createCommand);

            createCommand = "CREATE TABLE attendee_sync_time ("
                    + " id INTEGER PRIMARY KEY AUTOINCREMENT UNIQUE NOT NULL,"
                    + " serial_ref TEXT NOT NULL,"
                    + " sync_time INTEGER"
                    + " );";
            execSafely(db, createCommand);

            createCommand = "CREATE TABLE sync_tags ("
                    + " active INTEGER,"
                    + " serial TEXT PRIMARY KEY,"
                    + " synced INTEGER"
                    + " );";
            execSafely(db, createCommand);
        }

        if (oldVersion < 22) {
            // The column name synchronisedext (no underscore) matches the VenueFavorites
            // definition in createLatestSchema, so upgraded and fresh installs share the same
            // column name.
            execSafely(db, "ALTER TABLE VenueFavorites ADD COLUMN synchronisedext INTEGER DEFAULT(0)");
            execSafely(db, "ALTER TABLE FeedbackAnswers ADD COLUMN type TEXT");

            // The meeting, attendee and link tables are created together, because
            // meeting_attendee_links pairs a meeting serial with an attendee serial.
            execSafely(db, Meeting.CREATE_TABLE);
            execSafely(db, Attendee.CREATE_TABLE);
            execSafely(db, "CREATE TABLE meeting_attendee_links (meeting_serial integer " +
                    "NOT NULL, attendee_serial integer " +
                    "NOT NULL,PRIMARY KEY (attendee_serial,meeting_serial)" +
                    ")");
        }

        if (oldVersion < 23) {
            String createCommand = "CREATE TABLE FootFallTracking ("
                    + " uuid TEXT PRIMARY KEY,"
                    + " pid TEXT,"
                    + " lat DOUBLE,"
                    + " lng DOUBLE,"
                    + " level INTEGER,"
                    + " rssi INTEGER,"
                    + " beacon_major TEXT,"
                    + " timestamp TIMESTAMP "
                    + " );";
            // Creates FootFallTracking with a uuid primary key, so each stored sample needs a
            // distinct uuid.
            execSafely(db, createCommand);
        }

        if (oldVersion < 24) {
            // create the social message and hash tag tables
            createTables(db);
        }
        if (oldVersion < 25) {
            // Lead tables rebuilt by the version 21 step already have temp. For them this ALTER
            // fails, and execSafely logs the error while the upgrade continues.
            execSafely(db, "ALTER TABLE Lead ADD COLUMN temp INTEGER DEFAULT(0)");
        }

        // Plain execSQL is used here, so a failure propagates out of onUpgrade instead of being
        // logged. Dropping and recreating the meeting table discards any meetings stored before
        // the upgrade.
        if (oldVersion < 28) {
            // remove the table and create it again
            db.execSQL("DROP TABLE IF EXISTS " + Meeting.tableName);
            db.execSQL(Meeting.CREATE_TABLE);
        }
        // A database below version 30 passes this step and then the version 32 step, so the extra
        // table is created here and rebuilt again right after.
        if (oldVersion < 30) {
            // add the extra table
            execSafely(db, Meeting.CREATE_EXTRA_TABLE);
        }
        if (oldVersion < 32) {
            // The drop runs before the create so that CREATE_EXTRA_TABLE always builds a fresh
            // table. The drop uses plain execSQL, so an error here stops the upgrade.
            db.execSQL("DROP TABLE IF EXISTS meeting_extra");
            execSafely(db, Meeting.CREATE_EXTRA_TABLE);
        }
        if (oldVersion < 33) {
            execSafely(db, "ALTER TABLE social_messages ADD COLUMN parent_uuid TEXT DEFAULT(NULL)");
        }

        // Installs older than 34 get an empty registry here. Section tables are recorded in it
        // later through createTable.
        if (oldVersion < 34) {
            execSafely(db,
                    "CREATE TABLE "
                            + TAG_USER_TABLE_INFO
                            + " ( 'name' TEXT UNIQUE, 'class' TEXT UNIQUE, 'version' INTEGER DEFAULT(0) );");
        }
    }

    /**
     * Drops any existing tables and recreates the latest schema, used when
     * no in-place migration path is available for the old version.
     *
     * @param db         the database to rebuild
     * @param oldVersion the previous database version
     * @param newVersion the new database version
     */
    private void dropAndRecreate(SQLiteDatabase db, int oldVersion, int newVersion) {
        // This is logged at error level because the rebuild discards every stored row.
        Logger.error("UserDatabaseHelper",
                "Upgrading database from version " + oldVersion + " to " + newVersion + ", which will destroy all old data");
        // Dropping must happen first, because createLatestSchema uses plain CREATE TABLE and
        // throws if a table of the same name is still present.
        dropAllTables(db);
        createLatestSchema(db);
    }

    /**
     * Executes a single migration statement, logging any failure so a single
     * bad statement cannot abort the entire upgrade.
     *
     * @param db  the database to execute against
     * @param sql the SQL statement to execute
     */
    private void execSafely(SQLiteDatabase db, String sql) {
        // Only net.sqlcipher.SQLException is caught, so other runtime exceptions still propagate
        // to the caller.
        try {
            db.execSQL(sql);
        } catch (SQLException e) {
            // Every failure is logged under the same "updateDB" message, so the exception itself
            // is the only clue to which statement failed.
            Logger.error("UserDatabaseHelper", "updateDB", e);
        }
    }

    /**
     * Drops every table currently present in the database.
     *
     * @param db the database to wipe
     */
    private void dropAllTables(SQLiteDatabase db) {
        // Lists each distinct tbl_name in sqlite_master. Indexes and triggers report the name of
        // the table they belong to, so DISTINCT drops each table once rather than once per entry.
        SqlQuery query = new SqlQuery.Builder()
                .distinct(true)
                .columns(new String[]{"tbl_name"})
                .from("sqlite_master")
                .build();
        // The cursor is opened before the transaction starts and stays open while tables are
        // dropped. It is closed in the finally block.
        Cursor cursor = db.rawQuery(query.getSql(), query.getArgs());
        // All the drops share one transaction, so they commit together or not at all.
        db.beginTransaction();
        try {
            while (cursor.moveToNext()) {
                String tableName = cursor.getString(0);
                // internal tables such as sqlite_sequence cannot be dropped
                if (!tableName.startsWith("sqlite_")) {
                    db.execSQL("DROP TABLE IF EXISTS " + tableName);
                }
            }
            // This line is reached only if every DROP succeeded. If any DROP throws, the exception
            // is swallowed and endTransaction rolls back all the drops in the loop, leaving every
            // table in place.
            db.setTransactionSuccessful();
        } catch (SQLException ignored) {
            // nothing to do safely at this point
        } finally {
            db.endTransaction();
            // The cursor is closed after the transaction ends, on both the success and failure
            // paths.
            CursorUtils.closeCursor(cursor);
        }
    }

    /**
     * Applies the migration steps up to version 18. Each step is guarded by an
     * {@code if (oldVersion < N)} check and each statement is executed
     * individually so that a single failure cannot abort the entire upgrade.
     *
     * @param db         the {@link SQLiteDatabase} to upgrade
     * @param oldVersion the version the database was at before the upgrade
     */
    private void applyLegacyMigrations(SQLiteDatabase db, int oldVersion) {
        // version 4
        if (oldVersion < 4) {
            // Each ALTER adds a column with a default, so existing rows receive the default value
            // instead of NULL.
            execSafely(db, "ALTER TABLE EventFavorites ADD COLUMN synchronised INTEGER DEFAULT(0)");
        }

        // version 5
        if (oldVersion < 5) {
            execSafely(db, "ALTER TABLE EventFavorites ADD COLUMN calendar_event_id INTEGER DEFAULT(0)");
            execSafely(db, "ALTER TABLE EventFavorites ADD COLUMN calendar_id INTEGER DEFAULT(0)");
        }

        // version 6
        if (oldVersion < 6) {
            execSafely(db, "ALTER TABLE NoteFavorites ADD COLUMN synchronised INTEGER DEFAULT(0)");
            execSafely(db, "ALTER TABLE IndexFavorites ADD COLUMN synchronised INTEGER DEFAULT(0)");
        }

        // version 7
        if (oldVersion < 7) {
            execSafely(db, "ALTER TABLE FeedbackAnswers ADD COLUMN timestamp TIMESTAMP DEFAULT(0)");
            execSafely(db, "ALTER TABLE FeedbackAnswers ADD COLUMN synchronised INTEGER DEFAULT(0)");
            // Executed without IF NOT EXISTS, so if DirectMessages already exists, execSafely logs
            // the failure and moves on.
            execSafely(db, "CREATE TABLE DirectMessages ("
                    + " _id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + " other_attendee_serial INTEGER,"
                    + " sent INTEGER,"
                    + " pid TEXT,"
                    + " message TEXT,"
                    + " timestamp TIMESTAMP DEFAULT CURRENT_TIMESTAMP,"
                    + " synchronised INTEGER DEFAULT(0),"
                    + " read INTEGER DEFAULT(0),"
                    + " uuid TEXT UNIQUE "
                    + " );");
            // This path creates the live stream table with LiveStreamMessages.CREATE_TABLE, and
            // the anonymous column is added later by the version 15 step. Fresh installs instead
            // use CREATE_TABLE_ANONYMOUS in createLatestSchema.
            execSafely(db, LiveStreamMessages.CREATE_TABLE);
            execSafely(db, "CREATE TABLE SessionLivePolls ("
                    + " _id INTEGER PRIMARY KEY,"
                    + " session_id TEXT,"
                    + " pid TEXT,"
                    + " question TEXT,"
                    + " type TEXT,"
                    + " timestamp TIMESTAMP DEFAULT CURRENT_TIMESTAMP,"
                    + " options TEXT,"
                    + " results TEXT,"
                    + " num_users INTEGER,"
                    + " answers TEXT,"
                    + " answers_sent INTEGER DEFAULT(0)"
                    + " );");
        }

        // version 8
        if (oldVersion < 8) {
            // These ALTERs rely on SessionLivePolls created by the version 7 step. Databases
            // between 7 and 8 must already have it.
            execSafely(db, "ALTER TABLE SessionLivePolls ADD COLUMN time_open TIMESTAMP");
            execSafely(db, "ALTER TABLE SessionLivePolls ADD COLUMN time_close TIMESTAMP");
            execSafely(db, "ALTER TABLE SessionLivePolls ADD COLUMN active INTEGER DEFAULT(1)");
        }

        // version 9
        if (oldVersion < 9) {
            execSafely(db, "ALTER TABLE VenueFavorites ADD COLUMN synchronised INTEGER DEFAULT(0)");
            execSafely(db, "ALTER TABLE AttendeeFavorites ADD COLUMN synchronised INTEGER DEFAULT(0)");
        }

        // version 10
        if (oldVersion < 10) {
            // SessionLiveStreamMessages is altered at steps 10, 11 and 15. onUpgrade's version 7
            // check for this table decides whether such databases are rebuilt instead of altered.
            execSafely(db, "ALTER TABLE SessionLiveStreamMessages ADD COLUMN visible INTEGER DEFAULT(1)");
        }

        // version 11
        if (oldVersion < 11) {
            execSafely(db, "ALTER TABLE SessionLiveStreamMessages ADD COLUMN orig_uuid TEXT");
            execSafely(db, "CREATE TABLE Lead ("
                    + " _id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + " pid TEXT,"
                    + " first_name TEXT,"
                    + " last_name TEXT,"
                    + " picture_url TEXT,"
                    + " search TEXT,"
                    + " active INTEGER,"
                    + " timestamp TIMESTAMP DEFAULT CURRENT_TIMESTAMP,"
                    + " synchronised INTEGER DEFAULT(0),"
                    + " additional_info_synced INTEGER DEFAULT(0), "
                    + " );");
            // UNIQUE (pid, serial_ref, key) allows one value per key for each pid and referenced
            // record.
            execSafely(db, "CREATE TABLE LeadDataExtension ("
                    + " _id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + " pid TEXT,"
                    + " serial_ref INTEGER,"
                    + " key TEXT,"
                    + " value TEXT,"
                    + " timestamp TIMESTAMP DEFAULT CURRENT_TIMESTAMP,"
                    + " synchronised INTEGER DEFAULT(0), "
                    + " UNIQUE (pid , serial_ref , key) "
                    + " );");
        }

        // version 12
        if (oldVersion < 12) {
            execSafely(db, "ALTER TABLE SessionLivePolls ADD COLUMN group_id INTEGER");
            execSafely(db, "ALTER TABLE SessionLivePolls ADD COLUMN chart_type TEXT");
        }

        // version 13
        if (oldVersion < 13) {
            execSafely(db, "ALTER TABLE EventFavorites ADD COLUMN synchronised_ext INTEGER DEFAULT(0)");
        }

        // version 15
        if (oldVersion < 15) {
            // This step is delegated to AttendeeFavorites and is not wrapped in execSafely here.
            // Its own code decides what happens on failure.
            AttendeeFavorites.addSerialColumn(db);
            execSafely(db, "ALTER TABLE SessionLiveStreamMessages ADD COLUMN anonymous INTEGER DEFAULT(0)");
        }

        // version 16
        if (oldVersion < 16) {
            execSafely(db, "ALTER TABLE SessionLivePolls ADD COLUMN pvalue TEXT");
        }

        // version 17
        if (oldVersion < 17) {
            execSafely(db, "ALTER TABLE IndexFavorites ADD COLUMN synchronised_ext INTEGER DEFAULT(0)");
        }

        // version 18
        if (oldVersion < 18) {
            // No step exists for versions 14, 19, 26, 27, 29 or 31, so databases at those versions
            // simply skip ahead to the next guarded step.
            execSafely(db, "CREATE TABLE GameUserAction ("
                    + " _id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + " pid TEXT,"
                    + " action_type TEXT,"
                    + " ref TEXT,"
                    + " timestamp TIMESTAMP DEFAULT CURRENT_TIMESTAMP,"
                    + " synchronised INTEGER DEFAULT(0) );");
        }
    }

    /**
     * Creates every table as if built from the most recent schema, used when
     * the database must be created from scratch.
     *
     * @param db the {@link SQLiteDatabase} to create the tables in
     */
    private void createLatestSchema(SQLiteDatabase db) {
        // Each CREATE here must match the combined result of every migration step, so fresh and
        // upgraded installs agree. For example, EventFavorites carries synchronised (step 4),
        // calendar_event_id and calendar_id (step 5) and synchronised_ext (step 13). Plain execSQL
        // means any failure aborts the whole build.
        db.execSQL("CREATE TABLE EventFavorites ("
                + " _id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " serial INTEGER UNIQUE,"
                + " pid TEXT,"
                + " reminder INTEGER DEFAULT(0),"
                + " title TEXT,"
                + " subtitle TEXT,"
                + " timestamp TIMESTAMP DEFAULT CURRENT_TIMESTAMP,"
                + " calendar_event_id INTEGER DEFAULT(0),"
                + " calendar_id INTEGER DEFAULT(0),"
                + " active INTEGER DEFAULT(1),"
                + " synchronised INTEGER DEFAULT(0),"
                + " synchronised_ext INTEGER DEFAULT(0)"
                + " );");

        db.execSQL("CREATE TABLE IndexFavorites ("
                + " _id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " serial INTEGER UNIQUE,"
                + " pid TEXT,"
                + " name TEXT,"
                + " timestamp TIMESTAMP DEFAULT CURRENT_TIMESTAMP,"
                + " active INTEGER DEFAULT(1),"
                + " synchronised INTEGER DEFAULT(0),"
                + " synchronised_ext INTEGER DEFAULT(0)"
                + " );");

        db.execSQL("CREATE TABLE VenueFavorites ("
                + " _id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " serial INTEGER UNIQUE,"
                + " pid TEXT,"
                + " name TEXT,"
                + " timestamp TIMESTAMP DEFAULT CURRENT_TIMESTAMP,"
                + " active INTEGER DEFAULT(1),"
                + " synchronised INTEGER DEFAULT(0),"
                + " synchronisedext INTEGER DEFAULT(0)"
                + " );");

        db.execSQL("CREATE TABLE NoteFavorites ("
                + " _id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " serial INTEGER,"
                + " pid TEXT,"
                + " type TEXT,"
                + " note TEXT,"
                + " rating FLOAT,"
                + " timestamp TIMESTAMP DEFAULT CURRENT_TIMESTAMP,"
                + " active INTEGER DEFAULT(1),"
                + " synchronised INTEGER DEFAULT(0)"
                + " );");

        db.execSQL("CREATE TABLE AttendeeFavorites ("
                + " _id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " serial INTEGER UNIQUE,"
                + " pid TEXT,"
                + " timestamp TIMESTAMP DEFAULT CURRENT_TIMESTAMP,"
                + " active INTEGER DEFAULT(1),"
                + " synchronised INTEGER DEFAULT(0),"
                + " synchronised_ext INTEGER DEFAULT(0)"
                + " );");

        db.execSQL("CREATE TABLE FeedbackAnswers ("
                + " _id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " pid TEXT,"
                + " event_Serial TEXT,"
                + " type TEXT,"
                + " set_id INTEGER,"
                + " question_serial INTEGER,"
                + " ANSWER TEXT,"
                + " timestamp TIMESTAMP DEFAULT CURRENT_TIMESTAMP,"
                + " synchronised INTEGER DEFAULT(0)"
                + " );");

        db.execSQL("CREATE TABLE DirectMessages ("
                + " _id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " other_attendee_serial INTEGER,"
                + " sent INTEGER,"
                + " pid TEXT,"
                + " message TEXT,"
                + " timestamp TIMESTAMP DEFAULT CURRENT_TIMESTAMP,"
                + " synchronised INTEGER DEFAULT(0),"
                + " read INTEGER DEFAULT(0),"
                + " uuid TEXT UNIQUE "
                + " );");

        db.execSQL(LiveStreamMessages.CREATE_TABLE_ANONYMOUS);

        // This definition combines all later SessionLivePolls steps: time_open, time_close and
        // active from step 8, group_id and chart_type from step 12, and pvalue from step 16.
        db.execSQL("CREATE TABLE SessionLivePolls ("
                + " _id INTEGER PRIMARY KEY,"
                + " session_id TEXT,"
                + " pid TEXT,"
                + " question TEXT,"
                + " type TEXT,"
                + " timestamp TIMESTAMP DEFAULT CURRENT_TIMESTAMP,"
                + " options TEXT,"
                + " results TEXT,"
                + " num_users INTEGER,"
                + " answers TEXT,"
                + " answers_sent INTEGER DEFAULT(0),"
                + " time_open TIMESTAMP,"
                + " time_close TIMESTAMP,"
                + " active INTEGER DEFAULT(1),"
                + " group_id INTEGER,"
                + " chart_type TEXT,"
                + " pvalue TEXT"
                + " );");

        db.execSQL("CREATE TABLE Lead ("
                + " _id INTEGER PRIMARY KEY AUTOINCREMENT UNIQUE,"
                + " pid TEXT,"
                + " first_name TEXT,"
                + " last_name TEXT,"
                + " picture_url TEXT,"
                + " search TEXT,"
                + " active INTEGER,"
                + " timestamp TIMESTAMP DEFAULT CURRENT_TIMESTAMP,"
                + " synchronised INTEGER DEFAULT(0),"
                + " additional_info_synced INTEGER DEFAULT(0),"
                + " badge_code TEXT,"
                + "uuid TEXT, "
                + "temp INTEGER DEFAULT(0), "
                + " UNIQUE (pid, uuid)"
                + " );");

        db.execSQL("CREATE TABLE LeadDataExtension ("
                + " _id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " pid TEXT,"
                + " serial_ref INTEGER,"
                + " key TEXT,"
                + " value TEXT,"
                + " timestamp TIMESTAMP DEFAULT CURRENT_TIMESTAMP,"
                + " synchronised INTEGER DEFAULT(0), "
                + " UNIQUE (pid , serial_ref , key) "
                + " );");

        db.execSQL("CREATE TABLE GameUserAction ("
                + " _id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " pid TEXT,"
                + " action_type TEXT,"
                + " ref TEXT,"
                + " timestamp TIMESTAMP DEFAULT CURRENT_TIMESTAMP,"
                + " synchronised INTEGER DEFAULT(0)"
                + " );");

        db.execSQL("CREATE TABLE aux_attendee_data ("
                + " serial INTEGER PRIMARY KEY AUTOINCREMENT UNIQUE NOT NULL,"
                + " table_name TEXT,"
                + " serial_ref TEXT NOT NULL,"
                + " title TEXT,"
                + " subtitle TEXT,"
                + " key TEXT NOT NULL,"
                + " picture_url TEXT,"
                + " link TEXT,"
                + " value TEXT,"
                + " grouping TEXT,"
                + " sort_order INTEGER,"
                + " UNIQUE (serial_ref , key)"
                + " );");

        db.execSQL("CREATE TABLE sync_tags ("
                + " active INTEGER,"
                + " serial TEXT PRIMARY KEY,"
                + " synced INTEGER"
                + " );");

        db.execSQL("CREATE TABLE attendee_sync_time ("
                + " id INTEGER PRIMARY KEY AUTOINCREMENT UNIQUE NOT NULL,"
                + " serial_ref TEXT NOT NULL,"
                + " sync_time INTEGER"
                + " );");

        // Meeting, Attendee and the meeting extra table use the same constants as the migration
        // steps, so both paths share one definition.
        db.execSQL(Meeting.CREATE_TABLE);

        db.execSQL("CREATE TABLE social_messages (uuid TEXT PRIMARY KEY  NOT NULL , " +
                "parent_uuid TEXT DEFAULT NULL, " +
                "author_id TEXT, " +
                "date DATETIME, " +
                "like_count INTEGER, " +
                "comment_count INTEGER, " +
                "large_image_url TEXT, " +
                "small_image_url TEXT, " +
                "image_path TEXT, " +
                "anonymous INTEGER, " +
                "visible INTEGER, " +
                "message TEXT " +
                ")");

        db.execSQL("CREATE TABLE messages_sync (" +
                "message_uuid TEXT PRIMARY KEY  NOT NULL," +
                "synced INTEGER DEFAULT (0) " +
                ")");

        db.execSQL("CREATE TABLE user_likes (" +
                "message_uuid TEXT PRIMARY KEY  NOT NULL , " +
                "value INTEGER, " +
                "synced INTEGER DEFAULT (0)" +
                ")");

        db.execSQL("CREATE TABLE social_likes (message_uuid TEXT NOT NULL , " +
                "attendee_uuid TEXT," +
                "user_name TEXT, " +
                "PRIMARY KEY (message_uuid,attendee_uuid)" +
                ")");

        db.execSQL("CREATE TABLE social_comment (uuid TEXT PRIMARY KEY  NOT NULL , " +
                "parent_uuid TEXT, " +
                "message TEXT, " +
                "status TEXT, " +
                "attendee_id INTEGER, " +
                "anonymous INTEGER, " +
                "visible INTEGER, " +
                "synced INTEGER, " +
                "date DATETIME" +
                ")");

        db.execSQL("CREATE TABLE meeting_attendee_links (meeting_serial integer " +
                "NOT NULL, attendee_serial integer " +
                "NOT NULL,PRIMARY KEY (attendee_serial,meeting_serial)" +
                ")");

        db.execSQL(Attendee.CREATE_TABLE);

        db.execSQL("CREATE TABLE FootFallTracking ("
                + " uuid TEXT PRIMARY KEY,"
                + " pid TEXT,"
                + " lat DOUBLE,"
                + " lng DOUBLE,"
                + " level INTEGER,"
                + " rssi INTEGER,"
                + " beacon_major TEXT,"
                + " timestamp TIMESTAMP "
                + " );");

        db.execSQL("CREATE TABLE hash_tag_message_links (hash_tag_id  integer NOT NULL, " +
                "message_id text, " +
                "PRIMARY KEY (hash_tag_id,message_id)" +
                ")");

        db.execSQL("CREATE TABLE hash_tags (_id  integer NOT NULL PRIMARY KEY AUTOINCREMENT, " +
                "hash_tag text UNIQUE" +
                ")");

        db.execSQL("CREATE TABLE deleted (deleted_serial TEXT PRIMARY KEY NOT NULL, " +
                "synced INTEGER DEFAULT (0) " +
                ")");

        db.execSQL(Meeting.CREATE_EXTRA_TABLE);

        // The registry starts empty on fresh installs. Rows are added only when createTable
        // registers a Section.
        db.execSQL(
                "CREATE TABLE "
                        + TAG_USER_TABLE_INFO
                        + " ( 'name' TEXT UNIQUE, 'class' TEXT UNIQUE, 'version' INTEGER DEFAULT(0) );");
    }

    /**
     * Creates a table and applies any upgrade steps
     *
     * @param db      the {@link SQLiteDatabase} to create the table in
     * @param section the {@link Section} describing the table to be created
     */
    void createTable(SQLiteDatabase db, Section section) {
        // make sure the table exists
        if (!UserDataDatabase.tableExists(db, TAG_USER_TABLE_INFO)) {
            // Databases built before the registry existed may lack it, so it is created here on
            // demand before the lookup below depends on it.
            execSafely(db,
                    "CREATE TABLE "
                            + TAG_USER_TABLE_INFO
                            + " ( 'name' TEXT UNIQUE, 'class' TEXT UNIQUE, 'version' INTEGER DEFAULT(0) );");
        }

        String table = section.getName();
        int version = section.getVersion();
        // The owner is recorded as the Section implementation's fully qualified class name.
        // Renaming or moving that class makes it no longer match its existing registry row.
        String clazz = section.getClass().getName();

        ContentValues content;

        // The drop, create, upgrade SQL and registry write all happen in one transaction. A failed
        // statement therefore leaves both the table and its registry row unchanged.
        db.beginTransaction();
        Cursor cursor = null;

        try {
            // create the table info
            content = new ContentValues();
            content.put("name", table);
            content.put("version", version);
            content.put("class", clazz);

            // Looks up the registry row by table name, reading version into column 0 and class
            // into column 1.
            cursor = db.query(TAG_USER_TABLE_INFO, new String[]{"version", "class"}, "name = ? ",
                    new String[]{table}, null, null, null);

            // if we don't have the table
            if (cursor == null || !cursor.moveToFirst()) {
                // create it
                db.execSQL("DROP TABLE IF EXISTS " + table);
                // The DROP before this line clears any untracked table that has the same name.
                // Without it, CREATE would fail for tables that exist but were never registered.
                db.execSQL(section.getCreateSql());

                // insert the data in the update table
                db.insert(TAG_USER_TABLE_INFO, null, content);
            } else {
                // we have the table - check the version first
                int dbVersion = cursor.getInt(0);
                // Version 2 recorded with a section version of 4 calls getUpgradeSql(2) and then
                // stores 4. Version 4 recorded with 4, or any higher recorded version, changes
                // nothing and commits an empty transaction.
                String dbClass = cursor.getString(1);

                // security check if the classes arent the same - kill it
                if (!clazz.equals(dbClass)) {
                    // A table name held by another class is refused. The throw is caught below, so
                    // nothing is committed and the existing table stays untouched.
                    throw new SQLException(table + " already exists and belongs to " + dbClass);
                }

                // if version bump
                if (dbVersion < version) {
                    // get the SQL
                    List<String> toExecute = section.getUpgradeSql(dbVersion);

                    // if we have anything
                    if (toExecute != null) {
                        // Null or empty entries are skipped, so a section can return placeholders.
                        // A failing statement throws, which rolls back any statements already run
                        // and leaves the recorded version unchanged, so the next call retries from
                        // the same version.
                        for (String SQL : toExecute) {
                            if (!TextUtils.isEmpty(SQL)) {
                                // if the statement fails the DB is broken
                                db.execSQL(SQL);
                            }
                        }
                    }

                    // update the record
                    db.update(TAG_USER_TABLE_INFO, content, "name = ? ", new String[]{table});
                }
            }

            // Reached only when no SQLException occurred, so only then do the table changes and
            // the registry row commit together.
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            // The failure is logged at debug level and not rethrown, so callers get no signal that
            // the table was not created or upgraded.
            Logger.debugFeature("UserDatabaseHelper", "Error creating table " + table + ": " + e.getMessage());
        } finally {
            // make sure to commit from here
            db.endTransaction();
            // The cursor may still be null if the failure happened before the query, and
            // CursorUtils.closeCursor receives it either way.
            CursorUtils.closeCursor(cursor);
        }

    }

    /**
     * A fresh database goes straight to the latest schema, so none of the migration steps run for
     * it.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // the database is being created from scratch
        createLatestSchema(db);
    }

    /**
     * For example, oldVersion 2 is rebuilt from scratch. Version 7 is rebuilt only when
     * SessionLiveStreamMessages is missing. Every other version, including 7 with that table
     * present, is migrated in place.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // versions below 3, and version 7 databases without the live stream table,
        // are wiped and rebuilt from scratch
        if (oldVersion < 3
                || (oldVersion == 7
                && !UserDataDatabase.tableExists(db, "SessionLiveStreamMessages"))) {
            // This returns right after the rebuild so that the incremental migrations are not
            // applied on top of the freshly created schema.
            dropAndRecreate(db, oldVersion, newVersion);
            return;
        }

        // otherwise migrate in place to keep the information
        applyMigrations(db, oldVersion);
    }
}
