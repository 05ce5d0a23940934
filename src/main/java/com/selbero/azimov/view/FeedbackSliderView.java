/*
 * Answers a feedback question with a SeekBar that works either over a numeric range or over a list
 * of named choices. The SeekBar counts in integer progress units; progressScale converts units to
 * values, and stepSize sets the interval that answers snap to. bindQuestion reads min, max,
 * time_range, choices and resolution from the question options, sizes the slider, and restores the
 * previous answer or saves a default one. When the thumb is released, the value snaps to a step
 * and is saved, as a choice key when keys exist, and listeners are notified. After the layout
 * reports a size, onSizeChanged draws tick notches and labels under the track one time. setEvent
 * must be called before bindQuestion for the time_range option to take effect.
 */
package com.selbero.azimov.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.selbero.azimov.R;
import com.selbero.azimov.data.Event;
import com.selbero.azimov.data.FeedbackQuestion;
import com.selbero.azimov.data.ResourceHelper;
import com.selbero.azimov.data.ThemeLookup;
import com.selbero.azimov.favorites.FeedbackAnswer;
import com.selbero.azimov.interfaces.FeedbackItem;
import com.selbero.azimov.util.AnswerUtils;
import com.selbero.azimov.util.DateUtil;
import com.selbero.azimov.util.HashUtils;
import com.selbero.azimov.util.Util;

import java.math.BigDecimal;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Feedback view that answers a question with a slider
 *
 */
public class FeedbackSliderView extends FeedbackQuestionView implements FeedbackItem, AzimovLinearLayout.OnSizeChangedListener {
    private SeekBar slider;
    private TextView counterText;
    private double minValue = 0;
    private double maxValue = 0;

    /**
     * By default answers snap to quarters and each progress unit is a twentieth of a value unit;
     * both become 1 when labelled choices are used.
     */
    private double stepSize = (double) 1 / 4;
    private double progressScale = (double) 1 / 20;
    private boolean useLabels;
    private boolean hasKeys;

    /**
     * Keyed by choice index plus minValue, which is also the value the slider produces for that
     * choice.
     */
    private SparseArray<String> choiceNames = new SparseArray<String>();
    private SparseArray<String> choiceKeys = new SparseArray<String>();
    private Event event;

    /**
     * Standard constructor
     *
     * @param context
     */
    public FeedbackSliderView(Context context) {
        super(context);
    }

    /**
     * Convert a progress value to an actual value
     */
    private double progressToValue(int progress) {
        double pos = (progress + minValue) * progressScale;

        // Go through steps until we get to the right limit
        double currentValue = minValue;
        while (currentValue < pos) {
            currentValue += stepSize;
        }

        double maxed = (slider.getMax() + minValue) * progressScale;

        // Past the slider's maximum, so step back down
        if (currentValue > maxed) {
            // Only this branch reaches the final return; otherwise the nearest-step choice below
            // decides the result.
            currentValue -= stepSize;
        } else {
            // Don't step below the minimum value
            double smallerStep = Math.max(minValue, currentValue - stepSize);
            if ((pos - smallerStep) >= (currentValue - pos)) {
                return currentValue;
            }

            return smallerStep;
        }

        return currentValue;
    }

    /**
     * Apply an answer what was previously recordered
     *
     * @param value
     */
    private void applyAnswer(SeekBar slider, TextView counterText, String value, double progressScale) {
        Double answer = HashUtils.parseDoubleOr(value, null);

        if (answer != null) {
            updateLabel(counterText, answer);

            if (answer > maxValue) {
                answer = maxValue;
            } else if (answer < minValue) {
                answer = minValue;
            }

            slider.setProgress((int) ((answer - minValue) / progressScale));
        }
    }

    /**
     * Update label for current value
     *
     * @param counterText
     * @param value
     */
    private void updateLabel(TextView counterText, double value) {
        // In labelled mode the value is truncated to an int to look up the choice name; otherwise
        // it is shown with two decimals. A missing or empty label leaves the previous text in
        // place.
        String label;

        if (useLabels) {
            label = choiceNames.get((int) value);
        } else {
            label = String.format("%.2f", value);
        }

        if (!TextUtils.isEmpty(label)) {
            counterText.setText(label);
        }
    }

