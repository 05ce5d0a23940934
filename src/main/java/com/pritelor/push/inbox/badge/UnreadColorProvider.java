/*
 * Supplies the unread-message indicator color by resolving its color resource through ThemeLookup
 * with the stored context.
 */
package com.pritelor.push.inbox.badge;

import android.content.Context;

import kotlin.jvm.internal.Intrinsics;

import com.selbero.azimov.R;
import com.selbero.azimov.data.ThemeLookup;

public final class UnreadColorProvider implements ColorProvider {

    /** The context. */
    private final Context context;

    public UnreadColorProvider(Context context) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        this.context = context;
    }

    /**
     * Get color.
     *
     * @return The color.
     */
    @Override
    public int getColor() {
        // Nothing is cached; the resource is looked up again on every call.
        return ThemeLookup.getColorResource(context, R.color.push_inbox_message_unread_indicator_color);
    }
}
