/*
 * Static, stateless accessors that turn named settings into typed values. Each method builds a
 * fixed "CONFIG_" key, passes it with a default to Settings and mostly returns the result
 * unchanged. Nothing is cached, so every call reads Settings again and sees the latest value. A
 * few methods do more: the question-id getters map negative ids to null, the injected-favorites
 * getter parses numbers and drops bad ones, and the class getters load a class by name through
 * getClassSetting. Some methods build the key from their argument, so one method serves a family
 * of settings.
 */
package com.pritelor.config;

import android.text.TextUtils;

import com.selbero.azimov.Settings;
import com.selbero.azimov.util.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's switches, limits and URLs. Each getter reads one "CONFIG_" setting (Settings: event
 * database or resources, optionally prefixed with ANDROID_) and falls back to the default shown.
 * URL settings are plain settings too, so they can be pointed at another server.
 */
public class AppConfig {

    /**
     * Class settings hold a fully qualified class name; a name that cannot be loaded gives null.
     */
    private static Class<?> getClassSetting(String key, String defaultName) {
        // An empty or null name returns null before any lookup, so with a null default, as in
        // getFavoriteSyncGetmyeventsClass, an unset key never reaches Class.forName.
        String name = Settings.getString(key, defaultName);
        if (TextUtils.isEmpty(name)) {
            return null;
        }
        try {
            // Class.forName loads and also initializes the class, so looking up a configured name
            // runs that class's static initializers the first time.
            return Class.forName(name);
        } catch (ClassNotFoundException ex) {
            // A name that cannot be found is logged and turned into null, so callers must
            // null-check the result even when the default name was used.
            Logger.error("AppConfig", "getClassSetting", ex);
            return null;
        }
    }

    /**
     * The about screen's sections as a JSON array string; the caller passes its own default.
     */
    public static String getAboutSections(String defaultSections) {
        return Settings.getString("CONFIG_about_sections", defaultSections);
    }

    /**
     * Null when no question id is configured.
     */
    public static Integer getAccreditationCertificateTypeOneRequestQuestionId() {
        // Negative means unset: an absent key gives -1 and then null; a configured 0 passes, since
        // 0 is not below 0, and 42 becomes Integer 42 by autoboxing.
        int id = Settings.getInteger("CONFIG_accreditation_certificate_type_one_request_question_id", -1);
        return id < 0 ? null : id;
    }

    public static Integer getAccreditationCertificateTypeTwoRequestQuestionId() {
        // Same mapping as the type-one getter, on its own key: a configured -5 gives null and 17
        // gives 17.
        int id = Settings.getInteger("CONFIG_accreditation_certificate_type_two_request_question_id", -1);
        return id < 0 ? null : id;
    }

    /**
     * Event serials, comma separated, that are always offered for feedback as if favorited.
     * Empty when unset; entries that are not numbers are skipped.
     */
    public static List<Long> getEventFeedbackInjectedFavorites() {
        // A new list is built on each call, so a caller may change it without affecting later
        // calls, and the method never returns null.
        List<Long> serials = new ArrayList<>();
        // With the null default an unset key skips the loop entirely and the empty list is
        // returned.
        String[] values = Settings.getStringArray("CONFIG_event_feedback_injected_favorites", null);
        if (values != null) {
            for (String value : values) {
                try {
                    // Each entry is trimmed first, so " 12" parses to 12; Long.parseLong rejects
                    // empty text, decimals such as "1.5" and values beyond Long.MAX_VALUE, all of
                    // which land in the catch.
                    serials.add(Long.parseLong(value.trim()));
                } catch (NumberFormatException ex) {
                    // A bad entry is logged and skipped while the rest are still collected:
                    // entries "12", "x", "7" give [12, 7].
                    Logger.error("AppConfig", "getEventFeedbackInjectedFavorites", ex);
                }
            }
        }
        // Order follows the setting and duplicates are kept, so entries "3" and "3" give [3, 3].
        return serials;
    }

    /**
     * A custom request class for the "my events" download; null (the default) uses the plain
     * JSON request.
     */
    public static Class getFavoriteSyncGetmyeventsClass() {
        // Returns null both when the key is unset and when the configured name fails to load, so
        // callers cannot tell those two cases apart.
        return getClassSetting("CONFIG_favorite_sync_getmyevents_class", null);
    }

    /**
     * The main activity started after loading.
     */
    public static Class getLoaderClass() {
        // A configured name replaces the default entirely; if it cannot be loaded the result is
        // null, with no fall back to the default loader class.
        return getClassSetting("CONFIG_loader_class", "com.selbero.azimov.Loader");
    }

    /**
     * The legacy multi-event picker activity.
     */
    public static Class getMultieventPickerClass() {
        // The default class name is used only when the key is unset; a configured name that fails
        // to load gives null.
        return getClassSetting("CONFIG_multievent_picker_class",
                "com.selbero.azimov.multievent.MultiEventActivity");
    }

    /**
     * The message shown when an unfavoritable item is tapped, one setting per (negative) id.
     */
    public static String getUnfavoritableOnFavoriteMessage(int favoriteId) {
        // The id is appended as decimal text, so -3 reads
        // CONFIG_unfavoritable_on_favorite_message_-3; the default passed is the empty string
        // rather than null.
        return Settings.getString("CONFIG_unfavoritable_on_favorite_message_" + favoriteId, "");
    }

    /**
     * Whether the multi-event catalog also lists past events.
     */
    public static boolean isShowPreviousEvents() {
        return Settings.getBoolean("CONFIG_show_previous_events", false);
    }

    /**
     * The LinkedIn OAuth scope, "+" separated; null when not configured.
     */
    public static String linkedinScope() {
        // The null default means callers must test for null before using the scope string.
        return Settings.getString("CONFIG_linkedin_scope", null);
    }

    /**
     * The LinkedIn profile fields requested, in LinkedIn's field selector syntax; they cover the
     * paths the profile import reads.
     */
    public static String linkedinProfileFields() {
        // A configured value replaces the whole default list, so any field the profile import
        // still reads must be repeated in it.
        return Settings.getString("CONFIG_linkedin_profile_fields",
                "first-name,last-name,positions,picture-url,picture-urls::(original),summary,"
                        + "public-profile-url,location,skills,email-address");
    }

    /**
     * The title of the registration cut-off alert; the caller's default when not configured.
     */
    public static String getRegistrationCutoffTitleOrDefault(String defaultTitle) {
        // Shares its key with getRegistrationCutoffTitle, which passes an empty string as the
        // default instead of a caller-supplied one.
        return Settings.getString("CONFIG_registration_cutoff_title", defaultTitle);
    }

    /**
     * Seconds before an event's start at which registration closes; 0 keeps it open until the
     * start.
     */
    public static long getRegistrationCutoffTimeStartBuffer() {
        // Read as a long with no range check, so a negative configured value is returned
        // unchanged.
        return Settings.getLong("CONFIG_registration_cutoff_time_start_buffer", 0L);
    }

    /**
     * The ORDER BY of the schedule; the caller's default when not configured.
     */
    public static String getScheduleSortOrderOrDefault(String defaultOrder) {
        // The ordering text is handed back without validation, so whatever is configured reaches
        // the caller verbatim.
        return Settings.getString("CONFIG_schedule_sort_order", defaultOrder);
    }

    /**
     * Whether sharing LinkedIn connections is offered after a LinkedIn login.
     */
    public static boolean isRecommendedLinkedIn() {
        return Settings.getBoolean("CONFIG_recommended_linkedin", false);
    }

    /**
     * Delegates with false, so both overloads read the same key and differ only in the fallback
     * used when it is unset.
     */
    public static boolean isFeedbackEnableAutoSync() {
        return isFeedbackEnableAutoSync(false);
    }

