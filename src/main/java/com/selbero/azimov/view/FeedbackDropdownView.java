/*
 * Shows a single-choice feedback question as a Spinner. Its first row is a grey hint, followed by
 * one row per entry in the question's "choices" options array. bindQuestion builds the rows and
 * preselects the row whose key matches the stored answer. It also installs a selection listener
 * that saves the chosen key as a one-element JSON array and notifies listeners. Picking the hint
 * row saves nothing, and hasAnswer counts only rows after the hint as answered.
 */
package com.selbero.azimov.view;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.selbero.azimov.R;
import com.selbero.azimov.data.FeedbackQuestion;
import com.selbero.azimov.favorites.FeedbackAnswer;
import com.selbero.azimov.util.AnswerUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Feedback view for a multi-choice question where only one answer can be
 * chosen.
 *
 */
public class FeedbackDropdownView extends FeedbackQuestionView {
    private Spinner spinner;
    private JSONArray choices;
    private String hint;

    /**
     * Standard constructor
     *
     * @param context
     */
    public FeedbackDropdownView(Context context) {
        super(context);
    }

    @Override
    public void bindQuestion(FeedbackQuestion question, FeedbackAnswer answer, JSONArray userAnswer) {
        super.bindQuestion(question, answer, userAnswer);

        // A new spinner is created and added on each bind.
        spinner = new Spinner(getContext());
        addView(spinner);

        spinner.setBackgroundResource(android.R.drawable.btn_dropdown);

        JSONObject options = question.getOptionsJson();
        choices = options.optJSONArray("choices");

        // Falls back to the app's string resource when the question gives no hint.
        hint = question.getHint();
        if (TextUtils.isEmpty(hint)) {
            hint = getContext().getString(R.string.feedback_dropdown_hint);
        }

        int length = choices.length();

        // Add a hint
        List<DropdownItem> items = new ArrayList<DropdownItem>(choices.length() + 1);
        // The hint always occupies position 0, so choice i sits at position i + 1.
        items.add(new DropdownItem("0", hint, true));

        String userAnswerValue = AnswerUtils.getAnswerString(userAnswer);
        // Stays 0, the hint, when no key matches; if several keys match, the last one wins.
        int position = 0;

        for (int i = 0; i < length; i++) {
            JSONObject choice = choices.optJSONObject(i);

            String key = choice.optString("key");
            String name = choice.optString("name");

            // Example: with a stored answer "b" and choices keyed "a" and "b", position becomes 2.
            if (key.equals(userAnswerValue)) {
                position = i + 1;
            }

            items.add(new DropdownItem(key, name));
        }

        // Set up the spinner
        DropdownAdapter adapter = new DropdownAdapter(getContext(), items);
        spinner.setAdapter(adapter);
        spinner.setSelection(position);

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            /**
             * Called when the user selects a dropdown item
             */
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Any selection clears a shown validation error, including selecting the hint.
                showError(false);

                DropdownItem item = (DropdownItem) parent.getAdapter().getItem(position);

                // The hint row is skipped, so selecting it again keeps whatever answer was saved
                // before.
                if (!item.isHint) {
                    String key = item.key;

                    JSONArray answer = new JSONArray();
                    answer.put(key);

                    FeedbackDropdownView.this.answers.setAnswer(answer);
                    FeedbackDropdownView.this.answers.save();
                    notifyListeners(true, answers.getAnswers()); // Listener indicating any changes
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    @Override
    public boolean hasAnswer() {
        // Position 0 is the hint, so only a real choice counts as an answer.
        return spinner.getSelectedItemPosition() > 0;
    }

    /**
     * Internal dropdown item data
     *
     */
    private class DropdownItem {
        String key;
        String label;
        boolean isHint;

        /**
         * Standard constructor
         *
         * @param key
         * @param label
         * @param isHint
         */
        private DropdownItem(String key, String label, boolean isHint) {
            this.key = key;
            this.label = label;
            this.isHint = isHint;
        }

        /**
         * Constructor that specifies that this item is not a hint
         *
         * @param key
         * @param label
         */
        private DropdownItem(String key, String label) {
            this.key = key;
            this.label = label;
            this.isHint = false;
        }

        @Override
        public String toString() {
            // ArrayAdapter displays each item's toString, so the label is the text the user sees.
            return label;
        }
    }

    /**
     * Overridden to allow for the hint color to be different (grey)
     *
     */
    private class DropdownAdapter extends ArrayAdapter<DropdownItem> {

        public DropdownAdapter(Context context, List<DropdownItem> objects) {
            super(context, android.R.layout.simple_spinner_item, objects);
            setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        }

        /**
         * Tint the hint item
         *
         * @param position
         * @param view
         */
        private void tintItem(int position, View view) {
            // Colours the row's text1 view grey for the hint and black otherwise. The colour is
            // set in both cases because row views are recycled between items.
            DropdownItem item = getItem(position);
            TextView textView = (TextView) view.findViewById(android.R.id.text1);

            int color = Color.BLACK;
            if (item.isHint) {
                color = Color.GRAY;
            }

            textView.setTextColor(color);
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            // Tinting is applied both to rows in the open list and to the closed spinner's
            // selected view.
            View view = super.getDropDownView(position, convertView, parent);
            tintItem(position, view);
            return view;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = super.getView(position, convertView, parent);
            tintItem(position, view);
            return view;
        }
    }
}
