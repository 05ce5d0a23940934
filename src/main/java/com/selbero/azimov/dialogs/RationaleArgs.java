/*
 * Holds the argument keys of the permission rationale dialog and a builder that writes the text
 * and button entries into a Bundle.
 */
package com.selbero.azimov.dialogs;

import android.os.Bundle;

/**
 * The arguments of a {@link PermissionRationaleDialog}: the rationale text and its two buttons.
 * The caller adds the permission under {@link #ARG_PERMISSION}.
 */
public final class RationaleArgs {

    public static final String ARG_MESSAGE = "args_message";
    public static final String ARG_POSITIVE = "args_positive";
    public static final String ARG_NEGATIVE = "args_negative";
    /**
     * The dialog reads this key with getString, so the permission must be stored as a String.
     */
    public static final String ARG_PERMISSION = "args_permission";

    private RationaleArgs() {
    }

    public static class Builder {
        private final Bundle args = new Bundle();

        public Builder message(String message) {
            args.putString(ARG_MESSAGE, message);
            return this;
        }

        public Builder positiveButton(int resId) {
            args.putInt(ARG_POSITIVE, resId);
            return this;
        }

        public Builder negativeButton(int resId) {
            args.putInt(ARG_NEGATIVE, resId);
            return this;
        }

        /**
         * Returns a copy, so the caller can add the permission to it without touching the
         * builder's own Bundle.
         */
        public Bundle build() {
            return new Bundle(args);
        }
    }
}
