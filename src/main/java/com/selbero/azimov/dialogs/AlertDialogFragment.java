/*
 * Reads a message string and an optional button resource id from the fragment arguments written by
 * the nested Builder, and builds the alert from them.
 */
package com.selbero.azimov.dialogs;

import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

/**
 * A plain alert: a message and one button that closes it. Its arguments come from
 * {@link Builder}.
 */
public class AlertDialogFragment extends DialogFragment {

    private static final String ARG_MESSAGE = "alert_message";
    private static final String ARG_POSITIVE = "alert_positive";

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity())
                .setMessage(args.getString(ARG_MESSAGE));
        // With no button id set, the label falls back to the platform OK string.
        int positive = args.getInt(ARG_POSITIVE, android.R.string.ok);
        // A null listener leaves the button with only the alert's own dismiss on click.
        builder.setPositiveButton(positive, null);
        return builder.create();
    }

    /**
     * Builds the arguments of an {@link AlertDialogFragment}.
     */
    public static class Builder {
        private final Bundle args = new Bundle();

        public Builder setMessage(String message) {
            args.putString(ARG_MESSAGE, message);
            return this;
        }

        public Builder setPositiveButton(int resId) {
            args.putInt(ARG_POSITIVE, resId);
            return this;
        }

        public Bundle build() {
            // Returns a copy, so later calls on the builder don't change a Bundle already handed
            // out.
            return new Bundle(args);
        }
    }
}
