package com.pritelor.push.urbanairship.inbox.source;

import a.a.e.g;

import b.f.b.j;

import com.urbanairship.i.c_2;

final class UnreadCountMapper<T, R> implements g<T, R> {

  public static final UnreadCountMapper INSTANCE = new UnreadCountMapper();

  public final int countUnread(c_2 inbox) {
    j.b(inbox, "inbox");
    return inbox.g();
  }

  @Override
  public Object apply(Object input) {
    return this.countUnread(((c_2)input));
  }
}
