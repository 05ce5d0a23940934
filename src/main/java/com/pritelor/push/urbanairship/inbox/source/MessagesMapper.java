/*
 * Converts a rich push inbox into a list of InboxMessage values, one per message and in the
 * inbox's order, and serves as an RxJava map function over each inbox snapshot.
 */
package com.pritelor.push.urbanairship.inbox.source;

import io.reactivex.functions.Function;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

import com.pritelor.push.messages.inbox.model.InboxMessage;
import com.urbanairship.richpush.RichPushInbox;
import com.urbanairship.richpush.RichPushMessage;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

final class MessagesMapper<T, R> implements Function<T, R> {

  public static final MessagesMapper INSTANCE = new MessagesMapper();

  public final List<InboxMessage> mapMessages(RichPushInbox inbox) {
    Intrinsics.checkParameterIsNotNull(inbox, "inbox");
    List richMessages = inbox.getMessages();
    Intrinsics.checkExpressionValueIsNotNull(richMessages, "inbox.messages");
    Iterable messages = richMessages;
    // The list is pre-sized to the message count when the source is a Collection and to 10
    // otherwise; for example, 3 messages give a capacity of 3.
    Collection destination = new ArrayList(CollectionsKt.collectionSizeOrDefault(messages, 10));

    RichPushMessage richPushMessage;
    Object item;
    // The add in the loop's update part runs after the body's cast and null check, so each message
    // is converted only once it has passed them; the third field is the extras string under the
    // listing field1 key and is null when that key is absent, and an empty inbox yields an empty
    // list.
    for(Iterator iterator = messages.iterator(); iterator.hasNext(); destination.add(new InboxMessage(richPushMessage.getMessageId(), richPushMessage.getTitle(), richPushMessage.getExtras().getString("com.urbanairship.listing.field1"), richPushMessage.getSentDate(), richPushMessage.isRead(), richPushMessage.getListIconUrl(), richPushMessage.getMessageUrl()))) {
      item = iterator.next();
      richPushMessage = (RichPushMessage) item;
      Intrinsics.checkExpressionValueIsNotNull(richPushMessage, "richPushMessage");
    }

    return (List)destination;
  }

  @Override
  public Object apply(Object input) {
    return this.mapMessages(((RichPushInbox)input));
  }
}
