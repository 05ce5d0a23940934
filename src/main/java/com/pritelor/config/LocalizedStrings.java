/*
 * Gathers the app's user-facing text lookups in one place, each getter naming a configuration key
 * and handing the lookup to Settings. Four lookup shapes appear: getLocalizedString with a key and
 * an Android string resource id, getStringWithDefault with a key and a literal or computed
 * default, getString with only a key, and a single getJsonObject. Several getters build the key
 * from their arguments, such as a detail label, an entity type or a social network name. A few
 * fill {:...:} tokens in the returned text with String.replace. There is no shared state and no
 * required call order, because each result comes from Settings at the moment of the call.
 */
package com.pritelor.config;

import com.selbero.azimov.R;
import com.selbero.azimov.Settings;
import com.selbero.azimov.services.SocialNetwork;

import org.json.JSONObject;

/**
 * The class has only static methods and no fields, so nothing is cached here and each call goes
 * back to Settings. Editing a key string in this class changes which configured value is read,
 * while the fallback resource stays as it was.
 */
public class LocalizedStrings {

    /**
     * This is the common getter shape: a fixed key plus a string resource id, both passed to
     * Settings.getLocalizedString. Any choice between configured text and resource text happens
     * inside Settings, not here. Key and resource names often differ, as in the upload-image and
     * Flickr getters, so searching for one name will not find the other.
     */
    public static String getQrCodeScannerInstructionalTitle() {
        return Settings.getLocalizedString(
                "SEMANTICS_qr_code_scanner_instructional_title",
                R.string.qr_code_scanner_instructional_title);
    }

    public static String getBeaconNotificationTitle() {
        return Settings.getLocalizedString("SEMANTICS_beacon_notification_title", R.string.beacon_notification_title);
    }

    public static String getBeaconLiveUserCountFallbackMessage() {
        return Settings.getLocalizedString("SEMANTICS_beacon_session_live_user_count_fallback_message",
                R.string.beacon_session_live_user_count_fallback_message);
    }

    public static String getUploadImageAlertTitle() {
        // The key names an attendee upload-image alert, while the resource passed is the
        // change-photo dialog title. Each name must stay in step with its own source.
        return Settings.getLocalizedString("SEMANTICS_detail_attendee_alert_upload_image_alert_title",
                R.string.change_photo_dialog_title);
    }

    public static String getFlickrTitle() {
        return Settings.getLocalizedString("SEMANTICS_flickr_title", R.string.view_flickr);
    }

    public static String getAttendeeDirectMessageEmpty() {
        return Settings.getLocalizedString("SEMANTICS_attendee_direct_message_empty", R.string.attendee_direct_message_empty);
    }

    public static String getAddLeadFirstNameHint() {
        // This getter passes a literal empty string as the default instead of a resource id, so no
        // built-in resource backs this hint. The last-name hint below has the same shape.
        return Settings.getStringWithDefault("SEMANTICS_add_lead_first_name_hint", "");
    }

    public static String getAddLeadLastNameHint() {
        return Settings.getStringWithDefault("SEMANTICS_add_lead_last_name_hint", "");
    }

    public static String getExportEmailSectionsTitle() {
        // Only the key is passed, with no resource id or default, so the caller receives whatever
        // Settings.getString yields for this key, including when the key is absent. The same holds
        // for every single-argument getString getter in this class.
        return Settings.getString("SEMANTICS_export_email_sections_title");
    }

    public static String getExportEmailSectionsNotesTitle() {
        return Settings.getString("SEMANTICS_export_email_sections_notes_title");
    }

    public static String getShareNoteEmailSubject() {
        return Settings.getString("SEMANTICS_detail_share_note_email_subject");
    }

    public static String getEventShareWebsiteLink() {
        return Settings.getString("SEMANTICS_detail_event_share_website_link");
    }

    public static String getFavoritesTbaSection() {
        return Settings.getLocalizedString("SEMANTICS_favorites_tba_section", R.string.tba_section);
    }

    /**
     * This getter reads the same key and resource as getProfilePermissionError further down, so
     * both methods resolve the same text. Changing the key in only one of them makes them diverge.
     */
    public static String getFacebookPublicProfileDeniedMessage() {
        return Settings.getLocalizedString("SEMANTICS_facebook_permission_public_profile_denied",
                R.string.facebook_permission_public_profile_denied);
    }

    /**
     * This getter reads the same key and resource as getFriendsPermissionError further down. A key
     * change has to be made in both places to keep them identical.
     */
    public static String getFacebookUserFriendsDeniedMessage() {
        return Settings.getLocalizedString("SEMANTICS_facebook_permission_user_friends_denied",
                R.string.facebook_permission_user_friends_denied);
    }

    public static String getShareMyScheduleInviteBody() {
        return Settings.getLocalizedString("SEMANTICS_share_my_sched_invite_body",
                R.string.share_my_sched_invite_body);
    }

    public static String getShareMyScheduleInviteSubject() {
        return Settings.getLocalizedString("SEMANTICS_share_my_sched_invite_subject",
                R.string.share_my_sched_invite_subject);
    }

    public static String getFavoritesAttendeeTitle() {
        return Settings.getLocalizedString("SEMANTICS_title_list_favorites_attendee", R.string.title_list_favorites_attendee);
    }

    public static String getFavoritesEmptyTitle() {
        // This is a three-level chain. The favorites_empty_title key is passed with a default
        // taken from getNoFavoritesTitle, and that getter in turn pairs the no_favorites_title key
        // with its resource. Java evaluates the default argument before getStringWithDefault runs,
        // so the older lookup happens on every call, whatever the newer key holds.
        return Settings.getStringWithDefault("SEMANTICS_favorites_empty_title", getNoFavoritesTitle());
    }

    public static String getFavoritesEmptySubtitle() {
        // This mirrors getFavoritesEmptyTitle, with getNoFavoritesSubtitle supplying the default.
        // That inner lookup is likewise evaluated on every call.
        return Settings.getStringWithDefault("SEMANTICS_favorites_empty_subtitle", getNoFavoritesSubtitle());
    }

    /**
     * It is marked deprecated, yet getFavoritesEmptyTitle still calls it for its default. Removing
     * it, or changing its key or resource, changes what that getter receives as its fallback.
     */
    @Deprecated
    public static String getNoFavoritesTitle() {
        return Settings.getLocalizedString("SEMANTICS_no_favorites_title", R.string.no_favorites_title);
    }

    /**
     * It is marked deprecated but still supplies the default for getFavoritesEmptySubtitle. Its
     * key and resource feed that chain.
     */
    @Deprecated
    public static String getNoFavoritesSubtitle() {
        return Settings.getLocalizedString("SEMANTICS_no_favorites_subtitle", R.string.no_favorites_subtitle);
    }

    public static String getFavoritesLoginTitle() {
        return Settings.getLocalizedString("SEMANTICS_favorites_login_title", R.string.favorites_login_title);
    }

    public static String getFavoritesLoginSubtitle() {
        return Settings.getLocalizedString("SEMANTICS_favorites_login_subtitle", R.string.favorites_login_subtitle);
    }

    public static String getSearchVenueHeader() {
        // The _M suffix is part of the key string. getSearchEventHeader and getSearchIndexHeader
        // use the same suffix but pass an empty default, whereas this venue header uses the
        // single-argument getString with no default.
        return Settings.getString("SEMANTICS_search_venue_header_M");
    }

    public static String getFeedbacksPendingTabTitle() {
        return Settings.getLocalizedString("SEMANTICS_feedbacks_tab_pending",
                R.string.feedbacks_tab_pending);
    }

    public static String getCategoriesHeader() {
        return Settings.getLocalizedString("SEMANTICS_detail_event_header_categories",
                R.string.categories);
    }

