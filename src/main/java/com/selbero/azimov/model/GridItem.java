/*
 * Base class for profile grid tiles. Subclasses supply the click action and may override the icon,
 * the background and the badge behaviour. The base class holds the title, title color, thumbnail
 * URL, login requirement, height and column span, each with a default value.
 */
package com.selbero.azimov.model;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.selbero.azimov.services.AttendeeApi;

/**
 * A tile of the profile grid (ProfileTileFactory, GridAdapter): its title, look and size, and what
 * a tap on it does. Each kind of tile says what its click does.
 */
public abstract class GridItem {

    private final String title;
    /**
     * Titles are black unless a subclass or factory sets another color.
     */
    private int titleColor = Color.BLACK;
    private String thumbnailUrl;
    private boolean needsLogin;
    /**
     * Stays 0 until setHeight is called.
     */
    private int height;
    /**
     * Defaults to one column, so a tile fills a single cell unless it is widened.
     */
    private int columnSpan = 1;

    protected GridItem(String title) {
        this.title = title;
    }

    /** What a tap on the tile does. */
    public abstract View.OnClickListener getClickListener(FragmentActivity activity);

    public String getTitle() {
        return title;
    }

    public int getTitleColor() {
        return titleColor;
    }

    public void setTitleColor(int titleColor) {
        this.titleColor = titleColor;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    public void setNeedsLogin(boolean needsLogin) {
        this.needsLogin = needsLogin;
    }

    /** Height of the tile in dp. */
    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setColumnSpan(int columnSpan) {
        this.columnSpan = columnSpan;
    }

    /** The number of grid columns the tile spans. */
    public int getSpanSize() {
        return columnSpan;
    }

    /** The tile's icon, or 0 for none. */
    public int getIconRes() {
        return 0;
    }

    /** The tile's background, or null to keep the view's own. */
    public Drawable getBackground() {
        return null;
    }

    /** Badge tiles show a count and use their own view type. */
    public boolean isBadge() {
        return false;
    }

    /** A tile that needs a login shows only to a logged-in user. */
    public boolean isVisibleTo(Context context) {
        // Tiles without the login flag always show. Flagged tiles check the attendee session on
        // every call, so their visibility follows logins without rebuilding the tile.
        return !needsLogin || AttendeeApi.getInstance().isLoggedIn();
    }
}
