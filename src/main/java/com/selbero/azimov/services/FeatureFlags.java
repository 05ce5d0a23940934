/*
 * Answers feature questions for the rest of the app from current settings, read on every call with
 * nothing cached. Per-feature flags read the event setting formed from a fixed prefix and the
 * feature name. getAccessLevel maps a setting's value onto three display states. The static
 * isEnabled checks the app's debuggable flag rather than any setting, and the last two methods
 * read AppConfig.
 */
package com.selbero.azimov.services;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.text.TextUtils;

import com.pritelor.config.AppConfig;
import com.selbero.azimov.Controller;
import com.selbero.azimov.Settings;

/**
 * The features the event turns on or off. Each flag is read from the event settings
 * ({@link Settings}), so it follows the database in use.
 */
public final class FeatureFlags {

    /** The optional features, by the name their setting carries. */
    public enum Feature {
        action_connections,
        attendee_list,
        attendee_messaging_email,
        attendee_messaging_instant,
        attendee_stream,
        exhibitor_leadgen
    }

    /** How a row that a feature setting guards is shown. */
    public enum AccessLevel {
        NORMAL,
        DISABLED,
        HIDDEN
    }

    /**
     * For example, Feature.attendee_list reads the setting "CONFIG_feature_attendee_list", and it
     * defaults to false when absent.
     */
    private static final String FEATURE_PREFIX = "CONFIG_feature_";

    /**
     * Created eagerly when the class loads, and it holds no state.
     */
    private static final FeatureFlags INSTANCE = new FeatureFlags();

    private FeatureFlags() {
    }

    public static FeatureFlags getInstance() {
        return INSTANCE;
    }

    /**
     * @return true when the debug features are on: the app is a debuggable build
     */
    public static boolean isEnabled() {
        // Returns false when no context is available yet.
        Context context = Controller.getContext();
        return context != null
                && (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    /**
     * @return whether the event turns the feature on (setting CONFIG_feature_&lt;name&gt;)
     */
    public boolean isEnabled(Feature feature) {
        return Settings.getBoolean(FEATURE_PREFIX + feature.name(), false);
    }

    /**
     * The access a row guarded by a setting gets: normal when the setting has the value the row
     * asks for, disabled when the setting says "disabled", else hidden.
     *
     * @param key   the name of the setting
     * @param value the value that grants access
     */
    public AccessLevel getAccessLevel(Context context, String key, String value) {
        String current = Settings.getString(key, null);
        // A match always wins. For example, if the setting is "disabled" and value is "yes", the
        // result is DISABLED; "Disabled" gives the same result because that check ignores case. A
        // missing setting with a non-null value gives HIDDEN, and both being null gives NORMAL.
        if (TextUtils.equals(current, value)) {
            return AccessLevel.NORMAL;
        }
        if ("disabled".equalsIgnoreCase(current)) {
            return AccessLevel.DISABLED;
        }
        return AccessLevel.HIDDEN;
    }

    /** @return whether favorites sync through the proxy (bt) service */
    public static boolean isBtEnabled() {
        return Settings.getBoolean("CONFIG_bt_enabled", false);
    }

    /** @return whether the "what's on" banners slide from one to the next */
    public static boolean isWhatsonBannerSliding() {
        return Settings.getBoolean("CONFIG_whatson_banner_sliding", false);
    }

    /**
     * These two delegate to AppConfig, not to the event settings.
     */
    public static boolean isEnableFavoriteSeparatorFor(String type) {
        return AppConfig.isEnableFavoriteSeparatorFor(type);
    }

    public static boolean isFeedbackUseScaleRating() {
        return AppConfig.isFeedbackUseScaleRating();
    }
}
