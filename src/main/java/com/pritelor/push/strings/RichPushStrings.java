/*
 * Supplies the rich push module's error, detail error and empty-state titles. Each one is read
 * from Settings under a fixed key, with the context's localized resource string as the fallback.
 * Subclasses provide the other RichPushStringProvider members.
 */
package com.pritelor.push.strings;

import android.content.Context;

import com.selbero.azimov.Controller;
import com.selbero.azimov.R;
import com.selbero.azimov.Settings;

import kotlin.jvm.internal.DefaultConstructorMarker;

/**
 * Provides localized strings for the rich push module.
 */
public abstract class RichPushStrings implements RichPushStringProvider {
    private final Context context;

    public RichPushStrings(final Context context) {
        this.context = context;
    }

    // Default-argument constructor: bit 0 of the mask selects the application context
    public RichPushStrings(Context context, int defaultsMask, DefaultConstructorMarker marker) {
        // With a mask of 1 the passed context is ignored and may be null; with a mask of 0 it is
        // used as given.
        this((defaultsMask & 1) != 0 ? Controller.getContext() : context);
    }

    @Override
    public String getDetailErrorSubtitle() {
        // The resource fallback is resolved on every call, even when Settings holds a value,
        // because it is evaluated before Settings.getString runs.
        return Settings.getString("SEMANTICS_rich_push_detail_error_subtitle", this.context.getString(R.string.rich_push_detail_error_subtitle));
    }

    @Override
    public String getDetailErrorTitle() {
        return Settings.getString("SEMANTICS_rich_push_detail_error_title", this.context.getString(R.string.rich_push_detail_error_title));
    }

    @Override
    public String getEmptyTitle() {
        return Settings.getString("SEMANTICS_rich_push_empty_title", this.context.getString(R.string.rich_push_empty_title));
    }

    @Override
    public String getErrorTitle() {
        return Settings.getString("SEMANTICS_rich_push_error_title", this.context.getString(R.string.rich_push_error_title));
    }
}
