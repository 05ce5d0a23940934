package com.pritelor.push.urbanairship.inbox.source;

import a.a.ac;
import a.a.e.f;
import a.a.h_2;
import a.a.z;

import b.f.b.g;
import b.f.b.j;

import com.pritelor.push.messaging.inbox.model.InboxMessageRecord;
import com.pritelor.push.messaging.inbox.source.InboxSource;
import com.urbanairship.UAirship;
import com.urbanairship.i.c_2;

import java.util.List;

public class UrbanAirshipInboxSource implements InboxSource {

  private final a.a.m.a_2<c_2> inboxObservable;
  private final a.a.b.a_2 subscriptions;
  private final c_2.b_2 inboxListener;
  public static final Companion INSTANCE = new Companion(null);

  protected a.a.b.a_2 getSubscriptions() {
    return this.subscriptions;
  }

  protected c_2.b_2 getInboxListener() {
    return this.inboxListener;
  }

  protected void refresh() {
    this.getSubscriptions().a();
    this.getSubscriptions().a(z.a((ac) InboxFetcher.INSTANCE).b(a.a.l.a_2.b()).a((f) (new f() {
      public final void publish(c_2 inbox) {
        UrbanAirshipInboxSource.this.getInboxObservable().onNext(inbox);
      }

      @Override
      public void accept(Object o) {
        publish((c_2) o);
      }
    }), (f) InboxErrorLogger.INSTANCE));
  }

  public UrbanAirshipInboxSource(a.a.m.a_2 observable, int defaultsMask, g marker) {
    this(withDefaultObservable(observable, defaultsMask));
  }

  @Override
  public h_2<List<InboxMessageRecord>> getMessages() {
    h_2 messages = this.getInboxObservable().a(a.a.a_2.LATEST).e((a.a.e.g) MessagesMapper.INSTANCE);
    j.a(messages, "inboxObservable\n        \u2026          }\n            }");
    return messages;
  }

  @Override
  public h_2<Integer> getUnreadCount() {
    h_2 unreadCount = this.getInboxObservable().a(a.a.a_2.LATEST).e((a.a.e.g) UnreadCountMapper.INSTANCE);
    j.a(unreadCount, "inboxObservable\n        \u2026unreadCount\n            }");
    return unreadCount;
  }

  public UrbanAirshipInboxSource(a.a.m.a_2<c_2> inboxObservable) {
    j.b(inboxObservable, "inboxObservable");
    this.inboxObservable = inboxObservable;
    this.subscriptions = new a.a.b.a_2();
    UAirship.a((UAirship.a_2) (new UAirship.a_2() {
      @Override
      public final void onAirshipReady(UAirship uAirship) {
        j.a(uAirship, "uAirship");
        uAirship.p().a(UrbanAirshipInboxSource.this.getInboxListener());
        UrbanAirshipInboxSource.this.refresh();
      }
    }));
    this.inboxListener = (c_2.b_2) (new c_2.b_2() {
      @Override
      public final void a() {
        UrbanAirshipInboxSource.this.refresh();
      }
    });
  }

  public UrbanAirshipInboxSource() {
    this((a.a.m.a_2) null, 1, (g) null);
  }

  // Bit 0 of the mask asks for a freshly created subject instead of the given one
  static a.a.m.a_2 withDefaultObservable(a.a.m.a_2 observable, int defaultsMask) {
    if ((defaultsMask & 1) != 0) {
      observable = a.a.m.a_2.a();
      j.a(observable, "BehaviorSubject.create()");
    }

    return observable;
  }

  public a.a.m.a_2<c_2> getInboxObservable() {
    return this.inboxObservable;
  }

  public static final class Companion {
    private Companion() {
    }

    public Companion(b.f.b.g marker) {
      this();
    }
  }
}
