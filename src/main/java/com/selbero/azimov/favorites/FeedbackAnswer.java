/*
 * Holds one answer to a feedback question and reads or writes its row in the FeedbackAnswers table
 * of the user data database. Each row is keyed by the storage name from StorageManager.getDbName()
 * as pid, plus objectId, objectType, setId and questionSerial, which the constructor fixes, so
 * every query here repeats the same five-part WHERE clause. The answer is kept in memory as a JSON
 * array, set through the yes, no and none helpers or setAnswer, and reaches the database only when
 * save() runs. exists, getAnswer and isSynchronised read the stored row, not the in-memory array.
 */
package com.selbero.azimov.favorites;

import android.content.ContentValues;
import android.database.Cursor;

import com.selbero.azimov.data.StorageManager;
import com.selbero.azimov.util.DateUtil;
import com.selbero.azimov.util.Logger;

import net.sqlcipher.database.SQLiteDatabase;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Feedback answer
 */
public class FeedbackAnswer extends FeedbackAnswerStore {

    private static final String TAG = "d";

    private String objectId;
    private String objectType;
    private int setId;
    private long questionSerial;
    /**
     * Starts empty; setAnswer(null) also resets it to empty, and an empty array makes save()
     * delete an existing row or skip the insert.
     */
    private JSONArray answers = new JSONArray();


    /**
     * Create a new feedback answer for given object
     */
    public FeedbackAnswer(String objectId, String objectType, int setId, long questionSerial) {

        this.objectId = objectId;
        this.objectType = objectType;
        this.setId = setId;
        this.questionSerial = questionSerial;
    }

    /**
     * Set answer as yes
     */
    public void setAnswerYes() {
        try {
            // Yes is the one-element array ["1"], no is ["-1"] and none is ["0"]; these exact
            // strings are what save() and the store's queries compare against.
            setAnswer(new JSONArray("[\"1\"]"));
        } catch (JSONException e) {
            Logger.error(TAG, e.getMessage());
        }
    }

    /**
     * Set answer as no
     */
    public void setAnswerNo() {
        try {
            setAnswer(new JSONArray("[\"-1\"]"));
        } catch (JSONException e) {
            Logger.error(TAG, e.getMessage());
        }
    }

    /**
     * Set answer as none
     */
    public void setAnswerNone() {
        try {
            // The none value ["0"] is the one answer for which save() skips its cleanup of other
            // none rows.
            setAnswer(new JSONArray("[\"0\"]"));
        } catch (JSONException e) {
            Logger.error(TAG, e.getMessage());
        }
    }

    /**
     * Set the answer
     */
    public void setAnswer(JSONArray ans) {

        // Save the answer
        answers = ans != null ? ans : new JSONArray();

    }

    /**
     * Check to see if feedback exists already
     */
    public boolean exists() {

        boolean rv;

        // Open the database
        SQLiteDatabase db = UserDataDatabase.getInstance().openDatabase();
        Cursor dbCursor = db.rawQuery(
                "SELECT event_Serial FROM FeedbackAnswers WHERE pid = ? AND event_Serial=? AND type=? AND set_id=? AND question_serial=?",
                new String[]{StorageManager.getDbName() ,objectId, objectType, String.valueOf(setId), String.valueOf(questionSerial)});

        // moveToFirst is true when at least one row matches, so duplicate rows still give true.
        rv = dbCursor.moveToFirst();

        dbCursor.close();

        return rv;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Exact class match, so a subclass instance never equals a FeedbackAnswer; state from
        // FeedbackAnswerStore is compared first through super.equals.
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        FeedbackAnswer that = (FeedbackAnswer) o;

        if (questionSerial != that.questionSerial) return false;
        if (setId != that.setId) return false;
        if (answers != null ? !answers.equals(that.answers) : that.answers != null) return false;
        if (objectId != null ? !objectId.equals(that.objectId) : that.objectId != null)
            return false;
        if (objectType != null ? !objectType.equals(that.objectType) : that.objectType != null)
            return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + (objectId != null ? objectId.hashCode() : 0);
        result = 31 * result + (objectType != null ? objectType.hashCode() : 0);
        result = 31 * result + setId;
        // The long serial is cast to int, keeping only its low 32 bits; for example 4294967297
        // hashes like 1. Equal objects still get equal hashes, since equals compares the full
        // value.
        result = 31 * result + (int) questionSerial;
        result = 31 * result + (answers != null ? answers.hashCode() : 0);
        return result;
    }

