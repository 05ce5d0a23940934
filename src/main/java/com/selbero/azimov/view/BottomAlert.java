/*
 * Builds a bottom message as a chain of create, an optional setPositiveAction, then show, which
 * makes a new indefinite Snackbar in the holder each time it is called. Subclasses reuse the
 * protected show with their own label and listener.
 */
package com.selbero.azimov.view;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.material.snackbar.Snackbar;

/**
 * A message shown at the bottom of a screen (a Snackbar in the given holder) with a positive
 * action button.
 */
public class BottomAlert {

    protected final ViewGroup holder;
    protected final String message;
    protected final Activity activity;
    private View.OnClickListener positiveAction;

    protected BottomAlert(ViewGroup holder, String message, Activity activity) {
        this.holder = holder;
        this.message = message;
        this.activity = activity;
    }

    /**
     * @param holder   the view group to show the alert in (may be null: nothing can be shown)
     * @param message  the message
     * @param activity the activity showing it
     */
    public static BottomAlert create(ViewGroup holder, String message, Activity activity) {
        return new BottomAlert(holder, message, activity);
    }

    public BottomAlert setPositiveAction(View.OnClickListener action) {
        this.positiveAction = action;
        return this;
    }

    /**
     * Shows the alert; false when there is no holder or activity to show it in.
     */
    public boolean show() {
        return show(android.R.string.ok, positiveAction);
    }

    protected boolean show(int actionLabel, View.OnClickListener action) {
        // A finishing activity is refused, so no Snackbar is attached to a screen that is closing;
        // false tells the caller to show the message some other way.
        if (holder == null || activity == null || activity.isFinishing()) {
            return false;
        }
        // A null message becomes empty text; LENGTH_INDEFINITE keeps the bar up until the action
        // is tapped or it is dismissed some other way.
        Snackbar snackbar = Snackbar.make(holder, message != null ? message : "", Snackbar.LENGTH_INDEFINITE);
        // Without a listener no button is added and the label goes unused.
        if (action != null) {
            snackbar.setAction(actionLabel, action);
        }
        snackbar.show();
        return true;
    }
}