    /**
     * The key is fixed but the fallback resource comes from the caller. Several call sites can
     * therefore share one configured text while each supplies its own built-in resource. resId is
     * handed to Settings unchanged.
     */
    public static String getShareScheduleActivatedPostText(int resId) {
        return Settings.getLocalizedString("SEMANTICS_share_my_schedule_activated_post", resId);
    }

    /**
     * This getter builds its key from the caller's label. For example, label "speaker" gives
     * SEMANTICS_detail_speaker_action_view_facebook. The label goes in verbatim with no
     * lowercasing, so its case must match the configured key, and a null label becomes the text
     * "null" through string concatenation. The Twitter, LinkedIn, email, call, website, music,
     * Google Play, video, favorite-add and favorite-added getters use this same pattern with their
     * own suffix and resource.
     */
    public static String getFacebookActionText(String label) {
        return Settings.getLocalizedString("SEMANTICS_detail_" + label + "_action_view_facebook",
                R.string.visit_facebook_page);
    }

    /**
     * This getter prefixes any key with SEMANTICS_ and pairs it with the caller's resource. For
     * example, key "rate_this_app" yields SEMANTICS_rate_this_app, the exact key
     * getRateThisAppQuestion reads, so both resolve against the same configured value. Callers
     * must pass the key without the prefix, or the prefix ends up doubled.
     */
    public static String getKeyedText(String key, int resId) {
        return Settings.getLocalizedString("SEMANTICS_" + key, resId);
    }

    /**
     * It uses the same SEMANTICS_ prefixing as getKeyedText, but goes through getStringWithDefault
     * with a caller-supplied string instead of a resource id. For example, key "status_title"
     * builds the same key that getStatusTitle reads.
     */
    public static String getKeyedDefaultText(String key, String defaultString) {
        return Settings.getStringWithDefault("SEMANTICS_" + key, defaultString);
    }

    public static String getLeadsSyncButtonTitle() {
        return Settings.getLocalizedString("SEMANTICS_leads_sync_button_title", R.string.sync);
    }

    public static String getLeadsExportButtonTitle() {
        return Settings.getLocalizedString("SEMANTICS_leads_export_button_title", R.string.lead_gen_export_all);
    }

    public static String getLeadGenAdditionalNotes() {
        return Settings.getLocalizedString("SEMANTICS_lead_gen_additional", R.string.lead_notes_additional);
    }

    public static String getLivePollsLoginTitle() {
        // The live polls, live radar and live stream login titles each have their own key and
        // resource. Each prompt can be configured without affecting the other two.
        return Settings.getLocalizedString("SEMANTICS_session_live_polls_login_title", R.string.list_polls_login);
    }

    public static String getLiveRadarLoginTitle() {
        return Settings.getLocalizedString("SEMANTICS_session_live_radar_login_title", R.string.login_radar_list);
    }

    public static String getLiveStreamLoginTitle() {
        return Settings.getLocalizedString("SEMANTICS_session_live_stream_login_title", R.string.list_messages_login);
    }

    public static String getLocationUnavailableMessage() {
        return Settings.getLocalizedString("SEMANTICS_location_unavailable_check_connection",
                R.string.location_unavailable_check_connection);
    }

    public static String getFloorplansListTitle() {
        return Settings.getLocalizedString("SEMANTICS_maps_floorplans_list", R.string.maps);
    }

    public static String getMapOverlayUnavailableToast() {
        return Settings.getLocalizedString("SEMANTICS_map_overlay_unavailable_toast",
                R.string.map_overlay_unavailable_toast);
    }

    public static String getEmptyNoResultsTitle() {
        return Settings.getLocalizedString("SEMANTICS_empty_view_no_results_title", R.string.empty_view_no_results_title);
    }

    public static String getMultiEventFeaturedHeader() {
        return Settings.getLocalizedString("SEMANTICS_multi_event_featured_header",
                R.string.multievent_catalog_header_featured);
    }

    public static String getMultiEventAllHeader() {
        // This getter passes the generic "all" resource, as getAllCategoryText does, but under a
        // different key. The two can be configured apart while sharing the same resource argument.
        return Settings.getLocalizedString("SEMANTICS_multi_event_all_header",
                R.string.all);
    }

    public static String getMyProfileLoginTitle() {
        // getLoginTitle further down passes the same login_to_your_account resource under its own
        // key. Editing that resource touches both getters, while editing either key touches only
        // one.
        return Settings.getLocalizedString("SEMANTICS_my_profile_login_title", R.string.login_to_your_account);
    }

    public static String getMyProfileLoginSubtitle() {
        return Settings.getLocalizedString("SEMANTICS_my_profile_login_subtitle", R.string.login_to_your_account_subtitle);
    }

    public static String getMyProfileLoggedInTitle() {
        return Settings.getLocalizedString("SEMANTICS_my_profile_logged_in_title", R.string.attendee_my_profile);
    }

    public static String getMyProfileWebProfileAction() {
        return Settings.getLocalizedString("SEMANTICS_my_profile_view_webprofile", R.string.attendee_my_profile_view_profile);
    }

    public static String getMapDownloadText() {
        return Settings.getLocalizedString("SEMANTICS_map_download_text", R.string.map_overlay_downloading);
    }

    public static String getMapRegionSelectButtonTitle() {
        // The default is the result of getMapRegionMultipleMapsName, a single-argument getString
        // lookup with no fallback of its own. Whatever that returns, including for an absent key,
        // is what this getter passes as its default. The inner call runs on every invocation
        // because arguments are evaluated first.
        return Settings.getStringWithDefault("SEMANTICS_map_region_select_button_title", getMapRegionMultipleMapsName());
    }

    public static String getMapRegionMultipleMapsName() {
        // Changing this key also changes the default that getMapRegionSelectButtonTitle passes.
        // Both getters depend on it.
        return Settings.getString("SEMANTICS_mapregion_button_name_multiple_maps");
    }

    public static String getMapInstallText() {
        return Settings.getLocalizedString("SEMANTICS_map_install_text", R.string.map_overlay_initialising);
    }

    public static String getVenueListActionBarText() {
        // The default is the literal "List" rather than a resource, so it is the same text for
        // every device language. getVenueMapActionBarText passes "Map" the same way.
        return Settings.getStringWithDefault("SEMANTICS_actionbar_venue_list_text", "List");
    }

    public static String getRadarSocialTitle() {
        // The resource is named after the key itself. Several accreditation, registration-conflict
        // and favorite-conflict getters below follow this same naming. Settings still receives a
        // key and an id as two separate arguments.
        return Settings.getLocalizedString("SEMANTICS_radar_social_title",
                R.string.SEMANTICS_radar_social_title);
    }

    public static String getAttendeeListTitle() {
        // The default is an empty string and no resource backs this title, unlike the attendee
        // favorites title above.
        return Settings.getStringWithDefault("SEMANTICS_attendee_list_attendees_title", "");
    }

    public static String getRadarConnectionsTitle() {
        // The key refers to radar favorites while the resource is the my_connections label. Each
        // name must stay in step with its own source.
        return Settings.getLocalizedString("SEMANTICS_radar_favorites_title",
                R.string.my_connections);
    }

    public static String getRadarSpeakersTitle() {
        return Settings.getLocalizedString("SEMANTICS_radar_speakers_title",
                R.string.speakers);
    }

    public static String getRateThisAppQuestion() {
        return Settings.getLocalizedString("SEMANTICS_rate_this_app", R.string.rate_this_app_question);
    }

    public static String getFeedbacksCompletedTabTitle() {
        return Settings.getLocalizedString("SEMANTICS_feedbacks_tab_completed",
                R.string.feedbacks_tab_completed);
    }

    public static String getFeedbackListTitle() {
        return Settings.getLocalizedString("SEMANTICS_title_list_feedback", R.string.title_list_feedback);
    }

    public static String getFeedbackRequiredLegend() {
        return Settings.getLocalizedString("SEMANTICS_feedback_required_legend", R.string.feedback_required_legend);
    }