    /**
     * The caller's default applies when the setting is absent.
     */
    public static boolean isFeedbackEnableAutoSync(boolean defaultValue) {
        return Settings.getBoolean("CONFIG_feedback_enable_auto_sync", defaultValue);
    }

    /**
     * Per row type ("event", "index", "venue"): whether the favorite control is shown with a
     * separator.
     */
    public static boolean isEnableFavoriteSeparatorFor(String type) {
        // The type is spliced into the key: "venue" reads
        // CONFIG_enable_favorite_separator_for_venue; any other string gives false unless that
        // exact key is configured.
        return Settings.getBoolean("CONFIG_enable_favorite_separator_for_" + type, false);
    }

    /**
     * Per details display type: whether its rows show a thumbnail.
     */
    public static boolean isShowRowThumbnail(String displayType) {
        // The display type sits mid-key: "event" reads CONFIG_show_event_row_thumbnail, the same
        // key as isShowEventRowThumbnail, and "venue" the same key as isShowVenueRowThumbnail.
        return Settings.getBoolean("CONFIG_show_" + displayType + "_row_thumbnail", false);
    }

    /**
     * The caller supplies the fallback, so different screens can default differently while sharing
     * one key.
     */
    public static boolean isEventListEnableScrollAlphaIndexer(boolean defaultValue) {
        return Settings.getBoolean("CONFIG_event_list_enable_scroll_alpha_indexer", defaultValue);
    }

    /**
     * Has its own key, separate from the scroll alpha indexer flag, so header and indexer can be
     * switched on independently.
     */
    public static boolean isEventListEnableAlphaHeader(boolean defaultValue) {
        return Settings.getBoolean("CONFIG_event_list_enable_alpha_header", defaultValue);
    }

    /**
     * Per list type: whether the top filter is applied.
     */
    public static boolean isEnableTopFilter(String listType) {
        // The list type is appended: "schedule" reads CONFIG_enable_top_filter_schedule, a
        // different key from the one isEnableScheduleTabTopFilter reads.
        return Settings.getBoolean("CONFIG_enable_top_filter_" + listType, false);
    }

    /**
     * The about-screen flags that follow each pass false as the default, so every one of them
     * reads false until its own key is set.
     */
    public static boolean isAboutDisplayAppSettings() {
        return Settings.getBoolean("CONFIG_about_display_app_settings", false);
    }

    public static boolean isAboutDisplayPoweredBy() {
        return Settings.getBoolean("CONFIG_about_display_powered_by", false);
    }

    public static boolean isAboutDisplayRateThisApp() {
        return Settings.getBoolean("CONFIG_about_display_rate_this_app", false);
    }

    public static boolean isAboutDisplaySendFeedback() {
        return Settings.getBoolean("CONFIG_about_display_send_feedback", false);
    }

    public static boolean isAboutDisplayTellAFriend() {
        return Settings.getBoolean("CONFIG_about_display_tell_a_friend", false);
    }

    public static boolean isAboutSectionsShowLeftImage() {
        return Settings.getBoolean("CONFIG_about_sections_show_left_image", false);
    }

    public static String getAccreditationCertificateEndpoint() {
        // A pattern with one %s: filling it with "abc" gives
        // v1/accreditation/abc/certificate/claim/, a relative path with no leading slash.
        return Settings.getString("CONFIG_accreditation_certificate_endpoint", "v1/accreditation/%s/certificate/claim/");
    }

    public static String getAccreditationCertificateTypeAttendance() {
        // The three certificate type names default to empty strings, so an unset type compares
        // unequal to any real name without needing a null check.
        return Settings.getString("CONFIG_accreditation_certificate_type_attendance", "");
    }

    public static String getAccreditationCertificateTypeOne() {
        return Settings.getString("CONFIG_accreditation_certificate_type_one", "");
    }

    public static String getAccreditationCertificateTypeTwo() {
        return Settings.getString("CONFIG_accreditation_certificate_type_two", "");
    }

    public static boolean isAccreditationEmailCertificateRequest() {
        return Settings.getBoolean("CONFIG_accreditation_email_certificate_request", false);
    }

    public static boolean isAccreditationOverallFeedbackRequired() {
        return Settings.getBoolean("CONFIG_accreditation_overall_feedback_required", false);
    }

    public static int getAccreditationOverallFeedbackSet() {
        // Unlike the request question ids, -1 is returned as is rather than mapped to null, so
        // callers must treat it as the unset marker themselves.
        return Settings.getInteger("CONFIG_accreditation_overall_feedback_set", -1);
    }

    public static boolean isAccreditationRequirePermissionForCertificate() {
        return Settings.getBoolean("CONFIG_accreditation_require_permission_for_certificate", false);
    }

    public static boolean isAccreditationTotalCreditsSliderAdjustable() {
        return Settings.getBoolean("CONFIG_accreditation_total_credits_slider_adjustable", false);
    }

    public static String getAccreditationValidRolesCertificateSection() {
        // The certificate role lists all default to empty strings, not null, and are returned
        // unparsed.
        return Settings.getString("CONFIG_accreditation_valid_roles_certificate_section", "");
    }

    public static String getAccreditationValidRolesCertificateTypeAttendance() {
        return Settings.getString("CONFIG_accreditation_valid_roles_certificate_type_attendance", "");
    }

    public static String getAccreditationValidRolesCertificateTypeOne() {
        return Settings.getString("CONFIG_accreditation_valid_roles_certificate_type_one", "");
    }

    public static String getAccreditationValidRolesCertificateTypeTwo() {
        return Settings.getString("CONFIG_accreditation_valid_roles_certificate_type_two", "");
    }

    public static boolean isActionbarShowVenueMapText() {
        return Settings.getBoolean("CONFIG_actionbar_show_venue_map_text", false);
    }

    public static boolean isActionsEnableLeaderboard() {
        return Settings.getBoolean("CONFIG_actions_enable_leaderboard", false);
    }

    public static boolean isActionsEnableRules() {
        return Settings.getBoolean("CONFIG_actions_enable_rules", false);
    }

    public static boolean isActionsEnabled() {
        // Read on its own key; the other actions flags are not gated by it here, so each one is
        // read independently.
        return Settings.getBoolean("CONFIG_actions_enabled", false);
    }

    public static boolean isActionsFeedbackActionEnabled() {
        return Settings.getBoolean("CONFIG_actions_feedback_action_enabled", false);
    }

    public static boolean isActionsForceLeaderboardEnabled() {
        return Settings.getBoolean("CONFIG_actions_force_leaderboard_enabled", false);
    }

    public static boolean isActionsHeaderShowRank() {
        // The rank and score header flags use separate keys and can both be on at once.
        return Settings.getBoolean("CONFIG_actions_header_show_rank", false);
    }

    public static boolean isActionsHeaderShowScore() {
        return Settings.getBoolean("CONFIG_actions_header_show_score", false);
    }

    public static boolean isActionsShowPointsOnDetail() {
        return Settings.getBoolean("CONFIG_actions_show_points_on_detail", false);
    }

    public static boolean isActionsShowScanButtonInBottomBar() {
        // Three scan button placements, bottom bar, detail and main, each have their own key with
        // a false default.
        return Settings.getBoolean("CONFIG_actions_show_scan_button_in_bottom_bar", false);
    }

    public static boolean isActionsShowScanButtonOnDetail() {
        return Settings.getBoolean("CONFIG_actions_show_scan_button_on_detail", false);
    }

    public static boolean isActionsShowScanButtonOnMain() {
        return Settings.getBoolean("CONFIG_actions_show_scan_button_on_main", false);
    }

