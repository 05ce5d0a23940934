/*
 * Models a prompt made of an icon drawable, a title, a message phrase, a button string, an
 * optional click listener and a flags value. The constructor is private, so only the nested
 * subclasses build instances, each taking its texts from a MatchSemantics. ActionBuilder collects
 * the caller's login and profile flags and an AttendeeApi. build checks the API's state first and
 * the flags after, and picks exactly one subclass.
 */
package com.pritelor.library.feature.matches;

import android.view.View;

import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import com.pritelor.library.feature.recommendations.R;
import com.pritelor.library.feature.recommendations.settings.MatchSemantics;
import com.selbero.azimov.navigation.Nav;
import com.selbero.azimov.services.AttendeeApi;
import com.selbero.azimov.util.ActionDispatcher;

public abstract class MatchAction {

    /**
     * Holds a drawable resource id: every subclass passes an R.drawable value here.
     */
    private final int labelResId;
    private final String label;
    private final String phrase;
    private final int buttonResId;
    private final View.OnClickListener listener;
    /**
     * Every subclass passes 0 except BlankAction, which passes 1.
     */
    private final int flags;

    private MatchAction(
        int labelResId,
        String label,
        String phrase,
        @StringRes int buttonResId,
        View.OnClickListener listener,
        int flags
    ) {
        this.labelResId = labelResId;
        this.label = label;
        this.phrase = phrase;
        this.buttonResId = buttonResId;
        this.listener = listener;
        this.flags = flags;
    }

    public final int getLabelResId() {
        return labelResId;
    }

    @Nullable
    public final String getLabel() {
        return label;
    }

    @Nullable
    public final String getPhrase() {
        return phrase;
    }

    @StringRes
    public final int getButtonResId() {
        return buttonResId;
    }

    @Nullable
    public final View.OnClickListener getListener() {
        return listener;
    }

    public final int getFlags() {
        return flags;
    }

    public static final class ActionBuilder {
        /**
         * Caller-supplied flag, checked in build separately from the API's own isLoggedIn result.
         */
        private boolean loggedIn;
        private boolean showProfile;
        private View.OnClickListener onClick;
        private final MatchSemantics semantics;
        private AttendeeApi attendeeApi;

        public ActionBuilder(MatchSemantics semantics) {
            this.semantics = semantics;
            // Uses the shared AttendeeApi instance unless setAttendeeApi replaces it before build.
            this.attendeeApi = AttendeeApi.getInstance();
        }

        public final ActionBuilder setOnClick(View.OnClickListener onClick) {
            this.onClick = onClick;
            return this;
        }

        public final ActionBuilder setAttendeeApi(AttendeeApi attendeeApi) {
            this.attendeeApi = attendeeApi;
            return this;
        }

        public final ActionBuilder setLoggedIn(boolean loggedIn) {
            this.loggedIn = loggedIn;
            return this;
        }

        /**
         * Branches are tried in order and the first true one wins. No API login gives LoginAction,
         * and a pending profile sync gives LinkBadgeAction; after that the builder flags decide.
         * For example, with the API logged in, no sync due, and loggedIn and showProfile both
         * true, a guest account gets ProfileSettingsAction. A non-guest account gets
         * NetworkingTagsAction when a database is present and BlankAction when it is not.
         */
        public final MatchAction build() {
            final MatchAction action;

            AttendeeApi api = this.attendeeApi;

            if (!api.isLoggedIn()) {
                action = new LoginAction(this.semantics, this.onClick);
            } else if (api.shouldRunProfileSync()) {
                action = new LinkBadgeAction(this.semantics, this.onClick);
            } else if (this.loggedIn && !this.showProfile) {
                action = new LoginHintAction(this.semantics);
            } else if (this.loggedIn && api.isGuest()) {
                action = new ProfileSettingsAction(this.semantics, SettingsClickListener.INSTANCE);
            } else if (!this.loggedIn || api.isDbPresent()) {
                action = new NetworkingTagsAction(this.semantics, this.loggedIn ? onClick : null);
            } else {
                action = new BlankAction();
            }

            return action;
        }

        public final ActionBuilder setShowProfile(boolean showProfile) {
            this.showProfile = showProfile;
            return this;
        }

        static final class SettingsClickListener implements View.OnClickListener {
            /**
             * The listener holds no state, so one shared instance serves every
             * ProfileSettingsAction.
             */
            static final SettingsClickListener INSTANCE = new SettingsClickListener();

            @Override
            public void onClick(final View view) {
                // Posts navigation to the settings path; the clicked view isn't used.
                ActionDispatcher.post(new Nav("/settings"));
            }
        }
    }

    public static final class LoginAction extends MatchAction {
        public LoginAction(MatchSemantics semantics, @Nullable View.OnClickListener listener) {
            super(
                R.drawable.attendee_list_login,
                semantics.getEmptyResultsTitle(),
                semantics.getLoginSubtitle(),
                R.string.login,
                listener,
                0
            );
        }
    }

    public static final class LinkBadgeAction extends MatchAction {
        public LinkBadgeAction(MatchSemantics semantics, @Nullable View.OnClickListener listener) {
            super(
                R.drawable.link_badge,
                semantics.getEmptyResultsTitle(),
                semantics.getNoBadgeMessage(),
                R.string.btn_link_badge,
                listener,
                0
            );
        }
    }

    /**
     * Same icon and button as LoginAction, but with the no-permission message and no listener.
     */
    public static final class LoginHintAction extends MatchAction {
        public LoginHintAction(MatchSemantics semantics) {
            super(
                R.drawable.attendee_list_login,
                semantics.getEmptyResultsTitle(),
                semantics.getNoPermissionMessage(),
                R.string.login,
                null,
                0
            );
        }
    }

    public static final class NetworkingTagsAction extends MatchAction {
        public NetworkingTagsAction(MatchSemantics semantics, @Nullable View.OnClickListener listener) {
            super(
                R.drawable.networking_tags,
                semantics.getEmptyResultsTitle(),
                semantics.getDescriptionText(),
                R.string.ADD_TAGS,
                listener,
                0
            );
        }
    }

    public static final class ProfileSettingsAction extends MatchAction {
        public ProfileSettingsAction(MatchSemantics semantics, @Nullable View.OnClickListener listener) {
            super(
                R.drawable.attendee_list_login,
                semantics.getEmptyResultsTitle(),
                semantics.getAttendeesPermissionSubtitle(),
                R.string.attendee_my_profile_settings,
                listener,
                0
            );
        }
    }

    // Built when the user is logged in but no local database is present.
    public static final class BlankAction extends MatchAction {
        public BlankAction() {
            super(
                R.drawable.attendee_list_login,
                null,
                null,
                R.string.login,
                null,
                1
            );
        }
    }

}
