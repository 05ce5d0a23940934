package com.selbero.azimov.adapter;


import com.selbero.azimov.R;
import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.pritelor.config.AppConfig;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.utils.ValueFormatter;
import com.selbero.azimov.format.RelativeTimeFormatter;
import com.selbero.azimov.data.ThemeLookup;
import com.selbero.azimov.favorites.LivePoll;
import com.selbero.azimov.util.Util;
import com.selbero.azimov.util.ViewUtils;
import com.selbero.azimov.view.AzimovCheckBox;
import com.selbero.azimov.view.AzimovRadioButton;
import com.selbero.azimov.view.ViewCache;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Adapter to list polls
 */
public class PollAdapter extends RowAdapter {
    private final PollSubmitListener listener;
    private boolean showResults;

    /**
     * Create a polls cursor adapter
     *
     * @param context the context
     */
    public PollAdapter(Context context, boolean showResults, PollSubmitListener listener) {
        super(context, null, null);
        this.listener = listener;
        this.showResults = showResults;
    }

    private CompoundButton addOption(Context context, LivePoll poll, RadioGroup options,
                                     List<String> pollOptions, int position) {
        CompoundButton option;
        // Multi-answer polls use checkboxes and single-answer polls use radio buttons;
        // onSubmitClicked relies on both being CompoundButtons.
        if (poll.isMulti()) {
            option = new AzimovCheckBox(context);
        } else {
            option = new AzimovRadioButton(context);
        }

        int paddingVertical = Util.toDimensionPx(8);
        option.setPadding(0, paddingVertical, 0, paddingVertical);
        option.setText(pollOptions.get(position));

        //Enforce dark text color
        Integer options_text = ThemeLookup.IntBuilder.create(context)
                .withResId(R.color.row_title_textColor).getInteger();
        if (options_text != null) {
            option.setTextColor(options_text);
        }

        // A divider goes above the first option only, and one goes below each option, so 3 options
        // give 4 dividers.
        if (position == 0) {
            options.addView(ViewUtils.createDivider(context, false));
        }
        options.addView(option);
        options.addView(ViewUtils.createDivider(context, false));
        return option;
    }

    /**
     * Format results in percent
     *
     * @param value the value to format
     * @return the formatted string
     */
    private static String formatPercent(final float value) {
        // The value is already a percentage, so 42.4f becomes "42 %", rounded to no decimals.
        return String.format(Locale.getDefault(), "%.0f %%", value);
    }

    private void onSubmitClicked(RadioGroup options, LivePoll poll, Button btn, TextView pending, View v) {
        List<Integer> selectedOptions = new ArrayList<Integer>();
        if (options != null) {
            selectedOptions = new ArrayList<Integer>(options.getChildCount());
            // answer counts only CompoundButton children, so the divider views never shift the
            // option index.
            int answer = 0;
            for (int i = 0; i < options.getChildCount(); i++) {
                View o = options.getChildAt(i);
                if (!(o instanceof CompoundButton)) {
                    continue;
                }
                if (((CompoundButton) o).isChecked()) {
                    selectedOptions.add(answer);
                    // For single-answer polls the scan stops at the first checked option.
                    if (!poll.isMulti()) {
                        break;
                    }
                }
                answer++;
            }
        }
        // Nothing is submitted and the button stays visible when no option is checked.
        if (!selectedOptions.isEmpty()) {
            btn.setVisibility(View.GONE);
            if (pending != null) {
                pending.setVisibility(View.VISIBLE);
            }
            listener.onSubmit(poll.getPollId(), selectedOptions);
        }
    }

