package com.pritelor.push.urbanairship.inbox.source;

import a.a.aa;
import a.a.ac;

import b.f.b.j;

import com.urbanairship.UAirship;
import com.urbanairship.i.c_2;

final class InboxFetcher implements ac<c_2> {
    @Override
    public final void a(aa<c_2> source) {
      j.b(source, "source");
      UAirship airship = UAirship.a();
      j.a(airship, "UAirship.shared()");
      source.a(airship.p());
    }

    public static final InboxFetcher INSTANCE = new InboxFetcher();
}