    public static boolean isAddFavoriteToFeedback() {
        return Settings.getBoolean("CONFIG_add_favorite_to_feedback", false);
    }

    public static String getAddTagsSearchLimit() {
        // The limit comes back as text, "50" by default; callers needing a number must parse it,
        // and nothing here catches a non-numeric configured value.
        return Settings.getString("CONFIG_add_tags_search_limit", "50");
    }

    public static boolean isAdvertisingPageMatchesEnabled() {
        return Settings.getBoolean("CONFIG_advertising_page_matches_enabled", false);
    }

    public static boolean isAllowInvalidAttendees() {
        return Settings.getBoolean("CONFIG_allow_invalid_attendees", false);
    }

    public static String getAlphabeticalListHeaderDataExtKey() {
        // Names the data-extension field read for alphabetical headers; its default is "header".
        return Settings.getString("CONFIG_alphabetical_list_header_data_ext_key", "header");
    }

    public static boolean isAlphabeticalListHeaderEnabled() {
        return Settings.getBoolean("CONFIG_alphabetical_list_header_enabled", false);
    }

    public static int getAlphabeticalListHeaderMaxLines() {
        return Settings.getInteger("CONFIG_alphabetical_list_header_max_lines", 3);
    }

    public static boolean isAlwaysHideTimezone() {
        return Settings.getBoolean("CONFIG_always_hide_timezone", false);
    }

    public static int getAndroidMediaPlayerAudioBufferSegmentCount() {
        // With the defaults the audio buffer totals 256 segments of 64 KB each, 16384 KB or 16 MB;
        // raising either setting grows that product.
        return Settings.getInteger("CONFIG_android_media_player_audio_buffer_segment_count", 256);
    }

    public static int getAndroidMediaPlayerAudioBufferSegmentSizeKb() {
        return Settings.getInteger("CONFIG_android_media_player_audio_buffer_segment_size_kb", 64);
    }

    public static int getAndroidMediaPlayerMinBufferMs() {
        // Defaults are 2500 ms (2.5 s) here and 5000 ms (5 s) for the rebuffer key below; nothing
        // here checks the two against each other.
        return Settings.getInteger("CONFIG_android_media_player_min_buffer_ms", 2500);
    }

    public static int getAndroidMediaPlayerMinRebufferMs() {
        return Settings.getInteger("CONFIG_android_media_player_min_rebuffer_ms", 5000);
    }

    public static boolean isApiAppendLang() {
        // Only the flag is read here; this class appends nothing itself.
        return Settings.getBoolean("CONFIG_api_append_lang", false);
    }

    public static int getApiMaxAttempts() {
        // Default of 3 attempts; a configured 0 or negative value is passed through without
        // clamping.
        return Settings.getInteger("CONFIG_api_max_attempts", 3);
    }

    public static boolean isAttendeeAllowProfileUpload() {
        return Settings.getBoolean("CONFIG_attendee_allow_profile_upload", false);
    }

    public static String getAttendeeBadgeCodeDxKey() {
        // Key of the badge code field; defaults to "badge_code".
        return Settings.getString("CONFIG_attendee_badge_code_dx_key", "badge_code");
    }

    public static boolean isAttendeeCategoriesEnabled() {
        return Settings.getBoolean("CONFIG_attendee_categories_enabled", false);
    }

    public static String getAttendeeDeepLink() {
        // Null when unset, as are the attendee tabs below, so callers must check before use.
        return Settings.getString("CONFIG_attendee_deep_link", null);
    }

    public static boolean isAttendeeJsonDataExtensions() {
        return Settings.getBoolean("CONFIG_attendee_json_data_extensions", false);
    }

    public static boolean isAttendeeMultiProfile() {
        return Settings.getBoolean("CONFIG_attendee_multi_profile", false);
    }

    public static String getAttendeeTabs() {
        return Settings.getString("CONFIG_attendee_tabs", null);
    }

    public static boolean isAttendeesEnableProfileEditing() {
        return Settings.getBoolean("CONFIG_attendees_enable_profile_editing", false);
    }

    public static boolean isAuthorizeMandatory() {
        return Settings.getBoolean("CONFIG_authorize_mandatory", false);
    }

    public static long getAuxAttendeesLifetime() {
        return Settings.getLong("CONFIG_aux_attendees_lifetime", 86400000L);
    }

    public static long getBarcodeScannerRepeatDelayMilliseconds() {
        return Settings.getLong("CONFIG_barcode_scanner_repeat_delay_milliseconds", 2000L);
    }

    public static boolean isBeaconAllEnable() {
        return Settings.getBoolean("CONFIG_beacon_all_enable", false);
    }

    public static boolean isBindTagsOnShareEnabled() {
        return Settings.getBoolean("CONFIG_bind_tags_on_share_enabled", false);
    }

    public static String[] getBottomBarDisplayOptions() {
        // Null, not an empty array, when unset, unlike the registration arrays further down, which
        // default to new String[0].
        return Settings.getStringArray("CONFIG_bottom_bar_display_options", null);
    }

    public static boolean isCategoryColorInScheduleAllowLeftJoin() {
        return Settings.getBoolean("CONFIG_category_color_in_schedule_allow_left_join", false);
    }

    public static boolean isCategoryListHideAllCell() {
        return Settings.getBoolean("CONFIG_category_list_hide_all_cell", false);
    }

    public static String getChangePhotoSources() {
        return Settings.getString("CONFIG_change_photo_sources", null);
    }

    public static boolean isConflictFavoriteCheckEnable() {
        // The favorite and registration conflict checks read separate keys, and the required-only
        // flag is read independently of both.
        return Settings.getBoolean("CONFIG_conflict_favorite_check_enable", false);
    }

    public static boolean isConflictRegistrationCheckRequiredOnly() {
        return Settings.getBoolean("CONFIG_conflict_registration_check_required_only", false);
    }

    public static boolean isConflictRegistrationConflictCheckEnable() {
        return Settings.getBoolean("CONFIG_conflict_registration_conflict_check_enable", false);
    }

    public static JSONArray getCreateAccountFields() {
        // No default is passed here; what an unset key yields depends entirely on
        // Settings.getJSONArray.
        return Settings.getJSONArray("CONFIG_create_account_fields");
    }

    public static long getDatabaseCheckMinDelaySeconds() {
        // Default of 300 seconds, five minutes.
        return Settings.getLong("CONFIG_database_check_min_delay_seconds", 300L);
    }

    public static int getDbDownloadPromptInterval() {
        return Settings.getInteger("CONFIG_db_download_prompt_interval", 1440);
    }

    public static boolean isDetailFeedbackShowAtTimeStart() {
        return Settings.getBoolean("CONFIG_detail_feedback_show_at_time_start", false);
    }

    public static boolean isDetailsEnableBlurredBg() {
        return Settings.getBoolean("CONFIG_details_enable_blurred_bg", false);
    }

    public static boolean isDetailsHeaderPictureZoomIcEnable() {
        return Settings.getBoolean("CONFIG_details_header_picture_zoom_ic_enable", false);
    }

    public static boolean isDetailsTransparentActionBarEnabled() {
        return Settings.getBoolean("CONFIG_details_transparent_action_bar_enabled", false);
    }

    public static boolean isDiscoverShowCountdownTimer() {
        return Settings.getBoolean("CONFIG_discover_show_countdown_timer", false);
    }

    public static String getDiscoverTilePattern() {
        // Null when unset; the pattern text is returned without parsing.
        return Settings.getString("CONFIG_discover_tile_pattern", null);
    }

    public static boolean isDocumentAuthEnabled() {
        return Settings.getBoolean("CONFIG_document_auth_enabled", false);
    }

    public static boolean isDocumentShowNoDoc() {
        return Settings.getBoolean("CONFIG_document_show_no_doc", false);
    }

