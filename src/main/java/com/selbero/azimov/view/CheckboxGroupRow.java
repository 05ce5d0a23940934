/*
 * Renders a feedback question as a list of checkboxes, one per entry in the question's options
 * "choices" array, and keeps the checked keys in selectedKeys. bindQuestion builds the boxes and
 * pre-checks those found in the imported answers. Each later toggle passes through
 * onCheckedChanged, which enforces the "max" limit, saves the keys as a JSON array and notifies
 * listeners. isValid compares the set size against the "min" and "max" options.
 */
package com.selbero.azimov.view;

import android.content.Context;
import android.widget.CompoundButton;

import com.selbero.azimov.data.FeedbackQuestion;
import com.selbero.azimov.favorites.FeedbackAnswer;
import com.selbero.azimov.util.AnswerUtils;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * CheckboxGroupRow.
 */
public class CheckboxGroupRow extends FeedbackQuestionView implements
        CompoundButton.OnCheckedChangeListener {

    private JSONArray choices = new JSONArray();
    private Set<String> selectedKeys = new HashSet<>();
    private int maxChoices;
    private int minChoices;

    public CheckboxGroupRow(Context context) {
        super(context);
    }

    @Override
    public void bindQuestion(FeedbackQuestion question,
                             FeedbackAnswer answers, JSONArray importedAnswers) {
        super.bindQuestion(question, answers, importedAnswers);

        JSONObject options = question.getOptionsJson();

        // Missing limits default to -1, which isValid treats as no bound.
        maxChoices = options.optInt("max", -1);
        minChoices = options.optInt("min", -1);

        choices = options.optJSONArray("choices");
        selectedKeys = new HashSet<>();
        if (choices != null) {
            for (int i = 0, ln = choices.length(); i < ln; i++) {
                JSONObject choice;
                String name;
                String key;

                // An entry may be an object with a separate key and label, or a plain string used
                // as both.
                choice = choices.optJSONObject(i);
                if (choice != null) {
                    // advanced choice
                    key = choice.optString("key");
                    name = choice.optString("name");
                } else {
                    // simple choice
                    key = choices.optString(i);
                    name = key;
                }

                AzimovCheckBox checkbox = new AzimovCheckBox(getContext());
                checkbox.setTag(key);
                checkbox.setText(name);

                if (AnswerUtils.containsAnswer(key,
                        importedAnswers)) {
                    checkbox.setChecked(true);
                    selectedKeys.add(key);
                }

                checkbox.setOnCheckedChangeListener(this);

                addView(checkbox);
            }
        }
    }

    @Override
    public boolean isValid() {
        return selectedKeys.size() >= minChoices
                && (-1 == maxChoices || selectedKeys.size() <= maxChoices);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        showError(false);
        // The key is removed first so the size check counts only the other checked boxes: with max
        // 2 and two others checked, checking a third gives 2 + 1 > 2 and the box is unchecked
        // again, which re-enters this method with isChecked false.
        selectedKeys.remove(buttonView.getTag().toString());
        if (maxChoices > 0
                && selectedKeys.size() + (isChecked ? 1 : 0) > maxChoices) {
            buttonView.setChecked(false);
        } else {
            if (isChecked) {
                selectedKeys.add(buttonView.getTag().toString());
            }

            JSONArray json = new JSONArray();

            if (!selectedKeys.isEmpty()) {
                for (String key : selectedKeys) {
                    json.put(key);
                }
            }

            // save the answer
            answers.setAnswer(json);
            answers.save();
            notifyListeners(true, answers.getAnswers());
        }
    }
}