    /**
     * Get the poll subtitle string
     *
     * @param poll the poll
     * @return the subtitle string
     */
    public String getPollSubtitle(LivePoll poll) {
        RelativeTimeFormatter relativeTimeFormatter = new RelativeTimeFormatter.Builder()
                .withDateFormat(new SimpleDateFormat("MMMM dd 'at' h:mm a", Locale.US))
                .withLimit(RelativeTimeFormatter.RelativeUnit.DAYS).withReferenceTime(poll.getTimeClose().getTime())
                .build();

        int textInfo = poll.isClosed() ? R.string.session_live_poll_date_closed : R.string.session_live_poll_date_closes;
        String dateFormatted = relativeTimeFormatter.format(System.currentTimeMillis());

        return context.getString(textInfo, dateFormatted);
    }

    /**
     * Show the voting options
     *
     * @param ctx    the context
     * @param poll   the current poll
     * @param holder the list view cache
     */
    public void showVotingOptions(final Context ctx, final LivePoll poll, final ViewCache holder) {
        // hide chart
        ViewUtils.setVisible(holder.getView(R.id.chart), View.GONE);
        ViewUtils.setVisible(holder.getView(R.id.p_value), View.GONE);

        //find and clear voting panel
        RadioGroup options = (RadioGroup) holder.getView(R.id.options);
        if (options != null) {
            options.setVisibility(View.VISIBLE);
            options.removeAllViews();
            // The panel is emptied before it is refilled, because rows are recycled and options
            // would otherwise pile up.
            options.clearCheck();
        }

        List<String> pollOptions = poll.getOptions();
        int len = pollOptions.size();
        for (int i = 0; i < len; i++) {
            // options can be null here, yet addOption adds views to it without checking.
            addOption(ctx, poll, options, pollOptions, i);
        }

        //this button is always originally assigned to the baseview, it is reassigned here so it can be seen
        Button submitBtn = (Button) holder.getView(R.id.btn_submit);

        //this is the pending message that is seen after voting, until you get the results back
        //it is originally assigned to the baseview, but we have a reference to it here
        TextView submitPending = (TextView) holder.getView(R.id.submitted_pending);

        // Any stored answer counts as voted, so a pending message shows instead of the button.
        boolean poll_is_answered = !poll.getAnswers().isEmpty();
        if (poll_is_answered) {

            //if poll has been answered hide the submit button
            ViewUtils.setVisible(submitBtn, View.GONE);

            //if poll has been answered show the submission pending
            ViewUtils.setVisible(submitPending, View.VISIBLE);
        } else {

            //if has not been answered, hide the message
            ViewUtils.setVisible(submitPending, View.GONE);
            if (submitBtn != null) {
                submitBtn.setEnabled(true);
                submitBtn.setVisibility(View.VISIBLE);
                // The lambda captures this row's poll and views, so rebinding gives each row its
                // own handler.
                submitBtn.setOnClickListener(v -> onSubmitClicked(options, poll, submitBtn, submitPending, v));
            }
        }
    }

