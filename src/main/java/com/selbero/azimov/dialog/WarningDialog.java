/*
 * Builds an alert from resource ids kept in the fragment arguments and reports the user's choice
 * on the event bus rather than through a callback. The nested Builder fills a Bundle with those
 * ids and an alert kind, setArgs hands it to the fragment, and onCreateDialog reads it back,
 * leaving out any part whose id is 0. Each button posts a FilterRule pairing its polarity with the
 * kind, so one subscriber can tell which warning was answered and how.
 */
package com.selbero.azimov.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.selbero.azimov.data.bus.BusProvider;
import com.selbero.azimov.filter.FilterRule;
import com.selbero.azimov.menu.DialogController;

/**
 * A warning with a title, a message and a positive and a negative button. A click is posted on
 * the bus as a {@link FilterRule} carrying the button's polarity and the dialog's kind, which
 * DialogController acts on (e.g. LEADS_LOGOUT: logs out on the positive button).
 */
public class WarningDialog extends DialogFragment {

    /**
     * Keys shared by the Builder, which writes them, and onCreateDialog, which reads them; a
     * change on one side must be made on the other.
     */
    private static final String ARG_TITLE = "warning_title";
    private static final String ARG_MESSAGE = "warning_message";
    private static final String ARG_POSITIVE = "warning_positive";
    private static final String ARG_NEGATIVE = "warning_negative";
    private static final String ARG_KIND = "warning_kind";

    public void setArgs(Bundle args) {
        setArguments(args);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // With no arguments an empty Bundle is read instead, so every getInt gives 0 and the
        // dialog has no title, message or buttons, and its kind is NO_ACTION.
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        final DialogController.AlertKind kind = args.containsKey(ARG_KIND)
                ? (DialogController.AlertKind) args.getSerializable(ARG_KIND)
                : DialogController.AlertKind.NO_ACTION;
        AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());
        // Bundle.getInt returns 0 for a missing key, and 0 is never a valid resource id, so 0
        // means this part was not set.
        if (args.getInt(ARG_TITLE) != 0) {
            builder.setTitle(args.getInt(ARG_TITLE));
        }
        if (args.getInt(ARG_MESSAGE) != 0) {
            builder.setMessage(args.getInt(ARG_MESSAGE));
        }
        if (args.getInt(ARG_POSITIVE) != 0) {
            builder.setPositiveButton(args.getInt(ARG_POSITIVE), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The kind is captured once, when the dialog is built; for example, a
                    // LEADS_LOGOUT warning posts POSITIVE with LEADS_LOGOUT, and the alert then
                    // closes on its own as alert buttons do.
                    BusProvider.post(new FilterRule(FilterRule.Polarity.POSITIVE, kind));
                }
            });
        }
        if (args.getInt(ARG_NEGATIVE) != 0) {
            builder.setNegativeButton(args.getInt(ARG_NEGATIVE), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    BusProvider.post(new FilterRule(FilterRule.Polarity.NEGATIVE, kind));
                }
            });
        }
        return builder.create();
    }

    /**
     * Builds the arguments of a {@link WarningDialog}.
     */
    public static class Builder {
        private final Bundle args = new Bundle();

        public Builder setTitle(int resId) {
            args.putInt(ARG_TITLE, resId);
            return this;
        }

        public Builder setMessage(int resId) {
            args.putInt(ARG_MESSAGE, resId);
            return this;
        }

        public Builder setPositive(int resId) {
            args.putInt(ARG_POSITIVE, resId);
            return this;
        }

        public Builder setNegative(int resId) {
            args.putInt(ARG_NEGATIVE, resId);
            return this;
        }

        public Builder setKind(DialogController.AlertKind kind) {
            args.putSerializable(ARG_KIND, kind);
            return this;
        }

        public Bundle build() {
            return new Bundle(args);
        }
    }
}
