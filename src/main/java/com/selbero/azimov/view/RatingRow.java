/*
 * Shows one rating control per row of a cursor given through setCursor, and stores all ratings
 * together as a JSON array of single-entry objects mapping a row id to its rating text.
 * bindQuestion does nothing unless the cursor is open and non-empty. It reads imported answers
 * into a map, then for each cursor row adds a titled row view and either a five-point RatingView
 * or an inflated star RatingBar, chosen by a feature flag. Every change rewrites the whole map
 * into the answer, saves it and notifies listeners. The cursor is closed once all rows are built,
 * so setCursor must be called again before another bind.
 */
package com.selbero.azimov.view;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RatingBar;

import com.selbero.azimov.services.FeatureFlags;
import com.selbero.azimov.R;
import com.selbero.azimov.data.EventType;
import com.selbero.azimov.data.FeedbackQuestion;
import com.selbero.azimov.favorites.FeedbackAnswer;
import com.selbero.azimov.util.Logger;
import com.selbero.azimov.util.ViewUtils;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * RatingRow.
 */
public class RatingRow extends FeedbackQuestionView {
    private static final String TAG = "f";
    private RatingBar genericRatingBar;
    private RatingView customRatingBar;
    private Cursor cursor;


    public RatingRow(Context context) {
        super(context);
    }

    /**
     * Each map entry becomes its own object, e.g. {"7": "4"}; HashMap iteration leaves the array
     * order unspecified.
     */
    private JSONArray toJsonArray(final HashMap<String, String> answerMap) {
        JSONArray result = new JSONArray();

        for (String key : answerMap.keySet()) {
            JSONObject entry = new JSONObject();

            try {
                entry.put(key, answerMap.get(key));
                result.put(entry);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    @Override
    public void bindQuestion(FeedbackQuestion question, FeedbackAnswer answers, JSONArray importedAnswers) {
        // Without a usable cursor the method returns before the superclass bind, so that is
        // skipped too and no rows are added.
        if (null == cursor || cursor.isClosed() || cursor.getCount() == 0) {
            return;
        }
        super.bindQuestion(question, answers, importedAnswers);

        if (null == importedAnswers) {
            importedAnswers = new JSONArray();
        }

        final LayoutInflater inflater = LayoutInflater.from(getContext());
        final boolean useScaleRating = FeatureFlags.isFeedbackUseScaleRating();
        final HashMap<String, String> answerMap = new HashMap<>();
        // Imported answers are read in the same shape toJsonArray writes; an element that is not
        // an object is skipped with a printed stack trace, and a repeated id keeps its last value.
        for (int i = 0; i < importedAnswers.length(); i++) {
            JSONObject jsonObject;
            try {
                jsonObject = importedAnswers.getJSONObject(i);
                Iterator<String> keys = jsonObject.keys();

                while (keys.hasNext()) {
                    String key = keys.next();
                    String value = jsonObject.getString(key);

                    answerMap.put(key, value);
                }
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }

        // moveToNext starts from the cursor's current position, so rows it has already passed are
        // not shown.
        while (cursor.moveToNext()) {
            // The row id, as text, is the key under which this row's rating is stored in
            // answerMap.
            final String id = Long.toString(cursor.getLong(EventType.columns.getColumnIndex("_id")));
            final String name = cursor.getString(EventType.columns.getColumnIndex("event_type.name"));
            final String subtitle = cursor.getString(EventType.columns.getColumnIndex("event_type.subtitle"));
            final String pictureUrl = cursor.getString(EventType.columns.getColumnIndex("event_type.picture_url"));
            final View view = ViewUtils.RowBuilder.create(getContext(), name)
                    .setSubtitle(subtitle)
                    .setImageUrl(pictureUrl)
                    .setIconResource(R.drawable.placeholder_generic_index)
                    .build();

            final View bar;
            view.findViewById(R.id.divider).setVisibility(View.GONE);
            addView(view);
            if (useScaleRating) {
                // customRatingBar, like genericRatingBar below, keeps only the last row's control,
                // so isValid checks only that one.
                customRatingBar = new RatingView(getContext(), 5);
                final String rating = answerMap.get(id);
                if (!TextUtils.isEmpty(rating)) {
                    // Stored values may be decimal text such as "3.0" written by the star bar path.
                    try {
                        // Rounding maps stored text such as "3.0" to 3 and "2.5" to 3.
                        customRatingBar.setRating(Math.round(Float.parseFloat(rating)));
                    } catch (NumberFormatException e) {
                        Logger.error(this, "Invalid number", e);
                    }
                }
                customRatingBar.setOnRatingChangeListener(new RatingView.OnRatingChangeListener() {
                    @Override
                    public void onRatingChanged(int rating) {
                        showError(false);
                        // The whole map is rewritten on each change, so the ratings of other rows
                        // stay in the saved answer.
                        answerMap.put(id, Integer.toString(rating));
                        RatingRow.this.answers.setAnswer(toJsonArray(answerMap));
                        RatingRow.this.answers.save();
                        notifyListeners(true, RatingRow.this.answers.getAnswers());
                    }
                });
                bar = customRatingBar;
            } else {
                bar = inflater.inflate(R.layout.generic_ratingbar, this, false);
                genericRatingBar = (RatingBar) bar.findViewById(R.id.genericRatingBar);
                genericRatingBar.setMax(5);
                // With max 5 and step 1 the bar yields whole ratings, which Float.toString stores
                // as text such as "4.0".
                genericRatingBar.setStepSize(1);

                String rating = answerMap.get(id);
                if (!TextUtils.isEmpty(rating)) {
                    try {
                        genericRatingBar.setRating(Float.parseFloat(rating));
                    } catch (NumberFormatException e) {
                        Logger.error(this, "Invalid number", e);
                    }
                }
                genericRatingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
                    @Override
                    public void onRatingChanged(RatingBar screen, float rating, boolean changed) {
                        // Only user changes are saved, so programmatic rating changes are not
                        // written back.
                        if (changed) {
                            showError(false);
                            answerMap.put(id, Float.toString(rating));

                            RatingRow.this.answers.setAnswer(toJsonArray(answerMap));
                            RatingRow.this.answers.save();
                            notifyListeners(true, RatingRow.this.answers.getAnswers());

                        }
                    }
                });
            }
            addView(bar);
        }
        cursor.close();
    }

    @SuppressWarnings("SimplifiableIfStatement")
    @Override
    public boolean isValid() {
        // The custom bar is checked first, since only one mode is used per bind.
        if (customRatingBar != null) {
            return customRatingBar.getRating() > 0;
        }
        if (genericRatingBar != null) {
            return genericRatingBar.getRating() > 0;
        }
        return false;
    }

    public void setCursor(Cursor cursor) {
        this.cursor = cursor;
    }
}
