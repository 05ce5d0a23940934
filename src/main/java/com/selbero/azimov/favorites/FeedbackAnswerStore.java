package com.selbero.azimov.favorites;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.Log;

import com.pritelor.config.AppConfig;
import com.selbero.azimov.data.DataObject;
import com.selbero.azimov.data.DetailsDisplayQueries;
import com.selbero.azimov.data.Event;
import com.selbero.azimov.data.FeedbackSet;
import com.selbero.azimov.data.StorageManager;
import com.selbero.azimov.sections.TimedSection;
import com.selbero.azimov.util.CursorUtils;
import com.selbero.azimov.util.DateUtil;
import com.selbero.azimov.util.HashUtils;
import com.selbero.azimov.util.Util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.sqlcipher.SQLException;
import net.sqlcipher.database.SQLiteDatabase;

import org.json.JSONArray;

/**
 * Feedback answer
 */
public class FeedbackAnswerStore extends DatabaseModel {

    /**
     * Field order here differs from the constructor's, which takes eventSerial before type.
     */
    public static class AnswerKey {
        public final String type;
        public final String eventSerial;
        public final long setId;
        public final long questionSerial;

        public AnswerKey(String eventSerial, String type, long setId, long questionSerial) {
            this.eventSerial = eventSerial;
            this.type = type;
            this.setId = setId;
            this.questionSerial = questionSerial;
        }

    }

    public static class FeedbackConfig {

    }

    // A flag holder
    public static class FlagHolder {

        public boolean flag = false;
    }

    /**
     * Get all unsynchronized answer data objects
     */
    public static Cursor getUnsynced() {

        // Get the database
        SQLiteDatabase db = getDatabase();

        String table = "FeedbackAnswers";
        String[] columns = new String[]{"event_Serial", "set_id", "question_serial", "timestamp", "ANSWER", "type"};

        // Only rows from the current pid are returned; the caller owns the cursor and must close
        // it.
        String selection = "pid = ? AND synchronised=0";
        String[] selectionArgs = new String[]{StorageManager.getDbName()};
        String groupBy = null;
        String having = null;
        String orderBy = "event_Serial";

        // Execute the query
        return db.query(
                table,
                columns,
                selection,
                selectionArgs,
                groupBy,
                having,
                orderBy);
    }

    /**
     * Get the stored answer
     */
    public static String getAnswer(String objectId, String objectType, long setId, long questionSerial) {

        String rv = null;

        // Build the cursor
        Cursor dbCursor = QueryBuilder.forTable("FeedbackAnswers", new String[]{ "ANSWER", "set_id"})
                .setSelection("pid = ? AND event_Serial = ? AND type = ? AND set_id = ? AND question_serial = ?")
                .setSelectionArgs(
                        new String[]{StorageManager.getDbName() ,objectId, objectType, String.valueOf(setId), String.valueOf(questionSerial)})
                .query();

        // Get the answer
        if (dbCursor != null && dbCursor.moveToFirst()) {
            // Column 0 is ANSWER; set_id is also selected but never read.
            rv = dbCursor.getString(0);
        }

        // Close the cursor
        CursorUtils.closeCursor(dbCursor);

        return rv;

    }

    /**
     * Get list of event IDs whose event level answer (question serial -1) is yes, or none when answeredYes is false
     */
    public static List<Long> getEventIds(boolean answeredYes) {

        List<Long> rvList = new ArrayList<>();
        SQLiteDatabase db = getDatabase();
        Cursor dbCursor = db.query(
                "FeedbackAnswers",
                new String[]{"event_Serial"},
                "pid = ? AND type=? AND question_serial=? AND ANSWER=?",
                new String[]{StorageManager.getDbName() ,"e", Integer.toString(-1), answeredYes ? "[\"1\"]" : "[\"0\"]"},
                null,
                null,
                null
        );

        if (dbCursor != null) {

            List<Long> injectedFavorites = AppConfig.getEventFeedbackInjectedFavorites();

            while (dbCursor.moveToNext()) {

                // event_Serial is read as a long, so non-numeric serials come back as whatever
                // getLong yields for them.
                long eventSerial = dbCursor.getLong(0);
                Event event = new Event(eventSerial);

                // When favorites are added to feedback, skip unanswered events that were not injected and are not selectable
                boolean notSkipped = !(AppConfig.isAddFavoriteToFeedback() &&
                                                !answeredYes &&
                                                !injectedFavorites.contains(eventSerial) &&
                                                !event.isSelectable());

                // Each row builds an Event and may run several more queries in hasFeedback, so
                // cost grows with the row count.
                if (notSkipped && TimedSection.isTimeVisible(event) && hasFeedback(event)) {
                    rvList.add(eventSerial);
                }
            }

            // Close the cursor
            dbCursor.close();

        } // endif

        return rvList;
    }

    /**
     * Register a synchronised answer into the database
     */
    public static void registerListener(AnswerKey aKey) {

        // Get the database
        SQLiteDatabase db = getDatabase();

        // Check to see if we can get it
        if (db==null) {
            return;
        }


        ContentValues values = new ContentValues();
        values.put("synchronised", 1);
        // Rows are marked synchronised whatever answer they hold; the rows updated are the count
        // that decides whether to insert.
        int rowCount = db.update(
                "FeedbackAnswers",
                values,
                "pid = ? AND event_Serial = ? AND type = ? AND set_id = ? AND question_serial = ?",
                new String[]{StorageManager.getDbName(), aKey.eventSerial, aKey.type, String.valueOf(aKey.setId), String.valueOf(aKey.questionSerial)});

        // If there is not such data create synchronised row
        if (rowCount<=0) {
            // values already holds synchronised=1, so the inserted placeholder row is flagged
            // synced with an empty array ["[]"] answer.
            values.put("event_Serial", aKey.eventSerial);
            values.put("pid", StorageManager.getDbName());
            values.put("set_id", aKey.setId);
            values.put("question_serial", aKey.questionSerial);
            values.put("ANSWER", new JSONArray().toString());
            values.put("timestamp", DateUtil.DateWrapper.ofNow().toDatabaseString());
            values.put("type", aKey.type);

            // Insert the answer with an empty value, flagged as synchronised
            db.insert("FeedbackAnswers", null, values);
        }
    }

