/*
 * Declares the push module's app component, which exposes its preferences store, string provider
 * and message inbox through three getters.
 */
package com.pritelor.push;

import com.pritelor.core.AppComponent;
import com.pritelor.push.preferences.PushPreferences;
import com.pritelor.push.strings.RichPushStringProvider;
import com.pritelor.push.messages.PushInbox;

/**
 * The components provided by the rich push module
 */
public interface PushComponents extends AppComponent {

    PushPreferences getStore();

    RichPushStringProvider getStrings();

    PushInbox getNotifications();

}
