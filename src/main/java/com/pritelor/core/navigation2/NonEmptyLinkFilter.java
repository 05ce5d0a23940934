/*
 * Predicate the item subscriber uses to keep only items whose link text is non-empty. A row with a
 * null or empty link column arrives here with an empty Uri and is dropped.
 */
package com.pritelor.core.navigation2;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

final class NonEmptyLinkFilter extends Lambda implements Function1 {
    public static final NonEmptyLinkFilter INSTANCE;

    public final boolean hasLink(NavigationItem it) {

        String link = it.getLinkUri().toString();
        return link.length() > 0;
    }

    @Override
    public Object invoke(Object o) {
        return hasLink((NavigationItem) o);
    }

    static {
        NonEmptyLinkFilter filter = new NonEmptyLinkFilter();
        INSTANCE = filter;
    }

    NonEmptyLinkFilter() {
        super(1);
    }
}
