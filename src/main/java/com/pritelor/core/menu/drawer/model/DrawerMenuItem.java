/*
 * An immutable navigation entry whose view type is its nav's path, so DrawerMenuAdapter groups
 * items by destination and asks for a row holder for each path. Apart from options, every value is
 * stored as given, including a null nav or query.
 */
package com.pritelor.core.menu.drawer.model;

import com.selbero.azimov.navigation.Nav;

import org.json.JSONObject;

import java.util.Map;

/**
 * A drawer entry that navigates: its menu id, title, icon name, the nav it opens, the query
 * parameters of its link, its options and its index (its position in the menu, NavMenuItem).
 */
public class DrawerMenuItem implements DrawerMenuEntry {

    private final int id;
    private final String title;
    private final String icon;
    private final Nav nav;
    /**
     * The map is kept as passed, not copied, so later changes by its owner show through.
     */
    private final Map<String, String> query;
    private final JSONObject options;
    private final int index;

    public DrawerMenuItem(int id, String title, String icon, Nav nav, Map<String, String> query,
                          JSONObject options, int index) {
        this.id = id;
        this.title = title;
        this.icon = icon;
        this.nav = nav;
        this.query = query;
        // A missing options object becomes an empty one, so getOptions never returns null.
        this.options = options == null ? new JSONObject() : options;
        this.index = index;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getIcon() {
        return icon;
    }

    public Nav getNav() {
        return nav;
    }

    public Map<String, String> getQuery() {
        return query;
    }

    public JSONObject getOptions() {
        return options;
    }

    public int getIndex() {
        return index;
    }

    /**
     * Items are keyed by the path of their nav, so a screen that registered its own row factory
     * for that path gets its own row.
     */
    @Override
    public String getViewType() {
        // With no nav the key is null, which DrawerMenuAdapter accepts as one more view type.
        return nav == null ? null : nav.getPath();
    }

    @Override
    public String toString() {
        return "DrawerMenuItem(id=" + id + ", title=" + title + ", nav=" + nav + ")";
    }
}
