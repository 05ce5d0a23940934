/*
 * EventAdapter for session lists whose section key for each row is the session-state label from
 * SessionStateLabeler. ShortStateKeys holds the values matched against an event's
 * top_right_image_url column, and StateKeys holds the labels handed back. Each long key is
 * "session_state_" plus a state name, and both sets are read only through their companion getters.
 */
package com.pritelor.session;

import android.content.Context;
import android.database.Cursor;
import android.view.View;

import com.selbero.azimov.adapter.EventAdapter;

public final class SessionStateCursorAdapter extends EventAdapter {
    /**
     * One labeler serves the whole adapter; each label it produces reads the settings and the
     * current clock again, so the same event can get a different key later.
     */
    private final SessionStateLabeler labeler = new SessionStateLabeler();

    public static final class ShortStateKeys {
        public static final Companion Companion = new Companion();
        /**
         * Compared ignoring case in SessionStateLabeler.labelForEvent; "required" and
         * "registration_required" are whole-value matches, so neither is taken for the other.
         */
        private static String almostFullSuffix = "almost_full";
        private static String fullSuffix = "full";
        private static String requiredSuffix = "required";
        private static String registrationRequiredSuffix = "registration_required";

        public static final class Companion {
            private Companion() {
            }

            public final String getAlmostFullSuffix() {
                return ShortStateKeys.almostFullSuffix;
            }

            public final String getFullSuffix() {
                return ShortStateKeys.fullSuffix;
            }

            public final String getRequiredSuffix() {
                return ShortStateKeys.requiredSuffix;
            }

            public final String getRegistrationRequiredSuffix() {
                return ShortStateKeys.registrationRequiredSuffix;
            }
        }
    }

    public static final class StateKeys {
        public static final Companion Companion = new Companion();
        /**
         * Almost full, full, required and registration required are chosen from the column value;
         * starting soon, on now and ended are chosen from the session times.
         */
        private static String almostFullKey = "session_state_almost_full";
        private static String fullKey = "session_state_full";
        private static String startingSoonKey = "session_state_starting_soon";
        private static String onNowKey = "session_state_on_now";
        private static String endedKey = "session_state_ended";
        private static String requiredKey = "session_state_required";
        private static String registrationRequiredKey = "session_state_registration_required";

        public static final class Companion {
            private Companion() {
            }

            public final String getAlmostFullKey() {
                return StateKeys.almostFullKey;
            }

            public final String getFullKey() {
                return StateKeys.fullKey;
            }

            public final String getStartingSoonKey() {
                return StateKeys.startingSoonKey;
            }

            public final String getOnNowKey() {
                return StateKeys.onNowKey;
            }

            public final String getEndedKey() {
                return StateKeys.endedKey;
            }

            public final String getRequiredKey() {
                return StateKeys.requiredKey;
            }

            public final String getRegistrationRequiredKey() {
                return StateKeys.registrationRequiredKey;
            }
        }
    }

    @Override
    protected String getSectionKey(Context context, long eventId) {
        // Delegates to labelForTime, which loads the event by id and checks its times before
        // falling back to the top_right_image_url column.
        return this.labeler.labelForTime(eventId);
    }

    public SessionStateCursorAdapter(androidx.fragment.app.FragmentActivity host, Cursor cursor, View.OnClickListener listener, String label) {
        super(host, cursor, listener, label);
    }
}
