package com.selbero.azimov.services;

import android.content.Context;

import com.pritelor.config.AppConfig;

public class LeadGenChecker {
    /**
     * Check whether leads are enabled
     * @param context context
     * @return true if lead collection is enabled
     */
    public static boolean isLeadGenEnabled(final Context context) {
        // Both the app config setting and the exhibitor_leadgen feature flag must be on. The
        // context argument is not used.
        return AppConfig.isEnableLeadGeneration()
               && FeatureFlags.getInstance().isEnabled(FeatureFlags.Feature.exhibitor_leadgen);
    }
}
