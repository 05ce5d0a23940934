package com.pritelor.push.urbanairship.inbox.source;

import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;

import kotlin.jvm.internal.Intrinsics;

import com.urbanairship.UAirship;
import com.urbanairship.richpush.RichPushInbox;

final class InboxFetcher implements SingleOnSubscribe<RichPushInbox> {
    @Override
    public final void a(SingleEmitter<RichPushInbox> source) {
      Intrinsics.checkParameterIsNotNull(source, "source");
      UAirship airship = UAirship.a();
      Intrinsics.checkExpressionValueIsNotNull(airship, "UAirship.shared()");
      source.a(airship.p());
    }

    public static final InboxFetcher INSTANCE = new InboxFetcher();
}
