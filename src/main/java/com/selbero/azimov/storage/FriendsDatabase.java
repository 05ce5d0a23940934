package com.selbero.azimov.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.pritelor.config.AppConfig;
import com.pritelor.core.module.Friend;
import com.selbero.azimov.Controller;
import com.selbero.azimov.data.EventAttendee;
import com.selbero.azimov.data.DatabaseManager;
import com.selbero.azimov.data.EventQueryBuilder;
import com.selbero.azimov.favorites.EventFavorites;
import com.selbero.azimov.navigation.FriendFavorites;
import com.selbero.azimov.util.QueryCursorLoader;
import com.selbero.azimov.util.SqlQuery;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteOpenHelper;

/**
 * Simplified Databases class for managing ShareMySched data
 */
public class FriendsDatabase {

    private static FriendsDatabase instance = null;
    private FriendsDbHelper dbHelper;

    /**
     * @return the instance
     */
    public static synchronized FriendsDatabase getInstance() {
        // The first call opens the helper against the application context.
        if (instance == null) {
            instance = new FriendsDatabase();
            instance.open(Controller.getContext());
        }
        return instance;
    }

    /**
     * Create the needed tables
     * @param db Target database
     */
    private static void createTables(SQLiteDatabase db) {
        // The Favorites primary key prevents the same serial, table and friend triple from being
        // stored twice.
        db.execSQL("CREATE TABLE Friends ( _id TEXT PRIMARY KEY, name TEXT, thumb_url TEXT, pic_url TEXT, share INT DEFAULT(0));");
        db.execSQL("CREATE TABLE Favorites ( serial TEXT, table_name TEXT, friend_sn_id TEXT, PRIMARY KEY (serial,table_name,friend_sn_id));");
        db.execSQL("CREATE TABLE friend_attendee_links (attendee_id TEXT NOT NULL , social_network_id TEXT NOT NULL , PRIMARY KEY (attendee_id, social_network_id))");
    }

    /**
     * @param context Local context
     */
    private void open(Context context) {
        // close runs first so that reopening never leaks an earlier helper.
        close();
        dbHelper = new FriendsDbHelper(context);
    }

    /**
     * Drop then recreate needed tables
     * @param db Target database
     */
    private static void dropTables(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS Friends");
        db.execSQL("DROP TABLE IF EXISTS Favorites");
        db.execSQL("DROP TABLE IF EXISTS friend_attendee_links");
        // Recreating the tables right after dropping them leaves an empty schema rather than no
        // tables.
        createTables(db);
    }

    /**
     * Close DB
     */
    private void close() {
        if (dbHelper != null) {
            dbHelper.close();
        }
    }

    /**
     * @return the substring of the SQL query that is the needed joins for pulling friends out of the database
     */
    private String friendsJoinClause() {
        // The caller must bind exactly one argument, the serial, for the trailing placeholder.
        return " FROM Friends JOIN Favorites ON friend_sn_id = _id WHERE serial = ?";
    }