    @Override
    public void bindView(View view, Context ctx, Cursor cursor) {
        super.bindView(view, ctx, cursor);

        List<String> sections = new ArrayList<String>(1);
        sections.add("header");
        bindSectionHeaderWithSubtitle(ctx, view, cursor, sections, null, null);

        // load the minimum
        LivePoll poll = new LivePoll(cursor);
        //the tag is the id
        bindTag(view, poll.getPollId());
        ViewCache viewHolder = getViewHolder(view);

        //On the details page use the full question text
        TextView title = (TextView) viewHolder.getView(R.id.title);
        if (title != null) {
            title.setText(poll.getQuestion());
            // The details view shows the whole question, while the list caps it at 3 lines.
            title.setMaxLines(showResults ? Integer.MAX_VALUE : 3);
        }

        //Build and set the subtitle
        TextView subtitle = (TextView) viewHolder.getView(R.id.subtitle);
        if (subtitle != null) {
            String group = "";
            Integer position = poll.getGroupPosition();
            if (position != null) {
                // For example, group position 2 with vote counts enabled gives "<round 2> – <N
                // votes> – <time text>".
                group = ctx.getString(R.string.session_live_poll_round, String.valueOf(position)) + " – ";
            }

            //If show number of votes config set
            int numUsers = poll.getNumUsers();
            if (AppConfig.isPollShowVotesCount()) {
                group += ctx.getString(R.string.session_live_poll_number_votes,
                        numUsers) + " – ";
            }

            subtitle.setText(group + getPollSubtitle(poll));

            //Add correct icon
            Drawable iconDrawable = ThemeLookup.DrawableBuilder.create(ctx).withResId(poll.isAnswersSent() ? R.drawable.ic_polls_voted : R.drawable.ic_polls_not_voted)
                    .getDrawable();
            subtitle.setCompoundDrawablesWithIntrinsicBounds(iconDrawable, null, null, null);
            subtitle.setCompoundDrawablePadding(Util.toDimensionPx(5));
        }

        View dividerBottom = viewHolder.getView(R.id.divider);
        View content_layout = viewHolder.getView(R.id.content_layout);


        if (showResults) {
            // Results appear after the user's answers are sent or once the poll is closed; before
            // that the voting options show.
            boolean showChart = poll.isAnswersSent() || poll.isClosed();
            if (showChart) {
                showResultsChart(ctx, poll, viewHolder);
            } else {
                showVotingOptions(ctx, poll, viewHolder);
            }
            //hide the bottom divider
            ViewUtils.setVisible(dividerBottom, View.GONE);

            //When on the details page make content unclickable
            if (content_layout != null) {
                content_layout.setClickable(false);
            }
        } else {

            ViewUtils.setVisible(dividerBottom, View.VISIBLE);
            //When on List page make content clickable
            if (content_layout != null) {
                content_layout.setClickable(true);
            }

            // The list mode hides every detail-only view, since a recycled row may have shown
            // results.
            ViewUtils.setVisible(viewHolder.getView(R.id.chart), View.GONE);
            ViewUtils.setVisible(viewHolder.getView(R.id.p_value), View.GONE);
            ViewUtils.setVisible(viewHolder.getView(R.id.options), View.GONE);
            ViewUtils.setVisible(viewHolder.getView(R.id.btn_submit), View.GONE);
            ViewUtils.setVisible(viewHolder.getView(R.id.submitted_pending), View.GONE);
        }
    }

    /**
     * @param showResults Sets whether we should show results or the poll
     */
    public void setShowResults(boolean showResults) {
        this.showResults = showResults;
    }