    public static String getDownloadAppUrl() {
        // An empty string, not null, when unset.
        return Settings.getString("CONFIG_download_app_url", "");
    }

    public static boolean isEnableAttendeeSearch() {
        return Settings.getBoolean("CONFIG_enable_attendee_search", false);
    }

    public static boolean isEnableCategoryColorInSchedule() {
        return Settings.getBoolean("CONFIG_enable_category_color_in_schedule", false);
    }

    public static boolean isEnableCategoryListHeaders() {
        return Settings.getBoolean("CONFIG_enable_category_list_headers", false);
    }

    public static boolean isEnableDetailsHeaderCategoryColor() {
        return Settings.getBoolean("CONFIG_enable_details_header_category_color", false);
    }

    public static boolean isEnableDetailsSubeventHighlightFavorited() {
        return Settings.getBoolean("CONFIG_enable_details_subevent_highlight_favorited", false);
    }

    public static boolean isEnableEventLeftImageInSchedule() {
        return Settings.getBoolean("CONFIG_enable_event_left_image_in_schedule", false);
    }

    public static boolean isEnableEventSearch() {
        return Settings.getBoolean("CONFIG_enable_event_search", false);
    }

    public static boolean isEnableExportNoteGlobal() {
        return Settings.getBoolean("CONFIG_enable_export_note_global", false);
    }

    public static boolean isEnableFavoritesNavbarExportAll() {
        return Settings.getBoolean("CONFIG_enable_favorites_navbar_export_all", false);
    }

    public static boolean isEnableIndexSearch() {
        return Settings.getBoolean("CONFIG_enable_index_search", false);
    }

    public static boolean isEnableLeadGeneration() {
        return Settings.getBoolean("CONFIG_enable_lead_generation", false);
    }

    public static boolean isEnableLoginScanner() {
        return Settings.getBoolean("CONFIG_enable_login_scanner", false);
    }

    public static boolean isEnableQuickPlayScheduleListIcon() {
        // The quick play icon and play flags have separate keys and are read independently.
        return Settings.getBoolean("CONFIG_enable_quick_play_schedule_list_icon", false);
    }

    public static boolean isEnableQuickPlayScheduleListPlay() {
        return Settings.getBoolean("CONFIG_enable_quick_play_schedule_list_play", false);
    }

    public static boolean isEnableReminders() {
        return Settings.getBoolean("CONFIG_enable_reminders", false);
    }

    public static boolean isEnableScheduleTabTopFilter() {
        return Settings.getBoolean("CONFIG_enable_schedule_tab_top_filter", false);
    }

    public static boolean isEnableScheduleTopfilterSelectorRollover() {
        return Settings.getBoolean("CONFIG_enable_schedule_topfilter_selector_rollover", false);
    }

    public static boolean isEnableSearchTopfilters() {
        return Settings.getBoolean("CONFIG_enable_search_topfilters", false);
    }

    public static boolean isEnableShareMySchedule() {
        return Settings.getBoolean("CONFIG_enable_share_my_schedule", false);
    }

    public static boolean isEnableSubcategoryListHeaders() {
        return Settings.getBoolean("CONFIG_enable_subcategory_list_headers", false);
    }

    public static boolean isEnableTablet() {
        return Settings.getBoolean("CONFIG_enable_tablet", false);
    }

    public static boolean isEnableVenueSearch() {
        return Settings.getBoolean("CONFIG_enable_venue_search", false);
    }

    public static String getEvaluationBannerLinkUrl() {
        return Settings.getString("CONFIG_evaluation_banner_link_url", null);
    }

    public static String getEvaluationBannerPictureUrl() {
        return Settings.getString("CONFIG_evaluation_banner_picture_url", null);
    }

    public static boolean isEventActivationDirect() {
        return Settings.getBoolean("CONFIG_event_activation_direct", false);
    }

    public static boolean isEventDetailsScheduleEventShowTimeOnly() {
        return Settings.getBoolean("CONFIG_event_details_schedule_event_show_time_only", false);
    }

    public static String getEventListOrderBy() {
        // The default is the qualified column event.time_start; a configured value replaces it
        // verbatim, including any ASC or DESC suffix.
        return Settings.getString("CONFIG_event_list_order_by", "event.time_start");
    }

    public static boolean isEventRegistrationNoRequest() {
        return Settings.getBoolean("CONFIG_event_registration_no_request", false);
    }

    public static boolean isEventRegistrationPopupEnabled() {
        // The popup flag and its title, positive and negative button flags are four independent
        // keys, all false by default.
        return Settings.getBoolean("CONFIG_event_registration_popup_enabled", false);
    }

    public static boolean isEventRegistrationPopupNegativeEnabled() {
        return Settings.getBoolean("CONFIG_event_registration_popup_negative_enabled", false);
    }

    public static boolean isEventRegistrationPopupPositiveEnabled() {
        return Settings.getBoolean("CONFIG_event_registration_popup_positive_enabled", false);
    }

    public static boolean isEventRegistrationPopupTitleEnabled() {
        return Settings.getBoolean("CONFIG_event_registration_popup_title_enabled", false);
    }

    public static boolean isEventShowDistance() {
        return Settings.getBoolean("CONFIG_event_show_distance", false);
    }

    public static String[] getExcludedIndexDisplayTypesNonLoggedIn() {
        // Null when unset, so callers must null-check before excluding anything.
        return Settings.getStringArray("CONFIG_excluded_index_display_types_non_logged_in", null);
    }

    public static boolean isFavNotesIndexUseDefaultHeader() {
        return Settings.getBoolean("CONFIG_fav_notes_index_use_default_header", false);
    }

    public static JSONArray getFavTabs() {
        // Like the other JSON tab lists, no default is passed to Settings.
        return Settings.getJSONArray("CONFIG_fav_tabs");
    }

    public static int getFavoriteDegreeMax() {
        // Default of 3; no lower or upper bound is enforced here.
        return Settings.getInteger("CONFIG_favorite_degree_max", 3);
    }

    public static boolean isFavoriteDegreeShowPopup() {
        return Settings.getBoolean("CONFIG_favorite_degree_show_popup", false);
    }

    public static boolean isFavoriteIconNameWithRank() {
        return Settings.getBoolean("CONFIG_favorite_icon_name_with_rank", false);
    }

    public static boolean isFavoriteSyncFavoritableValidationDialog() {
        return Settings.getBoolean("CONFIG_favorite_sync_favoritable_validation_dialog", false);
    }

    public static boolean isFavoriteSyncOnClick() {
        return Settings.getBoolean("CONFIG_favorite_sync_on_click", false);
    }

    public static boolean isFavoriteViewSyncOnload() {
        return Settings.getBoolean("CONFIG_favorite_view_sync_onload", false);
    }

    public static String getFavoritesEventsDayHeader() {
        // A date pattern with full weekday name, full month name and day of month but no year; a
        // configured pattern must use the same letter syntax.
        return Settings.getString("CONFIG_favorites_events_day_header", "EEEE, MMMM d");
    }

    public static boolean isFavoritesIndexShowAutoHeader() {
        return Settings.getBoolean("CONFIG_favorites_index_show_auto_header", false);
    }

    public static boolean isFavoritesIndexShowScrollAlphaIndex() {
        return Settings.getBoolean("CONFIG_favorites_index_show_scroll_alpha_index", false);
    }

    public static boolean isFavoritesIndexShowTierHeader() {
        return Settings.getBoolean("CONFIG_favorites_index_show_tier_header", false);
    }

    public static boolean isFavoritesShowChildEvents() {
        return Settings.getBoolean("CONFIG_favorites_show_child_events", false);
    }