    public static String getFeedbackSubmitSuccessBody() {
        return Settings.getLocalizedString("SEMANTICS_feedback_submit_success_body", R.string.feedback_submit_successful);
    }

    public static String getFeedbackRequiredAlertMessage() {
        return Settings.getLocalizedString("SEMANTICS_feedback_required_alert_message", R.string.feedback_answer_missing);
    }

    public static String getFeedbackSyncErrorMessage() {
        // The key mentions favorites sync, but the resource passed is the feedback submit-failed
        // text. Renaming one does not affect the other.
        return Settings.getLocalizedString("SEMANTICS_feedback_favs_sync_error_message",
                R.string.feedback_submit_failed);
    }

    public static String getFeedbackNoButtonText() {
        // The yes and no buttons reuse the app's generic yes and no resources, so any change to
        // those resources reaches every place they are used. These keys affect only the lookups
        // made through this getter and getFeedbackYesButtonText.
        return Settings.getLocalizedString("SEMANTICS_feedback_cell_no_button", R.string.no);
    }

    public static String getFeedbackYesButtonText() {
        return Settings.getLocalizedString("SEMANTICS_feedback_cell_yes_button", R.string.yes);
    }

    public static String getFriendScheduleEmptyMessage() {
        return Settings.getLocalizedString("SEMANTICS_details_friend_schedule_empty_message",
                R.string.SEMANTICS_details_friend_schedule_empty_message);
    }

    public static String getScanManualPromptHint() {
        // Both manual scan-prompt getters fall back to game add-manual resources, even though
        // their keys name the generic scan-method prompt.
        return Settings.getLocalizedString("SEMANTICS_actions_scan_method_prompt_manual_hint",
                R.string.game_add_manual_hint);
    }

    public static String getScanManualPromptMessage() {
        return Settings.getLocalizedString("SEMANTICS_actions_scan_method_prompt_manual_message",
                R.string.game_add_manual_title);
    }

    public static String getGameScannerOfflineMessage() {
        return Settings.getLocalizedString("SEMANTICS_game_action_scanner_offline_alert_message",
                R.string.game_add_offline);
    }

    public static String getGameRewardShareMessage() {
        // The default is an empty string, so no resource backs the reward share message.
        return Settings.getStringWithDefault("SEMANTICS_game_reward_general_share_msg", "");
    }

    public static String getGameScoreHeading() {
        return Settings.getLocalizedString("SEMANTICS_actions_game_header_score_heading",
                R.string.game_header_stats_my_points);
    }

    /**
     * Returns the Json object for the game intro instructions
     *
     * @return a Json object
     */
    public static JSONObject getGameIntroInstructions() {
        // No fallback is given. Whatever Settings.getJsonObject yields for an absent key reaches
        // the caller unchanged, so callers must handle that before reading fields.
        return Settings.getJsonObject("SEMANTICS_game_intro_instructions");
    }

    /**
     * Returns the string resource for rules
     *
     * @return a string
     */
    public static String getGameRules() {
        return Settings.getString("SEMANTICS_actions_rules");
    }

    public static String getEditProfileDialogTitle() {
        return Settings.getLocalizedString("SEMANTICS_edit_profile_dialog_title",
                R.string.edit_profile_dialog_title);
    }

    public static String getEditButtonText() {
        return Settings.getLocalizedString("SEMANTICS_edit_button", R.string.edit);
    }

    public static String getSponsorsTypeHeader() {
        // The literal "Sponsors" is the default passed to getStringWithDefault. Like "Tier" in
        // getFavoriteDegreeTier below, it is fixed text not drawn from a resource.
        return Settings.getStringWithDefault("SEMANTICS_detail_event_type_header_sponsor", "Sponsors");
    }

    public static String getFavoriteDegreeTier() {
        return Settings.getStringWithDefault("SEMANTICS_favorite_degree_tier", "Tier");
    }

    public static String getIntroNextButtonText() {
        // This reads SEMANTICS_button_intro_next with no fallback. getIntroNoThanksButtonText
        // reads the different key SEMANTICS_intro_button_next, and the two key strings differ only
        // in word order, so they must not be swapped.
        return Settings.getString("SEMANTICS_button_intro_next");
    }

    public static String getIntroNoThanksButtonText() {
        return Settings.getLocalizedString("SEMANTICS_intro_button_next", R.string.no_thanks);
    }

    public static String getLeadsExportFileName() {
        // The default "leads.csv" is used as given. A configured value is neither checked nor
        // extended here, so it becomes the file name exactly as stored.
        return Settings.getStringWithDefault("SEMANTICS_leads_export_file_title", "leads.csv");
    }

    public static String getLeadsExportEmailSubject() {
        return Settings.getLocalizedString("SEMANTICS_leads_export_email_subject",
                R.string.lead_gen_export_email_subject);
    }

    public static String getLeadsExportEmailBody() {
        return Settings.getLocalizedString("SEMANTICS_leads_export_email_body",
                R.string.lead_gen_export_email_body);
    }

    public static String getLeadsExportChooserTitle() {
        return Settings.getLocalizedString("SEMANTICS_leads_export_chooser_title",
                R.string.lead_gen_export_email_chooser_title);
    }

    public static String getAllCategoryText() {
        return Settings.getLocalizedString("SEMANTICS_category_all_cell_text", R.string.all);
    }

    /**
     * This fetches the short-account-number message and replaces the {:minLength:} token with the
     * digit count. For example, digits 6 and text "Use {:minLength:} digits" give "Use 6 digits".
     * The text, password and email variants substitute the same token.
     */
    public static String getCreateAccountNumberMessage(int digits) {
        String message = Settings.getLocalizedString(
                "SEMANTICS_create_account_number_short_message",
                R.string.create_account_number_short_message);
        // String.replace matches the token literally and replaces every occurrence. Text without
        // the token comes back unchanged, and a zero or negative count is written as given, such
        // as "0" or "-1".
        return message.replace("{:minLength:}", Integer.toString(digits));
    }

    public static String getTwitterActionText(String label) {
        return Settings.getLocalizedString("SEMANTICS_detail_" + label + "_action_view_twitter",
                R.string.visit_twitter);
    }

    /**
     * The detail-screen key is built from two parts: type is inserted as given and key is
     * lowercased. For example, type "speaker" and key "Bio" give
     * SEMANTICS_detail_speaker_bio_title. A null key throws NullPointerException at toLowerCase
     * before any lookup, while a null type becomes "null" in the key. No fallback is passed.
     */
    public static String getDetailTitle(String type, String key) {
        return Settings.getString("SEMANTICS_detail_" + type +
                "_" +
                key.toLowerCase() +
                "_title");
    }

    public static String getNotificationSettingsSectionSubtitle() {
        return Settings.getLocalizedString("SEMANTICS_settings_notification_section_subtitle",
                R.string.settings_notification_section_subtitle);
    }

    public static String getAnalyticsSettingsSectionTitle() {
        return Settings.getLocalizedString("SEMANTICS_settings_analytics_section_title",
                R.string.settings_analytics_section_title);
    }

    public static String getAttendeeOptInText() {
        // The attendee, direct-message and email settings each have an opt-in text, an opt-in
        // subtitle and an opt-out text, each with its own key and resource. Push has only opt-in
        // text and subtitle getters in this class.
        return Settings.getLocalizedString("SEMANTICS_settings_attendee_optin", R.string.settings_attendee_list_opt_in);
    }

    public static String getAttendeeOptInSubtitle() {
        return Settings.getLocalizedString("SEMANTICS_settings_attendee_optin_subtitle",
                R.string.settings_attendee_list_opt_in_subtitle);
    }

    public static String getAttendeeOptOutText() {
        return Settings.getLocalizedString("SEMANTICS_settings_attendee_optout", R.string.settings_attendee_list_opt_out);
    }

    public static String getDirectMessageOptInText() {
        return Settings.getLocalizedString("SEMANTICS_settings_direct_message_optin", R.string.settings_direct_message_opt_in);
    }

