/*
 * Loads a quiz question's name, picture URL, media link and answer explanation from quiz_question
 * by serial. closeCursor runs the shared static HYDRATOR on the instance, and readRow copies the
 * selected columns into the fields. Static helpers use the open database to list a quiz's question
 * serials in sort_order, count them, and return a cursor over one question's answers.
 */
package com.selbero.azimov.data;

import android.content.Context;
import android.database.Cursor;

import com.selbero.azimov.util.SqliteDB;

import net.sqlcipher.SQLException;

public class QuizQuestion extends DataObject {

    /**
     * readRow reads by position, so the SELECT order and the indexes below must change together.
     */
    private static CursorLoader HYDRATOR = new CursorLoader("SELECT qq.name, qq.picture_url, qq.media_link, qq.answer_explanation FROM quiz_question qq WHERE qq.serial = ?1") {

        @Override
        protected String getQuery(DataObject instance) {
            return "hydrate( " + instance.getSerial() + " )";
        }

        @Override
        protected void readRow(DataObject instance, Cursor cursor) throws SQLException {
            QuizQuestion question = (QuizQuestion) instance;
            question.name = SqliteDB.getStringOrDefault(cursor, 0, null );
            question.picture = SqliteDB.getStringOrDefault(cursor, 1, null );
            question.mediaLink = SqliteDB.getStringOrDefault(cursor, 2, null );
            question.answerExplanation = SqliteDB.getStringOrDefault(cursor, 3, null );
            // Unlike the banner hydrator, this one calls closeCursor after filling the fields.
            closeCursor();
        }
    };

    String mediaLink;
    String answerExplanation;

    public QuizQuestion(int serial) {
        super(serial);
    }

    @Override
    protected void closeCursor() {
        HYDRATOR.load(this);
    }

    @Override
    public String getTableName() {
        return "quiz_question";
    }

    public static int[] loadSerials(Context c, long quizSerial) {

        String[] args = new String[] { Long.toString( quizSerial ) };
        Cursor cursor = DatabaseManager.getOpenDatabase().rawQueryWithArgs("SELECT serial FROM quiz_question WHERE quiz_ref = ? ORDER BY sort_order", args);

        // The array is sized from the row count before the loop, so each row has a slot; a quiz
        // with no questions gives an empty array.
        int[] ids = new int[cursor.getCount()];

        int row = 0;
        while(cursor.moveToNext()) {
            // The ids keep the sort_order of the query.
            ids[row++] = cursor.getInt(0);
        }

        cursor.close();

        return ids;
    }

    public static int countQuestions( Context c, long quizSerial ) {
        String[] args = new String[] { Long.toString( quizSerial ) };
        Cursor cursor = DatabaseManager.getOpenDatabase().rawQueryWithArgs("SELECT count(serial) FROM quiz_question WHERE quiz_ref = ?", args);
        // count() always returns exactly one row, so moving to the first row is enough; a quiz
        // with no questions reads 0.
        cursor.moveToFirst();
        int ret = cursor.getInt(0);
        cursor.close();
        return ret;
    }

    public static Cursor queryAnswers( Context c, long questionSerial ) {
        String[] args = new String[] { Long.toString( questionSerial ) };
        // serial is aliased to _id; the cursor is returned open, so the caller must close it.
        return DatabaseManager.getOpenDatabase().rawQueryWithArgs("SELECT serial AS _id, name, correct FROM quiz_answer WHERE quiz_question_ref = ? ORDER BY sort_order", args );
    }

    public String getAnswerExplanation(){
        // answerExplanation is assigned only by the hydrator, so the read follows ensureLoaded.
        ensureLoaded();
        return answerExplanation;
    }
}
