/*
 * Shows a yes/no question. bindQuestion lets the superclass bind first, then adds a horizontal
 * RadioGroup with two buttons that get generated ids. It checks one button from the first imported
 * answer, and only then registers this view as the group's listener. Each later check writes yes
 * or no into answers, saves it and notifies the listeners. isValid needs bindQuestion to have run,
 * because the group is created there.
 */
package com.selbero.azimov.view;

import android.content.Context;
import android.widget.RadioGroup;

import com.selbero.azimov.R;
import com.selbero.azimov.data.FeedbackQuestion;
import com.selbero.azimov.favorites.FeedbackAnswer;
import com.selbero.azimov.util.AnswerUtils;

import org.json.JSONArray;

/**
 * A yes / no feedback question: two radio buttons; the answer is stored as ["1"] for yes and
 * ["-1"] for no.
 */
public class YesNoItemView extends FeedbackQuestionView implements RadioGroup.OnCheckedChangeListener {

    private RadioGroup radioGroup;
    private AzimovRadioButton yesButton;
    private AzimovRadioButton noButton;

    public YesNoItemView(Context context) {
        super(context);
    }

    @Override
    public void bindQuestion(FeedbackQuestion question, FeedbackAnswer answers, JSONArray importedAnswers) {
        super.bindQuestion(question, answers, importedAnswers);

        radioGroup = new RadioGroup(getContext());
        radioGroup.setOrientation(RadioGroup.HORIZONTAL);
        addView(radioGroup);

        yesButton = new AzimovRadioButton(getContext());
        // Generated ids give the two buttons distinct ids, which the group and onCheckedChanged
        // use to tell them apart.
        yesButton.setId(generateViewId());
        yesButton.setText(R.string.yes);
        radioGroup.addView(yesButton);

        noButton = new AzimovRadioButton(getContext());
        noButton.setId(generateViewId());
        noButton.setText(R.string.no);
        radioGroup.addView(noButton);

        // The saved answer is restored before the listener is attached, so it is not saved again.
        String firstAns = AnswerUtils.getFirstAnswer(importedAnswers);
        // Any other first answer, including null, leaves both buttons unchecked, so the question
        // starts unanswered.
        if ("1".equals(firstAns)) {
            yesButton.setChecked(true);
        } else if ("-1".equals(firstAns)) {
            noButton.setChecked(true);
        }

        radioGroup.setOnCheckedChangeListener(this);
    }

    @Override
    public boolean isValid() {
        // The group reports -1 while no button is checked, so an untouched question is invalid.
        return radioGroup.getCheckedRadioButtonId() >= 0;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // The error is cleared as soon as either answer is picked.
        showError(false);
        if (checkedId == yesButton.getId()) {
            answers.setAnswerYes();
        } else {
            answers.setAnswerNo();
        }
        answers.save();
        notifyListeners(true, answers.getAnswers());
    }
}