    /**
     * Check if an event has feedback
     */
    public static boolean hasEventFeedback(long eventSerial, String type) {

        // Temporary result
        boolean rv = false;

        // Cursor for results
        Cursor cursor = getDatabase().query(
                "FeedbackAnswers",
                new String[]{"event_Serial"},
                "event_Serial=? AND pid =? AND type=? AND question_serial=? ",
                new String[]{String.valueOf(eventSerial), StorageManager.getDbName(), type, Integer.toString(-1)},
                null,
                null,
                null);


        // Check to make sure that the cursor exists
        if (cursor != null) {
            try {
                // Any row with question_serial -1 counts, whatever its ANSWER is, including an
                // empty array.
                rv = cursor.getCount() > 0;
            } finally {
                cursor.close();
            }
        }

        return rv;
    }

    /**
     * Check if a data object has a feedback question set with questions
     */
    public static boolean hasFeedback(DataObject dataObject) {

        // Collect the feedback display types of the object
        List<String> displayTypes = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = DetailsDisplayQueries.queryDetailsDisplay(dataObject,
                    Collections.singletonList(DetailsDisplayQueries.DetailsStyle.FEEDBACK.toString()));
            while (cursor.moveToNext()) {
                // Column index 3 is where queryDetailsDisplay returns the display type; a change
                // to that query's column order breaks this.
                String displayType = cursor.getString(3);
                if (Util.isNotBlank(displayType)) {
                    displayTypes.add(displayType);
                }
            }
        } catch (SQLException e) {
            Log.d("FeedbackAnswers",
                    "hasFeedback: SQLException retrieving detail display types: " + e.getMessage());
            // A failed lookup is reported as "no feedback" rather than thrown.
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        if (displayTypes.isEmpty()) {
            return false;
        }

        // Resolve the question set ids
        List<Integer> setIds = new ArrayList<>();
        for (String displayType : displayTypes) {
            // Unparseable detail values become -1 and are skipped, so a real set id of -1 can
            // never be used.
            int setId = HashUtils.parseIntOr(dataObject.getDetailValue(displayType), -1);
            if (setId != -1) {
                setIds.add(setId);
            }
        }

        // Check if any of the sets has questions
        for (Integer setId : setIds) {
            int id = setId;
            try {
                if (!new FeedbackSet(id).getQuestions().isEmpty()) {
                    return true;
                }
            } catch (SQLException e) {
                // A failing set is logged and skipped so the remaining sets are still checked.
                Log.d("FeedbackAnswers",
                        "hasFeedback: SQLException retrieving question set for set id " + id + ": "
                        + e.getMessage());
            }
        }

        return false;
    }

    /**
     * Save answer to the database
     * @param timeStamp ISO 8601 time, or null for now
     */
    public static boolean saveAnswer(
            String objectId,
            String objectType,
            long  questionSerial,
            long  setId,
            JSONArray answer,
            String timeStamp,
            boolean synchronised) {

        // Values to store
        ContentValues values = new ContentValues();
        // A null answer is stored as SQL NULL, unlike FeedbackAnswer.save(), which deletes the row
        // for an empty answer.
        if (answer == null) values.putNull("ANSWER");
        else values.put("ANSWER", answer.toString());

        // A non-null timeStamp must be ISO 8601; it is converted to the database date format
        // before storing.
        values.put("timestamp", (timeStamp == null ? DateUtil.DateWrapper.ofNow() : DateUtil.DateWrapper.ofIso8601(timeStamp)).toDatabaseString());
        values.put("synchronised", synchronised ? 1 : 0);

        // Update the answer
        int rowCount = getDatabase().update(
                "FeedbackAnswers",
                values,
                "pid = ? AND event_Serial = ? AND type = ? AND set_id = ? AND question_serial = ?",
                new String[]{ StorageManager.getDbName(), objectId, objectType, String.valueOf(setId), String.valueOf(questionSerial)});

        // Update-then-insert: key columns are added only when no row matched, so one ContentValues
        // serves both calls.
        if (rowCount > 0) return true;

        // No row updated, add the key values
        values.put("pid",StorageManager.getDbName());
        values.put("event_Serial", objectId);
        values.put("type", objectType);
        values.put("set_id", setId);
        values.put("question_serial", questionSerial);

        // Insert the answer
        return getDatabase().insert("FeedbackAnswers", null, values) > 0L;
    }


    /**
     * Get the stored object level answer (question serial -1) for the given object
     */
    public static String buildDiscoverSelect(String ESQuery, String type) {


        // Query the stored answer
        Cursor cursor = getDatabase().query(
                "FeedbackAnswers",
                new String[]{"ANSWER"},
                "pid = ? AND question_serial=? AND event_Serial=? AND type=?",
                new String[]{StorageManager.getDbName(), String.valueOf(-1), ESQuery, type},
                null,
                null,
                null
        );


        String selectedTags = null;
        if (cursor != null) {

            // Extract the answer
            if (cursor.moveToFirst()) {
                selectedTags = cursor.getString(0);
            }

            cursor.close();
        }

        return selectedTags;
    }
}
