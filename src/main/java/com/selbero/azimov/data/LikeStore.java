/*
 * Keeps the user's likes in memory, backed by the user_likes table in UserDataDatabase, and stores
 * per-message lists of likers in social_likes. The constructor fills both sets from user_likes the
 * first time getInstance is called. setLike updates the sets, flushes MessageStore and writes a
 * row with synced=0. getUnsyncedLikes returns those pending rows, and markSynced sets synced=1 and
 * drops the uuid from syncedMessages. saveSocialLikes, getSocialLikes and deleteSocialLikes read
 * and write social_likes separately from the user_likes state.
 */
package com.selbero.azimov.data;

import android.content.ContentValues;

import androidx.core.util.Pair;

import com.selbero.azimov.favorites.UserDataDatabase;
import com.selbero.azimov.services.AttendeeApi;
import com.selbero.azimov.storage.MessageStore;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

public class LikeStore {

    /**
     * Created on the first getInstance call and then reused.
     */
    private static LikeStore instance;
    private Set<String> likedMessages = new HashSet<>();
    /**
     * A copy-on-write set: every add or remove copies the backing array.
     */
    private Set<String> syncedMessages = new CopyOnWriteArraySet<>();

    /**
     * Startup loads every stored like into memory. syncedMessages holds uuids that have a
     * user_likes row with synced=0.
     */
    private LikeStore() {

        Cursor cursor = getDatabase().query("user_likes", new String[] {"message_uuid", "synced"}, null, null, null, null, null);
        while (cursor.moveToNext()) {
            final String userUUID = cursor.getString(0);
            // Any stored value other than 1 counts as not synced.
            final boolean synced = cursor.getInt(1) == 1;
            likedMessages.add(userUUID);
            if (!synced) {
                syncedMessages.add(userUUID);
            }
        }
        cursor.close();
    }

    public static LikeStore getInstance() {
        if (instance == null) {
            instance = new LikeStore();
        }
        return instance;
    }

    public void setLike(String messageUUID, boolean liked) {
        // Adding to syncedMessages marks the local state as authoritative for Message, even
        // though the row is stored with synced=0 until markSynced.
        syncedMessages.add(messageUUID);
        if (liked) {
            likedMessages.add(messageUUID);
        } else {
            likedMessages.remove(messageUUID);
        }
        // Runs after both sets have changed and before the row is written.
        MessageStore.getInstance().flush();

        final ContentValues contentValues = new ContentValues();
        contentValues.put("message_uuid", messageUUID);
        contentValues.put("value", liked ? 1 : 0);
        // A new write always starts unsynced; only markSynced sets the flag to 1.
        contentValues.put("synced", 0);

        // With CONFLICT_REPLACE a constraint conflict replaces the old row instead of failing, so
        // if message_uuid is unique the latest toggle is the only pending value.
        getDatabase().insertWithOnConflict("user_likes", null, contentValues, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void saveSocialLikes(List<Message.Attendee> likers, String messageId) {
        // All earlier likers for the message are deleted first, so the list passed in replaces
        // them; an empty list leaves no rows.
        getDatabase().delete("social_likes", "message_uuid = ? ", new String[] {messageId});
        final ContentValues cv = new ContentValues();
        for (int i = 0; i < likers.size(); i++) {
            // cv is reused for each liker, so it is cleared first to keep an earlier attendee's
            // values out of the next insert.
            cv.clear();
            final Message.Attendee attendee = likers.get(i);
            // Attendees whose visible flag is false get no row.
            if (attendee.visible) {
                cv.put("attendee_uuid", attendee.attendeeId);
                cv.put("message_uuid", messageId);
                cv.put("user_name", attendee.name);
                getDatabase().insertWithOnConflict("social_likes", null, cv, SQLiteDatabase.CONFLICT_REPLACE);
            }
        }
    }

    public boolean isLiked(String uuid) {
        return likedMessages.contains(uuid);
    }

    /**
     * Every store operation opens the database through this call.
     */
    public SQLiteDatabase getDatabase() {
        return UserDataDatabase.getInstance().openDatabase();
    }

    public boolean isSynced(String uuid) {
        return syncedMessages.contains(uuid);
    }

    public List<Pair<String, Boolean>> getUnsyncedLikes() {
        // Selects only rows still marked synced=0, whether their value is a like (1) or an unlike
        // (0).
        final Cursor cursor = getDatabase().query("user_likes", new String[] {"message_uuid", "value"},
                "synced = ?", new String[] {"0"}, null, null, null);

        final List<Pair<String, Boolean>> unsyncedLikes = new ArrayList<>();
        while (cursor.moveToNext()) {
            final String messageUUID = cursor.getString(0);
            final boolean like = cursor.getInt(1) == 1;
            unsyncedLikes.add(new Pair<>(messageUUID, like));
        }
        cursor.close();

        return unsyncedLikes;
    }

    public void markSynced(String uuid) {
        final ContentValues cv = new ContentValues();
        cv.put("synced", 1);
        // If no row has this uuid nothing is updated, but the uuid is still removed from the set
        // below.
        getDatabase().update("user_likes", cv, "message_uuid = ?", new String[] {uuid});
        // Once the server has the like, the uuid leaves the in-memory set. Message then trusts
        // the server's liker list again.
        syncedMessages.remove(uuid);
    }

    public List<Message.Attendee> getSocialLikes(String messageUUID) {
        final Cursor cursor = getDatabase().query("social_likes", new String[] {"attendee_uuid", "user_name"},
                "message_uuid = ?", new String[] {messageUUID}, null, null, null);

        final List<Message.Attendee> likers = new ArrayList<>();
        while (cursor.moveToNext()) {
            final Message.Attendee attendee = new Message.Attendee();
            attendee.name = cursor.getString(1);
            // attendee_uuid is read as a long.
            attendee.attendeeId = cursor.getLong( 0 );
            likers.add(attendee);
        }

        cursor.close();
        return likers;
    }

    public void deleteSocialLikes(String messageUUID) {
        // Removes only the current attendee's row for the message; the id is turned into text by
        // appending "".
        getDatabase().delete("social_likes", "message_uuid = ? AND attendee_uuid = ? ", new String[] {messageUUID, AttendeeApi.getInstance().getAttendeeId() + ""});
    }
}