    @Override
    public void onSizeChanged() {
        final RelativeLayout notchesLayout = (RelativeLayout) findViewById(R.id.feedback_slider_notches);
        final RelativeLayout notchesTextLayout = (RelativeLayout) findViewById(R.id.feedback_slider_notches_text);

        // If we have already populated the notches, skip
        if (notchesLayout.getChildCount() != 0) {
            return;
        }

        // Post-layout so that we know the max width has been set
        notchesLayout.post(new Runnable() {

            @Override
            public void run() {
                int thumbwidth = ResourceHelper.getThumbWidth(getContext(), slider);
                // Half a thumb on each side, so the notches line up with the range the thumb
                // centre can travel.
                int padding = thumbwidth/2;
                notchesLayout.setPadding(padding, 0, padding, 0);

                int availablewidth = slider.getMeasuredWidth() - thumbwidth;
                int maximum = slider.getMax();
                // Horizontal distance between two adjacent progress units.
                double stepwidth = availablewidth / (double) maximum;

                // Progress units per step. Only notches at whole multiples of this get the tall
                // height and a text label; in labelled mode it is 1, so every notch qualifies.
                double showNumberinterval = stepSize / progressScale;

                Integer color = ThemeLookup.IntBuilder.create(getContext())
                                                      .withResId(R.color.row_title_textColor)
                                                      .getInteger();
                for (int i = 0; i <= maximum; i++) {
                    View notch = new View(getContext());
                    if (color != null) {
                        notch.setBackgroundColor(color);
                    }

                    int notchHeight = (i % showNumberinterval == 0) ? Util.toDimensionPx(5) : 1;
                    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(1, notchHeight);
                    // The first notch is shifted by the padding and the last is pulled back by
                    // half a thumb.
                    int leftmargin =  (int) (i * stepwidth ) + ((i == 0) ? padding : ((i == maximum) ? -thumbwidth / 2 : 0));
                    lp.setMargins(leftmargin, 0, 0, 0);
                    notchesLayout.addView(notch, lp);
                }

                // Right edge of the last label placed. A label that would start at or before this
                // edge is dropped, so label text never overlaps.
                int lastTextItemEndingPos = -1;

                for (int i = 0; i <= maximum; i++) {
                    if (i %  showNumberinterval == 0) {
                        TextView notchText = new AzimovTextView(getContext());
                        if (color != null) {
                            notchText.setTextColor(color);
                        }
                        notchText.setTextSize(ThemeLookup.getDimension(
                                "feedback_slider_notches_text_size",
                                R.dimen.feedback_slider_notches_text_size));

                        String text;
                        if (useLabels) {
                            double value = progressToValue(i);

                            // A step with no choice name yields null and is skipped.
                            text = choiceNames.get((int) value);
                        } else {
                            text =  String.valueOf((minValue + i) *progressScale);
                        }

                        if (text == null) {
                            continue;
                        }

                        notchText.setText(text);

                        float textWidth = notchText.getPaint().measureText(text);
                        RelativeLayout.LayoutParams lp =
                                new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                        int pos;
                        // Right align max value
                        if (i == maximum) {
                            pos = (int) ( (i * stepwidth) + padding - textWidth );
                        } else if (i > 0) {
                            // Center other numbers
                            pos = (int) ( (i * stepwidth) + padding - (textWidth / 2) );
                        } else {
                            pos = 0;
                        }

                        if (pos > lastTextItemEndingPos){
                            lp.setMargins(pos, 0, 0, 0);
                            notchesTextLayout.addView(notchText, lp);
                            lastTextItemEndingPos = (int) (pos + textWidth);
                        }

                    }
                }
            }
        });
    }

