package com.pritelor.push.urbanairship.inbox.source;

import io.reactivex.SingleOnSubscribe;
import io.reactivex.functions.Consumer;
import io.reactivex.Flowable;
import io.reactivex.Single;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import com.pritelor.push.messaging.inbox.model.InboxMessageRecord;
import com.pritelor.push.messaging.inbox.source.InboxSource;
import com.urbanairship.UAirship;
import com.urbanairship.richpush.RichPushInbox;

import java.util.List;

public class UrbanAirshipInboxSource implements InboxSource {

  private final io.reactivex.subjects.BehaviorSubject<RichPushInbox> inboxObservable;
  private final io.reactivex.disposables.CompositeDisposable subscriptions;
  private final RichPushInbox.Listener inboxListener;
  public static final Companion INSTANCE = new Companion(null);

  protected io.reactivex.disposables.CompositeDisposable getSubscriptions() {
    return this.subscriptions;
  }

  protected RichPushInbox.Listener getInboxListener() {
    return this.inboxListener;
  }

  protected void refresh() {
    this.getSubscriptions().clear();
    this.getSubscriptions().add(Single.create((SingleOnSubscribe) InboxFetcher.INSTANCE).subscribeOn(io.reactivex.schedulers.Schedulers.io()).subscribe((Consumer) (new Consumer() {
      public final void publish(RichPushInbox inbox) {
        UrbanAirshipInboxSource.this.getInboxObservable().onNext(inbox);
      }

      @Override
      public void accept(Object o) {
        publish((RichPushInbox) o);
      }
    }), (Consumer) InboxErrorLogger.INSTANCE));
  }

  public UrbanAirshipInboxSource(io.reactivex.subjects.BehaviorSubject observable, int defaultsMask, DefaultConstructorMarker marker) {
    this(withDefaultObservable(observable, defaultsMask));
  }

  @Override
  public Flowable<List<InboxMessageRecord>> getMessages() {
    Flowable messages = this.getInboxObservable().toFlowable(io.reactivex.BackpressureStrategy.LATEST).map((io.reactivex.functions.Function) MessagesMapper.INSTANCE);
    Intrinsics.checkExpressionValueIsNotNull(messages, "inboxObservable\n        \u2026          }\n            }");
    return messages;
  }

  @Override
  public Flowable<Integer> getUnreadCount() {
    Flowable unreadCount = this.getInboxObservable().toFlowable(io.reactivex.BackpressureStrategy.LATEST).map((io.reactivex.functions.Function) UnreadCountMapper.INSTANCE);
    Intrinsics.checkExpressionValueIsNotNull(unreadCount, "inboxObservable\n        \u2026unreadCount\n            }");
    return unreadCount;
  }

  public UrbanAirshipInboxSource(io.reactivex.subjects.BehaviorSubject<RichPushInbox> inboxObservable) {
    Intrinsics.checkParameterIsNotNull(inboxObservable, "inboxObservable");
    this.inboxObservable = inboxObservable;
    this.subscriptions = new io.reactivex.disposables.CompositeDisposable();
    this.inboxListener = (RichPushInbox.Listener) (new RichPushInbox.Listener() {
      @Override
      public final void onInboxUpdated() {
        UrbanAirshipInboxSource.this.refresh();
      }
    });
    UAirship.shared((UAirship.OnReadyCallback) (new UAirship.OnReadyCallback() {
      @Override
      public final void onAirshipReady(UAirship uAirship) {
        Intrinsics.checkExpressionValueIsNotNull(uAirship, "uAirship");
        uAirship.getInbox().addListener(UrbanAirshipInboxSource.this.getInboxListener());
        UrbanAirshipInboxSource.this.refresh();
      }
    }));
  }

  public UrbanAirshipInboxSource() {
    this((io.reactivex.subjects.BehaviorSubject) null, 1, (DefaultConstructorMarker) null);
  }

  // Bit 0 of the mask asks for a freshly created subject instead of the given one
  static io.reactivex.subjects.BehaviorSubject withDefaultObservable(io.reactivex.subjects.BehaviorSubject observable, int defaultsMask) {
    if ((defaultsMask & 1) != 0) {
      observable = io.reactivex.subjects.BehaviorSubject.create();
      Intrinsics.checkExpressionValueIsNotNull(observable, "BehaviorSubject.create()");
    }

    return observable;
  }

  public io.reactivex.subjects.BehaviorSubject<RichPushInbox> getInboxObservable() {
    return this.inboxObservable;
  }

  public static final class Companion {
    private Companion() {
    }

    public Companion(kotlin.jvm.internal.DefaultConstructorMarker marker) {
      this();
    }
  }
}
