/*
 * A one-button question. bindQuestion builds the button and marks it selected when the imported
 * answers start with "1". A tap records a yes answer, saves it and notifies listeners. isValid is
 * true only once the button is selected. It relies on answers, showError and notifyListeners from
 * FeedbackQuestionView, which super.bindQuestion prepares.
 */
package com.selbero.azimov.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.selbero.azimov.data.FeedbackQuestion;
import com.selbero.azimov.favorites.FeedbackAnswer;
import com.selbero.azimov.util.AnswerUtils;

import org.json.JSONArray;

/**
 * A button feedback question: a button labelled with the question's hint (or title); pressing it
 * answers the question (["1"]).
 */
public class FeedbackButtonView extends FeedbackQuestionView {

    private Button button;

    public FeedbackButtonView(Context context) {
        super(context);
    }

    @Override
    public void bindQuestion(FeedbackQuestion question, FeedbackAnswer answers, JSONArray importedAnswers) {
        super.bindQuestion(question, answers, importedAnswers);

        button = new AzimovButton(getContext());
        String label = question.getHint();
        // A null or empty hint falls back to the question's title.
        button.setText(TextUtils.isEmpty(label) ? question.getTitle() : label);
        button.setSelected("1".equals(AnswerUtils.getFirstAnswer(importedAnswers)));
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The error is cleared and the button stays selected, so isValid turns true after
                // the first tap.
                showError(false);
                v.setSelected(true);
                FeedbackButtonView.this.answers.setAnswerYes();
                // Saved right after setAnswerYes, so the stored answers and the list sent to
                // listeners both include the yes.
                FeedbackButtonView.this.answers.save();
                notifyListeners(true, FeedbackButtonView.this.answers.getAnswers());
            }
        });
        addView(button, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    @Override
    public boolean isValid() {
        // Reads the button, so it needs bindQuestion to have run first.
        return button.isSelected();
    }
}