    /**
     * Save the answer to the database
     */
    public void save() {

        // Open the database
        SQLiteDatabase db = UserDataDatabase.getInstance().openDatabase();

        // exists() runs its own query before any write, and its result picks one of three cases:
        // update, delete or insert.
        if (exists()) {

            // Check if there is answer
            if (answers.length()>0) {

                // Values to store
                ContentValues values = new ContentValues();
                values.put("ANSWER", answers.toString());
                // Each update restamps the row with the current time and clears synchronised, so
                // the row is picked up again as unsynced.
                values.put("timestamp", DateUtil.DateWrapper.ofNow().toDatabaseString());
                values.put("synchronised", 0);

                // Update the answer
                db.update(
                        "FeedbackAnswers",
                        values,
                        "pid = ? AND event_Serial=? AND type=? AND set_id=? AND question_serial=?",
                        new String[]{StorageManager.getDbName(),objectId, objectType, String.valueOf(setId), String.valueOf(questionSerial)});

                // Remove any unneeded event none feedback
                if (!"[\"0\"]".equals(answers.toString())) {
                    // Once a real answer (anything but ["0"]) is stored, rows holding ["0"] at
                    // question_serial -1 for the same event_Serial are deleted, whatever their
                    // pid, type or set_id. Example: saving ["1"] for event 42 removes a ["0"] row
                    // with event_Serial 42 and question_serial -1.
                    db.delete(
                            "FeedbackAnswers",
                            "ANSWER = ? AND question_serial = -1 AND event_Serial = ?",
                            new String[] {"[\"0\"]", objectId}
                    );
                }

            } else {

                // Delete answer (none value)
                db.delete(
                        "FeedbackAnswers",
                        "pid = ? AND event_Serial=? AND type=? AND set_id=? AND question_serial=?",
                        new String[]{StorageManager.getDbName(), objectId, objectType, String.valueOf(setId), String.valueOf(questionSerial)});
            }

        } else {

            // Only save if there is an answer
            if (answers.length()>0) {

                // Values to store
                ContentValues values = new ContentValues();
                // A new row sets only the key columns and ANSWER; timestamp and synchronised are
                // not written here, unlike in the update branch.
                values.put("pid", StorageManager.getDbName());
                values.put("event_Serial", objectId);
                values.put("type", objectType);
                values.put("set_id", setId);
                values.put("question_serial", questionSerial);
                values.put("ANSWER", answers.toString());


                // Insert the answer
                db.insert("FeedbackAnswers", null, values);
            }
        }
    }

    /**
     * Get the answer (null if not stored)
     */
    public String getAnswer() {

        String rv = null;

        // Open the database
        SQLiteDatabase db = UserDataDatabase.getInstance().openDatabase();
        // Returns the raw JSON text of the first matching row, or null when no row exists,
        // regardless of the in-memory answers.
        Cursor dbCursor = db.rawQuery(
                "SELECT ANSWER FROM FeedbackAnswers WHERE pid = ? AND event_Serial=? AND type=? AND set_id=? AND question_serial=? ",
                new String[]{StorageManager.getDbName(), objectId, objectType, String.valueOf(setId), String.valueOf(questionSerial)});

        if (dbCursor.moveToFirst()) {
            rv = dbCursor.getString(dbCursor.getColumnIndexOrThrow("ANSWER"));
        }

        dbCursor.close();
        return rv;
    }

    /**
     * Check if synchronized
     */
    public boolean isSynchronised() {

        boolean rv = false;

        // Open the database
        SQLiteDatabase db = UserDataDatabase.getInstance().openDatabase();
        Cursor dbCursor = db.rawQuery(
                "SELECT synchronised FROM FeedbackAnswers WHERE pid = ? AND event_Serial=? AND type=? AND set_id=? AND question_serial=? ",
                new String[]{StorageManager.getDbName() ,objectId, objectType, String.valueOf(setId), String.valueOf(questionSerial)});

        if (dbCursor.moveToFirst()) {
            // Only the value 1 counts; 0, any other value, or a missing row gives false.
            rv = dbCursor.getInt(dbCursor.getColumnIndexOrThrow("synchronised")) == 1;
        }

        dbCursor.close();
        return rv;
    }

    /**
     * Get the answers
     */
    public JSONArray getAnswers() {
        // Returns the same array the object holds, so changes to it alter what save() writes.
        return answers;
    }


    @Override
    public String toString() {
        return "FeedbackAnswer{" +
                "mObjectId='" + objectId + '\'' +
                ", mObjectType='" + objectType + '\'' +
                ", mSetId=" + setId +
                ", mQuestionSerial=" + questionSerial +
                ", mAnswer='" + answers + '\'' +
                '}';
    }
}
