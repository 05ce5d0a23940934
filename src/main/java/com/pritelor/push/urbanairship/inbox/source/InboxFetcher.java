/*
 * Single source that emits the SDK's current rich push inbox once per subscription;
 * UrbanAirshipInboxSource.refresh subscribes to it on the io scheduler.
 */
package com.pritelor.push.urbanairship.inbox.source;

import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;

import kotlin.jvm.internal.Intrinsics;

import com.urbanairship.UAirship;
import com.urbanairship.richpush.RichPushInbox;

final class InboxFetcher implements SingleOnSubscribe<RichPushInbox> {
    @Override
    public final void subscribe(SingleEmitter<RichPushInbox> source) {
      Intrinsics.checkParameterIsNotNull(source, "source");
      UAirship airship = UAirship.shared();
      Intrinsics.checkExpressionValueIsNotNull(airship, "UAirship.shared()");
      // Success is emitted exactly once, and an exception thrown above reaches the subscriber as
      // an error, where InboxErrorLogger logs it.
      source.onSuccess(airship.getInbox());
    }

    public static final InboxFetcher INSTANCE = new InboxFetcher();
}
