/*
 * Stores survey answers in three tables and turns them back into answer models for the screens or
 * into DTOs for upload. Every operation takes the current database from the shared subject, so all
 * calls work on the same database once one is emitted. An answer row is found by survey id plus
 * the linkKey of its linked objects, and its values and linked objects live in the item and link
 * tables keyed by the answer id. saveAnswer rewrites these rows in one transaction, while submit
 * and markSynced change the flags that getUnsynced filters on.
 */
package com.pritelor.library.feature.surveys.data.answer.local;

import android.content.ContentValues;

import com.pritelor.library.feature.surveys.model.answer.Answer;
import com.pritelor.library.feature.surveys.model.answer.MultiSelectAnswer;
import com.pritelor.library.feature.surveys.model.answer.RatingAnswer;
import com.pritelor.library.feature.surveys.model.answer.TextAnswer;
import com.pritelor.library.feature.surveys.model2.LinkedObject;
import com.pritelor.library.feature.surveys.model2.answer.AnswerDTO;
import com.pritelor.library.feature.surveys.model2.answer.MultiSelectAnswerDTO;
import com.pritelor.library.feature.surveys.model2.answer.NumberAnswerDto;
import com.pritelor.library.feature.surveys.model2.answer.TextAnswerDto;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import io.reactivex.Completable;
import io.reactivex.Single;
import io.reactivex.subjects.BehaviorSubject;

/**
 * The answers stored in the user data database (tables survey_answer, survey_answer_item and
 * survey_answer_link). Answers are kept per survey and per set of linked objects.
 */
public class LocalAnswerDataSource {
    /**
     * Values of the kind column: kindOf picks one when saving, and toAnswer and getUnsynced read
     * it back, treating any value other than multi or number as text.
     */
    static final String KIND_TEXT = "text";
    static final String KIND_MULTI = "multi";
    static final String KIND_NUMBER = "number";

    /**
     * Each call uses firstOrError, which takes the subject's latest database; if none has been
     * emitted yet the call waits for one, and it fails if the subject completes without a value.
     */
    private final BehaviorSubject<SQLiteDatabase> database;

    public LocalAnswerDataSource(BehaviorSubject<SQLiteDatabase> database) {
        this.database = database;
    }

    /**
     * A key for a set of linked objects that does not depend on their order, for example
     * "event:1,session:42".
     */
    public static String linkKey(List<LinkedObject> linkedObjects) {
        // Each object becomes type:id, and the parts are sorted as strings and joined with commas,
        // so [session:42, event:1] and [event:1, session:42] both give event:1,session:42.
        // Duplicates are kept, so listing the same object twice gives a different key.
        List<String> parts = new ArrayList<>();
        for (LinkedObject object : linkedObjects) {
            parts.add(object.getType() + ":" + object.getId());
        }
        Collections.sort(parts);
        return String.join(",", parts);
    }

    public Single<List<Answer<?>>> getAnswers(String surveyId, List<LinkedObject> linkedObjects) {
        // Loads the answer rows for the survey and key first, then runs one item query per row
        // through readValues; the stored kind decides the answer class in toAnswer, and no
        // matching rows gives an empty list.
        return database.firstOrError().map(db -> {
            List<Answer<?>> answers = new ArrayList<>();
            Cursor cursor = db.rawQuery("SELECT " + AnswerTable.ID + ", " + AnswerTable.QUESTION_ID + ", " + AnswerTable.KIND
                    + " FROM \"" + AnswerTable.TABLE_NAME + "\" WHERE " + AnswerTable.SURVEY_ID + " = ? AND "
                    + AnswerTable.LINK_KEY + " = ?", new String[]{surveyId, linkKey(linkedObjects)});
            try {
                while (cursor.moveToNext()) {
                    String id = cursor.getString(0);
                    String questionId = cursor.getString(1);
                    List<String> values = readValues(db, id);
                    answers.add(toAnswer(id, questionId, cursor.getString(2), values));
                }
            } finally {
                cursor.close();
            }
            return answers;
        });
    }

    /**
     * True once submit was called for the survey and these linked objects.
     */
    public Single<Boolean> isSubmitted(String surveyId, List<LinkedObject> linkedObjects) {
        // Only stored rows carry the flag, so submitting before any answer is saved changes
        // nothing and this stays false.
        return database.firstOrError().map(db -> {
            Cursor cursor = db.rawQuery("SELECT 1 FROM \"" + AnswerTable.TABLE_NAME + "\" WHERE " + AnswerTable.SURVEY_ID
                    + " = ? AND " + AnswerTable.LINK_KEY + " = ? AND " + AnswerTable.SUBMITTED + " = 1 LIMIT 1",
                    new String[]{surveyId, linkKey(linkedObjects)});
            try {
                return cursor.moveToFirst();
            } finally {
                cursor.close();
            }
        });
    }