    public static String getDirectMessageOptInSubtitle() {
        return Settings.getLocalizedString("SEMANTICS_settings_direct_message_optin_subtitle",
                R.string.settings_direct_message_opt_in_subtitle);
    }

    public static String getDirectMessageOptOutText() {
        return Settings.getLocalizedString("SEMANTICS_settings_direct_message_optout", R.string.settings_direct_message_opt_out);
    }

    public static String getEmailOptInText() {
        return Settings.getLocalizedString("SEMANTICS_settings_email_optin", R.string.settings_email_opt_in);
    }

    public static String getEmailOptInSubtitle() {
        return Settings.getLocalizedString("SEMANTICS_settings_email_optin_subtitle", R.string.settings_email_opt_in_subtitle);
    }

    public static String getEmailOptOutText() {
        return Settings.getLocalizedString("SEMANTICS_settings_email_optout", R.string.settings_email_opt_out);
    }

    public static String getPushOptInText() {
        return Settings.getLocalizedString("SEMANTICS_settings_push_optin", R.string.settings_push_opt_in);
    }

    public static String getPushOptInSubtitle() {
        return Settings.getLocalizedString("SEMANTICS_settings_push_optin_subtitle", R.string.settings_push_opt_in_subtitle);
    }

    public static String getAnalyticsOptInTitle() {
        return Settings.getLocalizedString("SEMANTICS_settings_analytics_optin_title",
                R.string.settings_analytics_optin_title);
    }

    public static String getUserTrackingOptInTitle() {
        return Settings.getLocalizedString("SEMANTICS_settings_analytics_user_tracking_optin_title",
                R.string.settings_analytics_user_tracking_optin_title);
    }

    public static String getPushLocationText() {
        return Settings.getLocalizedString("SEMANTICS_settings_push_location", R.string.settings_push_location);
    }

    public static String getPushLocationSubtitle() {
        return Settings.getLocalizedString("SEMANTICS_settings_push_location_subtitle", R.string.settings_push_location_subtitle);
    }

    public static String getBeaconsSettingText() {
        return Settings.getLocalizedString("SEMANTICS_settings_beacons", R.string.settings_beacons);
    }

    public static String getBeaconsSettingSubtitle() {
        return Settings.getLocalizedString("SEMANTICS_settings_beacons_subtitle", R.string.settings_beacons_subtitle);
    }

    public static String getShareScheduleActivatedTitle() {
        // Unlike getShareScheduleActivatedPostText, which takes a caller-chosen resource, this
        // title has no fallback at all.
        return Settings.getString("SEMANTICS_share_my_schedule_activated_title");
    }

    public static String getWriteStorageRequestMessage() {
        return Settings.getLocalizedString("SEMANTICS_dialog_write_external_storage_request",
                R.string.dialog_write_external_storage_request);
    }

    public static String getFacebookPostcardShareText() {
        return Settings.getString("SEMANTICS_livexp_share_postcard_facebook");
    }

    public static String getPostcardShareText() {
        // getPostcardShareText passes the literal "My Photo Frame" as its default. The Facebook
        // postcard getter above reads a different key with no fallback.
        return Settings.getStringWithDefault("SEMANTICS_livexp_share_postcard", "My Photo Frame");
    }

    public static String getEditTagsText() {
        return Settings.getLocalizedString("SEMANTICS_section_edit_tags", R.string.section_edit_tags);
    }

    public static String getStreamAnonymousName() {
        return Settings.getLocalizedString("SEMANTICS_stream_anonymous_name", R.string.session_live_stream_anonymous);
    }

    public static String getStreamModeratorName() {
        return Settings.getLocalizedString("SEMANTICS_stream_moderator_name", R.string.session_live_stream_message_moderator);
    }

    public static String getFavoriteAlertMessage() {
        return Settings.getLocalizedString("SEMANTICS_favorite_alert_message",
                R.string.warning_favorite_alert_message);
    }

    public static String getFavoriteAlertTitle() {
        return Settings.getLocalizedString("SEMANTICS_favorite_alert_title", R.string.warning);
    }

    public static String getRegistrationRestrictionMessage() {
        // The default passed is a fixed English sentence rather than a resource.
        // getVotingAlreadyVotedMessage further down has the same shape.
        return Settings.getStringWithDefault("SEMANTICS_registration_restriction_message",
                "Please register for this session via the website.");
    }

    public static String getRegistrationCutoffMessage() {
        return Settings.getLocalizedString(
                "SEMANTICS_registration_cutoff_time_start_alert_message",
                R.string.registration_cutoff);
    }

    public static String getRegistrationUnauthorizedMessage() {
        return Settings.getLocalizedString("SEMANTICS_registration_unauthorized_message",
                R.string.registration_unauthorized);
    }

    public static String getRegistrationConflictTitle() {
        return Settings.getLocalizedString("SEMANTICS_registration_conflict_alert_title",
                R.string.registration_conflict_title);
    }

    public static String getWriteCalendarRequestMessage() {
        return Settings.getLocalizedString("SEMANTICS_dialog_write_calendar_request", R.string.dialog_write_calendar_request);
    }

    public static String getReadCalendarRequestMessage() {
        return Settings.getLocalizedString("SEMANTICS_dialog_read_calendar_request", R.string.dialog_read_calendar_request);
    }

    public static String getEditReminderText() {
        return Settings.getLocalizedString("SEMANTICS_detail_event_reminder_edit", R.string.edit_reminder);
    }

    public static String getAddReminderText() {
        return Settings.getLocalizedString("SEMANTICS_detail_event_reminder_add", R.string.add_reminder);
    }

    public static String getMyProfileRolesTitle() {
        return Settings.getLocalizedString("SEMANTICS_my_profile_roles_tile_title", R.string.my_profile_roles_tile_title);
    }

    public static String getFeedbackLowLabel() {
        // The low, medium and high labels pass the scale_1, scale_3 and scale_5 resources
        // respectively. No other rating-scale resource is read by this class.
        return Settings.getLocalizedString("SEMANTICS_feedback_degree_label_low",
                R.string.feedback_rating_scale_1);
    }

    public static String getFeedbackMediumLabel() {
        return Settings.getLocalizedString("SEMANTICS_feedback_degree_label_medium",
                R.string.feedback_rating_scale_3);
    }

    public static String getFeedbackHighLabel() {
        return Settings.getLocalizedString("SEMANTICS_feedback_degree_label_high",
                R.string.feedback_rating_scale_5);
    }

    public static String getFilterScreenTitle() {
        return Settings.getLocalizedString("SEMANTICS_filter_screen_filter", R.string.filters);
    }

    public static String getFilterCategoriesTitle() {
        return Settings.getLocalizedString("SEMANTICS_filter_screen_categories", R.string.filters_categories);
    }

    public static String getSearchEventHeader() {
        return Settings.getStringWithDefault("SEMANTICS_search_event_header_M", "");
    }

    public static String getSearchIndexHeader() {
        return Settings.getStringWithDefault("SEMANTICS_search_index_header_M", "");
    }

    public static String getSearchPlaceholder() {
        return Settings.getLocalizedString("SEMANTICS_search_placeholder", R.string.search_hint);
    }

    public static String getAttendeeSearchHeader() {
        return Settings.getString("SEMANTICS_attendee_search_header");
    }

    public static String getLiveStreamPermissionText() {
        return Settings.getLocalizedString("SEMANTICS_session_live_stream_permission",
                R.string.session_live_stream_permission);
    }

    public static String getLiveStreamNotOpenedTitle() {
        return Settings.getLocalizedString("SEMANTICS_session_live_stream_not_opened_yet_title",
                R.string.session_live_stream_not_opened_yet_title);
    }

    public static String getLiveStreamPostText() {
        return Settings.getLocalizedString("SEMANTICS_session_live_stream_composer_post",
                R.string.session_live_stream_composer_post);
    }

