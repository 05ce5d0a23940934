package com.selbero.azimov.storage;

import android.content.ContentValues;
import android.database.Cursor;

import com.selbero.azimov.Controller;
import com.selbero.azimov.favorites.UserDataDatabase;
import com.selbero.azimov.util.QueryCursorLoader;
import com.selbero.azimov.util.SqlQuery;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * Data Access layer for all local hash tag data
 */
public class HashTagDao {

    private SQLiteDatabase getDatabase()
    {
        return UserDataDatabase.getInstance().openDatabase();
    }

    /**
     * Get all tags for a given message
     *
     * @param messageId Target message id
     * @return Tags of the message
     */
    public List<String> getTagsForMessage(String messageId)
    {
        List<String> tags = new ArrayList<String>();
        // Tags are joined to messages through the link table by hash_tag_id.
        Cursor c = getDatabase().rawQuery("Select hash_tag from hash_tags join hash_tag_message_links on _id=hash_tag_id where message_id = ?", new String[] {messageId});
        while(c.moveToNext()) {
            tags.add(c.getString(0));
        }
        c.close();
        return tags;
    }

    /**
     * Save a list of hash tags to the database and link them to the message
     *
     */
    public void saveTags(List<String> tags, String messageUuid)
    {
        // One ContentValues is cleared and refilled for each tag and each link.
        ContentValues values = new ContentValues();
        for(int i = 0; i < tags.size(); ++i) {
            values.clear();

            // Tags are stored and looked up in lowercase, so "News" and "news" share one row.
            String match = tags.get(i).toLowerCase();
            values.put("hash_tag", tags.get(i).toLowerCase());

            Cursor cursor = getDatabase().query("hash_tags", new String[]{"_id"}, "hash_tag = ?", new String[]{match}, null, null, null);
            long rowId;
            // An existing tag row is reused, and a new one is inserted only when the tag is
            // absent.
            if (cursor.moveToFirst()) {
                rowId = cursor.getLong(0);
            } else {
                // insert returns -1 on failure. That value would then be stored as the link's tag
                // id.
                rowId = getDatabase().insert("hash_tags", null, values);
            }
            cursor.close();
            values.clear();
            values.put("hash_tag_id", rowId);
            values.put("message_id", messageUuid);
            // CONFLICT_IGNORE skips a link that already exists, so saving the same tags again adds
            // no duplicate links.
            getDatabase().insertWithOnConflict("hash_tag_message_links", null, values, SQLiteDatabase.CONFLICT_IGNORE);
        }
    }

    /**
     * Get the messages associated with a hash tag
     *
     * @param tag Hash tag, matched in lowercase
     * @return Messages
     */
    public List<String> getMessagesForTag(String tag)
    {
        List<String> messages = new ArrayList<String>();
        // The tag is lowercased to match how saveTags stores it.
        Cursor c = getDatabase().rawQuery("Select message_id from hash_tags join hash_tag_message_links on _id=hash_tag_id where hash_tag = ?", new String[]{tag.toLowerCase()});
        while (c.moveToNext()) {
            messages.add(c.getString(0));
        }
        c.close();
        return messages;
    }

    public QueryCursorLoader tagSearchLoader(String searchString) {
        SqlQuery query = new SqlQuery();
        // The tag is aliased to _id because cursor-backed lists need that column.
        query.append("SELECT hash_tag as _id FROM hash_tags WHERE hash_tag LIKE ?");
        // This is a prefix match. For example, "ab" finds "abc". Any % or _ typed by the user acts
        // as a wildcard.
        query.addArg(searchString.toLowerCase() + "%");

        return new QueryCursorLoader(Controller.getContext(), query, getDatabase());
    }
}