    /**
     * Stores the answer under its id, replacing an earlier version; a changed answer is synced
     * again.
     */
    public Completable saveAnswer(String surveyId, List<LinkedObject> linkedObjects, Answer<?> answer) {
        // Everything runs in one transaction: if any step throws, setTransactionSuccessful is
        // skipped and endTransaction rolls back all the deletes and inserts, leaving the previous
        // answer in place.
        return database.firstOrError().flatMapCompletable(db -> Completable.fromAction(() -> {
            db.beginTransaction();
            try {
                // The submitted state is read before the old rows are deleted, so editing an
                // answer after submit keeps submitted 1; together with synced 0, the edited answer
                // is uploaded again by the next sync.
                boolean submitted;
                Cursor cursor = db.rawQuery("SELECT 1 FROM \"" + AnswerTable.TABLE_NAME + "\" WHERE " + AnswerTable.SURVEY_ID
                        + " = ? AND " + AnswerTable.LINK_KEY + " = ? AND " + AnswerTable.SUBMITTED + " = 1 LIMIT 1",
                        new String[]{surveyId, linkKey(linkedObjects)});
                try {
                    submitted = cursor.moveToFirst();
                } finally {
                    cursor.close();
                }
                // One answer per question and linked objects: an earlier answer of the question goes.
                db.delete(AnswerTable.TABLE_NAME, AnswerTable.SURVEY_ID + " = ? AND " + AnswerTable.QUESTION_ID + " = ? AND "
                        + AnswerTable.LINK_KEY + " = ?", new String[]{surveyId, answer.getQuestionId(), linkKey(linkedObjects)});
                // The same id may have been saved under another question or link key, which the
                // delete above would not reach.
                db.delete(AnswerTable.TABLE_NAME, AnswerTable.ID + " = ?", new String[]{answer.getId()});
                // The item and link rows of this id are deleted before they are rewritten, so a
                // repeated save never doubles them.
                db.delete(AnswerItemTable.TABLE_NAME, AnswerItemTable.ANSWER_ID + " = ?", new String[]{answer.getId()});
                db.delete(AnswerLinkTable.TABLE_NAME, AnswerLinkTable.ANSWER_ID + " = ?", new String[]{answer.getId()});
                ContentValues row = new ContentValues();
                row.put(AnswerTable.ID, answer.getId());
                row.put(AnswerTable.SURVEY_ID, surveyId);
                row.put(AnswerTable.QUESTION_ID, answer.getQuestionId());
                row.put(AnswerTable.LINK_KEY, linkKey(linkedObjects));
                row.put(AnswerTable.KIND, kindOf(answer));
                row.put(AnswerTable.SUBMITTED, submitted ? 1 : 0);
                row.put(AnswerTable.SYNCED, 0);
                db.insertOrThrow(AnswerTable.TABLE_NAME, null, row);
                // Positions count from 0 in valuesOf order and readValues sorts by them, so the
                // order of choices survives a round trip; for example [b, a] is stored as b at 0
                // and a at 1.
                int position = 0;
                for (String value : valuesOf(answer)) {
                    ContentValues item = new ContentValues();
                    item.put(AnswerItemTable.ANSWER_ID, answer.getId());
                    item.put(AnswerItemTable.POSITION, position++);
                    item.put(AnswerItemTable.VALUE, value);
                    db.insertOrThrow(AnswerItemTable.TABLE_NAME, null, item);
                }
                // One link row is written per linked object in the given order; the link key above
                // is the sorted form of the same list.
                for (LinkedObject object : linkedObjects) {
                    ContentValues link = new ContentValues();
                    link.put(AnswerLinkTable.ANSWER_ID, answer.getId());
                    link.put(AnswerLinkTable.OBJECT_TYPE, object.getType());
                    link.put(AnswerLinkTable.OBJECT_ID, object.getId());
                    db.insertOrThrow(AnswerLinkTable.TABLE_NAME, null, link);
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }));
    }

    /**
     * Marks the answers of the survey for these linked objects as submitted and not yet synced.
     */
    public Completable submit(String surveyId, List<LinkedObject> linkedObjects) {
        // Updates every stored row of the survey and key in one statement, and resets synced so
        // that a repeated submit uploads all of them again; with no stored rows nothing changes.
        return database.firstOrError().flatMapCompletable(db -> Completable.fromAction(() -> {
            ContentValues values = new ContentValues();
            values.put(AnswerTable.SUBMITTED, 1);
            values.put(AnswerTable.SYNCED, 0);
            db.update(AnswerTable.TABLE_NAME, values, AnswerTable.SURVEY_ID + " = ? AND " + AnswerTable.LINK_KEY + " = ?",
                    new String[]{surveyId, linkKey(linkedObjects)});
        }));
    }

    /**
     * The submitted answers the server has not received yet.
     */
    public Single<List<AnswerDTO<?>>> getUnsynced() {
        // Selects the rows of all surveys that have submitted 1 and synced 0, then reads each
        // row's links and values and builds the DTO its kind calls for.
        return database.firstOrError().map(db -> {
            List<AnswerDTO<?>> answers = new ArrayList<>();
            Cursor cursor = db.rawQuery("SELECT " + AnswerTable.ID + ", " + AnswerTable.SURVEY_ID + ", " + AnswerTable.QUESTION_ID
                    + ", " + AnswerTable.KIND + " FROM \"" + AnswerTable.TABLE_NAME + "\" WHERE " + AnswerTable.SUBMITTED
                    + " = 1 AND " + AnswerTable.SYNCED + " = 0", new String[0]);
            try {
                while (cursor.moveToNext()) {
                    String id = cursor.getString(0);
                    String surveyId = cursor.getString(1);
                    String questionId = cursor.getString(2);
                    String kind = cursor.getString(3);
                    List<LinkedObject> linked = readLinks(db, id);
                    List<String> values = readValues(db, id);
                    if (KIND_MULTI.equals(kind)) {
                        answers.add(new MultiSelectAnswerDTO(surveyId, linked, questionId, id, values));
                    } else if (KIND_NUMBER.equals(kind)) {
                        // Number values were written with String.valueOf of the rating, so they
                        // parse back with Integer.valueOf; a missing item row or a null value
                        // gives a null rating.
                        answers.add(new NumberAnswerDto(surveyId, linked, questionId, id, values.isEmpty() || values.get(0) == null ? null : Integer.valueOf(values.get(0))));
                    } else {
                        // Text answers, and any unknown kind, take the first value or null.
                        answers.add(new TextAnswerDto(surveyId, linked, questionId, id, values.isEmpty() ? null : values.get(0)));
                    }
                }
            } finally {
                cursor.close();
            }
            return answers;
        });
    }

    /**
     * Runs one update per id, each setting synced to 1; an id with no row updates nothing, and the
     * updates do not share a transaction.
     */
    public Completable markSynced(List<String> answerIds) {
        return database.firstOrError().flatMapCompletable(db -> Completable.fromAction(() -> {
            ContentValues values = new ContentValues();
            values.put(AnswerTable.SYNCED, 1);
            for (String id : answerIds) {
                db.update(AnswerTable.TABLE_NAME, values, AnswerTable.ID + " = ?", new String[]{id});
            }
        }));
    }

    /**
     * Returns the values in position order, so index 0 is the single value of a text or number
     * answer; an answer saved with a null value has no rows and gives an empty list.
     */
    private static List<String> readValues(SQLiteDatabase db, String answerId) {
        List<String> values = new ArrayList<>();
        Cursor cursor = db.rawQuery("SELECT " + AnswerItemTable.VALUE + " FROM \"" + AnswerItemTable.TABLE_NAME + "\" WHERE "
                + AnswerItemTable.ANSWER_ID + " = ? ORDER BY " + AnswerItemTable.POSITION, new String[]{answerId});
        try {
            while (cursor.moveToNext()) {
                values.add(cursor.getString(0));
            }
        } finally {
            cursor.close();
        }
        return values;
    }

    /**
     * Rebuilds LinkedObject instances from the stored type and id; an answer with no link rows
     * gives an empty list.
     */
    private static List<LinkedObject> readLinks(SQLiteDatabase db, String answerId) {
        List<LinkedObject> links = new ArrayList<>();
        Cursor cursor = db.rawQuery("SELECT " + AnswerLinkTable.OBJECT_TYPE + ", " + AnswerLinkTable.OBJECT_ID + " FROM \""
                + AnswerLinkTable.TABLE_NAME + "\" WHERE " + AnswerLinkTable.ANSWER_ID + " = ?", new String[]{answerId});
        try {
            while (cursor.moveToNext()) {
                links.add(new LinkedObject(cursor.getString(0), cursor.getString(1)));
            }
        } finally {
            cursor.close();
        }
        return links;
    }

    /**
     * Reverses kindOf and valuesOf for the screen models: multi keeps the whole list, number
     * parses the first value, and everything else becomes a TextAnswer with the first value or
     * null.
     */
    private static Answer<?> toAnswer(String id, String questionId, String kind, List<String> values) {
        if (KIND_MULTI.equals(kind)) {
            return new MultiSelectAnswer(id, questionId, values);
        }
        if (KIND_NUMBER.equals(kind)) {
            return new RatingAnswer(id, questionId, values.isEmpty() || values.get(0) == null ? null : Integer.valueOf(values.get(0)));
        }
        return new TextAnswer(id, questionId, values.isEmpty() ? null : values.get(0));
    }

    /**
     * Only MultiSelectAnswer and RatingAnswer get their own kind; every other answer class is
     * stored as text.
     */
    private static String kindOf(Answer<?> answer) {
        if (answer instanceof MultiSelectAnswer) {
            return KIND_MULTI;
        }
        if (answer instanceof RatingAnswer) {
            return KIND_NUMBER;
        }
        return KIND_TEXT;
    }

    /**
     * A list value gives one string per element through String.valueOf, a null value gives no
     * strings, and any other value gives a single string; for example, rating 4 becomes [4].
     */
    private static List<String> valuesOf(Answer<?> answer) {
        Object value = answer.getValue();
        if (value instanceof List) {
            List<String> values = new ArrayList<>();
            for (Object item : (List<?>) value) {
                values.add(String.valueOf(item));
            }
            return values;
        }
        return value == null ? Collections.<String>emptyList() : Collections.singletonList(String.valueOf(value));
    }
}
