package com.pritelor.push.preferences;

/**
 * Push settings; channel id and app key come from the provider implementation.
 */
public interface PushPreferences {

    /** Whether the push is opted in or out. */
    void setOptedIn(boolean optedIn);

    /** Whether the push is opted in or out. */
    boolean isOptedIn();

    void setPushEnabled(boolean enabled);

    boolean isPushEnabled();

    String getChannelId();

    String getAppKey();

    /**
     * Reloads cached settings; PushModule.start calls this.
     */
    void refresh();
}
