/*
 * Marks a grid item as a badge tile by always answering true to isBadge. Each subclass supplies
 * the text and the background of its badge.
 */
package com.selbero.azimov.data.badges;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.selbero.azimov.model.GridItem;

/**
 * A profile tile that shows a count on a badge (ProfileBadgeViewHolder).
 */
public abstract class ProfileBadge extends GridItem {

    protected ProfileBadge(String title) {
        super(title);
    }

    /**
     * @return the text on the badge, e.g. the count
     */
    public abstract String getBadgeText(Context context);

    /**
     * @return the badge's background
     */
    public abstract Drawable getBadgeDrawable();

    @Override
    public boolean isBadge() {
        // Every subclass is a badge, because this always returns true.
        return true;
    }
}
