/*
 * Shows a feedback question as a five-point RatingView and stores the picked rating as a
 * one-element JSON array. bindQuestion restores the first imported value before attaching the
 * listener, so the restore does not reach onRatingChanged and is not saved back as a new answer.
 */
package com.selbero.azimov.view;

import android.content.Context;

import com.selbero.azimov.data.FeedbackQuestion;
import com.selbero.azimov.favorites.FeedbackAnswer;
import com.selbero.azimov.util.Logger;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Integer rating row that allows the user to pick a number (1-5) from
 * touch feedback.
 */
public class IntRatingRow extends FeedbackQuestionView implements
        RatingView.OnRatingChangeListener {
    private static final String TAG = "k";
    private RatingView ratingView;

    public IntRatingRow(Context context) {
        super(context);
    }

    @Override
    public void onRatingChanged(int rating) {
        showError(false);
        JSONArray result = new JSONArray();
        result.put(rating);
        this.answers.setAnswer(result);
        this.answers.save();
        notifyListeners(true, this.answers.getAnswers());
    }

    @Override
    public void bindQuestion(FeedbackQuestion question,
                             FeedbackAnswer answers, JSONArray importedAnswers) {
        super.bindQuestion(question, answers, importedAnswers);

        ratingView = new RatingView(getContext(), 5);
        addView(ratingView);

        if (null != importedAnswers && 0 < importedAnswers.length()) {
            try {
                try {
                    // getInt also accepts numeric strings such as "4"; a value that cannot be read
                    // as a number raises JSONException, which is only printed.
                    int importedInt = importedAnswers.getInt(0);
                    ratingView.setRating(importedInt);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } catch (NumberFormatException e) {
                Logger.error(TAG, "Can't parse int.", e);
            }
        }

        ratingView.setOnRatingChangeListener(this);
    }

    @Override
    public boolean isValid() {
        // Only a rating above zero passes, so a row left at zero stays invalid.
        return ratingView.getRating() > 0;
    }
}
