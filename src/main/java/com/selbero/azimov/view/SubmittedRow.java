/*
 * Shows a feedback question as a single tappable row with the question's title and an icon chosen
 * by the "android_icon" option. Tapping stores the value 1 as the answer, saves it and notifies
 * listeners, then turns the row into a disabled confirmation showing the "submitted_message" text
 * and icon. The same switch is applied at bind time when imported answers exist. The superclass
 * title row is suppressed, and isValid passes only for the stored value 1.
 */
package com.selbero.azimov.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.selbero.azimov.R;
import com.selbero.azimov.data.FeedbackQuestion;
import com.selbero.azimov.data.ThemeLookup;
import com.selbero.azimov.favorites.FeedbackAnswer;
import com.selbero.azimov.util.ViewUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class SubmittedRow extends FeedbackQuestionView {

    public SubmittedRow(Context context) {
        super(context);
    }

    private void bindSubmitted(View view, JSONObject options) {
        String submitted_message = options.optString("submitted_message");
        // With no submitted message the row is left unchanged and still clickable, so tapping it
        // again saves again.
        if (!TextUtils.isEmpty(submitted_message)) {
            ((TextView) view.findViewById(R.id.title)).setText(submitted_message);
            // ic_tick is used as the key when the option is missing, and is also passed as the
            // resource id.
            String iconName = options.optString("submitted_android_icon", "ic_tick");
            final Drawable itemIcon = ThemeLookup.DrawableBuilder.create(getContext())
                    .withResId(R.drawable.ic_tick).withKey(iconName)
                    .getDrawable();
            ((ImageView) view.findViewById(R.id.thumbnail)).setImageDrawable(itemIcon);

            // Disabling the row and removing its listener keeps a submitted row from storing the
            // answer again.
            view.setEnabled(false);
            view.setClickable(false);
            view.setOnClickListener(null);
        }
    }

    @Override
    public void bindQuestion(FeedbackQuestion question, FeedbackAnswer answers, JSONArray importedAnswers) {
        super.bindQuestion(question, answers, importedAnswers);

        final JSONObject options = this.question.getOptionsJson();
        View view = ViewUtils.RowBuilder.create(getContext(), this.question.getTitle())
                .setIcon(ThemeLookup.DrawableBuilder.create(getContext())
                .withResId(R.drawable.ic_info).withKey(options.optString("android_icon", "ic_info"))
                .getDrawable())
                .setLayoutRes(R.layout.row_1line_centered)
                .setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        JSONArray result = new JSONArray();
                        // The stored answer is always the single value 1, which isValid checks
                        // as its only element.
                        result.put(1);
                        SubmittedRow.this.answers.setAnswer(result);
                        SubmittedRow.this.answers.save();
                        notifyListeners(true, SubmittedRow.this.answers.getAnswers());

                        bindSubmitted(v, options);
                    }
                })
                .build();

        view.findViewById(R.id.favorite).setVisibility(View.GONE);
        view.findViewById(R.id.divider).setVisibility(View.GONE);

        // Any imported answer, whatever its value, marks the row as submitted.
        if (null != importedAnswers && 0 < importedAnswers.length()) {
            bindSubmitted(view, options);
        }
        addView(view);
    }
    
    @Override
    protected void createTitleRow() {
        // Left empty so no separate title row is added; the title is shown in the row built in
        // bindQuestion instead.
        return;
    }

    @Override
    public boolean isValid() {
        JSONArray ans = this.answers.getAnswers();
        // Only an answer holding the single value 1 passes.
        return ans != null && ans.length() == 1 && "1".equals(ans.optString(0));
    }
}