    public static String getAttendeeSettingsSectionTitle() {
        return Settings.getLocalizedString("SEMANTICS_settings_attendee_section_title",
                R.string.settings_attendee_section_title);
    }

    public static String getAttendeeSettingsSectionSubtitle() {
        return Settings.getLocalizedString("SEMANTICS_settings_attendee_section_subtitle",
                R.string.settings_attendee_section_subtitle);
    }

    public static String getNotificationSettingsSectionTitle() {
        return Settings.getLocalizedString("SEMANTICS_settings_notification_section_title",
                R.string.settings_notification_section_title);
    }

    public static String getActionLinksDisabledTitle() {
        return Settings.getLocalizedString("SEMANTICS_action_links_disabled_title", R.string.action_links_disabled_title);
    }

    /**
     * Returns the localized message for a text field that is too short
     *
     * @param minLength the minimum length of the text
     * @return a string
     */
    public static String getCreateAccountTextMessage(int minLength) {
        // Get the message to show
        String message = Settings.getLocalizedString(
                "SEMANTICS_create_account_text_short_message",
                R.string.create_account_text_short_message);

        // Return the formatted string
        return message.replace("{:minLength:}", Integer.toString(minLength));
    }

    public static String getLinkedinActionText(String label) {
        return Settings.getLocalizedString("SEMANTICS_detail_" + label + "_action_view_linkedin",
                R.string.visit_linkedin);
    }

    /**
     * This is the subtitle form of getDetailTitle, building SEMANTICS_detail_<type>_<lowercased
     * key>_subtitle with the same null and locale behaviour. With type "event" it builds the same
     * key as getEventDetailSubtitle for the same value.
     */
    public static String getDetailSubtitle(String type, String key) {
        return Settings.getString("SEMANTICS_detail_" + type +
                "_" +
                key.toLowerCase() +
                "_subtitle");
    }

    public static String getPasswordlessLoginSentMessage() {
        return Settings.getLocalizedString("SEMANTICS_account_help_action_passwordless_login_sent",
                R.string.account_help_action_passwordless_login_sent);
    }

    public static String getNoPermissionMessage() {
        return Settings.getLocalizedString("SEMANTICS_action_no_permission_message",
                R.string.action_no_permission_message);
    }

    public static String getFavoriteConflictUnfavoriteMessage() {
        // The favorite and registration conflict texts come in pairs, one for the undo action and
        // one for the do action. Each pair has its own keys and same-named resources, so changing
        // the favorite wording leaves the registration wording as it was.
        return Settings.getLocalizedString("SEMANTICS_favorite_conflict_alert_message_unfavorite",
                R.string.SEMANTICS_favorite_conflict_alert_message_unfavorite);
    }

    public static String getFavoriteConflictFavoriteMessage() {
        return Settings.getLocalizedString("SEMANTICS_favorite_conflict_alert_message_favorite",
                R.string.SEMANTICS_favorite_conflict_alert_message_favorite);
    }

    public static String getRegistrationConflictUnregisterMessage() {
        return Settings.getLocalizedString("SEMANTICS_registration_conflict_alert_message_unregister",
                R.string.SEMANTICS_registration_conflict_alert_message_unregister);
    }

    public static String getRegistrationConflictRegisterMessage() {
        return Settings.getLocalizedString("SEMANTICS_registration_conflict_alert_message_register",
                R.string.SEMANTICS_registration_conflict_alert_message_register);
    }

    public static String getRegistrationInProgressMessage() {
        // The key names a registration in progress, while the resource passed is the registration
        // pending message. The two names are kept separately.
        return Settings.getLocalizedString("SEMANTICS_registration_conflict_registration_in_progress_alert_message",
                R.string.SEMANTICS_registration_pending_message);
    }

    public static String getRegistrationConflictMultipleTitle() {
        return Settings.getLocalizedString("SEMANTICS_registration_conflict_multiple_alert_title",
                R.string.SEMANTICS_registration_conflict_multiple_alert_title);
    }

    public static String getRegistrationConflictMultipleMessage() {
        return Settings.getLocalizedString("SEMANTICS_registration_conflict_multiple_alert_message",
                R.string.SEMANTICS_registration_conflict_multiple_alert_message);
    }

    public static String getRegistrationConflictRemovalError() {
        return Settings.getLocalizedString("SEMANTICS_registration_conflict_removal_error",
                R.string.SEMANTICS_registration_conflict_removal_error);
    }

    public static String getRegistrationConflictCancelText() {
        // This falls back to the platform resource android.R.string.cancel rather than an app
        // resource. getRegistrationConflictMultipleCancelText does the same, while both proceed
        // buttons use the app's own proceed resource.
        return Settings.getLocalizedString("SEMANTICS_registration_conflict_negative_button_title",
                android.R.string.cancel);
    }

    public static String getRegistrationConflictProceedText() {
        return Settings.getLocalizedString("SEMANTICS_registration_conflict_affirmative_button_title",
                R.string.proceed);
    }

    public static String getRegistrationConflictMultipleCancelText() {
        return Settings.getLocalizedString("SEMANTICS_registration_conflict_multiple_alert_negative_button_title",
                android.R.string.cancel);
    }

    public static String getRegistrationConflictMultipleProceedText() {
        return Settings.getLocalizedString("SEMANTICS_registration_conflict_multiple_alert_affirmative_button_title",
                R.string.proceed);
    }

    public static String getQrAlertInstructions() {
        return Settings.getLocalizedString("SEMANTICS_qr_alert_view_controller_instructions",
                R.string.qr_alert_view_controller_instructions);
    }

    public static String getMediaPlayerError() {
        return Settings.getLocalizedString("SEMANTICS_media_player_error",
                R.string.media_player_error);
    }

    public static String getExportNotesButtonTitle() {
        return Settings.getLocalizedString("SEMANTICS_notes_edit_export_button_title", R.string.export_notes);
    }

    public static String getTagSearchPlaceholder() {
        return Settings.getLocalizedString("SEMANTICS_tag_selection_search_placeholder_text", R.string.hint_search_tags);
    }

    public static String getAccreditationCreditsTabTitle() {
        return Settings.getLocalizedString("SEMANTICS_accreditation_credits_tab_title", R.string.SEMANTICS_accreditation_credits_tab_title);
    }

    public static String getAccreditationClaimTabTitle() {
        return Settings.getLocalizedString("SEMANTICS_accreditation_claim_tab_title", R.string.SEMANTICS_accreditation_claim_tab_title);
    }

    public static String getAccreditationPermissionTitle() {
        // The accreditation states needs-permission, needs-login and needs-favoriting each have a
        // title and subtitle getter, each paired with a resource of the same name as its key.
        return Settings.getLocalizedString("SEMANTICS_accreditation_needs_permission_state_title", R.string.SEMANTICS_accreditation_needs_permission_state_title);
    }

    public static String getAccreditationPermissionSubtitle() {
        return Settings.getLocalizedString("SEMANTICS_accreditation_needs_permission_state_subtitle", R.string.SEMANTICS_accreditation_needs_permission_state_subtitle);
    }

    public static String getAccreditationLoginTitle() {
        return Settings.getLocalizedString("SEMANTICS_accreditation_needs_login_state_title", R.string.SEMANTICS_accreditation_needs_login_state_title);
    }

    public static String getAccreditationLoginSubtitle() {
        return Settings.getLocalizedString("SEMANTICS_accreditation_needs_login_state_subtitle", R.string.SEMANTICS_accreditation_needs_login_state_subtitle);
    }

    public static String getAccreditationFavoritingTitle() {
        return Settings.getLocalizedString("SEMANTICS_accreditation_needs_favoriting_state_title", R.string.SEMANTICS_accreditation_needs_favoriting_state_title);
    }

