/*
 * Supplies the proxy sync and registration code with its settings: API host and version, event
 * code, which favorite types to sync, feature switches, UI texts and two JSON mappings.
 * ProxySyncProtocol keeps one instance passed to its constructor, and the request factory is given
 * a new one per request. Instances hold no state, so any number can coexist and calls need no
 * order.
 */
package com.pritelor.proxy.config;

import com.pritelor.proxy.R;
import com.selbero.azimov.Settings;
import com.selbero.azimov.util.Util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Read-only view over Settings keys for the proxy integration. Each getter reads the setting on
 * every call, so no value is cached here, and unset keys fall back to the R.string
 * resource or literal shown.
 */
public class ProxyConfig {

    public String getApiHost() {
        return Settings.getString(
                "API_EB_proxy_host",
                R.string.API_EB_proxy_host);
    }

    public String getApiVersion() {
        return Settings.getString(
                "API_EB_proxy_version",
                R.string.API_EB_proxy_version);
    }

    public String getEventCode() {
        // Unlike most getters here, this has no resource fallback, so an unset key yields the
        // empty string.
        return Settings.getRawString("API_EB_proxy_event_code", "");
    }

    /**
     * The default "[]" makes ProxySyncProtocol.getFavTypes return an empty set, and
     * ProxyFavoriteSyncApi.sync then reports success at once without contacting the proxy.
     */
    public JSONArray getFavoriteTypesToSync() {
        return Settings.getJSONArray(
                "API_EB_proxy_favorite_types_to_sync",
                "[]");
    }

    /**
     * Defaults to true. When the key is false, sync treats even a successful proxy call as
     * unsuccessful, so the base sync that follows it is skipped.
     */
    public Boolean isPushFavoritesEnabled() {
        return Settings.getBoolean(
                "CONFIG_sync_push_favorites_to_eb",
                true);
    }

    public String getRegistrationAddSuccessMessage() {
        return Settings.getString(
                "SEMANTICS_EB_proxy_registration_add_success_message",
                R.string.SEMANTICS_EB_proxy_registration_add_success_message);
    }

    public JSONObject getRegistrationErrorMapping() {
        // No default is passed, so an unset or blank key skips parsing and the method returns
        // null; callers must handle null.
        String mappingJson = Settings.getRawString("CONFIG_EB_proxy_registration_error_mapping");
        if (Util.isNotBlank(mappingJson)) {
            try {
                // A malformed JSON value is swallowed here, so it reads the same as an absent
                // mapping, and the method returns null.
                return new JSONObject(mappingJson);
            } catch (JSONException e) {
                // discard
            }
        }
        return null;
    }

    public String getRegistrationRemoveSuccessMessage() {
        return Settings.getString(
                "SEMANTICS_EB_proxy_registration_remove_success_message",
                R.string.SEMANTICS_EB_proxy_registration_remove_success_message);
    }

    public String getRegistrationAddWaitlistMessage() {
        return Settings.getString(
                "SEMANTICS_EB_proxy_registration_add_waitlist_message",
                R.string.SEMANTICS_EB_proxy_registration_add_waitlist_message);
    }

    public String getRegistrationPendingRemovalMessage() {
        return Settings.getString(
                "SEMANTICS_EB_proxy_registration_pending_removal_message",
                R.string.SEMANTICS_EB_proxy_registration_pending_removal_message);
    }

    public String getRegistrationPendingAffirmativeTitle() {
        return Settings.getString(
                "SEMANTICS_EB_proxy_registration_pending_affirmative_title",
                R.string.SEMANTICS_EB_proxy_registration_pending_affirmative_title);
    }

    public String getRegistrationPendingNegativeTitle() {
        return Settings.getString(
                "SEMANTICS_EB_proxy_registration_pending_negative_title",
                R.string.SEMANTICS_EB_proxy_registration_pending_negative_title);
    }

    public String registrationFailureMessage() {
        return Settings.getString(
                "API_registration_failure_message",
                R.string.api_registration_failure_message);
    }

    public String getMeetingOrganizerTitle() {
        return Settings.getString(
                "SEMANTICS_EB_proxy_meeting_organizer_title",
                R.string.SEMANTICS_EB_proxy_meeting_organizer_title);
    }

    public String getMeetingParticipantsTitle() {
        return Settings.getString(
                "SEMANTICS_EB_proxy_meeting_participants_title",
                R.string.SEMANTICS_EB_proxy_meeting_participants_title);
    }

    public String getMeetingStatusTitle() {
        return Settings.getString(
                "SEMANTICS_EB_proxy_meeting_status_title",
                R.string.SEMANTICS_EB_proxy_meeting_status_title);
    }

    public JSONObject getMeetingStatusMapping() {
        // Unlike the registration error mapping, this falls back to a resource string, so null
        // comes back only when the configured or default text fails to parse, including an empty
        // string.
        String meetingStatusMappingJson = Settings.getString(
                "CONFIG_EB_proxy_meeting_status_mapping",
                R.string.CONFIG_EB_proxy_meeting_status_mapping);
        JSONObject mapping = null;
        try {
            mapping = new JSONObject(meetingStatusMappingJson);
        } catch (JSONException e) {
            // discard
        }
        return mapping;
    }

    public boolean usesFavorites() {
        // This and the next three switches default to false, so each proxy feature stays off
        // unless its key is set.
        return Settings.getBoolean("CONFIG_proxy_uses_favorites", false);
    }

    public boolean usesRegistrations() {
        return Settings.getBoolean("CONFIG_proxy_uses_registrations", false);
    }

    public boolean usesMeetings() {
        return Settings.getBoolean("CONFIG_proxy_uses_meetings", false);
    }

    public boolean usePersonalTimes() {
        return Settings.getBoolean("CONFIG_proxy_uses_personal_times", false);
    }

    public boolean isRecommendationNotLoggedInProxyEnabled() {
        // Defaults to false like the switches above. The two getters below are different: the icon
        // flag defaults to true, and the icon name falls back to a resource.
        return Settings.getBoolean("CONFIG_recommendation_not_logged_in_proxy_enabled", false);
    }

    public boolean meetingsUsesTopRightIcon() {
        // Defaults to true, unlike the feature switches above.
        return Settings.getBoolean("CONFIG_proxy_meetings_uses_top_right_icon", true);
    }

    public String getDefaultTopRightIconName() {
        return Settings.getString(
                "CONFIG_proxy_meetings_default_top_right_icon_name",
                R.string.default_top_right_icon);
    }

}
