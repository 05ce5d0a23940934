/*
 * Maps each server call to a URL and to per-call flags. Each constant holds a settings key whose
 * stored value can replace the whole URL, a relative path that is joined to a base URL, whether an
 * auth token is needed, a secure flag, and an optional settings key that can switch the endpoint
 * off. getUrl picks the stored override, or else the base URL plus the path. It then puts the
 * event id in place of {:pid:}, appends the postfix and can add a lang query. The base URL comes
 * from one of two settings-backed prefixes, chosen by the "is_live_api" flag.
 */
package com.selbero.azimov.api;

import android.text.TextUtils;

import com.pritelor.config.AppConfig;
import com.selbero.azimov.Settings;
import com.selbero.azimov.data.StorageManager;

import java.util.Locale;

/**
 * API endpoints
 */
public enum ApiEndpoint {

    /**
     * The five-argument form: needs a token, not secure, and enabled only while the
     * CONFIG_has_favorite_sync setting is true (true if unset).
     */
    favorite_sync("API_url_favorite_sync", "v1/favorite/sync/", true, false, "CONFIG_has_favorite_sync"),
    add_identity("API_url_live-add-identity", "v1/live/add-identity/"),
    message_email("API_url_message_email", "v1/message/email/"),
    message_sync("API_url_message_sync", "v1/message/sync/"),
    note_sync("API_url_note_sync", "v1/note/sync/", true, false, "CONFIG_has_note_sync"),
    poll_sync("API_url_poll_sync", "v1/poll/sync/"),
    profile_update("API_url_profile_update", "v1/profile/update/"),
    profile_get_categories("API_url_profile_get-categories", "v1/profile/get-categories/"),
    radar_join("API_url_radar_join", "v1/radar/join/"),
    radar_leave("API_url_radar_leave", "v1/radar/leave/"),
    radar_details("API_url_radar_details", "v1/radar/details/"),
    /**
     * The third argument set to false means no auth token is requested for this call.
     */
    session_info("API_url_session_info", "v1/session/info/", false),
    stream_sync("API_url_stream_sync", "v1/stream/sync/"),
    friend_share("API_url_friend_share", "v1/friend/share/", true, false, "CONFIG_enable_share_my_schedule"),
    feedback_sync("API_url_feedback_sync", "v2/feedback/sync/", true, false, "CONFIG_has_feedback_sync"),
    attendee_list_get_updates("API_url_attendee_list_get_updates", "v1/attendee-list/get-updates"),
    /**
     * Needs neither a token nor the secure flag, and is still gated by its enable key.
     */
    live_authenticate("API_url_live_authenticate", "v1/live/authenticate/", false, false, "CONFIG_has_live_authenticate"),
    logout("API_url_logout", "v1/live/logout/"),
    create_account("API_url_create_account", "v1/live/create-account/", false),
    action_get_sections("API_url_action_get_sections", "v1/action/get-sections/"),
    action_get_rank("API_url_action_get_rank", "v1/action/get-rank/"),
    action_leaderboard("API_url_action_leaderboard", "v1/action/leaderboard/"),
    /**
     * Secure and token-bearing, with a null enable key, so isEnabled is always true for it.
     */
    action_add_actions("API_url_action_add_actions", "v1s/action/add-actions/", true, true, null),
    lead_sync("API_lead_sync", "v1/lead/sync/"),
    lead_data("API_lead_data", "v1s/profile/get-private-data/", true, true, null),
    attendee_data("API_attendee_data", "v1/profile/get-data/"),
    attendee_matches("API_attendee_matches", "v1/profile/matches/attendee/"),
    /**
     * Shares its override key with attendee_matches, so one stored override replaces the URL of
     * both constants.
     */
    matches("API_attendee_matches", "v2/profile/matches/"),
    activate_badge("API_url_activate_badge", "v1/custom/event-link-badge-check/"),
    confirm_badge_activation("API_url_confirm_badge_activation", "v1/custom/event-link-badge/"),
    database_content("API_url_db_content", "v1/admin/product/database/get-updates/"),
    /**
     * The four psn constants share one path and differ only by override key; a postfix set on one
     * of them tells them apart.
     */
    psn_messages("API_psn_message", "v2/streams/{:pid:}/messages/", true),
    psn_messages_next("API_psn_message_next", "v2/streams/{:pid:}/messages/", true),
    psn_message_detail("API_psn_message_detail", "v2/streams/{:pid:}/messages/", true),
    psn_message_like("API_psn_message_like", "v2/streams/{:pid:}/messages/", true),
    info_cluster_guides("API_info_cluster_guides", "v1/admin/info/cluster/guides/", false),
    sessions_with_polls("API_url_sessions_with_polls", "v1/poll/object/"),
    magic_link("API_url_magic_link", "v3/events/{:pid:}/request-magic-link/", false),
    /**
     * The path has no trailing slash, so a lang query is joined directly as "...query?lang=xx".
     */
    conversational_bot("API_url_conversational_bot", "v4/conversational-bot/schedule/{:pid:}/query", true);

    private static final String URL_DEV_PREFIX_SECURE = "API_url_dev_prefix_secure";

    private static final String URL_PREFIX_SECURE = "API_url_prefix_secure";