    /**
     * @param count Number of bound values
     * @return comma separated list of placeholders for an IN clause
     */
    private static String placeholders(int count) {
        // For example, a count of 3 gives "?,?,?". A count of 0 gives an empty string.
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < count; ++i) {
            if (i > 0) {
                sb.append(',');
            }
            sb.append('?');
        }
        return sb.toString();
    }

    /**
     * Build a loader thats pulling data from shared friends
     *
     * @param context Local context
     * @return QueryCursorLoader
     */
    public QueryCursorLoader getSharedFriendsLoader(Context context) {
        return new QueryCursorLoader(context, getDatabase(), "Friends", new String[] {
                "_id AS _id", "name", "thumb_url", "pic_url"
        }, "share = 1", null, "name");
    }

    /**
     * Build a loader thats pulling data from unshared friends
     *
     * @param context Local context
     * @return QueryCursorLoader
     */
    public QueryCursorLoader getUnsharedFriendsLoader(Context context) {
        return new QueryCursorLoader(context, getDatabase(), "Friends", new String[] {
                "_id AS _id", "name", "thumb_url", "pic_url"
        }, "share = 0", null, "name");
    }

    /**
     * Build a loader thats pulling data from friends that favorites a certain event
     *
     * @param context Local context
     * @param serial  Favoriters of event with this serial
     * @return QueryCursorLoader
     */
    public QueryCursorLoader getFavoriteFriendsLoader(Context context, long serial) {
        String[] args = new String[] {
                String.valueOf(serial)
        };
        String query = "SELECT _id,name,thumb_url,pic_url" + friendsJoinClause();
        return new QueryCursorLoader(context, getDatabase(), query, args);
    }

    /**
     * Replace all friends in the database with the given ones
     */
    public void replaceFriends(Collection<Friend> friends) {
        // All rows are deleted and reinserted inside one transaction, so readers never see a
        // partly replaced list.
        SQLiteDatabase db = getDatabase();
        db.beginTransaction();
        // Rows are inserted without share, so the column default of 0 sets every friend to
        // unshared until updateShareFlags runs.
        db.delete("Friends", null, null);
        for (Friend friend : friends) {
            ContentValues values = new ContentValues();
            values.put("_id", friend.id);
            values.put("name", friend.name);
            values.put("thumb_url", friend.thumbUrl);
            values.put("pic_url", friend.picUrl);
            db.insert("Friends", null, values);
        }
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * Update the sharing status on the friends list
     *
     * @param favorites Friend favorites to save
     */
    public void updateShareFlags(Collection<FriendFavorites> favorites) {
        SQLiteDatabase db = getDatabase();
        db.beginTransaction();
        // read all rows and update favorites
        List<String> undeleteFriends = new ArrayList<>();
        // Each favorite is saved within the same transaction as the share flag updates.
        for (FriendFavorites friend : favorites) {
            String socialNetworkId = friend.getSocialNetworkId();
            // the ids are inlined into quoted SQL below, so escape single quotes
            undeleteFriends.add(socialNetworkId != null ? socialNetworkId.replace("'", "''") : null);
            friend.save(db);
        }

        // gather and store the share state
        ContentValues stateValues = new ContentValues();
        stateValues.put("share", 1);
        // Ids are joined into a quoted list. For example, a and b become ('a','b'), and an empty
        // collection gives ('').
        String filterIds = TextUtils.join("','", undeleteFriends);
        db.update("Friends", stateValues, "_id IN ('" + filterIds + "')", null);
        // The same ContentValues is reused. Changing share to 0 marks every friend not in the list
        // as unshared.
        stateValues.put("share", 0);
        db.update("Friends", stateValues, "_id NOT IN ('" + filterIds + "')", null);

        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * @return the readable database
     */
    public SQLiteDatabase getDatabase() {
        // The database is opened with an empty passphrase.
        return dbHelper.getReadableDatabase("");
    }

    /**
     * Lookup all event serials favorited by the given friend
     *
     * @param friendId Social network id of the friend
     * @return Event serials
     */
    public Long[] getFavoriteSerials(String friendId) {
        SQLiteDatabase db = getDatabase();
        Cursor c = db.query("Favorites", new String[] {
                "serial"
        }, "friend_sn_id = ? AND table_name = ?", new String[] {
                friendId, "event"
        }, null, null, null);
        // The array is sized from the row count, so every slot is filled by the loop.
        Long[] result = new Long[c.getCount()];
        int idx = 0;
        while (c.moveToNext()) {
            result[idx++] = c.getLong(0);
        }
        c.close();
        return result;
    }

    /**
     * Get a friend based on SN id
     *
     * @param id Target id
     * @return Friend
     */
    public Friend getFriend(String id) {
        SQLiteDatabase db = getDatabase();
        Cursor c = db.query("Friends", new String[] {
                "_id", "name", "thumb_url", "pic_url"
        }, "_id = ?", new String[] {
                id
        }, null, null, null);
        // No matching row returns null rather than an empty Friend.
        if (c.getCount() <= 0) {
            c.close();
            return null;
        }

        c.moveToFirst();
        String sn = c.getString(0);
        String name = c.getString(1);
        String thumb = c.getString(2);
        String pic = c.getString(3);
        c.close();

        return new Friend(sn, name, thumb, pic);
    }

    /**
     * Get number of friends that favored a specific event
     *
     * @param serial Serial to check
     * @return number of favoriters
     */
    public int countFavorites(long serial) {
        String sql = "SELECT COUNT(_id)" + friendsJoinClause();
        Cursor c = getDatabase().rawQuery(sql, new String[] {
                String.valueOf(serial)
        });
        // COUNT always returns exactly one row, so moveToFirst has data to read.
        c.moveToFirst();
        int count = c.getInt(0);
        c.close();
        return count;
    }

    /**
     * @return the IDs of all distinct serials in the friends database
     */
    public Long[] getDistinctFavoriteSerials() {
        // DISTINCT is passed as part of the column name so that the query returns each serial
        // once.
        Cursor cursor = getDatabase().query("Favorites", new String[] {
                "DISTINCT serial"
        }, null, null, null, null, null);
        Long[] results = new Long[cursor.getCount()];
        int idx = 0;
        while (cursor.moveToNext()) {
            results[idx++] = cursor.getLong(0);
        }
        cursor.close();
        return results;
    }

    /**
     * Find an attendee based on social network id
     *
     * @param socialNetworkId Network id
     * @return null if none
     */
    public EventAttendee findAttendeeId(String socialNetworkId) {
        Cursor cursor = getDatabase().query("friend_attendee_links", new String[] {
                "attendee_id"
        }, "social_network_id = ?", new String[] {
                socialNetworkId
        }, null, null, null);

        EventAttendee item = null;
        // Only the first linked attendee is returned when several rows share the social network
        // id.
        if (cursor.moveToFirst()) {
            item = new EventAttendee(cursor.getLong(0));
        }
        cursor.close();
        return item;
    }

    /**
     * Retrieve the linked attendee IDs
     * @return List of strings
     */
    public List<String> getLinkedAttendeeIds() {
        List<String> results = new ArrayList<>();
        Cursor cursor = getDatabase().query("friend_attendee_links", new String[] {
                "attendee_id"
        }, null, null, null, null, null);
        while (cursor.moveToNext()) {
            results.add(cursor.getString(0));
        }
        cursor.close();
        return results;
    }

    /**
     * Check whether an attendee is in the shared data database
     *
     * @param target Target attendee
     * @return true if linked
     */
    public boolean isLinked(EventAttendee target) {
        Cursor cursor = getDatabase().query("friend_attendee_links", new String[] {
                "attendee_id"
        }, "attendee_id = ?", new String[] {
                "" + target.getId()
        }, null, null, null);
        boolean hasLink = cursor.getCount() > 0;
        cursor.close();
        return hasLink;
    }

    /**
     * Find the linked attendees among the given attendee ids
     *
     * @param attendeeIds Target ids
     * @return List of linked attendees
     */
    public List<EventAttendee> getAttendeeIdsIn(List<String> attendeeIds) {
        String[] idArgs = attendeeIds.toArray(new String[0]);
        List<EventAttendee> items = new ArrayList<>();
        // One placeholder is built per id, and the ids are bound as arguments.
        Cursor cursor = getDatabase().rawQuery("SELECT attendee_id FROM friend_attendee_links WHERE attendee_id in (" + placeholders(idArgs.length) + ")", idArgs);

        while (cursor.moveToNext()) {
            items.add(new EventAttendee(cursor.getLong(0)));
        }

        cursor.close();

        return items;
    }

    /**
     * Check whether the attendee has favorited any of the provided serial numbers within the configured cutoff
     *
     * @param attendeeId The attendee
     * @param serials The serial numbers
     * @return true if a matching event exists
     */
    public boolean hasFavoriteInSerials(EventAttendee attendeeId, String serials) {
        long lastHours = AppConfig.getFriendCommonFavoritesCutoffSeconds();

        // Serials are comma-separated and trimmed before binding. For example, "1, 2" binds "1"
        // and "2".
        String[] serialArgs = serials.split(",");
        for (int i = 0; i < serialArgs.length; ++i) {
            serialArgs[i] = serialArgs[i].trim();
        }
        Cursor subSelectCursor = getDatabase().rawQuery("SELECT serial FROM Favorites JOIN friend_attendee_links on friend_sn_id=social_network_id WHERE serial in ("+placeholders(serialArgs.length)+") AND attendee_id = "+attendeeId.getId(), serialArgs);
        ArrayList<Long> serialIds = new ArrayList<Long>();
        while(subSelectCursor.moveToNext()) {
            serialIds.add(subSelectCursor.getLong(0));
        }
        subSelectCursor.close();
        // no shared serials means no match
        if (serialIds.isEmpty()) {
            serialIds.add(-1L);
            return false;
        }
        EventQueryBuilder builder = new EventQueryBuilder();
        // set the list of serials and the time cutoff
        SqlQuery query = builder.setSpeakerIds(serialIds).setLastHours(lastHours).buildQuery();
        Cursor c = DatabaseManager.getOpenDatabase().query(query);
        boolean hasFavorite = false;
        if(c.getCount() > 0) {
            hasFavorite = true;
        }
        c.close();
        return hasFavorite;
    }

    /**
     * Build a query for the events the attendee has favorited among the locally favorited serials
     *
     * @param attendeeId The attendee
     */
    public SqlQuery buildFavoriteEventsQuery(EventAttendee attendeeId) {
        long lastHours = AppConfig.getFriendCommonFavoritesCutoffSeconds();

        String serials = EventFavorites.columnNames();
        // The serial list from EventFavorites is inlined directly into the IN clause.
        Cursor subSelectCursor = getDatabase().rawQuery("SELECT serial FROM Favorites JOIN friend_attendee_links on friend_sn_id=social_network_id WHERE serial in ("+serials+") AND attendee_id = "+attendeeId.getId(), null);
        ArrayList<Long> serialIds = new ArrayList<Long>();
        while(subSelectCursor.moveToNext()) {
            serialIds.add(subSelectCursor.getLong(0));
        }

        // there must be at least one serial specified
        if (serialIds.isEmpty()) {
            serialIds.add(-1L);
        }

        EventQueryBuilder builder = new EventQueryBuilder();
        // set the list of serials and the time cutoff
        SqlQuery result = builder.setSpeakerIds(serialIds).setLastHours(lastHours).buildQuery();
        subSelectCursor.close();
        return result;
    }

    public QueryCursorLoader getFavoriteEventsLoader(EventAttendee attendeeId) {
        // Unlike the methods above, this query applies no time cutoff and no local favorite
        // filter.
        Cursor subSelectCursor = getDatabase().rawQuery("SELECT serial FROM Favorites JOIN friend_attendee_links on friend_sn_id=social_network_id WHERE attendee_id = "+attendeeId.getId(), null);
        ArrayList<Long> serialIds = new ArrayList<Long>();
        while(subSelectCursor.moveToNext()) {
            serialIds.add(subSelectCursor.getLong(0));
        }
        subSelectCursor.close();
        // there must be at least one serial specified
        if (serialIds.isEmpty()) {
            serialIds.add(-1L);
        }

        EventQueryBuilder builder = new EventQueryBuilder();
        // set the list of serials and the ordering
        return builder.setSpeakerIds(serialIds).setOrderBy("event.time_start, event.name").buildLoader();
    }

    /**
     * Remove all content from the database
     */
    public void clearAll() {
        dropTables(getDatabase());
    }

    /**
     * Helper class for managing database creation, upgrades
     */
    static private class FriendsDbHelper extends SQLiteOpenHelper {

        FriendsDbHelper(Context context) {
            // Schema version 2. Version 1 lacked friend_attendee_links.
            super(context, "sharemysched.db", null, 2);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            createTables(db);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Only the step from version 1 is handled. Any new version needs its own branch.
            if (oldVersion == 1) {
                db.execSQL("CREATE TABLE friend_attendee_links (attendee_id TEXT NOT NULL , social_network_id TEXT NOT NULL , PRIMARY KEY (attendee_id, social_network_id))");
            }
        }
    }

}
