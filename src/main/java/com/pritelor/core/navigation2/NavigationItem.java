/*
 * Immutable value for one navigation menu entry read from the database: its own id, the id of its
 * section, icon and title text, a parsed link and an options string. Equality, hashing and the
 * text form are all built from these six fields, so two items read from identical rows compare
 * equal.
 */
package com.pritelor.core.navigation2;

import android.net.Uri;

import kotlin.jvm.internal.Intrinsics;

public final class NavigationItem {

    private final int itemId;
    private final int sectionId;

    private final String icon;

    private final String title;

    private final Uri linkUri;

    private final String options;


    /**
     * Compares all six fields. Intrinsics.areEqual treats two nulls as equal, and a null or
     * non-NavigationItem argument gives false.
     */
    @Override
    public boolean equals(Object other) {
        if (this != other) {
            if (other instanceof NavigationItem) {
                NavigationItem it = (NavigationItem)other;
                if (this.itemId == it.itemId
                        && this.sectionId == it.sectionId
                        && Intrinsics.areEqual(this.icon, it.icon)
                        && Intrinsics.areEqual(this.title, it.title)
                        && Intrinsics.areEqual(this.linkUri, it.linkUri)
                        && Intrinsics.areEqual(this.options, it.options)) {
                    return true;
                }
            }

            return false;
        } else {
            return true;
        }
    }

    @Override
    public int hashCode() {
        // Folds the fields in declaration order with multiplier 31, and null fields count as 0.
        // For example, itemId 1, sectionId 2 and every other field null give (1*31+2)*31 = 1023,
        // then 31713, 983103 and finally 30476193.
        int result = (this.itemId * 31 + this.sectionId) * 31;
        String icon = this.icon;
        result = (result + (icon != null ? icon.hashCode() : 0)) * 31;
        String title = this.title;
        result = (result + (title != null ? title.hashCode() : 0)) * 31;
        Uri linkUri = this.linkUri;
        result = (result + (linkUri != null ? linkUri.hashCode() : 0)) * 31;
        String options = this.options;
        return result + (options != null ? options.hashCode() : 0);
    }


    @Override
    public String toString() {
        // itemId is printed under the label id.
        return "NavigationItem(id=" + this.itemId + ", sectionId=" + this.sectionId + ", icon=" + this.icon + ", title=" + this.title + ", linkUri=" + this.linkUri + ", options=" + this.options + ")";
    }


    /**
     * Stores the values as given, nulls included. readItem in NavigationRepository substitutes
     * empty strings for null text before calling it.
     */
    public NavigationItem(int itemId, int sectionId, String icon, String title, Uri linkUri, String options) {
        super();
        this.itemId = itemId;
        this.sectionId = sectionId;
        this.icon = icon;
        this.title = title;
        this.linkUri = linkUri;
        this.options = options;
    }

    /**
     * Bit 32 of mask leaves out the options, which are then empty.
     */
    public NavigationItem(int itemId, int sectionId, String icon, String title, Uri linkUri, String options,
                          int mask, kotlin.jvm.internal.DefaultConstructorMarker marker) {
        this(itemId, sectionId, icon, title, linkUri, (mask & 32) != 0 ? "" : options);
    }

    public int getItemId() {
        return itemId;
    }

    public int getSectionId() {
        return sectionId;
    }

    public String getIcon() {
        return icon;
    }

    public String getTitle() {
        return title;
    }

    public Uri getLinkUri() {
        return linkUri;
    }

    public String getOptions() {
        return options;
    }

    /**
     * Returns the same value as getItemId.
     */
    public int getId() {
        return itemId;
    }

}
