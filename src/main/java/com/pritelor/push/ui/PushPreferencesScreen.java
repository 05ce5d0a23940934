package com.pritelor.push.ui;

import com.pritelor.push.messages.InboxScreenComponent;

/**
 * The push screen of the push feature: the inbox of push messages.
 */
public interface PushPreferencesScreen extends InboxScreenComponent {
}
