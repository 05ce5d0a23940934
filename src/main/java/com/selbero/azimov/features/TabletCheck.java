/*
 * Wraps the static tablet setting in an instance method, so callers can hold the check as an
 * object and query it.
 */
package com.selbero.azimov.features;

import com.pritelor.config.AppConfig;

/**
 * Whether the tablet layout features are on for this event (setting CONFIG_enable_tablet).
 */
public class TabletCheck {

    public boolean isEnabled() {
        return AppConfig.isEnableTablet();
    }
}
