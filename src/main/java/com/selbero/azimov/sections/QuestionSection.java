package com.selbero.azimov.sections;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.text.TextUtils;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.loader.content.Loader;

import com.selbero.azimov.R;
import com.selbero.azimov.adapter.DetailRow;
import com.selbero.azimov.adapter.RowAdapter;
import com.selbero.azimov.data.DataObject;
import com.selbero.azimov.interfaces.DetailsCallbacks;
import com.selbero.azimov.util.Logger;
import com.selbero.azimov.util.Util;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Section displaying a question whose answer is collected as form data.
 */
public class QuestionSection extends UrlDetailsSection implements FormDataProvider {

    /**
     * Used as the log tag for JSON errors while reading the selected answer.
     */
    private static final String logTag = QuestionSection.class.toString();

    public QuestionSection(Cursor cursor, DetailsCallbacks callback, DataObject item) {
        super(cursor, callback, item);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public VisibilityState getVisibility() {
        return VisibilityState.VISIBLE;
    }

    /**
     * Create the cursor
     */
    @Override
    public void onLoadFinished(final Loader<Cursor> loader, final Cursor cursor) {
        // at least one row?
        if (cursor.getCount() > 0) {
            // A non-empty result goes through the parent handling; the else branch supplies a
            // blank editable row so an unanswered question still shows an input.
            super.onLoadFinished(loader, cursor);
        } else {
            //create the response
            MatrixCursor mCursor = new MatrixCursor(new String[]
                    {"_id", "value", "title", "subtitle", "link",
                            "picture_url", "table_name", "serial_ref"},
                    1);

            // The placeholder row has an empty value and -1 for both _id and serial_ref.
            mCursor.addRow(new Object[]{
                    -1,
                    "",
                    "",
                    "",
                    "",
                    "",
                    "",
                    -1});

            //swap cursor
            if (adapter != null) {
                adapter.swapCursor(mCursor);
            }
            refreshView();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected RowAdapter createAdapter() {
        DetailRow row = (DetailRow) super.createAdapter();
        //enable editing
        if (row != null) {
            row.enableEditing();
        }
        return row;
    }

    /**
     * @return The answer value (text input or selected answer)
     */
    public String getAnswer() {
        DetailRow row = (DetailRow) adapter;
        String result = readTextInput(row, "");

        // Typed "Other" text takes priority; the radio selection is consulted only when no text
        // was entered.
        return TextUtils.isEmpty(result) ?
                pickSelectedAnswer(row, result) : result;
    }

    /**
     * @return The key (question key)
     */
    public String getAnswerKey() {
        return getKey();
    }

    /**
     * @return The map of the form data
     */
    @Override
    public Map<? extends String, ? extends String> collectFormData() {
        String key = getAnswerKey();
        String value = getAnswer();
        Map<String, String> formData = new HashMap<>();

        // Questions with no key or no answer are left out of the form data, so an empty map means
        // nothing to submit.
        if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
            formData.put(key, parseStyleOptions(value));
        }

        return formData;
    }

    /**
     * Normalize the given input for the section's display style.
     *
     * @param value The value
     * @return The normalized value
     */
    private String parseStyleOptions(String value) {
        // what entity type we have so we can parse
        switch (entityType) {
            // create a URL scheme fix
            case ACTION_WEB:
            case ACTION_LINKEDIN:
            case ACTION_FACEBOOK:
            case ACTION_TWITTER:
                // The four link styles get an http scheme added; every other style passes the
                // value through unchanged.
                value = Util.withHttpScheme(value);
            default:
                //never change
        }

        // return for passing on
        return value;
    }

    /**
     * Read the text input if applicable
     *
     * @param row   The row to use to check if the 'Other' row is active
     * @param value The value to return if no text is present
     * @return The text input or value
     */
    private String readTextInput(DetailRow row, String value) {
        TextView showMore = row.hasShowMoreRow();
        if (showMore != null) {
            value = showMore.getText().toString();
        }

        // value determined
        return value;
    }

    /**
     * Pick the selected answer if applicable
     *
     * @param row   The row to use to check if the 'Other' row is active
     * @param value The value to return if no text is present
     * @return The selected answer value from the answers array
     */
    private String pickSelectedAnswer(DetailRow row, String value) {
        RadioGroup radioView = row.getRadioGroup();
        if (radioView != null) {
            JSONArray options;
            try {
                options = styleOptions.getJSONArray("answers");

                View selected = radioView.findViewById(radioView.getCheckedRadioButtonId());
                if (selected != null) {
                    // The tag index is a position in the "answers" array. A negative index keeps
                    // the fallback value, and an index out of range is caught as a JSONException.
                    int idx = (Integer) selected.getTag(R.id.tag_answer_index);

                    // valid option?
                    if (idx >= 0) {
                        value = options.getString(idx);
                    }
                }
            } catch (JSONException e) {
                Logger.error(logTag, "JSON ERROR", e);
            }
        }

        // value determined
        return value;
    }
}
