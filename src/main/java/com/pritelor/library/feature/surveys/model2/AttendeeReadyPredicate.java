/*
 * RxJava predicate that passes an item only when the given AttendeeApi reports a logged-in
 * attendee; the incoming Boolean is only cast and null-checked. SurveyRepository uses it as the
 * second filter of its sync chain.
 */
package com.pritelor.library.feature.surveys.model2;

import kotlin.jvm.internal.Intrinsics;

import com.selbero.azimov.services.AttendeeApi;
import org.jetbrains.annotations.NotNull;

final class AttendeeReadyPredicate<T> implements io.reactivex.functions.Predicate {
    final AttendeeApi attendeeApi;

    @Override
    public boolean test(Object value) {
        Boolean flag = (Boolean)value;
        return this.isAttendeeReady(flag);
    }

    AttendeeReadyPredicate(AttendeeApi attendeeApi) {
        this.attendeeApi = attendeeApi;
    }

    public final boolean isAttendeeReady(@NotNull Boolean it) {
        Intrinsics.checkParameterIsNotNull(it, "it");
        return attendeeApi.isLoggedIn();
    }
}