    public static String getAccreditationFavoritingSubtitle() {
        return Settings.getLocalizedString("SEMANTICS_accreditation_needs_favoriting_state_subtitle", R.string.SEMANTICS_accreditation_needs_favoriting_state_subtitle);
    }

    public static String getSyncFavoritableMessage() {
        return Settings.getLocalizedString("SEMANTICS_sync_favoritable_alert_message",
                R.string.error_favorite_unfavoritable);
    }

    public static String getLoginSupportText() {
        return Settings.getLocalizedString("SEMANTICS_login_dialog_support_text", R.string.sync_email_support);
    }

    public static String getLoginForgotPasswordText() {
        return Settings.getLocalizedString("SEMANTICS_login_dialog_forgot_password_text", R.string.sync_forgot_password);
    }

    public static String getLoginSignUpText() {
        return Settings.getLocalizedString("SEMANTICS_login_dialog_sign_up_text", R.string.sync_new_user_sign_up);
    }

    public static String getLoginAccountHelpText() {
        return Settings.getLocalizedString("SEMANTICS_login_dialog_account_help_text", R.string.sync_account_help);
    }

    public static String getVenueNameFallback() {
        return Settings.getLocalizedString("SEMANTICS_venue_name_fallback", R.string.VenueTBA);
    }

    public static String getVenueMapActionBarText() {
        return Settings.getStringWithDefault("SEMANTICS_actionbar_venue_map_text", "Map");
    }

    public static String getVotingAlreadyVotedMessage() {
        // The default is a fixed English sentence passed straight to getStringWithDefault. No
        // resource stands behind it.
        return Settings.getStringWithDefault("SEMANTICS_voting_already_voted",
                "You already voted in this category, please unselect your vote before.");
    }

    public static String getAddTagDescription() {
        return Settings.getLocalizedString("SEMANITICS_section_add_tag_description",
                R.string.section_add_tag_description);
    }

    public static String getAddTagButtonText() {
        return Settings.getLocalizedString("SEMANITICS_section_add_tag_button", R.string.section_add_tag_button);
    }

    public static String getUpgradeAppMessage() {
        return Settings.getLocalizedString("SEMANITICS_upgrade_app", R.string.error_upgrade_app);
    }

    public static String getCloseAppMessage() {
        return Settings.getLocalizedString("SEMANITICS_close_app_message", R.string.SEMANITICS_close_app_message);
    }

    public static String getCloseAppPositiveText() {
        return Settings.getLocalizedString("SEMANITICS_close_app_positive", R.string.SEMANITICS_close_app_positive);
    }

    public static String getCloseAppNegativeText() {
        return Settings.getLocalizedString("SEMANITICS_close_app_negative", R.string.SEMANITICS_close_app_negative);
    }

    public static String getNetworkDownloadPositiveText() {
        // The network-download dialog title, message, positive text and negative text come from
        // separate keys, as do the snackbar message and button. Each key is paired with a
        // same-named resource, so each piece can be changed without affecting the others.
        return Settings.getLocalizedString("SEMANITICS_dialog_network_download_positive", R.string.SEMANITICS_dialog_network_download_positive);
    }

    public static String getNetworkDownloadTitle() {
        return Settings.getLocalizedString("SEMANITICS_dialog_network_download_title", R.string.SEMANITICS_dialog_network_download_title);
    }

    public static String getNetworkDownloadNegativeText() {
        return Settings.getLocalizedString("SEMANITICS_dialog_network_download_negative", R.string.SEMANITICS_dialog_network_download_negative);
    }

    public static String getNetworkDownloadMessage() {
        return Settings.getLocalizedString("SEMANITICS_dialog_network_download_message", R.string.SEMANITICS_dialog_network_download_message);
    }

    public static String getNetworkDownloadSnackbarButton() {
        return Settings.getLocalizedString("SEMANITICS_snackbar_network_download_button",
                R.string.SEMANITICS_snackbar_network_download_button);
    }

    public static String getNetworkDownloadSnackbarMessage() {
        return Settings.getLocalizedString("SEMANITICS_snackbar_network_download_message",
                R.string.SEMANITICS_snackbar_network_download_message);
    }

    public static String getPasswordsMismatchMessage() {
        return Settings.getLocalizedString("SEMANTICS_create_account_passwords_mismatch_message",
                R.string.create_account_passwords_mismatch_message);
    }

    public static String getEmailInvalidFormatMessage() {
        return Settings.getLocalizedString("SEMANTICS_create_account_email_invalid_format_message",
                R.string.create_account_email_invalid_format_message);
    }

    public static String getCreateAccountSubmitText() {
        return Settings.getLocalizedString("SEMNATICS_create_account_submit_button_title",
                R.string.create_account_btn);
    }

    public static String getConfirmPasswordHint() {
        return Settings.getLocalizedString("SEMANTICS_create_account_field_confirm_password_default_hint_text",
                R.string.create_account_field_confirm_password_default_hint_text);
    }

    public static String getAccountNumberInvalidMessage() {
        return Settings.getLocalizedString("SEMANTICS_create_account_number_invalid_message",
                R.string.create_account_number_invalid_message);
    }

    public static String getPasswordlessLoginButtonText() {
        return Settings.getLocalizedString("SEMANTICS_account_help_action_passwordless_login_button",
                R.string.account_help_action_passwordless_login_button);
    }

    public static String getActionLinksDisabledMessage() {
        return Settings.getLocalizedString("SEMANTICS_action_links_disabled_message",
                R.string.action_links_disabled_message);
    }

    /**
     * This applies the same {:minLength:} substitution as getCreateAccountNumberMessage to the
     * short-password message. For example, minLength 8 replaces every occurrence of the token with
     * "8".
     */
    public static String getCreateAccountPasswordMessage(int minLength) {
        // Get the message to show
        String message = Settings.getLocalizedString(
                "SEMANTICS_create_account_password_short_message",
                R.string.create_account_password_short_message);

        // Return the formatted string
        return message.replace("{:minLength:}", Integer.toString(minLength));
    }

    public static String getEmailActionText(String label) {
        return Settings.getLocalizedString("SEMANTICS_detail_" + label + "_action_exchange_email",
                R.string.email);
    }

    /**
     * Two tokens are filled in order: first {:fieldTitle:}, then {:matchingFieldTitle:}. For
     * example, "Password" and "Confirm password" take the places of the two tokens. Because the
     * replacements run in sequence, a first title that itself contains the second token's text is
     * also rewritten by the second replace.
     */
    public static String getConfirmFieldsMismatchMessage(String fieldTitle, String matchingFieldTitle) {
        // Make sure we have valid strings to work with
        fieldTitle = fieldTitle == null ? "" : fieldTitle;
        // String.replace throws NullPointerException when the replacement is null. Mapping a null
        // title to an empty string instead deletes its token, and with both titles null both
        // tokens are removed.
        matchingFieldTitle = matchingFieldTitle == null ? "" : matchingFieldTitle;

        // Return the formatted string
        return Settings.getLocalizedString(
                "SEMANTICS_create_account_confirm_fields_mismatch_message",
                R.string.create_account_field_mismatch_message)
                .replace("{:fieldTitle:}", fieldTitle)
                .replace("{:matchingFieldTitle:}", matchingFieldTitle);
    }

    public static String getAccreditationFeedbackHeader() {
        return Settings.getLocalizedString("SEMANTICS_accreditation_feedback_header_title",
                R.string.SEMANTICS_accreditation_feedback_header_title);
    }

    public static String getAccreditationCertificatesHeader() {
        return Settings.getLocalizedString(
                "SEMANTICS_accreditation_certificates_header_title",
                R.string.SEMANTICS_accreditation_certificates_header_title);
    }

    public static String getAccreditationRequestHeader() {
        return Settings.getLocalizedString("SEMANTICS_accreditation_request_header_title",
                R.string.SEMANTICS_accreditation_request_header_title);
    }

