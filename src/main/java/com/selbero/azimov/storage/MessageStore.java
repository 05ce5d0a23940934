/*
 * Keeps messages in the user data database through one shared instance. Writes go through
 * writeMessage, which stores the row and then hands comments, tags and likes to their own stores;
 * reads rebuild Message objects by column position in COLUMNS. Sync bookkeeping lives in separate
 * tables, messages_sync keyed by message uuid and "deleted" keyed by deleted_serial, each with a
 * synced flag of 0 or 1. Writers call flush(), directly or through notify, to raise the shared
 * version so loaders notice the change.
 */
package com.selbero.azimov.storage;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.selbero.azimov.data.EventAttendee;
import com.selbero.azimov.data.EventItem;
import com.selbero.azimov.data.LikeStore;
import com.selbero.azimov.data.Message;
import com.selbero.azimov.favorites.UserDataDatabase;
import com.selbero.azimov.navigation.Picture;
import com.selbero.azimov.util.DateUtil;
import com.selbero.azimov.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import net.sqlcipher.SQLException;
import net.sqlcipher.database.SQLiteDatabase;

/**
 * Local store of the private social network's messages in the user data database: the messages
 * (social_messages) with their comments (SocialCommentDao), hash tags (HashTagDao) and likes
 * (LikeStore); messages_sync holds the upload state of the messages posted here, and "deleted"
 * the messages deleted here until the server is told.
 * Every change that lists must show raises the store's version, which the list loaders compare.
 */
public class MessageStore {

    private static final String TAG = "MessageStore";
    private static final String TABLE = "social_messages";

    /**
     * The order matters: readMessage reads each column by its index here (uuid 0, author_id 2,
     * image_path 8, message 11), so adding or moving a column means changing those indexes too.
     */
    private static final String[] COLUMNS = new String[]{
            "uuid",
            "parent_uuid",
            "author_id",
            "date",
            "like_count",
            "comment_count",
            "large_image_url",
            "small_image_url",
            "image_path",
            "anonymous",
            "visible",
            "message"
    };

    /** Shared by all stores, so a loader sees the changes made through any of them. */
    private static final AtomicInteger VERSION = new AtomicInteger(1);

    private static MessageStore instance;

    private final SocialCommentDao commentDao = new SocialCommentDao();
    private final HashTagDao hashTagDao = new HashTagDao();
    /**
     * Instance state on the shared singleton, so a filter set by one caller also applies to every
     * later loadMessages call from any other caller until it is reset.
     */
    private String filter;

    /**
     * Creates the single store lazily; synchronized so two threads starting at once cannot each
     * create one.
     */
    public static synchronized MessageStore getInstance() {
        if (instance == null) {
            instance = new MessageStore();
        }
        return instance;
    }

    private SQLiteDatabase getDatabase() {
        return UserDataDatabase.getInstance().openDatabase();
    }

    /**
     * @return the version of the stored messages; it changes whenever they change
     */
    public int getVersion() {
        return VERSION.get();
    }

    /**
     * Tells the loaders that the messages changed (e.g. a like was set).
     */
    public void flush() {
        VERSION.incrementAndGet();
    }

    /**
     * Limits {@link #loadMessages()} to the messages with a hash tag; null or "" for all.
     */
    public void setFilter(String hashTag) {
        this.filter = hashTag;
    }

    // ------------------------------------------------------------------ writing

    /**
     * Adds a message written here: it is stored as not yet uploaded unless synced.
     *
     * @param notify true to tell the loaders
     * @param synced true when the server already has the message
     */
    public void addMessage(Message message, boolean notify, boolean synced) {
        // The message row is written first; the messages_sync row replaces any earlier one, so
        // adding the same uuid again resets its synced flag to the value given now.
        writeMessage(message);
        ContentValues sync = new ContentValues();
        sync.put("message_uuid", message.getUuid());
        sync.put("synced", synced ? 1 : 0);
        getDatabase().insertWithOnConflict("messages_sync", null, sync, SQLiteDatabase.CONFLICT_REPLACE);
        if (notify) {
            flush();
        }
    }