    public static boolean isFavouritesShowNavigationControllerToolbar() {
        // The key is spelled favourites with a u, unlike the favorites keys above, so the
        // configured setting must use that exact spelling.
        return Settings.getBoolean("CONFIG_favourites_show_navigation_controller_toolbar", false);
    }

    public static boolean isFeedbackDidNotAttendEnabled() {
        return Settings.getBoolean("CONFIG_feedback_did_not_attend_enabled", false);
    }

    public static String getFeedbackEventTypeLinkEntities() {
        // Both feedback link lists are single strings, null when unset; any splitting is left to
        // the caller.
        return Settings.getString("CONFIG_feedback_event_type_link_entities", null);
    }

    public static String getFeedbackEventTypeLinkObjTypes() {
        return Settings.getString("CONFIG_feedback_event_type_link_obj_types", null);
    }

    public static long getFeedbackHidePastEventBufferSeconds() {
        // Zero seconds by default, read as a long.
        return Settings.getLong("CONFIG_feedback_hide_past_event_buffer_seconds", 0L);
    }

    public static boolean isFeedbackMultiSetValidationEnabled() {
        return Settings.getBoolean("CONFIG_feedback_multi_set_validation_enabled", false);
    }

    public static boolean isFeedbackShowRequiredLegend() {
        return Settings.getBoolean("CONFIG_feedback_show_required_legend", false);
    }

    public static long getFeedbackTimeStartOffset() {
        return Settings.getLong("CONFIG_feedback_time_start_offset", 0L);
    }

    public static boolean isFeedbackUseScaleRating() {
        return Settings.getBoolean("CONFIG_feedback_use_scale_rating", false);
    }

    public static boolean isFilterScreenFilterCategories() {
        return Settings.getBoolean("CONFIG_filter_screen_filter_categories", false);
    }

    public static boolean isFilterScreenFilterPrice() {
        return Settings.getBoolean("CONFIG_filter_screen_filter_price", false);
    }

    public static boolean isFilterScreenFilterTimeSlider() {
        return Settings.getBoolean("CONFIG_filter_screen_filter_time_slider", false);
    }

    public static boolean isFilterScreenFilterTopFilter() {
        return Settings.getBoolean("CONFIG_filter_screen_filter_top_filter", false);
    }

    public static boolean isFilterScreenFriends() {
        return Settings.getBoolean("CONFIG_filter_screen_friends", false);
    }

    public static boolean isFindMyLocation() {
        return Settings.getBoolean("CONFIG_find_my_location", false);
    }

    public static boolean isForceDetailEventView() {
        return Settings.getBoolean("CONFIG_force_detail_event_view", false);
    }

    public static long getFriendCommonFavoritesCutoffSeconds() {
        // Zero seconds by default, read as a long like the feedback buffer.
        return Settings.getLong("CONFIG_friend_common_favorites_cutoff_seconds", 0L);
    }

    public static JSONArray getGameCodeInputMethods() {
        // Returned as Settings gives it, with no default passed.
        return Settings.getJSONArray("CONFIG_game_code_input_methods");
    }

    public static boolean isGameSaveActionsBeforeLogin() {
        return Settings.getBoolean("CONFIG_game_save_actions_before_login", false);
    }

    public static boolean isHasSideMenuAd() {
        return Settings.getBoolean("CONFIG_has_side_menu_ad", false);
    }

    public static boolean isHideAnonymousStreamMessagingCheckBox() {
        return Settings.getBoolean("CONFIG_hide_anonymous_stream_messaging_check_box", false);
    }

    public static boolean isHideZeroMinutes() {
        return Settings.getBoolean("CONFIG_hide_zero_minutes", false);
    }

    public static boolean isIgnoreMuteButton() {
        return Settings.getBoolean("CONFIG_ignore_mute_button", false);
    }

    public static String getImportProfileSources() {
        // An empty string when unset, unlike the change-photo sources, which default to null.
        return Settings.getString("CONFIG_import_profile_sources", "");
    }

    public static boolean isIncludeUncoloredEvents() {
        return Settings.getBoolean("CONFIG_include_uncolored_events", false);
    }

    public static int getIndexCategoriesLevels() {
        // Defaults to one level.
        return Settings.getInteger("CONFIG_index_categories_levels", 1);
    }

    public static boolean isIndexCategoryCountChildrenDistinct() {
        return Settings.getBoolean("CONFIG_index_category_count_children_distinct", false);
    }

    public static boolean isIndexCategoryShowAllInParent() {
        return Settings.getBoolean("CONFIG_index_category_show_all_in_parent", false);
    }

    public static boolean isIndexDetailsShowEventRowThumbnail() {
        return Settings.getBoolean("CONFIG_index_details_show_event_row_thumbnail", false);
    }

    public static boolean isIndexScheduleSectionFallthroughToVenue() {
        return Settings.getBoolean("CONFIG_index_schedule_section_fallthrough_to_venue", false);
    }

    public static boolean isIndexShowEventCount() {
        return Settings.getBoolean("CONFIG_index_show_event_count", false);
    }

    public static int getIndoorFootfallTrackSyncDelay() {
        // Default of 300 as an int; the tracking URL below is null by default and is read on its
        // own key.
        return Settings.getInteger("CONFIG_indoor_footfall_track_sync_delay", 300);
    }

    public static String getIndoorFootfallTrackUrl() {
        return Settings.getString("CONFIG_indoor_footfall_track_url", null);
    }

    public static boolean isIndoorFootfallTrackingEnabled() {
        return Settings.getBoolean("CONFIG_indoor_footfall_tracking_enabled", false);
    }

    public static boolean isInstagramHideCameraButton() {
        return Settings.getBoolean("CONFIG_instagram_hide_camera_button", false);
    }

    public static boolean isInterstitialSkipButtonEnabled() {
        return Settings.getBoolean("CONFIG_interstitial_skip_button_enabled", false);
    }

    public static boolean isIntroEnableBottomBarNegativeButton() {
        return Settings.getBoolean("CONFIG_intro_enable_bottom_bar_negative_button", false);
    }

    public static boolean isIntroEnableSkipAll() {
        return Settings.getBoolean("CONFIG_intro_enable_skip_all", false);
    }

    public static JSONObject getLeadBarcodeConfig() {
        // The null default means an unset barcode config reaches callers as null.
        return Settings.getJSONObject("CONFIG_lead_barcode_config", null);
    }

    public static boolean isLeadGenAddFromCodeEnabled() {
        return Settings.getBoolean("CONFIG_lead_gen_add_from_code_enabled", false);
    }

    public static boolean isLeadGenAddFromScratchEnabled() {
        return Settings.getBoolean("CONFIG_lead_gen_add_from_scratch_enabled", false);
    }

    public static String getLeadGenDetailsMetOnFormat() {
        // A date-time pattern with short month name, day, four-digit year and a 12-hour clock with
        // an AM/PM marker.
        return Settings.getString("CONFIG_lead_gen_details_met_on_format", "MMM d, yyyy h:mm a");
    }

    public static boolean isLeadsExportDirectAsCsv() {
        return Settings.getBoolean("CONFIG_leads_export_direct_as_csv", false);
    }

    public static int getListShowMoreThreshold() {
        // Default of 5; the threshold is not compared with any list size here.
        return Settings.getInteger("CONFIG_list_show_more_threshold", 5);
    }

    public static boolean isLockActionLinkPortrait() {
        return Settings.getBoolean("CONFIG_lock_action_link_portrait", false);
    }

    public static boolean isLockDeviceOrientation() {
        return Settings.getBoolean("CONFIG_lock_device_orientation", false);
    }

    public static int getLoginPromptAttempts() {
        // Login prompts default to 0 attempts, while rating prompts further down default to 5.
        return Settings.getInteger("CONFIG_login_prompt_attempts", 0);
    }

