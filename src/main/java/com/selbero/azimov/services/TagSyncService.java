package com.selbero.azimov.services;

import android.os.Build;
import android.util.Log;

import com.pritelor.config.AppConfig;
import com.pritelor.core.AppComponent;
import com.selbero.azimov.data.EventCategory;
import com.selbero.azimov.data.EventType;
import com.selbero.azimov.data.StorageManager;
import com.selbero.azimov.data.TopFilter;
import com.selbero.azimov.data.Venue;

import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;

/**
 * Tag synchronize service
 * <p>
 * Responsible for tagging actions
 */
public abstract class TagSyncService implements AppComponent {

    /**
     * Store the channel ID
     *
     * @param id The channel ID to store or NULL to clear it
     */
    public abstract void setChannelId(String id);

    /**
     * Apply a series of tags
     *
     * @param tags A set of tags
     */
    public abstract void applyTags(Set<String> tags);

    /**
     * Add a single tag
     *
     * @param tag The tag to add
     */
    public abstract void addTag(String tag);

    /**
     * Replace all current tags by the specified ones
     *
     * @param tags A set of tags
     */
    public abstract void replaceTags(Set<String> tags);

    /**
     * Get the current set of tags
     *
     * @return A set of tags
     */
    public abstract Set<String> getTags();

    /**
     * A method that saves the current tags
     *
     * @param tags Set of tags
     */
    abstract protected void saveTags(Set<String> tags);

    /**
     * Remove a specific tag
     *
     * @param tag The specific tag
     */
    abstract public void removeTag(String tag);

    /**
     * @return true if enabled, false otherwise
     */
    public abstract boolean isEnabled();

    /**
     * Clear the channel ID
     */
    public void clearChannelId() {
        // A null channel ID clears the stored ID.
        setChannelId(null);
    }

    /**
     * Register device details
     */
    public void addDeviceTags() {
        // These are replaced through applyTags, and the tag isn't checked against isEnabled()
        // here, unlike the other tag helpers.
        Set<String> deviceTags = new HashSet<String>();
        deviceTags.add("timezone/" + TimeZone.getDefault().getID());
        // For example "locale/en_US"; a locale with no country gives "locale/en_".
        deviceTags.add("locale/" + Locale.getDefault().getLanguage() + "_" + Locale.getDefault().getCountry());
        deviceTags.add("xomo_pid/" + StorageManager.getDbName());
        deviceTags.add("device/android");
        deviceTags.add("manufacturer/" + Build.MANUFACTURER);
        deviceTags.add("model/" + Build.MODEL);
        applyTags(deviceTags);
    }

    /**
     * Remove all role tags
     */
    public void removeRoleTags() {
        if (!isEnabled()) {
            return;
        }

        try {
            Set<String> tags = getTags();
            // Matching tags are removed from a copy so the set being iterated is not changed
            // during the loop.
            Set<String> original = new HashSet<>(tags);

            for (String tag : tags) {
                if (tag.startsWith("role/")) {
                    original.remove(tag);
                }
            }

            saveTags(original);
        } catch (Throwable t) {
            // Any failure while reading or saving tags is logged and the tags are left unchanged.
            Log.w("UrbanAirship", t);
        }
    }

    /**
     * Make sure we update the XOMO PID tag
     */
    public void updateXomoPid(String pid) {
        if (!isEnabled()) {
            return;
        }

        try {
            Set<String> tags = getTags();
            // Only the first xomo_pid tag is replaced; without one, nothing is added.
            for (String tag : tags) {
                if (tag.startsWith("xomo_pid/")) {
                    String xomoPidTag = "xomo_pid/" + pid;
                    if (!tag.equals(xomoPidTag)) {
                        // The set is changed while being iterated, which is safe only because the
                        // method returns right after.
                        tags.remove(tag);
                        tags.add(xomoPidTag);
                        saveTags(tags);
                    }
                    return;
                }
            }
        } catch (Throwable t) {
            Log.w("UrbanAirship", t);
        }
    }

    /**
     * Add registrations for an item
     *
     * @param indexType The index type
     */
    public void addIndexTags(EventType indexType) {
        if (!isEnabled()) {
            return;
        }

        // Holds up to five tags, so the initial capacity of 4 is only a sizing hint.
        Set<String> indexTags = new HashSet<>(4);
        indexTags.add("indexes/" + indexType.getSerial());
        indexTags.add("indexes/" + indexType.getName());
        // A category reference that resolves to no name gives a tag with "null" after the prefix.
        indexTags.add("index_cat/" + EventCategory.getNameById(indexType.getCategoryRef()));
        if (AppConfig.isUrbanAirshipRegisterOriginalSerialTagsEnabled()) {
            indexTags.add("indexes/original/" + indexType.getOriginalSerial());
        }

        // See if we also add top filters
        if (AppConfig.isUrbanAirshipRegisterTopFilterNameTagsEnabled()) {
            indexTags.add("indexes/top_filter/" + TopFilter.getNameBySerial(indexType.getTopFilterRef()));
        }

        applyTags(indexTags);
    }

    /**
     * Add registrations for an item
     *
     * @param venue The location item
     */
    public void addVenueTags(Venue venue) {
        if (!isEnabled()) {
            return;
        }

        Set<String> venueTags = new HashSet<>(2);
        venueTags.add("venues/" + venue.getSerial());
        venueTags.add("venues/" + venue.getName());
        if (AppConfig.isUrbanAirshipRegisterOriginalSerialTagsEnabled()) {
            venueTags.add("venues/original/" + venue.getOriginalSerial());
        }

        applyTags(venueTags);
    }

    /**
     * Add a role tag
     *
     * @param role The role that we want to add
     */
    public void addRole(String role) {
        if (!isEnabled()) {
            return;
        }

        // Role tags use the "role/" prefix, which removeRoleTags relies on.
        addTag("role/" + role);
    }
}
