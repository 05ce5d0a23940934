package com.pritelor.library.feature.recommendations.settings;

import com.pritelor.library.feature.recommendations.R;
import com.selbero.azimov.Settings2;

/**
 * Default implementation of recommendation strings.
 */
public final class DefaultRecommendationStrings implements MatchSemantics {

    @Override
    public String getDescriptionText() {
        String text = Settings2.getString("SEMANTICS_description_matches", R.string.description_matches);
        return text;
    }

    @Override
    public String getOnNowLabel() {
        String text = Settings2.getString("SEMANTICS_matches_bottom_bar_on_now", R.string.on_now);
        return text;
    }

    @Override
    public String getShowAllLabel() {
        String text = Settings2.getString("SEMANTICS_matches_bottom_bar_show_all", R.string.show_all);
        return text;
    }

    @Override
    public String getEmptyResultsTitle() {
        String text = Settings2.getString("SEMANTICS_empty_view_no_results_title",
                R.string.empty_view_no_results_title);
        return text;
    }

    @Override
    public String getLoginSubtitle() {
        // The empty-view subtitle key wins; when it is not set, the tag login title is used before
        // the bundled string.
        String text = Settings2.getString("SEMANTICS_empty_view_login_subtitle",
                Settings2.getString("SEMANTICS_tag_login_title",
                R.string.SEMANTICS_empty_view_login_subtitle));
        return text;
    }

    @Override
    public String getNoBadgeMessage() {
        String text = Settings2.getString("SEMANTICS_tag_badge_title", R.string.error_matches_no_badge);
        return text;
    }

    @Override
    public String getNoPermissionMessage() {
        String text = Settings2.getString("SEMANTICS_no_permission_attendee_list",
                R.string.no_permission_attendee_list);
        return text;
    }

    @Override
    public String getAttendeesPermissionSubtitle() {
        // Shares its fallback resource with the no-permission message, so both show the same text
        // unless configured separately.
        String text = Settings2.getString("SEMANTICS_attendees_permission_view_subtitle",
                R.string.no_permission_attendee_list);
        return text;
    }

    @Override
    public String getRatingAlertTitle() {
        String text = Settings2.getString("SEMANTICS_recommendation_rating_alert_title",
                R.string.SEMANTICS_recommendation_rating_alert_title);
        return text;
    }

    @Override
    public String getRatingAlertMessage() {
        String text = Settings2.getString("SEMANTICS_recommendation_rating_alert_message",
                R.string.SEMANTICS_recommendation_rating_alert_message);
        return text;
    }

    @Override
    public String getRatingPositiveButton() {
        String text = Settings2.getString("SEMANTICS_recommendation_rating_positive_button",
                R.string.SEMANTICS_recommendation_rating_positive_button);
        return text;
    }

    @Override
    public String getRatingNegativeButton() {
        String text = Settings2.getString("SEMANTICS_recommendation_rating_negative_button",
                R.string.SEMANTICS_recommendation_rating_negative_button);
        return text;
    }

    @Override
    public String getRatingCancelButton() {
        String text = Settings2.getString("SEMANTICS_recommendation_rating_cancel_button",
                R.string.SEMANTICS_recommendation_rating_cancel_button);
        return text;
    }

    @Override
    public String getRatingPositiveConfirmation() {
        String text = Settings2.getString("SEMANTICS_recommendation_rating_positive_confirmation_message",
                R.string.SEMANTICS_recommendation_rating_positive_confirmation_message);
        return text;
    }

    @Override
    public String getRatingNegativeConfirmation() {
        String text = Settings2.getString("SEMANTICS_recommendation_rating_negative_confirmation_message",
                R.string.SEMANTICS_recommendation_rating_negative_confirmation_message);
        return text;
    }

    @Override
    public String getRatingNotSuccessfulMessage() {
        String text = Settings2.getString("SEMANTICS_recommendation_rating_not_successful_response_message",
                R.string.SEMANTICS_recommendation_rating_not_successful_response_message);
        return text;
    }
}
