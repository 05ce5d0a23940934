/*
 * Represents one feedback_question row that is loaded on demand. Each getter except getOptionsJson
 * calls ensureLoaded first, and the static questionLoader fills the fields in readRow. The type
 * text is normalized and parsed into QuestionType. The required and parent columns are optional,
 * and when missing they keep their defaults of false and 0. The children list is filled from
 * outside through addChild, as FeedbackSet does after loading a whole set.
 */
package com.selbero.azimov.data;

import android.database.Cursor;

import com.pritelor.core.util.StringUtil;
import com.selbero.azimov.util.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.sqlcipher.SQLException;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackQuestion extends DataObject {
    private String title;
    private FeedbackQuestion.QuestionType type;
    private String hint;
    private boolean required;
    private String options;
    private int parentRef;
    private List<FeedbackQuestion> children = new ArrayList<>();
    private static DataObject.CursorLoader questionLoader = new DataObject.CursorLoader("SELECT * FROM feedback_question WHERE serial = ?1") {
        @Override
        protected String getQuery(DataObject object) {
            return "hydrate( " + object.getSerial() + " )";
        }

        @Override
        protected void readRow(DataObject object, Cursor row) throws SQLException {
            FeedbackQuestion question = (FeedbackQuestion)object;
            question.title = row.getString(row.getColumnIndexOrThrow("title"));
            question.options = row.getString(row.getColumnIndexOrThrow("options"));
            question.hint = row.getString(row.getColumnIndexOrThrow("hint"));
            String typeStr = row.getString(row.getColumnIndexOrThrow("type"));
            if(typeStr != null) {
                // The text is upper-cased and then trimmed, so " yesno" becomes "YESNO". A value
                // outside QuestionType makes valueOf throw IllegalArgumentException, which is not
                // caught here. A null column leaves type null.
                question.type = QuestionType.valueOf(typeStr.toUpperCase(Locale.US).trim());
            }

            try {
                question.required = StringUtil.toBoolean(row.getString(row.getColumnIndexOrThrow("required")), false);
            } catch (SQLException | IllegalArgumentException e) {
                Logger.error("FeedbackQuestionObj", "required column doesn't exist in the table feedback_question", e);
            }

            try {
                question.parentRef = row.getInt(row.getColumnIndexOrThrow("parent"));
            } catch (SQLException | IllegalArgumentException e) {
                Logger.error("FeedbackQuestionObj", "parent column doesn't exist in the table feedback_question", e);
            }

            closeCursor();
        }
    };

    public void addChild(FeedbackQuestion question) {
        // Linear scan by equals, so adding the same question twice keeps one entry; null entries
        // are skipped.
        for(int i = 0; i < this.children.size(); ++i) {
            FeedbackQuestion child = this.children.get(i);
            if(child != null && child.equals(question)) {
                return;
            }
        }

        this.children.add(question);
    }

    @Override
    protected void closeCursor() {
        questionLoader.load(this);
    }

    public FeedbackQuestion(long serial) {
        super(serial);
    }

    @Override
    public String getTableName() {
        return "feedback_question";
    }

    public String getTitle() {
        this.ensureLoaded();
        return this.title;
    }

    public FeedbackQuestion.QuestionType getType() {
        this.ensureLoaded();
        return this.type;
    }

    public String getHint() {
        this.ensureLoaded();
        return this.hint;
    }

    public boolean isRequired() {
        this.ensureLoaded();
        return this.required;
    }

    public int getParentRef() {
        this.ensureLoaded();
        return this.parentRef;
    }

    public JSONObject getOptionsJson() {
        JSONObject data = null;

        try {
            // Reads options without calling ensureLoaded. Null becomes an empty object, and
            // malformed JSON also falls back to an empty object.
            data = new JSONObject(this.options == null?"{}":this.options);
        } catch (JSONException e) {
            data = new JSONObject();
        }

        return data;
    }

    public enum QuestionType {
        NUMBER,
        DESCRIPTION,
        YESNO,
        SLIDER,
        MULTI,
        EVENT_TYPE_LINK,
        SINGLE,
        BUTTON,
        DROPDOWN
    }
}
