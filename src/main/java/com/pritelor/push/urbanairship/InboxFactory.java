/*
 * Shared zero-argument function object whose invoke builds a new InboxSourceProvider each time;
 * PushModule's lazy inbox calls it on first access only.
 */
package com.pritelor.push.urbanairship;

import kotlin.jvm.internal.Lambda;

import com.pritelor.push.urbanairship.inbox.InboxSourceProvider;

final class InboxFactory extends Lambda implements kotlin.jvm.functions.Function0 {

    public static final InboxFactory instance = new InboxFactory();

    InboxFactory() {
        super(0);
    }

    @Override
    public Object invoke() {
        return createInbox();
    }

    public final InboxSourceProvider createInbox(){
        return new InboxSourceProvider();
    }
}
