/*
 * Resolves every user-facing text of the match screen. Each method reads one semantics
 * configuration key and passes a bundled string resource as its default. Nothing is cached, so
 * every call performs a fresh lookup.
 */
package com.pritelor.library.feature.recommendations.settings;

import com.pritelor.library.feature.recommendations.R;
import com.selbero.azimov.Settings;

/**
 * Default implementation of recommendation strings.
 */
public final class DefaultRecommendationStrings implements MatchSemantics {

    @Override
    public String getDescriptionText() {
        // Key and resource names differ here, unlike the rating texts below, which reuse each key
        // as the resource name.
        return Settings.getString("SEMANTICS_description_matches", R.string.description_matches);
    }

    @Override
    public String getOnNowLabel() {
        return Settings.getString("SEMANTICS_matches_bottom_bar_on_now", R.string.on_now);
    }

    @Override
    public String getShowAllLabel() {
        return Settings.getString("SEMANTICS_matches_bottom_bar_show_all", R.string.show_all);
    }

    @Override
    public String getEmptyResultsTitle() {
        return Settings.getString("SEMANTICS_empty_view_no_results_title",
                R.string.empty_view_no_results_title);
    }

    @Override
    public String getLoginSubtitle() {
        // The inner lookup on the login-title key runs first, and its result, not a resource id,
        // is passed as the default for the subtitle key; this is the only method here that reads
        // two keys.
        return Settings.getString("SEMANTICS_empty_view_login_subtitle",
                Settings.getString("SEMANTICS_tag_login_title",
                R.string.SEMANTICS_empty_view_login_subtitle));
    }

    @Override
    public String getNoBadgeMessage() {
        // The key is the badge tag title, while the default resource is the no-badge error text.
        return Settings.getString("SEMANTICS_tag_badge_title", R.string.error_matches_no_badge);
    }

    @Override
    public String getNoPermissionMessage() {
        return Settings.getString("SEMANTICS_no_permission_attendee_list",
                R.string.no_permission_attendee_list);
    }

    @Override
    public String getAttendeesPermissionSubtitle() {
        // Uses the same default resource as getNoPermissionMessage, but under its own
        // configuration key.
        return Settings.getString("SEMANTICS_attendees_permission_view_subtitle",
                R.string.no_permission_attendee_list);
    }

    @Override
    public String getRatingAlertTitle() {
        // Each of the eight rating texts below pairs a SEMANTICS_recommendation_rating key with a
        // resource of exactly the same name, so a key and its resource have to be renamed
        // together.
        return Settings.getString("SEMANTICS_recommendation_rating_alert_title",
                R.string.SEMANTICS_recommendation_rating_alert_title);
    }

    @Override
    public String getRatingAlertMessage() {
        return Settings.getString("SEMANTICS_recommendation_rating_alert_message",
                R.string.SEMANTICS_recommendation_rating_alert_message);
    }

    @Override
    public String getRatingPositiveButton() {
        return Settings.getString("SEMANTICS_recommendation_rating_positive_button",
                R.string.SEMANTICS_recommendation_rating_positive_button);
    }

    @Override
    public String getRatingNegativeButton() {
        return Settings.getString("SEMANTICS_recommendation_rating_negative_button",
                R.string.SEMANTICS_recommendation_rating_negative_button);
    }

    @Override
    public String getRatingCancelButton() {
        return Settings.getString("SEMANTICS_recommendation_rating_cancel_button",
                R.string.SEMANTICS_recommendation_rating_cancel_button);
    }

    @Override
    public String getRatingPositiveConfirmation() {
        return Settings.getString("SEMANTICS_recommendation_rating_positive_confirmation_message",
                R.string.SEMANTICS_recommendation_rating_positive_confirmation_message);
    }

    @Override
    public String getRatingNegativeConfirmation() {
        return Settings.getString("SEMANTICS_recommendation_rating_negative_confirmation_message",
                R.string.SEMANTICS_recommendation_rating_negative_confirmation_message);
    }

    @Override
    public String getRatingNotSuccessfulMessage() {
        return Settings.getString("SEMANTICS_recommendation_rating_not_successful_response_message",
                R.string.SEMANTICS_recommendation_rating_not_successful_response_message);
    }
}