    public static boolean isLoginScannerScanPassword() {
        return Settings.getBoolean("CONFIG_login_scanner_scan_password", false);
    }

    public static boolean isLoginSupportOpenExternal() {
        return Settings.getBoolean("CONFIG_login_support_open_external", false);
    }

    public static boolean isMapBottomBarForceUppercase() {
        return Settings.getBoolean("CONFIG_map_bottom_bar_force_uppercase", false);
    }

    public static boolean isMapCenterLocation() {
        return Settings.getBoolean("CONFIG_map_center_location", false);
    }

    public static boolean isMapFilterCategories() {
        return Settings.getBoolean("CONFIG_map_filter_categories", false);
    }

    public static boolean isMapFilterFavorites() {
        return Settings.getBoolean("CONFIG_map_filter_favorites", false);
    }

    public static boolean isMapForceOceanMapShowCentreButton() {
        return Settings.getBoolean("CONFIG_map_force_ocean_map_show_centre_button", false);
    }

    public static boolean isMapHidePinFilter() {
        return Settings.getBoolean("CONFIG_map_hide_pin_filter", false);
    }

    public static float getMapZoomMaxOffset() {
        // The three zoom offsets are floats defaulting to 0f, with no range check.
        return Settings.getFloat("CONFIG_map_zoom_max_offset", 0f);
    }

    public static float getMapZoomMinOffset() {
        return Settings.getFloat("CONFIG_map_zoom_min_offset", 0f);
    }

    public static float getMapZoomOffset() {
        return Settings.getFloat("CONFIG_map_zoom_offset", 0f);
    }

    public static boolean isMapsDownloadAllOverlays() {
        return Settings.getBoolean("CONFIG_maps_download_all_overlays", false);
    }

    public static boolean isMapsUsePackaged() {
        return Settings.getBoolean("CONFIG_maps_use_packaged", false);
    }

    public static boolean isMeetingsEnabled() {
        return Settings.getBoolean("CONFIG_meetings_enabled", false);
    }

    public static boolean isMultiDbPicker() {
        // The multi-db picker and multi-event flags read separate keys.
        return Settings.getBoolean("CONFIG_multi_db_picker", false);
    }

    public static boolean isMultiEvent() {
        return Settings.getBoolean("CONFIG_multi_event", false);
    }

    public static int getMultiEventBannerRefreshIntervalMinutes() {
        // The banner interval is an int and the catalog interval a long, both 60 minutes, one
        // hour, by default.
        return Settings.getInteger("CONFIG_multi_event_banner_refresh_interval_minutes", 60);
    }

    public static long getMultiEventCatalogRefreshIntervalMinutes() {
        return Settings.getLong("CONFIG_multi_event_catalog_refresh_interval_minutes", 60L);
    }

    public static boolean isMultiEventDirectLaunch() {
        return Settings.getBoolean("CONFIG_multi_event_direct_launch", false);
    }

    public static boolean isMultiEventShowSorts() {
        return Settings.getBoolean("CONFIG_multi_event_show_sorts", false);
    }

    public static int getMultiEventTileSectionHeaderTitleAlignment() {
        // Alignment defaults to 3 for section header titles and 0 for tile titles and subtitles;
        // the codes are passed through unchanged.
        return Settings.getInteger("CONFIG_multi_event_tile_section_header_title_alignment", 3);
    }

    public static float getMultiEventTileSectionHeaderTitleShadowOffset() {
        // The shadow offset defaults to 1f, while the radius below defaults to 0f.
        return Settings.getFloat("CONFIG_multi_event_tile_section_header_title_shadow_offset", 1f);
    }

    public static float getMultiEventTileSectionHeaderTitleShadowRadius() {
        return Settings.getFloat("CONFIG_multi_event_tile_section_header_title_shadow_radius", 0f);
    }

    public static boolean isMultiEventTileSectionHeaderTitleUppercase() {
        return Settings.getBoolean("CONFIG_multi_event_tile_section_header_title_uppercase", false);
    }

    public static boolean isMultiEventTileShowIcon() {
        return Settings.getBoolean("CONFIG_multi_event_tile_show_icon", false);
    }

    public static boolean isMultiEventTileShowSubtitle() {
        return Settings.getBoolean("CONFIG_multi_event_tile_show_subtitle", false);
    }

    public static boolean isMultiEventTileShowTitle() {
        return Settings.getBoolean("CONFIG_multi_event_tile_show_title", false);
    }

    public static int getMultiEventTileSubtitleAlignment() {
        return Settings.getInteger("CONFIG_multi_event_tile_subtitle_alignment", 0);
    }

    public static int getMultiEventTileSubtitleLines() {
        return Settings.getInteger("CONFIG_multi_event_tile_subtitle_lines", 0);
    }

    public static boolean isMultiEventTileSubtitleUppercase() {
        return Settings.getBoolean("CONFIG_multi_event_tile_subtitle_uppercase", false);
    }

    public static int getMultiEventTileTitleAlignment() {
        return Settings.getInteger("CONFIG_multi_event_tile_title_alignment", 0);
    }

    public static int getMultiEventTileTitleLines() {
        // Title lines default to 2, subtitle lines to 0.
        return Settings.getInteger("CONFIG_multi_event_tile_title_lines", 2);
    }

    public static boolean isMultiEventTileTitleUppercase() {
        return Settings.getBoolean("CONFIG_multi_event_tile_title_uppercase", false);
    }

    public static boolean isMultiEventUseLegacy() {
        return Settings.getBoolean("CONFIG_multi_event_use_legacy", false);
    }

    public static int getMultiMessageDelaySeconds() {
        // Default of 5 seconds.
        return Settings.getInteger("CONFIG_multi_message_delay_seconds", 5);
    }

    public static boolean isMyProfileShowSettings() {
        return Settings.getBoolean("CONFIG_my_profile_show_settings", false);
    }

    public static boolean isMyProfileShowSettingsInTopBar() {
        // Read independently of the show-settings flag above; both default to false.
        return Settings.getBoolean("CONFIG_my_profile_show_settings_in_top_bar", false);
    }

    public static String getMyProfileTile() {
        // The profile tile and networking tabs are raw strings, null when unset.
        return Settings.getString("CONFIG_my_profile_tile", null);
    }

    public static String getNetworkingTabs() {
        return Settings.getString("CONFIG_networking_tabs", null);
    }

    public static String[] getNonregisteringRoles() {
        // Null when unset.
        return Settings.getStringArray("CONFIG_nonregistering_roles", null);
    }

    public static JSONArray getNoteTabs() {
        return Settings.getJSONArray("CONFIG_note_tabs");
    }

    public static int getNumberOfTimesToPromptFromFavoriting() {
        return Settings.getInteger("CONFIG_number_of_times_to_prompt_from_favoriting", 0);
    }

    public static boolean isOpenInBrowserMenuOption() {
        return Settings.getBoolean("CONFIG_open_in_browser_menu_option", false);
    }

    public static String getPlayStoreVersionUrl() {
        return Settings.getString("CONFIG_play_store_version_url", null);
    }

    public static boolean isPollSeparateDetails() {
        return Settings.getBoolean("CONFIG_poll_separate_details", false);
    }

    public static boolean isPollShowPvalue() {
        return Settings.getBoolean("CONFIG_poll_show_pvalue", false);
    }

    public static boolean isPollShowVotesCount() {
        return Settings.getBoolean("CONFIG_poll_show_votes_count", false);
    }

    public static boolean isPsnCommentsAllowInvalid() {
        return Settings.getBoolean("CONFIG_psn_comments_allow_invalid", false);
    }

