/*
 * Supplies push configuration by reading app settings and string resources through the Controller
 * context. Enabling needs a settings flag plus non-blank app key and secret resources, while the
 * other overrides return geo-push settings with fixed defaults.
 */
package com.pritelor.push.urbanairship.config

import com.pritelor.push.strings.RichPushStrings
import com.selbero.azimov.Controller
import com.selbero.azimov.R
import com.selbero.azimov.Settings

/**
 * Simple holder for Urban Airship configs.
 */
class UrbanAirshipConfig : RichPushStrings(Controller.getContext()) {

    override fun isEnabled(): Boolean {
        val context = Controller.getContext()
        // Returns true only when the flag is on and both resources are non-blank; the secret is
        // checked first, so the key is read only if it is non-blank.
        if (Settings.getBoolean("airmail_enabled", false)) {
            val secret = context.getString(R.string.AUTH_push_notification_app_secret)
            if (!secret.isBlank()) {
                val key = context.getString(R.string.AUTH_push_notification_app_key)
                if (!key.isBlank()) {
                    return true
                }
            }
        }
        return false
    }

    override fun isVisible(): Boolean {
        return Settings.getBoolean("CONFIG_urban_airship_geo_push_enabled", false)
    }

    override fun getScale(): Float {
        return Settings.getFloat("CONFIG_urban_airship_geo_push_min_distance", 150f)
    }

    override fun getDelay(): Long {
        return Settings.getLong("CONFIG_urban_airship_geo_push_min_seconds", 180)
    }

    override fun getChannelId(): String? {
        // Lowercases the stored value, so "Balanced" and "balanced" give the same result; the
        // default is "balanced".
        return Settings.getString("CONFIG_urban_airship_geo_push_accuracy", "balanced").lowercase()
    }
}
