/*
 * Builds a SyncTracker.Badge for a session event, setting the badge image only for sessions whose
 * time window still lies ahead. The image is picked from the theme by the event's numeric name
 * index. Timing values come from SessionStateSettings on each call, and the drawables come from
 * the RegistrationDrawables passed to the constructor.
 */
package com.pritelor.session;

import android.graphics.drawable.Drawable;

import kotlin.jvm.internal.Intrinsics;

import com.selbero.azimov.data.Event;
import com.selbero.azimov.services.SyncTracker;
import com.selbero.azimov.util.HashUtils;

import java.util.Calendar;
import java.util.Date;

public class SessionStateBadgeBuilder extends SessionStateTheme {
    private final SessionStateSettings settings = new SessionStateSettings();

    public SyncTracker.Badge buildBadge(Event event) {
        SyncTracker.Badge badge = new SyncTracker.Badge();
        Drawable drawable = null;
        Date start = event != null ? event.getStart() : null;
        // A null event, start or end gives an empty badge before any date arithmetic runs.
        if (start == null || event.getEnd() == null) {
            return badge;
        }
        Calendar startTimeOffset = Calendar.getInstance();
        Intrinsics.checkExpressionValueIsNotNull(startTimeOffset, "startTimeOffset");
        // A null start or end returns an empty badge above; keep that check ahead
        // of any use of the offsets.
        startTimeOffset.setTime(start);
        // Calendar field 13 is SECOND, so the start offset setting is added in seconds.
        startTimeOffset.add(13, this.settings.getSessionStartOffset());
        Calendar endTimeOffset = Calendar.getInstance();
        Intrinsics.checkExpressionValueIsNotNull(endTimeOffset, "endTimeOffset");
        endTimeOffset.setTime(event != null ? event.getEnd() : null);
        endTimeOffset.add(13, this.settings.getSessionEndOffset());
        Calendar startSoonOffset = Calendar.getInstance();
        Intrinsics.checkExpressionValueIsNotNull(startSoonOffset, "startSoonOffset");
        startSoonOffset.setTime(start);
        startSoonOffset.add(13, -this.settings.getStartingSoonSeconds());
        Calendar now = Calendar.getInstance();
        Intrinsics.checkExpressionValueIsNotNull(now, "Calendar.getInstance()");
        Date time = now.getTime();
        if (start == null) {
            return badge;
        }
        // All three points must lie after now, so only sessions more than the starting-soon window
        // away get an image; with start 10:00, 900 seconds and zero offsets, 9:30 passes and 9:50
        // returns an empty badge.
        if (!(endTimeOffset.getTime().compareTo(time) > 0 && startTimeOffset.getTime().compareTo(time) >= 0 && startSoonOffset.getTime().compareTo(time) > 0)) {
            return badge;
        }
        // Index 1 (almostFullId) selects the registered drawable and 2 (fullId) the waitlisted
        // one; any other value leaves the badge image null.
        int nameIndex = HashUtils.parseIntOr(event.getNameIndex(), -1);
        if (nameIndex == SessionStateTheme.Companion.getAlmostFullId()) {
            drawable = getTheme().getRegisteredDrawable();
        } else if (nameIndex == SessionStateTheme.Companion.getFullId()) {
            drawable = getTheme().getWaitlistedDrawable();
        }
        badge.badge = drawable;
        return badge;
    }

    public SessionStateBadgeBuilder(RegistrationDrawables theme) {
        super(theme);
        Intrinsics.checkParameterIsNotNull(theme, "theme");
    }
}