    public static String getAccreditationOverallFeedbackTitle() {
        return Settings.getLocalizedString("SEMANTICS_accreditation_overall_feedback_title",
                R.string.SEMANTICS_accreditation_overall_feedback_title);
    }

    public static String getAccreditationOverallFeedbackSubtitle() {
        return Settings.getLocalizedString("SEMANTICS_accreditation_overall_feedback_subtitle",
                R.string.SEMANTICS_accreditation_overall_feedback_subtitle);
    }

    public static String getAccreditationTotalCreditTitle() {
        return Settings.getLocalizedString("SEMANTICS_accreditation_total_credit_title",
                R.string.SEMANTICS_accreditation_total_credit_title);
    }

    public static String getCertificateTypeOneRequestTitle() {
        // Type one, type two and attendance certificate request titles each have a fixed key and
        // resource, with no method taking the certificate type as a parameter. A further type
        // needs its own getter with its own key.
        return Settings.getLocalizedString(
                "SEMANTICS_accreditation_certificate_type_one_request_title",
                R.string.SEMANTICS_accreditation_certificate_type_one_request_title);
    }

    public static String getCertificateTypeTwoRequestTitle() {
        return Settings.getLocalizedString(
                "SEMANTICS_accreditation_certificate_type_two_request_title",
                R.string.SEMANTICS_accreditation_certificate_type_two_request_title);
    }

    public static String getCertificateAttendanceRequestTitle() {
        return Settings.getLocalizedString(
                "SEMANTICS_accreditation_certificate_type_attendance_request_title",
                R.string.SEMANTICS_accreditation_certificate_type_attendance_request_title);
    }

    public static String getCertificateRequestFailedTitle() {
        return Settings.getLocalizedString(
                "SEMANTICS_accreditation_certificate_request_failed_alert_title",
                R.string.SEMANTICS_accreditation_certificate_request_failed_alert_title);
    }

    public static String getCertificateRequestSubmittedTitle() {
        return Settings.getLocalizedString(
                "SEMANTICS_accreditation_certificate_request_submitted_alert_title",
                R.string.SEMANTICS_accreditation_certificate_request_submitted_alert_title);
    }

    public static String getCertificateRequestSubmittedMessage() {
        return Settings.getLocalizedString(
                "SEMANTICS_accreditation_certificate_request_submitted_alert_message",
                R.string.SEMANTICS_accreditation_certificate_request_submitted_alert_message);
    }

    public static String getAccreditationFeedbackIncompleteTitle() {
        return Settings.getLocalizedString(
                "SEMANTICS_accreditation_overall_feedback_incomplete_title",
                R.string.SEMANTICS_accreditation_overall_feedback_incomplete_title);
    }

    public static String getAccreditationFeedbackIncompleteMessage() {
        return Settings.getLocalizedString(
                "SEMANTICS_accreditation_overall_feedback_incomplete_message",
                R.string.SEMANTICS_accreditation_overall_feedback_incomplete_message);
    }

    public static String getSearchEmptyEventTitle() {
        // Event, event type, venue and attendee each have their own empty-search title and
        // subtitle keys. All four titles pass search_empty_title and all four subtitles pass
        // search_empty_subtitle, so only the configured keys can set them apart.
        return Settings.getLocalizedString("SEMANTICS_search_empty_event_title",
                R.string.search_empty_title);
    }

    public static String getSearchEmptyEventSubtitle() {
        return Settings.getLocalizedString("SEMANTICS_search_empty_event_subtitle",
                R.string.search_empty_subtitle);
    }

    public static String getSearchEmptyEventTypeTitle() {
        return Settings.getLocalizedString("SEMANTICS_search_empty_event_type_title",
                R.string.search_empty_title);
    }

    public static String getSearchEmptyEventTypeSubtitle() {
        return Settings.getLocalizedString("SEMANTICS_search_empty_event_type_subtitle",
                R.string.search_empty_subtitle);
    }

    public static String getSearchEmptyVenueTitle() {
        return Settings.getLocalizedString("SEMANTICS_search_empty_venue_title",
                R.string.search_empty_title);
    }

    public static String getSearchEmptyVenueSubtitle() {
        return Settings.getLocalizedString("SEMANTICS_search_empty_venue_subtitle",
                R.string.search_empty_subtitle);
    }

    public static String getSearchEmptyAttendeeTitle() {
        return Settings.getLocalizedString("SEMANTICS_search_empty_attendee_title",
                R.string.search_empty_title);
    }

    public static String getSearchEmptyAttendeeSubtitle() {
        return Settings.getLocalizedString("SEMANTICS_search_empty_attendee_subtitle",
                R.string.search_empty_subtitle);
    }

    public static String getLogoutSwitchEventsText() {
        return Settings.getLocalizedString("SEMANTICS_logout_switch_events", R.string.logout_switch_events);
    }

    public static String getVenueDirectionsAction() {
        return Settings.getLocalizedString("SEMANTICS_detail_venue_action_get_directions",
                R.string.Directions);
    }

    /**
     * Returns the localized message for an email that is too short
     *
     * @param minLength the minimum length of the email
     * @return a string
     */
    public static String getCreateAccountEmailMessage(int minLength) {
        // Get the message to show
        String message = Settings.getLocalizedString(
                "SEMANTICS_create_account_email_short_message",
                R.string.create_account_email_short_message);

        // Return the formatted string
        return message.replace("{:minLength:}", Integer.toString(minLength));
    }

    public static String getCallActionText(String label) {
        return Settings.getLocalizedString("SEMANTICS_detail_" + label + "_action_call",
                R.string.Call);
    }

    public static String getAroundMeToggleText() {
        return Settings.getLocalizedString("SEMANTICS_around_me_toggle", R.string.around_me_venue_toggle);
    }

    public static String getWebsiteActionText(String label) {
        return Settings.getLocalizedString("SEMANTICS_detail_" + label + "_action_visit_website",
                R.string.visit_website);
    }

    public static String getBeaconInRangeTitle() {
        return Settings.getLocalizedString("SEMANTICS_beacon_in_range_title", R.string.around_me_venue_empty_title);
    }

    public static String getMusicActionText(String label) {
        return Settings.getLocalizedString("SEMANTICS_detail_" + label + "_action_play_music",
                R.string.Listen);
    }

    public static String getAttendeeCategorySelectionMessage() {
        return Settings.getLocalizedString("SEMANTICS_attendee_category_selection_message",
                R.string.attendee_profile_select_categories_message);
    }

    public static String getGooglePlayActionText(String label) {
        return Settings.getLocalizedString("SEMANTICS_detail_" + label + "_action_google_play",
                R.string.eventdetail_action_google_play);
    }

    public static String getLoginTitle() {
        // This passes the same login_to_your_account resource as getMyProfileLoginTitle under its
        // own key, so changing that resource affects both getters.
        return Settings.getLocalizedString("SEMANTICS_login_title", R.string.login_to_your_account);
    }

    public static String getWatchVideoActionText(String label) {
        return Settings.getLocalizedString("SEMANTICS_detail_" + label + "_action_watch_video",
                R.string.Play_Video);
    }

    public static String getUsernameHint() {
        return Settings.getLocalizedString("SEMANTICS_login_hint_username", R.string.attendee_auth_username);
    }

    /**
     * Unlike getAllCategoryText, the default comes from the caller, so each call site chooses its
     * own default text for the event category all-cell. getIndexCategoryAllText does the same for
     * the index key.
     */
    public static String getEventCategoryAllText(String defaultString) {
        return Settings.getStringWithDefault("SEMANTICS_event_category_all_cell_text", defaultString);
    }

    public static String getPasswordHint() {
        return Settings.getLocalizedString("SEMANTICS_login_hint_password", R.string.attendee_auth_password);
    }

    public static String getFavoriteAddText(String label) {
        return Settings.getLocalizedString("SEMANTICS_detail_" + label + "_favorite_add",
                R.string.add_to_my_favorites);
    }

