/*
 * Stand-in for the Urban Airship SDK (com.urbanairship:urbanairship-sdk), which is not served here.
 * Push service stand-in: it does no real work (no network, no push), it only lets the app code run.
 * Only the members the app calls are present.
 */
package com.urbanairship.push;

import com.urbanairship.push.notifications.NotificationFactory;

import java.util.HashSet;
import java.util.Set;

/**
 * Push settings of the device. The stand-in keeps them in memory and has no channel.
 */
public class PushManager {

    private NotificationFactory notificationFactory;
    private boolean userNotificationsEnabled;
    private boolean pushEnabled = true;
    private final Set<String> tags = new HashSet<>();

    /** Edits the device tags; apply() stores the edit. */
    public class TagEditor {
        private boolean clear;
        private final Set<String> toAdd = new HashSet<>();
        private final Set<String> toRemove = new HashSet<>();

        public TagEditor clear() {
            clear = true;
            return this;
        }

        public TagEditor addTag(String tag) {
            toAdd.add(tag);
            return this;
        }

        public TagEditor addTags(Set<String> tags) {
            toAdd.addAll(tags);
            return this;
        }

        public TagEditor removeTag(String tag) {
            toRemove.add(tag);
            return this;
        }

        public TagEditor removeTags(Set<String> tags) {
            toRemove.addAll(tags);
            return this;
        }

        public void apply() {
            synchronized (PushManager.this) {
                if (clear) {
                    tags.clear();
                }
                tags.removeAll(toRemove);
                tags.addAll(toAdd);
            }
        }
    }

    public void setNotificationFactory(NotificationFactory factory) {
        // The factory is only stored. This stub builds no notifications with it, unlike the SDK.
        notificationFactory = factory;
    }

    public boolean isUserNotificationsEnabled() {
        return userNotificationsEnabled;
    }

    public void setUserNotificationsEnabled(boolean enabled) {
        userNotificationsEnabled = enabled;
    }

    public boolean isPushEnabled() {
        return pushEnabled;
    }

    public void setPushEnabled(boolean enabled) {
        pushEnabled = enabled;
    }

    /**
     * @return the channel id; the stand-in never registers one.
     */
    public String getChannelId() {
        return null;
    }

    public synchronized void setTags(Set<String> tags) {
        // Tags are stored exactly as given, with no trimming and no dropping of blank ones, unlike
        // the SDK, which normalizes them before they reach the channel.
        this.tags.clear();
        this.tags.addAll(tags);
    }

    public synchronized Set<String> getTags() {
        return new HashSet<>(tags);
    }

    public TagEditor editTags() {
        return new TagEditor();
    }
}
