/*
 * Checks a single configuration value: any non-null favorite tabs setting turns the configured
 * favorites on, even an empty one.
 */
package com.selbero.azimov.flags;

import com.pritelor.config.AppConfig;

/**
 * Tells whether the event uses configured favorites (ModernComponentFactory) rather than the
 * legacy star for everything (LegacyComponentFactory): it does when its settings carry favorite
 * tabs.
 */
public class FlagChecker {

    public boolean isEnabled() {
        return AppConfig.getFavTabs() != null;
    }
}
