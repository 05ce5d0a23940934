/*
 * Works as BottomAlert, but its public show uses the retry label and retryAction instead of OK and
 * positiveAction. An inherited setPositiveAction still stores a listener, but this class's show
 * never uses it.
 */
package com.selbero.azimov.view;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.selbero.azimov.R;

/**
 * The bottom alert that explains why a permission is needed, with a retry action that asks for
 * the permission again.
 */
public class BottomAlertRationale extends BottomAlert {

    private final int requestCode;
    private View.OnClickListener retryAction;

    protected BottomAlertRationale(ViewGroup holder, String rationale, Activity activity, int requestCode) {
        super(holder, rationale, activity);
        this.requestCode = requestCode;
    }

    /**
     * @param requestCode the permission request code the retry is for
     */
    public static BottomAlertRationale create(ViewGroup holder, String rationale, Activity activity, int requestCode) {
        return new BottomAlertRationale(holder, rationale, activity, requestCode);
    }

    public BottomAlertRationale setRetryAction(View.OnClickListener action) {
        this.retryAction = action;
        return this;
    }

    /**
     * Shows the rationale; false when it can't be shown here (the caller then uses a dialog).
     */
    @Override
    public boolean show() {
        // With no retry action set the rationale shows without any button.
        return show(R.string.bottom_alert_retry, retryAction);
    }
}
