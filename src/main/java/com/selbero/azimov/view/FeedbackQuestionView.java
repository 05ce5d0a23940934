/*
 * Provides the abstract base for a question view in a feedback form: a vertical LinearLayout that,
 * after bindQuestion, shows an optional title row and holds rule lists from the question's
 * options. Views are wired together as FeedbackChangeListeners, so answers passed to
 * notifyListeners reach the others. Each receiving view's applyAnswers clears its error colour,
 * recomputes its enabled state from the enable rules, and recomputes its required state and title
 * marker from the require rules.
 */
package com.selbero.azimov.view;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selbero.azimov.R;
import com.selbero.azimov.data.FeedbackQuestion;
import com.selbero.azimov.data.ThemeLookup;
import com.selbero.azimov.favorites.FeedbackAnswer;
import com.selbero.azimov.interfaces.FeedbackItem;
import com.selbero.azimov.interfaces.FeedbackItem.FeedbackChangeListener;
import com.selbero.azimov.util.AnswerUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class FeedbackQuestionView extends LinearLayout implements
        FeedbackItem, FeedbackChangeListener {

    protected FeedbackQuestion question;
    protected FeedbackAnswer answers;

    protected boolean answered = false;

    private TextView titleView;
    private View titleRow;
    private Typeface titleTypeface;

    private JSONArray enableRules;
    private JSONArray requireRules;

    /**
     * Listeners are held weakly, so registering here does not keep another view alive. Entries
     * whose referent has been collected stay in the list and are skipped wherever they read null.
     */
    private List<WeakReference<FeedbackChangeListener>> listeners =
            new ArrayList<WeakReference<FeedbackChangeListener>>();

    public FeedbackQuestionView(Context context) {
        super(context);

        initLayout();
    }

    @Override
    public void addFeedbackChangeListener(FeedbackChangeListener listener) {
        for (int i = 0; i < listeners.size(); i++) {
            // A cleared reference yields null, which never equals the listener, so only a live
            // registration counts as a duplicate.
            if (listener.equals(listeners.get(i).get())) {
                return;
            }
        }

        listeners.add(new WeakReference<FeedbackChangeListener>(listener));

        // A new listener is brought up to date at once with the answers already bound, rather than
        // waiting for the next notification.
        if (answers != null) {
            listener.applyAnswers(false, answers.getAnswers());
        }
    }

    public void bindQuestion(FeedbackQuestion question, FeedbackAnswer answers, JSONArray parent) {
        this.question = question;
        this.answers = answers;
        // answered starts as the question's own required flag, so the title built below gets its
        // asterisk before any rule runs.
        this.answered = question.isRequired();

        // Parse enable and require rules
        JSONObject options = this.question.getOptionsJson();
        int parentRef = this.question.getParentRef();

        // Rules are parsed only when options exist and the parent reference is positive. A missing
        // "enable" or "require" key, or text that is not a JSON array, throws and hides the view.
        // If only "require" fails, enableRules stays set and requireRules stays null.
        if (options != null && parentRef > 0) {
            try {
                this.enableRules = new JSONArray(options.getString("enable"));
                this.requireRules = new JSONArray(options.getString("require"));

            } catch (JSONException e) {
                setVisibility(View.GONE);
            }
        }

        createTitleRow();
    }

    @Override
    public void showError(boolean doShow) {
        if (titleView == null) {
            return;
        }

        if (doShow) {
            titleView.setTextColor(ThemeLookup.getCachedInteger(
                    getContext(), "feedback_error_color", true));

        } else {
            // Resetting the appearance drops the error colour. The typeface captured in
            // createTitleRow is then applied again so the title keeps its original face.
            titleView.setTextAppearance(getContext(),
                    android.R.style.TextAppearance);
            titleView.setTypeface(titleTypeface);
        }
    }

    @Override
    public void applyAnswers(boolean partial, JSONArray answers) {
        showError(false);

        updateEnabled(answers);
        refreshTitle(answers);
    }

    /**
     * Notify the other views that they should apply the given answers.
     */
    public void notifyListeners(boolean partial, JSONArray answers) {
        for (int i = 0; i < listeners.size(); i++) {
            FeedbackChangeListener listener = listeners.get(i).get();

            // Skipping this view keeps it from applying its own outgoing answers, and null marks a
            // listener already collected.
            if (listener != null && listener != this) {
                listener.applyAnswers(partial, answers);
            }
        }
    }

    @Override
    public boolean isValid() {
        // Valid when the bound answer holds a value; a disabled question is never valid.
        return answers != null && answers.getAnswers().length() > 0 && isEnabled();
    }

    @Override
    public boolean isMandatory() {
        // The required state is kept in answered (see refreshTitle); a disabled question is never
        // mandatory.
        return answered && isEnabled();
    }

    /**
     * Initialize the basic layout for the subclasses.
     */
    protected void initLayout() {
        setOrientation(VERTICAL);
        setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    protected void createTitleRow() {
        String title = this.question.getTitle();

        if (!TextUtils.isEmpty(title)) {
            // The row is inflated without a parent, so the layout params are supplied in addView
            // below. With an empty title no row exists and titleView stays null, which showError,
            // setEnabled and refreshTitle check.
            this.titleRow = View.inflate(getContext(), R.layout.feedback_title_row, null);
            this.titleView = (TextView) this.titleRow.findViewById(R.id.feedback_title);
            this.titleTypeface = this.titleView.getTypeface();

            if (this.answered) {
                // Mark the field as required
                title = title + " *";
            }

            this.titleView.setText(title);

            addView(this.titleRow, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    @Override
    public FeedbackChangeListener getFeedbackChangeListener() {
        return this;
    }

    public FeedbackQuestion getQuestion() {
        return question;
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);

        if (titleView != null) {
            // Mirrors the state onto the title so it also shows as disabled.
            titleView.setEnabled(enabled);
        }
    }

    /**
     * Enable or disable this view according to the enable rules.
     */
    private void updateEnabled(JSONArray fullAnswers) {
        boolean enabled = false;

        // The loop stops at the first matching rule. A rule of * (bare or quoted) enables
        // unconditionally; any other rule goes to AnswerUtils.matchesRule with the full answers.
        // With ["*"] the first pass sets enabled and ends the loop; with an empty array the view
        // ends up disabled.
        for (int i = 0; !enabled && (i < enableRules.length()); i++) {
            String rule = enableRules.optString(i);

            if (!TextUtils.isEmpty(rule)) {
                enabled = (rule.equals("*") || rule.equals("\"*\"")) ||
                        AnswerUtils.matchesRule(rule, fullAnswers);
            }
        }

        setEnabled(enabled);
    }

    private void refreshTitle(JSONArray fullAnswers) {
        boolean required = question.isRequired();

        // Rules are searched only when the question is not already required. A matching require
        // rule, or *, marks the question required for this round of answers.
        for (int i = 0; !required && requireRules != null && (i < requireRules.length()); i++) {
            String rule = requireRules.optString(i);

            if (!TextUtils.isEmpty(rule)) {
                required = (rule.equals("*") || rule.equals("\"*\"")) ||
                        AnswerUtils.matchesRule(rule, fullAnswers);
            }
        }

        if (titleView != null) {
            String title = question.getTitle();

            // The marker is rebuilt from the plain title each time, so a question that stops
            // matching loses its asterisk.
            if (required && !TextUtils.isEmpty(title)) {
                title += " *";
            }

            titleView.setText(title);
        }

        // Required state is stored in answered, which isMandatory reads.
        answered = required;
    }
}
