/*
 * Supplies the themed registered and waitlisted drawables, each looked up by name only when its
 * SessionStateSettings flag is on and null otherwise, so callers must accept a null image.
 */
package com.pritelor.session;

import android.graphics.drawable.Drawable;

import com.selbero.azimov.data.ThemeLookup;

public class RegistrationDrawables {
    private final SessionStateSettings settings = new SessionStateSettings();

    public Drawable getRegisteredDrawable() {
        return this.settings.isShowRegisteredImage() ? ThemeLookup.DrawableBuilder.ofName("session_state_registered").getDrawable() : null;
    }

    public Drawable getWaitlistedDrawable() {
        return this.settings.isShowWaitlistedImage() ? ThemeLookup.DrawableBuilder.ofName("session_state_waitlisted").getDrawable() : null;
    }
}