    /**
     * Bind a question
     *
     * @param question
     */
    @Override
    public void bindQuestion(FeedbackQuestion question, FeedbackAnswer answers, JSONArray userAnswer) {
        super.bindQuestion(question, answers, userAnswer);

        LayoutInflater inflater = LayoutInflater.from(getContext());
        inflater.inflate(R.layout.feedback_slider, this);

        counterText = (TextView) findViewById(R.id.tv_feedback_slider_counter);
        slider = (SeekBar) findViewById(R.id.sb_feedback_slider);

        JSONObject options = question.getOptionsJson();

        // see if we have a minimum value
        int min = options.optInt("min");
        if (min > 0) {
            minValue = min;
        }

        // see if we have a maximum value
        int max = options.optInt("max");
        if (max > 0) {
            maxValue = max;
        }

        // See if we have a particular time range
        Integer timeRange = options.optInt("time_range");
        // Needs setEvent to have been called first. The default quarter step still applies here,
        // because choices and resolution are read later.
        if (timeRange == 1 && event != null) {
            int minutes = (int) DateUtil.millisToMinutes(event.getDuration());

            // timeSpan is minutes per step (15 with the default step). The event length is rounded
            // down to whole steps and converted to progress units, so maxValue becomes that many
            // hours, with a floor of one step. A 100-minute event gives 6 quarter-hour steps, so
            // maxValue is 1.5.
            int timeSpan = (int) (stepSize * 60);
            int timeSpanWidth = (int) (stepSize / progressScale);
            int alignedTimeSpan = (minutes / timeSpan) * timeSpanWidth;
            maxValue = (int) Math.max(stepSize * 1.0 / progressScale, alignedTimeSpan) * progressScale;
            minValue = 0;
        }

        JSONArray choices = options.optJSONArray("choices");
        for (int i = 0; choices != null && i < choices.length(); i++) {
            JSONObject choice = choices.optJSONObject(i);
            String name = choice.optString("name");
            String key = choice.optString("key");

            // Choice i maps to value i + minValue, the same value progressToValue gives for
            // progress i when step and scale are 1.
            int keyAdjusted = (int) (i + minValue);

            choiceNames.put(keyAdjusted, name);
            choiceKeys.put(keyAdjusted, key);
        }

        if (choices != null) {
            // Labels are used only when every choice produced a name entry; after that, each
            // progress unit is one choice.
            if(choiceNames.size() > 0  && choiceNames.size() == choices.length()) {
                useLabels = true;
                progressScale = 1;
                stepSize = 1;
            }

            if (choiceKeys.size() > 0 && choiceKeys.size() == choices.length()) {
                hasKeys = true;
            }
        }

        double resolution = options.optDouble("resolution");
        // A resolution option overrides the step size in either mode; optDouble returns NaN when
        // the key is absent.
        if (!Double.isNaN(resolution)) {
            stepSize = options.optDouble("resolution");
        }

        updateLabel(counterText, minValue);
        // The progress range is the value span divided by the scale, in both labelled and
        // numeric mode.
        slider.setMax((int) Math.round((maxValue - minValue) / progressScale));

        // Set previous answer
        String previousProgress = AnswerUtils.getAnswerString(userAnswer);
        if (!TextUtils.isEmpty(previousProgress)) {
            // Stored answers are choice keys, so the key is translated back to its numeric slot
            // before applyAnswer. A key with no match is passed on unchanged.
            if (hasKeys) {
                for (int i = 0; i < choiceKeys.size(); i++) {
                    String key = choiceKeys.valueAt(i);

                    if (previousProgress.equals(key)) {
                        previousProgress = Integer.toString(choiceKeys.keyAt(i));
                        break;
                    }
                }
            }

            applyAnswer(slider, counterText, previousProgress, progressScale);
        } else {
            // Set default answer
            double lowestValue = progressToValue(0);
            String lowestValueString = (hasKeys) ? choiceKeys.get((int) lowestValue) : Double.toString(lowestValue);
            JSONArray lowestValueJson = new JSONArray();
            lowestValueJson.put(lowestValueString);
            answers.setAnswer(lowestValueJson);
            answers.save();
        }

        // Listen for size changes of the slider layout
        AzimovLinearLayout sliderLayout = (AzimovLinearLayout) findViewById(R.id.feedback_slider_layout);
        // Notches are drawn from onSizeChanged once this layout reports its size.
        sliderLayout.setOnSizeChangedListener(this);

        slider.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            /**
             * Update label from a progress value
             *
             * @param progress
             */
            private void updateFromProgress(int progress) {
                double value;

                if (useLabels) {
                    value = progressToValue(progress);
                } else {
                    // BigDecimal keeps binary rounding out of the live label: progress 7 × 0.05
                    // gives exactly 0.35. While dragging, the label shows this unsnapped value.
                    BigDecimal scale = BigDecimal.valueOf(progressScale);
                    value = BigDecimal.valueOf(progress).multiply(scale).doubleValue() + minValue;
                }

                updateLabel(counterText, value);
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                updateFromProgress(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                FeedbackSliderView.this.showError(false);
                int progress = seekBar.getProgress();

                // On release the value snaps to the nearest step, and applyAnswer moves the thumb
                // to that step.
                double value = progressToValue(progress);
                String valueString = String.valueOf(value);
                applyAnswer(seekBar, counterText, valueString, progressScale);

                if(hasKeys){
                    // With keys, the saved answer is the choice key rather than the number.
                    valueString = choiceKeys.get((int) value);
                }

                JSONArray answer = new JSONArray();
                answer.put(valueString);
                FeedbackSliderView.this.answers.setAnswer(answer);
                FeedbackSliderView.this.answers.save();
                notifyListeners(true, FeedbackSliderView.this.answers.getAnswers()); // Listener indicating any changes
            }
        });
    }

    @Override
    public boolean hasAnswer() {
        return slider.getProgress() > -1;
    }

    public void setEvent(Event event) {
        this.event = event;
    }
}
