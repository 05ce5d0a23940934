/*
 * Chooses how user feedback is shown: as snackbars attached to an activity or view, or as toasts
 * built from a given context or from Controller.getContext().
 */
package com.selbero.azimov.util.feedback;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.selbero.azimov.R;
import com.selbero.azimov.Controller;

public class MessageFactory {

    public static SnackbarBuilder forActivity(Activity activity) {
        // Prefers the cl_app view, then the activity's content root; returns null when neither is
        // found, so callers must check.
        View view = activity.findViewById(R.id.cl_app);
        if(view != null) {
            return new SnackbarMessage(view);
        }

        view = activity.findViewById(android.R.id.content);
        if(view != null) {
            return new SnackbarMessage(view);
        }

        return null;
    }

    public static SnackbarBuilder forView(View view) {
        return new SnackbarMessage(view);
    }

    /** A toast message (the same as createToast()). */
    public static MessageBuilder create() {
        return createToast();
    }

    public static MessageBuilder createToast() {
        return new ToastMessage(Controller.getContext());
    }

    public static MessageBuilder createToast(Context context) {
        return new ToastMessage(context);
    }
}
