/*
 * Common screen-spec answers for push message screens: start does nothing, the title is the
 * /richpushmessage path and there is no drawer destination, leaving the fragment to subclasses.
 */
package com.pritelor.push.messages;

import com.pritelor.core.drawer.header.DrawerMenuViewHolderFactory;
import com.pritelor.push.ui.PushMessageView;

/**
 * Base of the push message screens of the push services: the /richpushmessage screen, with no drawer
 * destination; subclasses make the fragment.
 */
public abstract class BasePushScreen implements PushMessageView {

    @Override
    public void start() {
    }

    @Override
    public String getTitle() {
        // The same path InboxAdapter posts when a message row is tapped.
        return "/richpushmessage";
    }

    @Override
    public DrawerMenuViewHolderFactory getDestination() {
        return null;
    }
}
