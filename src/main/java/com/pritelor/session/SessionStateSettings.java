/*
 * Typed accessors over the Settings store for the session-state feature: three integer timing
 * values in seconds and nine flags that turn each state image on or off. Each getter passes a
 * default, and its not-null check throws if Settings still returns null, instead of unboxing it.
 */
package com.pritelor.session;

import kotlin.jvm.internal.Intrinsics;

import com.selbero.azimov.Settings;

/**
 * Reads the session-state configuration from Settings; each call queries again, so changes apply
 * without restarting.
 */
public class SessionStateSettings {
    /**
     * Defaults to 900 seconds, that is 15 minutes; callers subtract it from the start, so a 10:00
     * session counts as starting soon after 9:45.
     */
    public final int getStartingSoonSeconds() {
        Integer seconds = Settings.getInteger("CONFIG_session_state_starting_soon_seconds", 900);
        Intrinsics.checkExpressionValueIsNotNull(seconds, "Settings.getInt(\"CONFIG_…rting_soon_seconds\", 900)");
        return seconds.intValue();
    }

    /**
     * Added to the start time: 300 moves the on-now point of a 10:00 session to 10:05, and a
     * negative value moves it earlier.
     */
    public final int getSessionStartOffset() {
        Integer offset = Settings.getInteger("CONFIG_session_state_session_start_offset", 0);
        Intrinsics.checkExpressionValueIsNotNull(offset, "Settings.getInt(\"CONFIG_…session_start_offset\", 0)");
        return offset.intValue();
    }

    /**
     * Added to the end time: -600 marks a session ending at 11:00 as ended after 10:50.
     */
    public final int getSessionEndOffset() {
        Integer offset = Settings.getInteger("CONFIG_session_state_session_end_offset", 0);
        Intrinsics.checkExpressionValueIsNotNull(offset, "Settings.getInt(\"CONFIG_…e_session_end_offset\", 0)");
        return offset.intValue();
    }

    /**
     * Gates the starting-soon label in SessionStateLabeler.
     */
    public final boolean isShowStartingSoonImage() {
        Boolean show = Settings.getBoolean("CONFIG_session_state_show_starting_soon_image", Boolean.valueOf(true));
        Intrinsics.checkExpressionValueIsNotNull(show, "Settings.getBoolean(\"CON…arting_soon_image\", true)");
        return show.booleanValue();
    }

    /**
     * Gates the on-now label; when it is off, a running session falls through to the starting-soon
     * test.
     */
    public final boolean isShowOnNowImage() {
        Boolean show = Settings.getBoolean("CONFIG_session_state_show_on_now_image", Boolean.valueOf(true));
        Intrinsics.checkExpressionValueIsNotNull(show, "Settings.getBoolean(\"CON…show_on_now_image\", true)");
        return show.booleanValue();
    }

    /**
     * Gates the ended label; when it is off, a finished session is labelled on now if that flag is
     * on.
     */
    public final boolean isShowEndedImage() {
        Boolean show = Settings.getBoolean("CONFIG_session_state_show_ended_image", Boolean.valueOf(true));
        Intrinsics.checkExpressionValueIsNotNull(show, "Settings.getBoolean(\"CON…_show_ended_image\", true)");
        return show.booleanValue();
    }

    /**
     * Gates the full key for the column value "full".
     */
    public final boolean isShowFullImage() {
        Boolean show = Settings.getBoolean("CONFIG_session_state_show_full_image", Boolean.valueOf(true));
        Intrinsics.checkExpressionValueIsNotNull(show, "Settings.getBoolean(\"CON…e_show_full_image\", true)");
        return show.booleanValue();
    }

    /**
     * Gates the almost-full key for the column value "almost_full".
     */
    public final boolean isShowAlmostFullImage() {
        Boolean show = Settings.getBoolean("CONFIG_session_state_show_almost_full_image", Boolean.valueOf(true));
        Intrinsics.checkExpressionValueIsNotNull(show, "Settings.getBoolean(\"CON…almost_full_image\", true)");
        return show.booleanValue();
    }

    /**
     * Read by RegistrationDrawables; when it is off, getRegisteredDrawable returns null.
     */
    public final boolean isShowRegisteredImage() {
        Boolean show = Settings.getBoolean("CONFIG_session_state_show_registered_image", Boolean.valueOf(true));
        Intrinsics.checkExpressionValueIsNotNull(show, "Settings.getBoolean(\"CON…_registered_image\", true)");
        return show.booleanValue();
    }

    /**
     * Read by RegistrationDrawables; when it is off, getWaitlistedDrawable returns null.
     */
    public final boolean isShowWaitlistedImage() {
        Boolean show = Settings.getBoolean("CONFIG_session_state_show_waitlisted_image", Boolean.valueOf(true));
        Intrinsics.checkExpressionValueIsNotNull(show, "Settings.getBoolean(\"CON…_waitlisted_image\", true)");
        return show.booleanValue();
    }

    /**
     * Unlike the other flags, this one defaults to false, so the registration_required column
     * value is shown raw unless the flag is enabled.
     */
    public final boolean isShowRegistrationRequiredImage() {
        Boolean show = Settings.getBoolean("CONFIG_session_state_show_registration_required_image", Boolean.valueOf(false));
        Intrinsics.checkExpressionValueIsNotNull(show, "Settings.getBoolean(\"CON…n_required_image\", false)");
        return show.booleanValue();
    }

    /**
     * Gates the required key for the column value "required".
     */
    public final boolean isShowRequiredImage() {
        Boolean show = Settings.getBoolean("CONFIG_session_state_show_required_image", Boolean.valueOf(true));
        Intrinsics.checkExpressionValueIsNotNull(show, "Settings.getBoolean(\"CON…ow_required_image\", true)");
        return show.booleanValue();
    }
}
