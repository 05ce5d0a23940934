package com.pritelor.push.urbanairship;

import b.f.b.k;

import com.pritelor.push.urbanairship.inbox.InboxSourceProvider;

/**
 * Lazy initializer that creates the inbox source.
 */
final class InboxFactory extends k implements b.f.a.a_2 {

    public static final InboxFactory instance = new InboxFactory();

    InboxFactory() {
        super(0);
    }

    @Override
    public Object a() {
        return createInbox();
    }

    public final InboxSourceProvider createInbox(){
        return new InboxSourceProvider();
    }
}
