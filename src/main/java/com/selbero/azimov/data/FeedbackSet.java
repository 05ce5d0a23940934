/*
 * Loads the questions of one feedback set in sort_order and links them into a parent-child tree.
 * The constructor first reads the question serials into an insertion-ordered map. It then walks
 * the map and attaches each question with a positive parent reference to that parent, when the
 * parent belongs to the same set. Reading the parent reference loads each question from the
 * database.
 */
package com.selbero.azimov.data;

import android.database.Cursor;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class FeedbackSet {
    private int setId;
    private Map<Long, FeedbackQuestion> questions = new LinkedHashMap();

    public FeedbackSet(int setId) {
        this.setId = setId;
        String query = "SELECT s.feedback_question_ref as question_serial FROM feedback_set as s JOIN feedback_question as q WHERE s.feedback_question_ref = q.serial AND s.set_id = ? ORDER BY s.sort_order";
        String[] params = new String[]{String.valueOf(setId)};
        Cursor cur = DatabaseManager.getOpenDatabase().rawQueryWithArgs(query, params);

        int index;
        while(cur.moveToNext()) {
            index = cur.getInt(cur.getColumnIndexOrThrow("question_serial"));
            FeedbackQuestion question = new FeedbackQuestion(index);
            // A duplicate serial replaces the stored question but keeps its first position in the
            // order.
            this.questions.put(Long.valueOf(question.getSerial()), question);
        }

        cur.close();
        Iterator questionIterator = this.questions.values().iterator();

        while(questionIterator.hasNext()) {
            FeedbackQuestion fq = (FeedbackQuestion)questionIterator.next();
            // A value of 0 or less means top-level. A parent outside this set is ignored, and
            // getQuestions still returns children alongside their parents.
            if(fq.getParentRef() > 0) {
                index = fq.getParentRef();
                FeedbackQuestion parent = this.questions.get(Long.valueOf(index));
                if(parent != null) {
                    parent.addChild(fq);
                }
            }
        }

    }

    public boolean hasDescriptionQuestion() {
        Iterator questionIterator = this.questions.values().iterator();

        FeedbackQuestion.QuestionType t;
        // Questions with a null type are skipped. The first DESCRIPTION returns true, and an empty
        // or exhausted set returns false.
        do {
            do {
                if(!questionIterator.hasNext()) {
                    return false;
                }

                FeedbackQuestion q = (FeedbackQuestion)questionIterator.next();
                t = q.getType();
            } while(t == null);
        } while(t != FeedbackQuestion.QuestionType.DESCRIPTION);

        return true;
    }

    public Collection<FeedbackQuestion> getQuestions() {
        return this.questions.values();
    }

    public int getSetId() {
        return this.setId;
    }
}
