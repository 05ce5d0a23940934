/*
 * Supplies the surveys base URL and sync flag from Settings, falling back to a string resource for
 * the URL and to true for the flag.
 */
package com.pritelor.library.feature.surveys;

import android.content.Context;

import com.selbero.azimov.Settings;

public class DefaultSurveysConfig implements SurveysConfig {
    private final Context context;

    public DefaultSurveysConfig(Context context) {
        this.context = context;
    }

    @Override
    public String getBaseUrl() {
        String baseUrl = Settings.getString("CONFIG_surveys_base_url");
        // The resource is read only when the setting is absent and returns null.
        if (baseUrl == null) {
            baseUrl = this.context.getString(R.string.surveys_base_url);
        }
        return baseUrl;
    }

    @Override
    public boolean isSyncEnabled() {
        Boolean syncEnabled = Settings.getBoolean("CONFIG_surveys_sync_enabled", Boolean.valueOf(true));
        return syncEnabled.booleanValue();
    }
}
