/*
 * Adapts a push service's InboxSource to the screen-facing InboxMessageSource. Each emitted list
 * of records is mapped to a new list of InboxMessage, while the unread count passes through
 * unchanged.
 */
package com.pritelor.push.messaging.inbox;

import com.pritelor.push.messages.inbox.model.InboxMessage;
import com.pritelor.push.messaging.inbox.model.InboxMessageRecord;
import com.pritelor.push.messaging.inbox.source.InboxSource;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Flowable;

/**
 * Turns the records of an {@link InboxSource} into {@link InboxMessage}s.
 */
public class InboxSourceAdapter implements InboxMessageSource {

    private final InboxSource source;

    public InboxSourceAdapter(InboxSource source) {
        this.source = source;
    }

    @Override
    public Flowable<List<InboxMessage>> getMessages() {
        return source.getMessages().map(InboxSourceAdapter::toMessages);
    }

    @Override
    public Flowable<Integer> getUnreadCount() {
        return source.getUnreadCount();
    }

    private static List<InboxMessage> toMessages(List<InboxMessageRecord> records) {
        // A new list for every emission, sized to the input, so the source's own list is never
        // modified.
        List<InboxMessage> messages = new ArrayList<>(records.size());
        for (InboxMessageRecord record : records) {
            // Records that are already InboxMessage are reused as they are; any other record is
            // copied field by field, so every element has InboxMessage's all-field equality.
            messages.add(record instanceof InboxMessage ? (InboxMessage) record
                    : new InboxMessage(record.getMessageId(), record.getTitle(), record.getSubtitle(),
                            record.getSentDate(), record.isRead(), record.getIconUrl(),
                            record.getMessageUrl()));
        }
        return messages;
    }
}