    /**
     * A settings key, not a URL; getUrl reads its value.
     */
    private String overrideUrl;

    /**
     * Relative path, joined to the base URL; it may contain the {:pid:} placeholder.
     */
    private String APIEndpoint;

    /**
     * Enum constants are single instances, so this value stays on the constant for every caller
     * until it is set again.
     */
    private String mPostFix = "";

    private final boolean needsAuthToken;

    /**
     * Null or empty means the endpoint is always enabled.
     */
    private String enableKey;

    private final boolean secure;

    /**
     * Defaults to needing an auth token.
     */
    ApiEndpoint(String overrideUrl, String APIEndpoint) {
        this(overrideUrl, APIEndpoint, true);
    }

    /**
     * Defaults to not secure and to no enable key.
     */
    ApiEndpoint(String overrideUrl, String APIEndpoint, boolean needsAuthToken) {
        this(overrideUrl, APIEndpoint, needsAuthToken, false, null);
    }

    ApiEndpoint(String overrideUrl, String APIEndpoint, boolean needsAuthToken, boolean secure, String enableKey) {
        this.overrideUrl = overrideUrl;
        this.APIEndpoint = APIEndpoint;
        this.needsAuthToken = needsAuthToken;
        this.enableKey = enableKey;
        this.secure = secure;
    }

    /**
     * Plain concatenation: a base of ".../" plus "v1/poll/sync/" gives ".../v1/poll/sync/". The
     * base must end in '/'.
     */
    private String buildEndpointUrl() {
        return getBaseUrl() + APIEndpoint;
    }

    /**
     * "a?x=1" becomes "a?x=1&" and "a" becomes "a?", so the next parameter can be appended
     * directly.
     */
    private String appendQuerySeparator(String url) {
        return url + (url.contains("?") ? "&" : "?");
    }

    /**
     * Replaces every occurrence. A null pid makes String.replace throw a NullPointerException.
     */
    private String replacePid(String url, String pid) {
        return url.replace("{:pid:}", pid);
    }

    /**
     * This method use for getting url for development secured.
     *
     * @return string of url
     */
    private static String getDevBaseUrl() {
        // Returned as stored, with no trailing slash added, so a stored dev prefix must end in '/'
        // for the path to join correctly.
        return Settings.getString(URL_DEV_PREFIX_SECURE, "https://staging-api.example/");
    }

    /**
     * This method use for getting url for production secured.
     *
     * @return string of url
     */
    private static String getProdBaseUrl() {
        // A stored "…/api" becomes "…/api/". An empty value stays empty, and the URL is then the
        // bare relative path.
        String baseUrl = Settings.getString(URL_PREFIX_SECURE, "https://api.example/");
        if (!TextUtils.isEmpty(baseUrl) && !baseUrl.endsWith("/")) {
            baseUrl = baseUrl + "/";
        }

        return baseUrl;
    }

    public static String getBaseUrl() {
        // When the flag is not stored, the production prefix is used.
        return (Settings.getBoolean("is_live_api", true)) ?
                getProdBaseUrl() : getDevBaseUrl();
    }

    /**
     * @deprecated use getBaseUrl
     */
    @Deprecated
    public static String getBaseUrl(boolean secure) {
        // The argument is ignored.
        return getBaseUrl();
    }

    public String getUrl() {
        // The current database name serves as the event id.
        String dbName = StorageManager.getDbName();
        return getUrl(dbName);
    }

    /**
     * Get endpoint url and sets event id on it
     *
     * @param eventId   event id placed into the url
     * @return String   url
     */
    public String getUrl(String eventId) {
        // A non-empty stored value replaces base plus path entirely, but still goes through pid
        // substitution, the postfix and the lang query below.
        String localUrl = Settings.getString(overrideUrl);
        String actualUrl;
        if (TextUtils.isEmpty(localUrl)) {
            actualUrl = buildEndpointUrl();
        } else {
            actualUrl = localUrl;
        }

        // The postfix is appended after substitution, so a {:pid:} inside the postfix is left as
        // is.
        actualUrl = replacePid(actualUrl, eventId) + mPostFix;
        // For example, psn_messages with pid "db1" and postfix "42/" gives
        // ".../v2/streams/db1/messages/42/", then "?lang=en" under an English default locale.
        if (!TextUtils.isEmpty(actualUrl) && AppConfig.isApiAppendLang()) {
            actualUrl = appendQuerySeparator(actualUrl);
            actualUrl += "lang=" + Locale.getDefault().getLanguage();
        }

        return actualUrl;
    }

    public boolean isEnabled() {
        // With a key, the stored boolean decides, defaulting to true. Without a key, the result is
        // true.
        return !TextUtils.isEmpty(enableKey) ? Settings.getBoolean(enableKey, true) : true;
    }


    public boolean isSecure() {
        return secure;
    }

    public boolean needsAuthToken() {
        return needsAuthToken;
    }

    public void setUrlPostfix(String postfix) {
        // The postfix must be non-null and non-empty: charAt(-1) on "" throws. "42" becomes "42/"
        // and "42/" is kept as is.
        mPostFix = (postfix.charAt(postfix.length() - 1) != '/') ? postfix + "/" : postfix;
    }

}
