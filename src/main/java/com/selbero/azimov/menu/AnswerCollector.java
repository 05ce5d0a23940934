package com.selbero.azimov.menu;

import com.selbero.azimov.favorites.FeedbackAnswer;
import com.selbero.azimov.view.FeedbackFormView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Collects feedback form views to gather answers across them
 */
public class AnswerCollector {

    // Collection of feedback views for the session
    private List<WeakReference<FeedbackFormView>> views = new ArrayList<WeakReference<FeedbackFormView>>();

    /**
     * Get all of the answers for the session
     *
     * @return the answers
     */
    public ArrayList<FeedbackAnswer> getAllAnswers() {
        // Holder
        ArrayList<FeedbackAnswer> answers = new ArrayList<FeedbackAnswer>();

        // Go over views
        for (int i = 0; i < views.size(); i++) {

            // Get the view
            FeedbackFormView view = views.get(i).get();

            // Check
            if (view != null) {

                // add it
                answers.addAll(view.getAnswers());
            }
        }


        // Return
        return answers;
    }

    /**
     * Add a view to the answer collector
     *
     * @param view -- the view
     */
    public void addView(FeedbackFormView view) {
        // Go over views
        for (int i = 0; i < views.size(); i++) {

            // Get the view
            FeedbackFormView existing = views.get(i).get();

            // Check
            if (view.equals(existing)) {

                // Do nothing then
                return;
            }
        }

        // Assume as we got here we can now add the views
        views.add(new WeakReference<FeedbackFormView>(view));
    }


    /**
     * Change the submit state for all items
     */
    public void syncCheckState(FeedbackFormView source) {
        // The state
        boolean allClear= true;

        // Go over each of the feedforms
        for (int i = 0; i < views.size(); i++) {

            // Get the view
            FeedbackFormView view = views.get(i).get();

            // Check
            if (view != null) {

                // See if this is a good one or not
                allClear &= view.areAnswersValid();
            }
        }

        // Sync with the given view -- all clear is a flag for reacting to the submit requirements
        source.requestSubmit(allClear);
    }
}
