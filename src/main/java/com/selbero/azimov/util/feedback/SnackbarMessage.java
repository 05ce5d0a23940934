/*
 * Collects the text, an optional action and a dismiss callback for a Material Snackbar, creates
 * the snackbar in build() and shows it in show(). Setters store values and return this for
 * chaining, and the resource-based setters resolve their strings at once through the view's
 * context. show() is the checked entry point and silently skips when there is no view or no text.
 */
package com.selbero.azimov.util.feedback;

import android.text.TextUtils;
import android.view.View;

import com.google.android.material.snackbar.Snackbar;
import com.selbero.azimov.R;
import com.selbero.azimov.Controller;
import com.selbero.azimov.data.ThemeLookup;

public class SnackbarMessage implements SnackbarBuilder {

    private View view;
    private String text;
    private String actionText;
    private View.OnClickListener actionListener;
    private Callback callback;
    private int actionColor;

    SnackbarMessage(View view) {
        this.view = view;
        // The default action colour comes from the theme lookup; setActionColor replaces it.
        this.actionColor = ThemeLookup.getColorResource(Controller.getContext(), R.color.action_color);
    }

    @Override
    public Snackbar build() {
        // duration is still 0 if setSnackbarDuration was never called, and that 0 is passed to
        // Snackbar.make unchanged.
        final Snackbar snackbar = Snackbar.make(this.view, this.text, duration);
        
        // An action is added only when there is both a listener and non-empty text; setting one
        // without the other shows no button.
        if(actionListener != null && !TextUtils.isEmpty(actionText)) {
            snackbar.setAction(actionText, actionListener);
            snackbar.setActionTextColor(actionColor);
        }

        if(callback != null) {
            snackbar.addCallback(new Snackbar.Callback() {
                @Override
                public void onDismissed(Snackbar transientBottomBar, int event) {
                    super.onDismissed(transientBottomBar, event);

                    // Only a swipe counts as the user's dismissal; a timeout, an action click, a
                    // manual dismiss or a replacement all report System.
                    DismissReason reason = DismissReason.System;
                    if (event == DISMISS_EVENT_SWIPE) {
                        reason = DismissReason.User;
                    }

                    callback.onDismissed(reason);
                }
            });
        }

        return snackbar;
    }

    @Override
    public SnackbarBuilder setMessageRes(int resId) {
        // The view must be non-null here, even though show also checks it.
        this.text = this.view.getContext().getString(resId);
        return this;
    }

    @Override
    public SnackbarBuilder setActionRes(int resId, View.OnClickListener listener) {
        this.actionText = this.view.getContext().getString(resId);
        this.actionListener = listener;
        return this;
    }

    @Override
    public SnackbarBuilder setCallback(Callback callback) {
        this.callback = callback;
        return this;
    }

    int duration;
    @Override
    public SnackbarBuilder setSnackbarDuration(Duration duration) {
        switch (duration) {
            case SHORT:
                this.duration = Snackbar.LENGTH_SHORT;
                break;
            // The default label sits above LONG, so it falls through to the long length.
            default:
            case LONG:
                this.duration = Snackbar.LENGTH_LONG;
                break;
            case INDEFINITE:
                this.duration = Snackbar.LENGTH_INDEFINITE;
                break;
        }
        return this;
    }

    @Override
    public SnackbarBuilder setMessage(String message) {
        this.text = message;
        return this;
    }

    @Override
    public SnackbarBuilder setActionText(String message, View.OnClickListener listener) {
        this.actionText = message;
        this.actionListener = listener;
        return this;
    }

    @Override
    public SnackbarBuilder setActionColor(int color) {
        this.actionColor = color;
        return this;
    }

    @Override
    public void show() {
        if(this.view == null || TextUtils.isEmpty(this.text)) {
            return;
        }

        this.build().show();
    }
}
