/*
 * Lets the rows of a feedback form check their own answers and notify the rows that depend on
 * them, through listeners registered on the source row.
 */
package com.selbero.azimov.interfaces;

import org.json.JSONArray;

/**
 * One question row of a feedback form. Rows can depend on each other: a row tells its change
 * listeners the answers it holds, so a dependent row can enable itself or change its title.
 */
public interface FeedbackItem {

    /** Told the answers of the row it listens to. */
    interface FeedbackChangeListener {
        /**
         * @param partial whether the answers are still being given
         * @param answers the answers of the row
         */
        void applyAnswers(boolean partial, JSONArray answers);
    }

    /**
     * A row may hold several listeners. A dependent row hands over the listener it returns from
     * getFeedbackChangeListener.
     */
    void addFeedbackChangeListener(FeedbackChangeListener listener);

    /** The listener through which this row follows the row it depends on. */
    FeedbackChangeListener getFeedbackChangeListener();

    /** Shows or clears the row's error state. */
    void showError(boolean doShow);

    /** @return whether the row's answer is acceptable */
    boolean isValid();

    /** @return whether the question must be answered */
    boolean isMandatory();

    /** @return whether the row holds an answer; a row that has no own test counts as answered when valid */
    default boolean hasAnswer() {
        // The default uses validity as the test, so any row that reports valid counts as answered
        // unless it overrides this method.
        return isValid();
    }
}
