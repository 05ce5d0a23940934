/*
 * Map function that reduces an inbox snapshot to its unread message count, which feeds the
 * unread-count stream.
 */
package com.pritelor.push.urbanairship.inbox.source;

import io.reactivex.functions.Function;

import kotlin.jvm.internal.Intrinsics;

import com.urbanairship.richpush.RichPushInbox;

final class UnreadCountMapper<T, R> implements Function<T, R> {

  public static final UnreadCountMapper INSTANCE = new UnreadCountMapper();

  public final int countUnread(RichPushInbox inbox) {
    Intrinsics.checkParameterIsNotNull(inbox, "inbox");
    return inbox.getUnreadCount();
  }

  @Override
  public Object apply(Object input) {
    // The int is boxed to an Integer to satisfy the untyped Function signature.
    return this.countUnread(((RichPushInbox)input));
  }
}