    public static int getPsnMessageCollectionColumnsCount() {
        // One column by default here and two for the landscape key, which is read separately.
        return Settings.getInteger("CONFIG_psn_message_collection_columns_count", 1);
    }

    public static int getPsnMessageCollectionColumnsCountLandscape() {
        return Settings.getInteger("CONFIG_psn_message_collection_columns_count_landscape", 2);
    }

    public static boolean isPsnShowAnonymousMessages() {
        return Settings.getBoolean("CONFIG_psn_show_anonymous_messages", false);
    }

    public static boolean isQuickplayDetailsHeaderEnable() {
        return Settings.getBoolean("CONFIG_quickplay_details_header_enable", false);
    }

    public static boolean isRandomizeAdBannerStartingPosition() {
        return Settings.getBoolean("CONFIG_randomize_ad_banner_starting_position", false);
    }

    public static int getRatingPromptAttempts() {
        return Settings.getInteger("CONFIG_rating_prompt_attempts", 5);
    }

    public static String[] getRegistrationAlertValues() {
        // A fresh empty array is built as the default on each call, so callers can iterate without
        // a null check; the restriction values below work the same way.
        return Settings.getStringArray("CONFIG_registration_alert_values", new String[0]);
    }

    public static String getRegistrationCutoffTitle() {
        // Same key as getRegistrationCutoffTitleOrDefault; here the fallback is fixed to the empty
        // string.
        return Settings.getString("CONFIG_registration_cutoff_title", "");
    }

    public static String[] getRegistrationRestrictionValues() {
        return Settings.getStringArray("CONFIG_registration_restriction_values", new String[0]);
    }

    public static boolean isScheduleCategoryFilterAnd() {
        return Settings.getBoolean("CONFIG_schedule_category_filter_and", false);
    }

    public static String getScheduleCountdownEndDatetime() {
        // The countdown datetimes stay raw strings, null when unset, while the during and after
        // messages default to empty strings instead.
        return Settings.getString("CONFIG_schedule_countdown_end_datetime", null);
    }

    public static String getScheduleCountdownMessageAfter() {
        return Settings.getString("CONFIG_schedule_countdown_message_after", "");
    }

    public static String getScheduleCountdownMessageDuring() {
        return Settings.getString("CONFIG_schedule_countdown_message_during", "");
    }

    public static String getScheduleCountdownTargetDatetime() {
        return Settings.getString("CONFIG_schedule_countdown_target_datetime", null);
    }

    public static boolean isScheduleEnableNameIndexSections() {
        return Settings.getBoolean("CONFIG_schedule_enable_name_index_sections", false);
    }

    public static boolean isScheduleFilterTimeEnableVibration() {
        return Settings.getBoolean("CONFIG_schedule_filter_time_enable_vibration", false);
    }

    public static boolean isScheduleSelectClosestDay() {
        return Settings.getBoolean("CONFIG_schedule_select_closest_day", false);
    }

    public static boolean isScheduleShowAll() {
        return Settings.getBoolean("CONFIG_schedule_show_all", false);
    }

    public static boolean isScheduleShowFilterIcon() {
        return Settings.getBoolean("CONFIG_schedule_show_filter_icon", false);
    }

    public static boolean isScrollCalendarShowAllDaysWithPermission() {
        return Settings.getBoolean("CONFIG_scroll_calendar_show_all_days_with_permission", false);
    }

    public static float getSearchAutomaticExecutionDelay() {
        // A float defaulting to 0.5; the key states no unit.
        return Settings.getFloat("CONFIG_search_automatic_execution_delay", 0.5f);
    }

    public static boolean isSearchFilterShowWhatson() {
        return Settings.getBoolean("CONFIG_search_filter_show_whatson", false);
    }

    public static String getSearchIndexExtraJoin() {
        // The extra join and where text default to empty, not null, so if concatenated they add
        // nothing rather than the word null.
        return Settings.getString("CONFIG_search_index_extra_join", "");
    }

    public static String getSearchIndexExtraWhere() {
        return Settings.getString("CONFIG_search_index_extra_where", "");
    }

    public static boolean isSearchLegacyEnabled() {
        return Settings.getBoolean("CONFIG_search_legacy_enabled", false);
    }

    public static int getSearchMinChar() {
        // Two separate keys, CONFIG_search_min_char and CONFIG_search_minimum_character_length,
        // each default to 1; setting one leaves the other unchanged.
        return Settings.getInteger("CONFIG_search_min_char", 1);
    }

    public static int getSearchMinimumCharacterLength() {
        return Settings.getInteger("CONFIG_search_minimum_character_length", 1);
    }

    public static String getSearchResultsLimit() {
        // A String, null when unset, so callers must handle null before parsing it.
        return Settings.getString("CONFIG_search_results_limit", null);
    }

    public static boolean isSearchShowEventCategory() {
        return Settings.getBoolean("CONFIG_search_show_event_category", false);
    }

    public static boolean isSearchShowEventTypeCategory() {
        return Settings.getBoolean("CONFIG_search_show_event_type_category", false);
    }

    public static JSONObject getSessionLive() {
        // The new JSONObject() argument is built on every call, even when the key is set, so each
        // unset read gets its own empty object that callers may modify.
        return Settings.getJSONObject("CONFIG_session_live", new JSONObject());
    }

    public static int getSessionLiveApiJoinFrequency() {
        return Settings.getInteger("CONFIG_session_live_api_join_frequency", 300);
    }

    public static String getSessionLiveMessageDateFormat() {
        // The same letters as the lead met-on format but without the year.
        return Settings.getString("CONFIG_session_live_message_date_format", "MMM d, h:mm a");
    }

    public static String getSessionLiveMessageLocale() {
        // Null when unset.
        return Settings.getString("CONFIG_session_live_message_locale", null);
    }

    public static long getSessionLiveTimeTillInactive() {
        // A long defaulting to 300, read separately from the int join frequency above.
        return Settings.getLong("CONFIG_session_live_time_till_inactive", 300L);
    }

    public static boolean isSettingsShowAnalyticsOptin() {
        // Each settings option row has its own key, all false by default, so every one reads false
        // until configured.
        return Settings.getBoolean("CONFIG_settings_show_analytics_optin", false);
    }

    public static boolean isSettingsShowAnalyticsTrackUserId() {
        return Settings.getBoolean("CONFIG_settings_show_analytics_track_user_id", false);
    }

    public static boolean isSettingsShowAttendeeOptin() {
        return Settings.getBoolean("CONFIG_settings_show_attendee_optin", false);
    }

    public static boolean isSettingsShowDirectMessageOptin() {
        return Settings.getBoolean("CONFIG_settings_show_direct_message_optin", false);
    }

    public static boolean isSettingsShowEmailOptin() {
        return Settings.getBoolean("CONFIG_settings_show_email_optin", false);
    }

    public static boolean isSettingsShowIbeacon() {
        return Settings.getBoolean("CONFIG_settings_show_ibeacon", false);
    }

    public static boolean isSettingsShowLogout() {
        return Settings.getBoolean("CONFIG_settings_show_logout", false);
    }

    public static boolean isSettingsShowPushLocation() {
        return Settings.getBoolean("CONFIG_settings_show_push_location", false);
    }

    public static boolean isSettingsShowPushNotifOptin() {
        return Settings.getBoolean("CONFIG_settings_show_push_notif_optin", false);
    }

    public static String getSharableDetailTypes() {
        // Null when unset; the types list is one unparsed string.
        return Settings.getString("CONFIG_sharable_detail_types", null);
    }

    public static boolean isShareMyPin() {
        // Read on its own key; the event-location variant below does not depend on it here.
        return Settings.getBoolean("CONFIG_share_my_pin", false);
    }

