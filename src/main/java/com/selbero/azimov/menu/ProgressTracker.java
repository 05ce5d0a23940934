/*
 * Shows the activity's indeterminate progress while work marked by integer tokens is pending. The
 * token counters and the active tracker live in static fields shared by all instances.
 * acquireToken hands out increasing tokens and turns progress on for the current tracker, and
 * applyToken hides it only for the newest token. onResume makes a tracker current and hides its
 * progress if its last token was already applied.
 */
package com.selbero.azimov.menu;

import android.app.Activity;
import android.os.Bundle;

import com.selbero.azimov.manager.ViewManagerLifecycle;
import com.selbero.azimov.util.Logger;

/**
 * Helper class to aggregate and display progress indicators in a View Manager
 *
 */
public class ProgressTracker implements ViewManagerLifecycle {

    private static final String TAG = ViewManagerLifecycle.class.toString();

    private static int nextToken = 0;
    private static int appliedToken = 0;
    private static ProgressTracker current;

    private Activity activity;
    private int token;

    public ProgressTracker(Activity activity) {
        this.activity = activity;
    }

    /**
     * Acquire a token for tracking progress update.
     *
     * @return the acquired token
     */
    public static int acquireToken() {
        int value = ++nextToken;

        if (current != null) {
            // With no current tracker the token is still counted, but no progress is shown.
            current.showProgressFor(value);
        }
        return value;
    }

    /**
     * Apply a token for progress tracking
     *
     * @param token the token to apply
     */
    public static void applyToken(int token) {
        if (current != null) {
            // Only the most recently acquired token commits. After tokens 1 and 2, applyToken(1)
            // is just logged and progress stays, while applyToken(2) hides it and sets
            // appliedToken to 2. Once nextToken reaches Integer.MAX_VALUE, any token commits.
            if (nextToken <= token || nextToken == Integer.MAX_VALUE) {
                commitToken(token);
            } else {
                Logger.debug(TAG, "Cheating of the token system will not be tolerated");
            }
        }
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void onResume() {
        current = this;
        hideProgressIfDone();
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public void onLowMemory() {
    }

    @Override
    public void onPause() {
    }

    private void hideProgress() {
        activity.setProgressBarIndeterminateVisibility(false);
    }

    private static void commitToken(int token) {
        current.hideProgress();
        appliedToken = token;
    }

    private void hideProgressIfDone() {
        // A tracker that never received a token has token 0, so it hides progress on resume.
        if (this.token <= appliedToken) {
            activity.setProgressBarIndeterminateVisibility(false);
        }
    }

    private void showProgressFor(int token) {
        this.token = token;
        activity.setProgressBarIndeterminateVisibility(true);
    }

}
