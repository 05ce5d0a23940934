/*
 * Shows a feedback question as a RadioGroup with one button per entry in the options "choices"
 * array, and stores the chosen button's key as a one-element JSON array. bindQuestion selects the
 * button whose key matches the first imported answer before attaching the group listener. Every
 * later change saves the answer and notifies listeners. isValid only requires that some button is
 * checked.
 */
package com.selbero.azimov.view;

import android.content.Context;
import android.text.TextUtils;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.selbero.azimov.data.FeedbackQuestion;
import com.selbero.azimov.favorites.FeedbackAnswer;
import com.selbero.azimov.util.AnswerUtils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * RadioChoiceRow.
 */
public class RadioChoiceRow extends FeedbackQuestionView implements RadioGroup.OnCheckedChangeListener {

    private RadioGroup radioGroup;
    private JSONArray choices;

    public RadioChoiceRow(Context context) {
        super(context);
    }

    @Override
    public void bindQuestion(FeedbackQuestion question,
                             FeedbackAnswer answers, JSONArray importedAnswers) {
        super.bindQuestion(question, answers, importedAnswers);

        this.radioGroup = new RadioGroup(getContext());
        addView(this.radioGroup);
        JSONObject options = question.getOptionsJson();
        choices = options.optJSONArray("choices");

        if (choices != null) {
            final int size = choices.length();
            // Only the first imported answer is matched; if several choices share its key, the
            // last one wins because toCheck is overwritten.
            String firstAns = AnswerUtils.getFirstAnswer(importedAnswers);
            AzimovRadioButton toCheck = null;
            for (int i = 0; i < size; i++) {
                JSONObject choice = choices.optJSONObject(i);
                String key, name;

                if (choice != null) {
                    // advanced choice
                    key = choice.optString("key");
                    name = choice.optString("name");
                } else {
                    // simple text choice
                    key = choices.optString(i);
                    name = key;
                }

                AzimovRadioButton button = new AzimovRadioButton(getContext());
                button.setTag(key);
                button.setText(name);

                if (TextUtils.equals(key, firstAns)) {
                    toCheck = button;
                }
                radioGroup.addView(button);
            }
            // Checking happens after every button is in the group, so the group records it as its
            // checked button, and before the listener is set, so the restored choice is not saved
            // again.
            if (null != toCheck) {
                toCheck.setChecked(true);
            }
        }

        this.radioGroup.setOnCheckedChangeListener(this);
    }

    @Override
    public boolean isValid() {
        return (this.radioGroup.getCheckedRadioButtonId() >= 0);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        showError(false);
        // The tag holds the choice key set in bindQuestion.
        final RadioButton selectedItem = (RadioButton) group.findViewById(checkedId);

        String key = (String) selectedItem.getTag();
        JSONArray selectedAnswers = new JSONArray();
        selectedAnswers.put(key);
        this.answers.setAnswer(selectedAnswers);
        this.answers.save();
        notifyListeners(true, this.answers.getAnswers());
    }
}