    public static String getScannerLoginMethodText() {
        // The default is the literal "Scanner", passed to getStringWithDefault in place of a
        // resource.
        return Settings.getStringWithDefault("SEMANTICS_login_method_scanner", "Scanner");
    }

    public static String getFavoriteAddedText(String label) {
        return Settings.getLocalizedString("SEMANTICS_detail_" + label + "_favorite_added",
                R.string.added_to_my_favorites);
    }

    public static String getMandatoryUsernameError() {
        return Settings.getLocalizedString("SEMANTICS_login_error_mandatory_username",
                R.string.attendee_signin_mandatory_username);
    }

    public static String getIndexCategoryAllText(String defaultString) {
        return Settings.getStringWithDefault("SEMANTICS_index_category_all_cell_text", defaultString);
    }

    public static String getMandatoryPasswordError() {
        return Settings.getLocalizedString("SEMANTICS_login_error_mandatory_password",
                R.string.attendee_signin_mandatory_password);
    }

    /**
     * Returns the connect text configured for the given network, or
     * the network's default activation title
     *
     * @param network the network type
     * @return a string
     */
    public static String getConnectTextForNetwork(String network) {
        // The default is itself a lookup. network is compared with
        // SocialNetwork.LINKEDIN.toString() to choose the LinkedIn or facebook activation-title
        // resource for the shared intro-title key, and that result becomes the default for the
        // per-network key. Any string other than the LinkedIn one selects the facebook resource.
        // The per-network key is the prefix followed by network verbatim. A null network throws at
        // equals, and the inner lookup runs on every call.
        return Settings.getStringWithDefault("SEMANTICS_share_my_schedule_intro_connect_text_" + network,
                Settings.getLocalizedString("SEMANTICS_share_my_schedule_intro_title",
                        network.equals(SocialNetwork.LINKEDIN.toString()) ?
                                R.string.share_my_sched_activate_title_linkedin :
                                R.string.share_my_sched_activate_title_facebook));
    }

    public static String getLoginFailureMessage() {
        return Settings.getLocalizedString("SEMANTICS_login_dialog_failure_dialog_message",
                R.string.login_password_error_message);
    }

    /**
     * Returns the "see who's here" text configured for the given network, or
     * the network's default activation subtitle
     *
     * @param network the network type
     * @return a string
     */
    public static String getSeeWhosHereText(String network) {
        // This has the same two-level shape as getConnectTextForNetwork, using the intro
        // description key and the activation subtitle resources. The same LinkedIn-or-otherwise
        // choice, eager inner lookup and null behaviour apply.
        return Settings.getStringWithDefault("SEMANTICS_share_my_schedule_intro_see_whos_here_text_" + network,
                Settings.getLocalizedString("SEMANTICS_share_my_schedule_intro_desc",
                        network.equals(SocialNetwork.LINKEDIN.toString()) ?
                                R.string.share_my_sched_activate_subtitle_linkedin :
                                R.string.share_my_sched_activate_subtitle_facebook));
    }

    public static String getGenericLoginErrorMessage() {
        return Settings.getLocalizedString("SEMANTICS_login_error_generic_message",
                R.string.login_failed_generic_msg);
    }

    /**
     * Here the network string goes straight into the getLocalizedString key, and the resource is
     * chosen the same LinkedIn-or-otherwise way, so there is one lookup instead of a nested pair.
     * A null network still throws at equals.
     */
    public static String getConnectButtonTitle(String network) {
        return Settings.getLocalizedString("SEMANTICS_share_my_schedule_connect_button_title_" + network,
                network.equals(SocialNetwork.LINKEDIN.toString()) ?
                        R.string.share_my_sched_linkedin :
                        R.string.share_my_sched_facebook);
    }

    public static String getLoginInfoInstructions() {
        // The login info instructions and login subtitle instructions pass the empty_view_login
        // title and subtitle resources respectively, each under its own key.
        return Settings.getLocalizedString("SEMANTICS_login_info_instructions", R.string.empty_view_login_title);
    }

    /**
     * This builds the same key as getDetailTitle("event", type). For example, "Speakers" gives
     * SEMANTICS_detail_event_speakers_title. A null type throws at toLowerCase, and lowercasing
     * follows the default locale.
     */
    public static String getEventDetailTitle(String type) {
        return Settings.getString("SEMANTICS_detail_event_" + type.toLowerCase() + "_title");
    }

    public static String getLoginSubtitleInstructions() {
        return Settings.getLocalizedString("SEMANTICS_login_subtitle_info_instructions",
                R.string.empty_view_login_subtitle);
    }

    /**
     * This builds the same key as getDetailSubtitle("event", type), with the same null and locale
     * behaviour.
     */
    public static String getEventDetailSubtitle(String type) {
        return Settings.getString("SEMANTICS_detail_event_" + type.toLowerCase() + "_subtitle");
    }

    public static String getDeepLinkTitle() {
        return Settings.getLocalizedString("SEMANTICS_attendee_deep_link_title",
                R.string.SEMANTICS_attendee_deep_link_title);
    }

    public static String getAttendeeLoginButtonTitle() {
        return Settings.getLocalizedString("SEMANTICS_attendee_login_button_title",
                R.string.attendee_list_login);
    }

    public static String getNoPermissionAttendeeList() {
        return Settings.getLocalizedString("SEMANTICS_no_permission_attendee_list",
                R.string.no_permission_attendee_list);
    }

    /**
     * This passes the no_permission_attendee_list resource, as getNoPermissionAttendeeList does,
     * but under its own key. The two share a resource argument while staying separately
     * configurable.
     */
    public static String getAttendeesPermissionSubtitle() {
        return Settings.getLocalizedString("SEMANTICS_attendees_permission_view_subtitle",
                R.string.no_permission_attendee_list);
    }

    public static String getAttendeeListNoBadge() {
        return Settings.getLocalizedString("SEMANTICS_attendee_list_no_badge",
                R.string.attendee_list_no_badge);
    }

    public static String getOptedOutAttendeeName() {
        return Settings.getLocalizedString("SEMANTICS_opted_out_attendee_name",
                R.string.SEMANTICS_opted_out_attendee_name);
    }

    public static String getLoginPromptTitle() {
        return Settings.getLocalizedString("SEMANTICS_login_prompt_title",
                R.string.dialog_fav_login_msg);
    }

    public static String getLoginPromptSubtitle() {
        return Settings.getLocalizedString("SEMANTICS_login_prompt_subtitle",
                R.string.dialog_msg_features);
    }

    public static String getAccreditationCreditsHeader() {
        return Settings.getStringWithDefault("SEMANTICS_accreditation_credits_header", "");
    }

    /**
     * This reads the same key and resource as getFacebookUserFriendsDeniedMessage, so the two
     * return the same text.
     */
    public static String getFriendsPermissionError() {
        return Settings.getLocalizedString("SEMANTICS_facebook_permission_user_friends_denied",
                R.string.facebook_permission_user_friends_denied);
    }

    /**
     * This reads the same key and resource as getFacebookPublicProfileDeniedMessage, so a key
     * change must be made in both.
     */
    public static String getProfilePermissionError() {
        return Settings.getLocalizedString("SEMANTICS_facebook_permission_public_profile_denied",
                R.string.facebook_permission_public_profile_denied);
    }

    /**
     * May hold the {:INFO_event_name:} placeholder, which the caller fills in.
     */
    public static String getInviteMessage() {
        return Settings.getStringWithDefault("SEMANTICS_facebook_invite_message", "");
    }

    /**
     * Defaults to the {:INFO_event_name:} placeholder, which the caller fills in.
     */
    public static String getShareEventName() {
        return Settings.getStringWithDefault("SEMANTICS_facebook_share_event_name", "{:INFO_event_name:}");
    }

    public static String getStatusTitle() {
        // An empty string is the default passed, so no resource backs the status title.
        return Settings.getStringWithDefault("SEMANTICS_status_title", "");
    }
}