    /**
     * Saves a changed message (e.g. a comment added to it); a message written here that is not
     * uploaded yet stays so unless synced.
     */
    public void save(Message message, boolean notify, boolean synced) {
        writeMessage(message);
        // Only ever sets synced to 1; with synced false the existing flag is kept, and a message
        // without a messages_sync row gets none.
        if (synced) {
            markSynced(message.getUuid());
        }
        if (notify) {
            flush();
        }
    }

    /**
     * Stores a message received from, or accepted by, the server.
     *
     * @param notify true to tell the loaders
     * @param synced true when the server has the message
     */
    public void store(Message message, boolean notify, boolean synced) {
        // Same as save; a single message gets no transaction of its own.
        save(message, notify, synced);
    }

    public void store(List<Message> messages, boolean notify, boolean synced) {
        SQLiteDatabase db = getDatabase();
        // One transaction for the whole batch, with notify suppressed per message so the loaders
        // are told once at the end.
        db.beginTransaction();
        try {
            for (Message message : messages) {
                save(message, false, synced);
            }
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            // On an SQLException the transaction is never marked successful, so endTransaction
            // rolls the batch back; the loaders are still flushed when notify is set.
            Logger.error(TAG, "store", e);
        } finally {
            db.endTransaction();
        }
        if (notify) {
            flush();
        }
    }

    private void writeMessage(Message message) {
        ContentValues values = new ContentValues();
        values.put("uuid", message.getUuid());
        values.put("parent_uuid", message.getText());
        values.put("author_id", String.valueOf(message.getAuthorId()));
        // A null date is stored as NULL; readMessage hands the stored text back to
        // DateUtil.parseDatabaseDate.
        values.put("date", message.getDate() == null ? null : DateUtil.formatDatabaseDate(message.getDate()));
        values.put("like_count", message.getLikeCount());
        values.put("comment_count", message.getReplyCount());
        values.put("large_image_url", pictureJson(message.getPrimaryImage()));
        values.put("small_image_url", pictureJson(message.getSecondaryImage()));
        values.put("image_path", message.getSubtitle());
        values.put("anonymous", message.isHighlighted() ? 1 : 0);
        values.put("visible", message.isFlagged() ? 1 : 0);
        values.put("message", message.getTitle());
        getDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);