    /**
     * Show the result chart
     *
     * @param ctx    - the context
     * @param poll   - the poll
     * @param holder - the cache
     */
    public void showResultsChart(final Context ctx, final LivePoll poll, final ViewCache holder) {

        //When showing results hide the submit button and message
        View submit = holder.getView(R.id.btn_submit);
        if (submit != null) {
            submit.setVisibility(View.GONE);
        }

        View pending = holder.getView(R.id.submitted_pending);
        if (pending != null) {
            pending.setVisibility(View.GONE);
        }

        BarChart chart = (BarChart) holder.getView(R.id.chart);
        if (chart == null) {
            return;
        }

        //Make chart visible
        chart.setVisibility(View.VISIBLE);
        chart.setDescription(null);

        //Generate X indexes
        ArrayList<String> xVals = new ArrayList<String>();
        List<String> pollOptions = poll.getOptions();
        // Options are labelled A, B, C… in order; the same letters are prefixed to the options
        // below, so the chart and the list match.
        char letter = 'A';
        for (int i = 0; i < pollOptions.size(); i++) {
            xVals.add(Character.toString(letter));
            letter++;
        }

        //Shared percent formatter for the axis and the values
        ValueFormatter formatter = value -> formatPercent(value);


        List<LivePoll> groups = poll.getGroupPolls();
        boolean isMultipleGroups = groups.size() > 1;

        //check if should show both rounds
        int groupCounter = groups.size();

        Integer position = poll.getGroupPosition();
        // For round 1, once round 2's open time has passed, only the first data set is drawn and
        // the legend and p-value are hidden.
        if (position != null && position == 1 && isMultipleGroups && new Date().after(groups.get(1).getTimeOpen())) {
            //Hide the second poll data once its open time has passed
            groupCounter = 1;
            isMultipleGroups = false;
        }

        //show the legend only with multiple rounds
        chart.getLegend().setEnabled(isMultipleGroups);

        //configure the axes
        YAxis axisLeft = chart.getAxisLeft();
        YAxis axisRight = chart.getAxisRight();
        axisLeft.setValueFormatter(formatter);
        axisLeft.setDrawGridLines(false);
        // The left axis is set with the value 100 because results are percentages.
        axisLeft.setAxisMaxValue(100f);
        axisRight.setEnabled(false);


        //Create dataSets for each group
        ArrayList<BarDataSet> dataSets = new ArrayList<BarDataSet>();
        for (int i = 0; i < groupCounter; i++) {
            LivePoll currentGroup = groups.get(i);

            //Add the data for the current round
            ArrayList<BarEntry> entries = new ArrayList<BarEntry>();
            for (int x = 0; x < currentGroup.getOptions().size(); x++) {
                // Percent of users per option; for example, 7 of 20 gives 35. Zero users divide to
                // NaN, and Math.round turns NaN into 0.
                int average = Math.round(((float) currentGroup.getResults().get(x) / (float) currentGroup.getNumUsers()) * 100f);
                entries.add(new BarEntry(average, x));
            }

            //format data for the set
            String label = ctx.getString(R.string.session_live_poll_round, String.valueOf(i + 1));
            BarDataSet theSet = new BarDataSet(entries, label);

            //should have different colors for each round
            Integer color = ThemeLookup.IntBuilder.create(ctx).withKey("sessionlive_poll_color_code_" + (i + 1)).getInteger();
            if (color != null) {
                theSet.setColor(color);
            }

            theSet.setValueFormatter(formatter);
            dataSets.add(theSet);
        }

        ///Create data
        BarData data = new BarData(xVals, dataSets);

        //Add data to the chart
        chart.setData(data);

        //draw the stat significance
        TextView pvalue = (TextView) holder.getView(R.id.p_value);
        if (pvalue != null) {

            pvalue.setVisibility(View.GONE);

            // The p-value is read from the first group and only when more than one round is shown.
            if (AppConfig.isPollShowPvalue() && isMultipleGroups) {
                String pvalueStr = groups.get(0).getPvalue();
                if (!TextUtils.isEmpty(pvalueStr)) {
                    pvalue.setVisibility(View.VISIBLE);
                    pvalue.setText(context.getString(R.string.session_live_poll_p_value, pvalueStr));
                } else {
                    pvalue.setVisibility(View.GONE);
                }
            } else {
                pvalue.setVisibility(View.GONE);
            }
        }

        // add the options to the radio group
        RadioGroup options = (RadioGroup) holder.getView(R.id.options);
        if (options != null) {
            options.setVisibility(View.VISIBLE);
            options.removeAllViews();
            options.clearCheck();
        }

        //Build the options, names should be the same as in chart, checked if answered and disabled
        char optionLetter = 'A';
        for (int i = 0; i < pollOptions.size(); i++) {
            CompoundButton option = addOption(ctx, poll, options, pollOptions, i);

            //The option should be named the same as in the chart
            option.setText(optionLetter + ": " + option.getText());

            //Check if option was the user answer
            if (poll.getAnswers().contains(i)) {
                option.setChecked(true);
            }

            //Have the options set always disabled
            option.setEnabled(false);

            optionLetter++;
        }

        //redraw the chart
        chart.animateY(600);


    }

    @Override
    protected int getLayoutId(Cursor cursor) {
        return R.layout.row_poll;
    }

    /**
     * Callback to listen for poll answer submission
     */
    public interface PollSubmitListener {
        void onSubmit(int poll, List<Integer> selectedAnswers);
    }
}
