/*
 * Shows a feedback question as a five-star RatingBar inflated from a layout and stores the chosen
 * rating as a one-element JSON array. bindQuestion restores the first imported number before
 * attaching the listener. User changes then go through onRatingChanged, which saves and notifies,
 * while isValid requires a rating above zero.
 */
package com.selbero.azimov.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.RatingBar;

import com.selbero.azimov.R;
import com.selbero.azimov.data.FeedbackQuestion;
import com.selbero.azimov.favorites.FeedbackAnswer;
import com.selbero.azimov.util.Logger;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Star (generic) rating row.
 */
public class StarRatingRow extends FeedbackQuestionView implements
        RatingBar.OnRatingBarChangeListener {
    private static final String TAG = IntRatingRow.class.getSimpleName();

    private RatingBar ratingBar;

    public StarRatingRow(Context context) {
        super(context);
    }

    @Override
    public void bindQuestion(FeedbackQuestion question,
                             FeedbackAnswer answers, JSONArray importedAnswers) {
        super.bindQuestion(question, answers, importedAnswers);
        LayoutInflater.from(getContext()).inflate(R.layout.generic_ratingbar, this);

        ratingBar = (RatingBar) findViewById(R.id.genericRatingBar);

        ratingBar.setMax(5);
        ratingBar.setStepSize(1);

        if (null != importedAnswers && 0 < importedAnswers.length()) {
            try {
                try {
                    // getDouble also reads numeric strings; a value it cannot read raises
                    // JSONException, which is only printed.
                    double importedDouble = importedAnswers.getDouble(0);
                    ratingBar.setRating((float) importedDouble);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } catch (NumberFormatException e) {
                Logger.error(TAG, "Can't parse float.", e);
            }
        }

        ratingBar.setOnRatingBarChangeListener(this);
    }

    @Override
    public boolean isValid() {
        return ratingBar.getRating() > 0;
    }

    @Override
    public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
        showError(false);
        // A rating dragged to 0 is raised to 1, so the bar cannot be cleared and stays valid once
        // rated; setRating here calls this method again with fromUser false.
        if (0 == rating) {
            rating = 1;
            ratingBar.setRating(1);
        }
        if (fromUser) {
            try {
                JSONArray result = new JSONArray();
                // put(double) rejects NaN and infinite values with JSONException, which the catch
                // below logs.
                result.put(rating);
                this.answers.setAnswer(result);
                this.answers.save();

                notifyListeners(true, this.answers.getAnswers());
            } catch (JSONException e) {
                Logger.error(this, "JSON ERROR", e);
            }
        }
    }
}