        // Comments are saved on every write, tags only when the message has a tag list, so a null
        // list leaves the stored tags untouched.
        commentDao.saveAll(message);
        if (message.getTags() != null) {
            hashTagDao.saveTags(message.getTags(), message.getUuid());
        }
        LikeStore.getInstance().saveSocialLikes(message.getLikers(), message.getUuid());
    }

    private static String pictureJson(Picture picture) {
        // A missing picture, or one whose toJson gives null, is stored as NULL, which readPicture
        // turns back into null.
        if (picture == null) {
            return null;
        }
        JSONObject json = picture.toJson();
        return json == null ? null : json.toString();
    }

    private void markSynced(String uuid) {
        ContentValues values = new ContentValues();
        values.put("synced", 1);
        // Touches only an existing row: if the uuid has no messages_sync row, nothing changes and
        // no row is created.
        getDatabase().update("messages_sync", values, "message_uuid = ?", new String[]{uuid});
    }

    /**
     * Deletes a message here; the server is told later ({@link #getPendingDetailUuids()}).
     */
    public void delete(String uuid) {
        SQLiteDatabase db = getDatabase();
        // The message row and its upload state go, and a "deleted" row with synced 0 is written;
        // REPLACE means deleting the same uuid twice leaves one pending row.
        db.delete(TABLE, "uuid = ?", new String[]{uuid});
        db.delete("messages_sync", "message_uuid = ?", new String[]{uuid});
        ContentValues values = new ContentValues();
        values.put("deleted_serial", uuid);
        values.put("synced", 0);
        db.insertWithOnConflict("deleted", null, values, SQLiteDatabase.CONFLICT_REPLACE);
        flush();
    }

    /**
     * @return the messages deleted here that the server was not told of yet
     */
    public List<String> getPendingDetailUuids() {
        List<String> uuids = new ArrayList<>();
        // Reads only rows still flagged 0; markDetailsFetched flips a row to 1, after which it no
        // longer appears here.
        Cursor cursor = getDatabase().query("deleted", new String[]{"deleted_serial"}, "synced = 0", null,
                null, null, null);
        try {
            while (cursor.moveToNext()) {
                uuids.add(cursor.getString(0));
            }
        } finally {
            cursor.close();
        }
        return uuids;
    }

    /**
     * Records that the server was told of a deleted message.
     */
    public void markDetailsFetched(String uuid) {
        ContentValues values = new ContentValues();
        values.put("synced", 1);
        getDatabase().update("deleted", values, "deleted_serial = ?", new String[]{uuid});
    }

    // ------------------------------------------------------------------ reading

    /**
     * @return the messages written here that are not uploaded yet, oldest first
     */
    public List<Message> getPendingMessages() {
        // Picks messages whose messages_sync flag is 0 through a subquery, sorted by the stored
        // date column ascending.
        return query("uuid IN (SELECT message_uuid FROM messages_sync WHERE synced = 0)", null, "date");
    }

    /**
     * @return the visible top level messages (of the filter's hash tag), newest first
     */
    public List<Message> loadMessages() {
        // Top level means parent_uuid is NULL; hidden messages (visible 0) are left out.
        String where = "parent_uuid IS NULL AND visible = 1";
        String[] args = null;
        if (!TextUtils.isEmpty(filter)) {
            List<String> uuids = hashTagDao.getMessagesForTag(filter);
            // No message carries the tag, so the result is empty without querying.
            if (uuids.isEmpty()) {
                return new ArrayList<>();
            }
            // One placeholder per uuid: three uuids give "?,?,?", and the uuids become the bound
            // arguments in the same order.
            StringBuilder marks = new StringBuilder("?");
            for (int i = 1; i < uuids.size(); i++) {
                marks.append(",?");
            }
            where += " AND uuid IN (" + marks + ")";
            args = uuids.toArray(new String[0]);
        }
        return query(where, args, "date DESC");
    }

    /**
     * @return the stored message, null when there is none
     */
    public Message getMessage(String uuid) {
        if (uuid == null) {
            return null;
        }
        // If several rows matched, the first one the query returns is used.
        List<Message> messages = query("uuid = ?", new String[]{uuid}, null);
        return messages.isEmpty() ? null : messages.get(0);
    }

    private List<Message> query(String where, String[] args, String orderBy) {
        List<Message> messages = new ArrayList<>();
        Cursor cursor = null;
        try {
            // On an SQLException the error is logged and the messages read so far are returned, so
            // callers see an empty or partial list rather than an exception.
            cursor = getDatabase().query(TABLE, COLUMNS, where, args, null, null, orderBy);
            while (cursor.moveToNext()) {
                messages.add(readMessage(cursor));
            }
        } catch (SQLException e) {
            Logger.error(TAG, "query", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return messages;
    }

    private Message readMessage(Cursor cursor) {
        String uuid = cursor.getString(0);
        // Author ids are stored as text; a null or non-numeric value leaves authorId at 0.
        long authorId = 0;
        try {
            authorId = Long.parseLong(cursor.getString(2));
        } catch (NumberFormatException e) {
            // an author id that is not a number leaves the author unknown
        }
        List<EventItem> comments = commentDao.getVisibleComments(uuid);
        // Arguments follow the Message constructor's order, not the order of COLUMNS, so each
        // cursor index must match the column it names in COLUMNS; comments, likes and tags are
        // loaded from their own stores for each message.
        return new Message(uuid,
                cursor.getString(1),
                new EventAttendee(authorId),
                DateUtil.parseDatabaseDate(cursor.getString(3)),
                cursor.getInt(4),
                cursor.getInt(5),
                readPicture(cursor.getString(6)),
                readPicture(cursor.getString(7)),
                cursor.getString(11),
                LikeStore.getInstance().getSocialLikes(uuid),
                comments,
                cursor.getInt(9) == 1,
                hashTagDao.getTagsForMessage(uuid),
                cursor.getInt(10) == 1,
                cursor.getString(8));
    }

    private static Picture readPicture(String json) {
        // Null or empty text and malformed JSON all give null, so a bad stored picture drops only
        // the picture, not the message.
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            return new Picture(new JSONObject(json));
        } catch (JSONException e) {
            return null;
        }
    }
}