    public static boolean isShareMyPinUseEventLocation() {
        return Settings.getBoolean("CONFIG_share_my_pin_use_event_location", false);
    }

    public static boolean isShareMyScheduleEnableFriendDetails() {
        return Settings.getBoolean("CONFIG_share_my_schedule_enable_friend_details", false);
    }

    public static boolean isShareMyScheduleEnableInvite() {
        return Settings.getBoolean("CONFIG_share_my_schedule_enable_invite", false);
    }

    public static boolean isShareMyScheduleFilterShowWhatson() {
        return Settings.getBoolean("CONFIG_share_my_schedule_filter_show_whatson", false);
    }

    public static boolean isShareMyScheduleLinkToAttendee() {
        return Settings.getBoolean("CONFIG_share_my_schedule_link_to_attendee", false);
    }

    public static boolean isShareMyScheduleShowPrompt() {
        return Settings.getBoolean("CONFIG_share_my_schedule_show_prompt", false);
    }

    public static String getShareMyScheduleSocialNetwork() {
        // Defaults to the literal "none", so an unset key yields a non-null string.
        return Settings.getString("CONFIG_share_my_schedule_social_network", "none");
    }

    public static boolean isShowCategoryRowAllThumbnail() {
        return Settings.getBoolean("CONFIG_show_category_row_all_thumbnail", false);
    }

    public static boolean isShowCategoryRowThumbnail() {
        return Settings.getBoolean("CONFIG_show_category_row_thumbnail", false);
    }

    public static boolean isShowDetailsSubtitleCategories() {
        return Settings.getBoolean("CONFIG_show_details_subtitle_categories", false);
    }

    public static boolean isShowDeviceTime() {
        return Settings.getBoolean("CONFIG_show_device_time", false);
    }

    public static boolean isShowEventCategoryColors() {
        return Settings.getBoolean("CONFIG_show_event_category_colors", false);
    }

    public static boolean isShowEventRowThumbnail() {
        // The same key that isShowRowThumbnail("event") builds.
        return Settings.getBoolean("CONFIG_show_event_row_thumbnail", false);
    }

    public static boolean isShowIndexRowSubtitle() {
        return Settings.getBoolean("CONFIG_show_index_row_subtitle", false);
    }

    public static boolean isShowIndexRowSubtitle2() {
        // A separate key ending in subtitle2, independent of the first subtitle flag.
        return Settings.getBoolean("CONFIG_show_index_row_subtitle2", false);
    }

    public static boolean isShowMeetingRowThumbnail() {
        return Settings.getBoolean("CONFIG_show_meeting_row_thumbnail", false);
    }

    public static boolean isShowMyProfileLogoutButton() {
        return Settings.getBoolean("CONFIG_show_my_profile_logout_button", false);
    }

    public static boolean isShowPasswordInputText() {
        return Settings.getBoolean("CONFIG_show_password_input_text", false);
    }

    public static boolean isShowPendingFeedbackFavoriteIcon() {
        return Settings.getBoolean("CONFIG_show_pending_feedback_favorite_icon", false);
    }

    public static boolean isShowSideMenuAnimation() {
        return Settings.getBoolean("CONFIG_show_side_menu_animation", false);
    }

    public static boolean isShowSideMenuPidIcon() {
        return Settings.getBoolean("CONFIG_show_side_menu_pid_icon", false);
    }

    public static boolean isShowSideMenuSearch() {
        return Settings.getBoolean("CONFIG_show_side_menu_search", false);
    }

    public static boolean isShowSponsorsUpfront() {
        return Settings.getBoolean("CONFIG_show_sponsors_upfront", false);
    }

    public static boolean isShowVenueRowThumbnail() {
        return Settings.getBoolean("CONFIG_show_venue_row_thumbnail", false);
    }

    public static boolean isSignupOpenExternal() {
        return Settings.getBoolean("CONFIG_signup_open_external", false);
    }

    public static boolean isSkipDownloadDbDialogOnWifi() {
        return Settings.getBoolean("CONFIG_skip_download_db_dialog_on_wifi", false);
    }

    public static String getSponsorsCategoryName() {
        // The default category name is the literal "Sponsors", not a localized resource.
        return Settings.getString("CONFIG_sponsors_category_name", "Sponsors");
    }

    public static boolean isStartStopTimeDisplay() {
        return Settings.getBoolean("CONFIG_start_stop_time_display", false);
    }

    public static boolean isSubCategoryListHideAllCell() {
        return Settings.getBoolean("CONFIG_sub_category_list_hide_all_cell", false);
    }

    public static int getSyncDelay() {
        // An int default of 300; the ticket sync window below has the same default but is read as
        // a long.
        return Settings.getInteger("CONFIG_sync_delay", 300);
    }

    public static boolean isSyncLoginUseMergeid() {
        return Settings.getBoolean("CONFIG_sync_login_use_mergeid", false);
    }

    public static boolean isSyncShowLogoutInBottombar() {
        return Settings.getBoolean("CONFIG_sync_show_logout_in_bottombar", false);
    }

    public static boolean isSyncToWebButtonItemHideLoggedOut() {
        return Settings.getBoolean("CONFIG_sync_to_web_button_item_hide_logged_out", false);
    }

    public static long getTicketSyncWindow() {
        return Settings.getLong("CONFIG_ticket_sync_window", 300L);
    }

    public static boolean isUrbanAirshipNamedUserEnabled() {
        // The three push tag flags read separate keys, each with a false default.
        return Settings.getBoolean("CONFIG_urban_airship_named_user_enabled", false);
    }

    public static boolean isUrbanAirshipRegisterOriginalSerialTagsEnabled() {
        return Settings.getBoolean("CONFIG_urban_airship_register_original_serial_tags_enabled", false);
    }

    public static boolean isUrbanAirshipRegisterTopFilterNameTagsEnabled() {
        return Settings.getBoolean("CONFIG_urban_airship_register_top_filter_name_tags_enabled", false);
    }

    public static String getUserAgent() {
        // Null when unset; no fallback agent string is built here.
        return Settings.getString("CONFIG_user_agent", null);
    }

    public static boolean isUserProfileBlurredBgEnabled() {
        return Settings.getBoolean("CONFIG_user_profile_blurred_bg_enabled", false);
    }

    public static boolean isUserProfilePhotoEnabled() {
        return Settings.getBoolean("CONFIG_user_profile_photo_enabled", false);
    }

    public static int getVenueEventsQueryLimit() {
        // Default of 100.
        return Settings.getInteger("CONFIG_venue_events_query_limit", 100);
    }

    public static boolean isVenueFallthroughToEventType() {
        return Settings.getBoolean("CONFIG_venue_fallthrough_to_event_type", false);
    }

    public static boolean isVenueFilterShowWhatson() {
        return Settings.getBoolean("CONFIG_venue_filter_show_whatson", false);
    }

    public static boolean isWebviewEnableViewport() {
        // The three webview flags are independent and default to false.
        return Settings.getBoolean("CONFIG_webview_enable_viewport", false);
    }

    public static boolean isWebviewForceOfflineCaching() {
        return Settings.getBoolean("CONFIG_webview_force_offline_caching", false);
    }

    public static boolean isWebviewOpenPdfInGoogledrive() {
        return Settings.getBoolean("CONFIG_webview_open_pdf_in_googledrive", false);
    }

    public static int getWhatsonBannerAnimationSec() {
        // Default of 5 seconds.
        return Settings.getInteger("CONFIG_whatson_banner_animation_sec", 5);
    }

    public static String[] getWhiteListUrlParams() {
        // Null when unset, so callers must test for null before checking parameters against it.
        return Settings.getStringArray("CONFIG_white_list_url_params", null);
    }

}
