/*
 * Static accessors for sync login state kept as key/value preferences: token, expiry, permissions,
 * roles, profile flags, QR code and a user-data JSON blob. getPrefs uses per-user storage keyed by
 * the given user agent when the multi-profile resource flag is on. Otherwise it uses the single
 * GlobalSettings store, so every userAgent argument is ignored. getExternalPrefs makes the same
 * choice for external account keys under a second flag, keyed by the database name. Many getters
 * read the database-name profile while their setters take an explicit userAgent, so a value
 * written is read back only when the caller passed that name.
 */
package com.selbero.azimov.services;

import android.content.Context;
import android.text.TextUtils;

import com.pritelor.config.AppConfig;
import com.pritelor.core.app.AppInfo;
import com.pritelor.core.app.AppInfoProvider;
import com.pritelor.core.app.ProductBase;
import com.selbero.azimov.R;
import com.selbero.azimov.Controller;
import com.selbero.azimov.data.GlobalSettings;
import com.selbero.azimov.data.StorageManager;
import com.selbero.azimov.data.UserPrefs;
import com.selbero.azimov.interfaces.Preferences;
import com.selbero.azimov.util.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SyncPrefs {

    static public String getDefaultSyncToken() {
        return getSyncToken("");
    }

    static public String getSyncToken(final String userAgent) {
        // Returns "" when no token is stored. The login request's getUrl relies on this to choose
        // its endpoint.
        return getPrefs(userAgent).getString("Sync_token", "");
    }

    /**
     * Reads the token expiry stored for the default profile.
     **/
    @Deprecated
    static public long getSyncTokenExpiresDefault(final Context context) {
        return getTokenExpires("");
    }

    static public List<String> getUserPermissions() {
        // The stored value maps names to flags, e.g. {"edit":1,"view":0} yields ["edit"]. A
        // missing key defaults to "{}". The literal "[]" returns an empty list without parsing,
        // and any other text that is not an object is logged and also gives an empty list. Parsed
        // results are a new ArrayList on every call, while the empty cases share
        // Collections.emptyList().
        String permissionsJson = getPrefs(StorageManager.getDbName()).getString("Sync_user_permissions", "{}");

        if (TextUtils.equals(permissionsJson, "[]")) {
            return Collections.emptyList();
        }

        try {
            JSONObject permissions = new JSONObject(permissionsJson);
            List<String> roles = new ArrayList<>(permissions.length());

            Iterator<String> iterator = permissions.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                
                // Only a value that reads as the integer 1 counts; 0, other numbers and
                // non-numeric values are skipped.
                if (permissions.optInt(key) == 1) {
                    roles.add(key);
                }
            }

            return roles;
        } catch (JSONException e) {
            Logger.error("Sync", "Error parsing auth permission", e);
        }

        return Collections.emptyList();
    }

    @Deprecated
    static public List<String> getUserRoles() {
        final String roles = getPrefs(StorageManager.getDbName()).getString("Sync_user_roles", "[]");

        try {
            final JSONArray rolesJsonArray = new JSONArray(roles);
            final List<String> rolesList = new ArrayList<>(rolesJsonArray.length());
            for (int i = 0; i < rolesJsonArray.length(); i++) rolesList.add(rolesJsonArray.getString(i));
            return rolesList;
        } catch (JSONException e) {
            Logger.warn("Sync", "Error parsing auth permission", e);
            return Collections.emptyList();
        }
    }

    /**
     * Compares case-insensitively against getUserRoles, not getUserPermissions. A null role never
     * matches.
     */
    static public boolean hasPermission(final String role) {
        if (role == null) return false;

        for (String userRole : getUserRoles())
            if (userRole.equalsIgnoreCase(role))
                return true;

        return false;
    }

    static public void clearSyncToken(final String userAgent) {
        getPrefs(userAgent).remove("Sync_token");
    }

    static public String getOriginalSerial(final String userAgent) {
        return getPrefs(userAgent).getString("Sync_original_serial", null);
    }

    static public boolean setOriginalSerial(final String userAgent, final String serial) {
        getPrefs(userAgent).putString("Sync_original_serial", serial);
        // Returns true whatever the write did.
        return true;
    }

    static public long getTokenExpires(final String userAgent) {
        return getPrefs(userAgent).getLong("Sync_token_expires", 0L);
    }

    static public void setUserPermissions(final String userAgent, final String permissionsJson) {
        getPrefs(userAgent).putString("Sync_user_permissions", permissionsJson);
    }

    static public void setProfileExists(final String userAgent, final boolean exists) {
        getPrefs(userAgent).putBoolean("Sync_user_profile_exists", exists);
    }

    static public boolean hasProfile(final String userAgent) {
        return getPrefs(userAgent).getBoolean("Sync_user_profile_exists", false);
    }

    static public boolean hasSyncTokenFor(final String userAgent) {
        // Checks only that the key is present, so a stored empty token still counts.
        return getPrefs(userAgent).contains("Sync_token");
    }

    static public void setUserGameRole(final String userAgent, final String gameRole) {
        getPrefs(userAgent).putString("Sync_user_game_role", gameRole);
    }

    static public String getUserGameRole() {
        return getPrefs(StorageManager.getDbName()).getString("Sync_user_game_role", "");
    }

    static public void setShareScheduleEnabled(final boolean enabled) {
        getPrefs(StorageManager.getDbName()).putBoolean("Sync_user_share_my_schedule_enabled", enabled);
    }

    static public boolean isShareScheduleEnabled() {
        return getPrefs(StorageManager.getDbName()).getBoolean("Sync_user_share_my_schedule_enabled", false);
    }

    static public void setAttendeeListOptOut(final boolean optedOut) {
        getPrefs(StorageManager.getDbName()).putBoolean("Sync_user_attendee_list_opt_out", optedOut);
    }

    static public boolean isAttendeeListOptedOut() {
        return getPrefs(StorageManager.getDbName()).getBoolean("Sync_user_attendee_list_opt_out", false);
    }

    static public int getTopFilter() {
        // Returns -1 when nothing is stored, the same value saveInternalPrefs writes when
        // top_filter is missing.
        return getPrefs(StorageManager.getDbName()).getInt("top_filter", -1);
    }

    static public void setTopFilter(final String userAgent, final int filter) {
        getPrefs(userAgent).putInt("top_filter", filter);
    }

    static public void setQrCode(final String userAgent, final String code) {
        getPrefs(userAgent).putString("pref_qr_code", code);
    }

    static public String getQrCode() {
        return getSharedPrefs().getString("pref_qr_code", "");
    }

    /**
     * Merges one key into the stored JSON object and writes the whole object back. If the stored
     * text is not an object, nothing is written.
     */
    static public void setUserData(final String key, final String value) {
        final String userData = getSharedPrefs().getString("Sync_user_data", "{}");

        try {
            final JSONObject dataJson = new JSONObject(userData);
            dataJson.put(key, value);
            getSharedPrefs().putString("Sync_user_data", dataJson.toString());
        } catch (JSONException e) {
            Logger.warn("Sync", "setUserData", e);
        }
    }

    /**
     * Returns "" both for a missing key and for unparsable data.
     */
    static public String getUserData(final String key) {
        final String userData = getSharedPrefs().getString("Sync_user_data", "{}");
        String value = "";

        try {
            final JSONObject dataJson = new JSONObject(userData);
            value = dataJson.optString(key);
        } catch (JSONException e) {
            Logger.warn("Sync", "getUserData", e);
        }

        return value;
    }

    static public void setUserDataJson(final String userAgent, final String userDataJson) {
        // Replaces the whole blob, so keys added earlier through setUserData are lost.
        getPrefs(userAgent).putString("Sync_user_data", userDataJson);
    }

    static public long getUserId(final String userAgent) {
        return getPrefs(userAgent).getLong("Sync_user_id", -1L);
    }

    static public boolean hasSyncToken() {
        return getPrefs(StorageManager.getDbName()).contains("Sync_token");
    }
 
    static public void clearLoginData(Context context) {
        // Only the token of the database-name profile is removed; tokens stored under other user
        // agents remain.
        clearSyncToken(StorageManager.getDbName());
        UserPrefs.clearAll();
        UserPrefs.resetCache();

        Preferences userPrefs = getExternalPrefs();
        userPrefs.remove("external_username");
        userPrefs.remove("external_password");
        userPrefs.remove("external_user_id");
        userPrefs.remove("external_user_key");
        userPrefs.remove("external_token");
        userPrefs.remove("external_user_profile_email");
        userPrefs.remove("external_user_profile_name");
        userPrefs.remove("external_user_picture_url");

        // Apps that require login on start wipe all global settings except the accepted terms of service
        if (!AppConfig.isMultiDbPicker() && context.getResources().getBoolean(R.bool.needs_login_on_app_start)) {
            // The terms-of-service flag and the cluster group are captured before the wipe and
            // written back afterwards, so they survive the clear.
            boolean acceptedToS = GlobalSettings.getInstance().getBoolean("com.pritelor.screen.tos.PREF_TERMS_OF_SERVICE_ACCEPTED", false);
            AppInfoProvider appInfoProvider = ProductBase.getInstance().getComponent(AppInfoProvider.class);
            AppInfo currentApp = appInfoProvider.buildInfo();

            // commit writes synchronously, so the clear has finished before reset() and before the
            // saved values are written again.
            GlobalSettings.getInstance().getPreferences().edit().clear().commit();
            GlobalSettings.reset();

            GlobalSettings.getInstance().putBoolean("com.pritelor.screen.tos.PREF_TERMS_OF_SERVICE_ACCEPTED", acceptedToS);
            appInfoProvider.setClusterGroup(currentApp.getClusterGroup());
        } else {
            // Otherwise only the social network id and email are dropped from global settings.
            GlobalSettings.getInstance().remove("Sync_social_network_id");
            GlobalSettings.getInstance().remove("Sync_social_network_email");
        }

    }

    static public boolean hasExternalToken() {
        // True only for a non-empty external token.
        return !TextUtils.isEmpty(getExternalTokenValue());
    }

    static public String getExternalUserId() {
        return getExternalPrefs().getString("external_user_id", "");
    }

    static public String getExternalTokenValue() {
        return getExternalPrefs().getString("external_token", "");
    }

    static public boolean hasExternalUserId() {
        return getExternalPrefs().contains("external_user_id");
    }

    static public String getExternalToken() {
        // Reads the same key as getExternalTokenValue.
        return getExternalPrefs().getString("external_token", "");
    }

    static public long getExternalTokenExpires() {
        return getExternalPrefs().getLong("external_token_expires", 0L);
    }

    static public String getRefreshToken(String userAgent) {
        return getPrefs(userAgent).getString("Sync_refresh_token", "");
    }

    static public Preferences getExternalPrefs() {
        // External account keys are stored per database only when
        // CONFIG_attendee_multi_external_account is set. Otherwise they live in global settings,
        // shared by all databases.
        return Controller.getContext().getResources().getBoolean(R.bool.CONFIG_attendee_multi_external_account)
                ? UserPrefs.forUser(Controller.getContext(), StorageManager.getDbName())
                : GlobalSettings.getInstance();
    }

    static public Preferences getPrefs(final String userAgent) {
        return Controller.getContext().getResources().getBoolean(R.bool.CONFIG_attendee_multi_profile)
                ? UserPrefs.forUser(Controller.getContext(), userAgent)
                : GlobalSettings.getInstance();
    }

    static public Preferences getSharedPrefs() {
        return getPrefs(StorageManager.getDbName());
    }

    public static void markProfileExists(final String userAgent) {
        // Same write as setProfileExists(userAgent, true).
        getPrefs(userAgent).putBoolean("Sync_user_profile_exists", true);
    }
}
