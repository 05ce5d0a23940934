/*
 * Maps the tag sync operations onto the Urban Airship push tag editor. Each change runs through
 * UAirship.shared with a callback, so it is applied once the library hands over its instance, and
 * each edit is committed with apply(). applyTags and addTag add tags, saveTags clears all tags and
 * then adds the given set, replaceTags removes the given set, and setChannelId sets the named user
 * id instead of a tag.
 */
package com.selbero.azimov.services;

import com.pritelor.config.AppConfig;
import com.pritelor.core.app.ProductBase;
import com.pritelor.push.PushComponents;
import com.urbanairship.UAirship;

import java.util.HashSet;
import java.util.Set;

public class UrbanAirshipTagger extends TagSyncService {
    private static void addTagOnAirship(String tag, UAirship ua) {
        ua.getNamedUser().setId(tag);
    }

    private static void addTagsOnAirship(Set<String> tags, UAirship ua) {
        ua.getPushManager().editTags().clear().addTags(tags).apply();
    }

    private static void removeTagOnAirship(String tag, UAirship ua) {
        ua.getPushManager().editTags().removeTag(tag).apply();
    }

    private static void removeTagsOnAirship(Set<String> tags, UAirship ua) {
        ua.getPushManager().editTags().removeTags(tags).apply();
    }

    private static void setTagOnAirship(String tag, UAirship ua) {
        ua.getPushManager().editTags().addTag(tag).apply();
    }

    private static void setTagsOnAirship(Set<String> tags, UAirship ua) {
        ua.getPushManager().editTags().addTags(tags).apply();
    }

    @Override
    public void addTag(String tag) {
        UAirship.shared(ua -> setTagOnAirship(tag, ua));
    }

    @Override
    public void applyTags(Set<String> prefsTags) {
        UAirship.shared(ua -> setTagsOnAirship(prefsTags, ua));
    }

    @Override
    public boolean isEnabled() {
        return ProductBase.getInstance().getComponent(PushComponents.class).getStore().isPushEnabled();
    }

    @Override
    public void removeTag(String tag) {
        UAirship.shared(ua -> removeTagOnAirship(tag, ua));
    }

    @Override
    public void replaceTags(Set<String> prefsTags) {
        UAirship.shared(ua -> removeTagsOnAirship(prefsTags, ua));
    }

    @Override
    public void start() {

    }

    @Override
    public Set<String> getTags() {
        Set<String> tags = new HashSet<>();
        // With push disabled, an empty set is returned without touching the library.
        if (isEnabled()) {
            tags = UAirship.shared().getPushManager().getTags();
        }
        return tags;
    }

    @Override
    public void setChannelId(String channelId) {
        // The named user id is set only when push and the named user option are both enabled.
        if (isEnabled() && AppConfig.isUrbanAirshipNamedUserEnabled()) {
            UAirship.shared(ua -> addTagOnAirship(channelId, ua));
        }
    }

    @Override
    protected void saveTags(Set<String> prefsTags) {
        UAirship.shared(ua -> addTagsOnAirship(prefsTags, ua));
    }
}
