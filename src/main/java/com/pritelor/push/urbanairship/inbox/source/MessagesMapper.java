package com.pritelor.push.urbanairship.inbox.source;

import a.a.e.g;

import b.a.h;
import b.f.b.j;

import com.pritelor.push.messaging.inbox.model.InboxMessage;
import com.urbanairship.i.c_2;
import com.urbanairship.i.d_2;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

final class MessagesMapper<T, R> implements g<T, R> {

  public static final MessagesMapper INSTANCE = new MessagesMapper();

  public final List<InboxMessage> mapMessages(c_2 inbox) {
    j.b(inbox, "inbox");
    List richMessages = inbox.h();
    j.a(richMessages, "inbox.messages");
    Iterable messages = (Iterable) richMessages;
    Collection destination = (Collection) (new ArrayList(h.a(messages, 10)));

    d_2 richPushMessage;
    Object item;
    for(Iterator iterator = messages.iterator(); iterator.hasNext(); destination.add(new InboxMessage(richPushMessage.a(), richPushMessage.c(), richPushMessage.i().getString("com.urbanairship.listing.field1"), richPushMessage.e(), richPushMessage.d(), richPushMessage.m(), richPushMessage.g()))) {
      item = iterator.next();
      richPushMessage = (d_2) item;
      j.a(richPushMessage, "richPushMessage");
    }

    return (List)destination;
  }

  @Override
  public Object apply(Object input) {
    return this.mapMessages(((c_2)input));
  }
}
