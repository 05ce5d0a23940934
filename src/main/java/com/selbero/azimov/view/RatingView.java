/*
 * Builds a horizontal rating scale of image radio buttons, one per value from 1 to maxRating,
 * joined by stretchable stroke spacers. Low, medium and high captions sit under its left, centre
 * and right edges. Each button's id equals its value, so the radio group's checked id is the
 * rating itself. getRating, setRating and the change listener all work directly in these ids.
 */
package com.selbero.azimov.view;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.pritelor.config.LocalizedStrings;
import com.selbero.azimov.R;
import com.selbero.azimov.data.ResourceHelper;
import com.selbero.azimov.util.Util;

public class RatingView extends RelativeLayout {
    private final RadioGroup radioGroup;

    public RatingView(Context context, int maxRating) {
        super(context, null);

        radioGroup = new RadioGroup(context);
        // fixed id so the labels can be placed below the radio group
        radioGroup.setId(6326732);
        radioGroup.setOrientation(LinearLayout.HORIZONTAL);
        radioGroup.setGravity(Gravity.CENTER_VERTICAL);

        int padding = Util.toDimensionPx(12);

        radioGroup.setPadding(padding, 0, padding, 0);

        // For maxRating 5 this adds buttons 1 to 5 with four spacers between them, nine children
        // in all. Each button's background is the drawable named rating_scale_<i>, found by name.
        for (int i = 1; i <= maxRating; i++) {
            RadioButton rb = new RadioButton(context);

            ResourceHelper.setBackground(rb, ResourceHelper.getDrawableResource(context, "rating_scale_" + i));
            // Swaps in a transparent button drawable, so the background image alone shows the
            // button.
            rb.setButtonDrawable(R.drawable.transparent_button);

            // The id is the rating value, which lets getRating and setRating use it without any
            // mapping.
            rb.setId(i);
            radioGroup.addView(rb, new RadioGroup.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

            if (i != maxRating) {
                ImageView spacer = new ImageView(context);
                spacer.setBackgroundResource(R.drawable.rating_scale_stroke);
                // Zero width with weight 1 makes the spacers share the leftover width equally,
                // spreading the buttons evenly across the row.
                radioGroup.addView(spacer, new RadioGroup.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1.f));
            }
        }

        addView(radioGroup, new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        // Add labels describing the scale
        AzimovTextView label = new AzimovTextView(context);
        label.setText(LocalizedStrings.getFeedbackLowLabel());
        label.setTextColor(Color.GRAY);
        label.setGravity(Gravity.CENTER_HORIZONTAL);

        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Each caption is anchored below the group through the fixed id set above, so all three
        // sit on one line under the scale.
        lp.addRule(RelativeLayout.BELOW, 6326732);
        lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        addView(label, lp);

        label = new AzimovTextView(context);
        label.setText(LocalizedStrings.getFeedbackMediumLabel());
        label.setTextColor(Color.GRAY);
        label.setGravity(Gravity.CENTER_HORIZONTAL);

        lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.BELOW, 6326732);
        lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        addView(label, lp);

        label = new AzimovTextView(context);
        label.setText(LocalizedStrings.getFeedbackHighLabel());
        label.setTextColor(Color.GRAY);
        label.setGravity(Gravity.CENTER_HORIZONTAL);

        lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.BELOW, 6326732);
        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        addView(label, lp);
    }

    public int getRating() {
        // Returns the checked button's id, which is its value, or -1 when nothing is checked.
        return radioGroup.getCheckedRadioButtonId();
    }

    public void setOnRatingChangeListener(final OnRatingChangeListener listener) {
        this.radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                // i is the new checked id, so listeners receive the rating value directly.
                listener.onRatingChanged(i);
            }
        });
    }

    public void setRating(int rating) {
        // A value from 1 to maxRating selects that button, and -1 clears the selection, as
        // RadioGroup.check does.
        this.radioGroup.check(rating);
    }

    public interface OnRatingChangeListener {
        public void onRatingChanged(int rating);
    }
}
