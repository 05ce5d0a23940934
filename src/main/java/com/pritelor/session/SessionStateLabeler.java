/*
 * Turns a session into a state label. labelForTime checks the clock against the session start, the
 * end and the starting-soon point, then falls back to labelForEvent, which maps the
 * top_right_image_url column to a state key. Every check also needs its SessionStateSettings flag,
 * which is read afresh on each call.
 */
package com.pritelor.session;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import com.pritelor.session.SessionStateCursorAdapter.ShortStateKeys;
import com.pritelor.session.SessionStateCursorAdapter.StateKeys;
import com.selbero.azimov.data.Event;

import java.util.Calendar;
import java.util.Date;

public final class SessionStateLabeler {
    private final SessionStateSettings settings = new SessionStateSettings();

    /**
     * The tests run in the order ended, on now, starting soon. With start 10:00, end 11:00, zero
     * offsets and 900 seconds, 11:05 gives ended, 10:30 gives on now, 9:50 gives starting soon and
     * 9:30 gives the column label. A disabled flag falls through to the next test, so at 11:05
     * with the ended image off the result is on now.
     */
    public final String labelForTime(long eventId) {
        Event event = new Event(eventId);
        Date start = event.getStart();
        Calendar startTimeOffset = Calendar.getInstance();
        Intrinsics.checkExpressionValueIsNotNull(startTimeOffset, "startTimeOffset");
        startTimeOffset.setTime(start);
        // Field 13 is Calendar.SECOND, so the offsets and the starting-soon window are all in
        // seconds.
        startTimeOffset.add(13, this.settings.getSessionStartOffset());
        Calendar endTimeOffset = Calendar.getInstance();
        Intrinsics.checkExpressionValueIsNotNull(endTimeOffset, "endTimeOffset");
        endTimeOffset.setTime(event.getEnd());
        endTimeOffset.add(13, this.settings.getSessionEndOffset());
        Calendar startSoonOffset = Calendar.getInstance();
        Intrinsics.checkExpressionValueIsNotNull(startSoonOffset, "startSoonOffset");
        startSoonOffset.setTime(start);
        startSoonOffset.add(13, -this.settings.getStartingSoonSeconds());
        Calendar now = Calendar.getInstance();
        Intrinsics.checkExpressionValueIsNotNull(now, "Calendar.getInstance()");
        Date time = now.getTime();
        if (time.compareTo(endTimeOffset.getTime()) > 0 && this.settings.isShowEndedImage()) {
            return StateKeys.Companion.getEndedKey();
        }
        if (time.compareTo(startTimeOffset.getTime()) >= 0 && this.settings.isShowOnNowImage()) {
            return StateKeys.Companion.getOnNowKey();
        }
        return time.compareTo(startSoonOffset.getTime()) > 0 && this.settings.isShowStartingSoonImage() ? StateKeys.Companion.getStartingSoonKey() : labelForEvent(event);
    }

    public final String labelForEvent(Event event) {
        Intrinsics.checkParameterIsNotNull(event, "event");
        String column = event.getColumn("top_right_image_url");
        if (StringsKt.equals(ShortStateKeys.Companion.getAlmostFullSuffix(), column, true) && this.settings.isShowAlmostFullImage()) {
            return StateKeys.Companion.getAlmostFullKey();
        }
        if (StringsKt.equals(ShortStateKeys.Companion.getFullSuffix(), column, true) && this.settings.isShowFullImage()) {
            return StateKeys.Companion.getFullKey();
        }
        if (StringsKt.equals(ShortStateKeys.Companion.getRequiredSuffix(), column, true) && this.settings.isShowRequiredImage()) {
            return StateKeys.Companion.getRequiredKey();
        }
        // If no state matches or its flag is off, the raw column value comes back unchanged; for
        // example, "FULL" with the full image disabled returns "FULL".
        return (!StringsKt.equals(ShortStateKeys.Companion.getRegistrationRequiredSuffix(), column, true) || !this.settings.isShowRegistrationRequiredImage()) ? column : StateKeys.Companion.getRegistrationRequiredKey();
    }
}
