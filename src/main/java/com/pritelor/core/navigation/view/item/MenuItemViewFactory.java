/*
 * Converts navigation model rows into drawer entries. Items become clickable rows that carry a Nav
 * built from their URI, and sections become title-only header rows. Both methods keep no state, so
 * one instance can serve any number of rows.
 */
package com.pritelor.core.navigation.view.item;

import android.net.Uri;
import android.text.TextUtils;

import com.pritelor.core.menu.drawer.model.DrawerMenuEntry;
import com.pritelor.core.menu.drawer.model.DrawerMenuItem;
import com.pritelor.core.menu.drawer.model.DrawerMenuTitledEntry;
import com.pritelor.core.navigation.menu.NavMenuItem;
import com.pritelor.core.navigation.menu.NavMenuSection;
import com.pritelor.core.util.Logger;
import com.selbero.azimov.navigation.Nav;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Turns navigation rows into drawer menu entries.
 */
public final class MenuItemViewFactory {

    private static final String TAG = "MenuItemViewFactory";

    /**
     * The item's link becomes its nav; its query parameters, its JSON options and its index are
     * kept for the row.
     */
    public DrawerMenuEntry toMenuItem(NavMenuItem item) {
        Uri uri = item.getUri();
        Map<String, String> query = new LinkedHashMap<>();
        // Only hierarchical URIs have parsed query parameters, so an opaque URI such as a mailto:
        // link gets an empty map instead of an exception.
        if (uri.isHierarchical()) {
            for (String name : uri.getQueryParameterNames()) {
                // The LinkedHashMap keeps the URI's parameter order; for a repeated name only the
                // first value is kept, so "?a=1&a=2" stores a=1.
                query.put(name, uri.getQueryParameter(name));
            }
        }

        JSONObject options = new JSONObject();
        if (!TextUtils.isEmpty(item.getOptions())) {
            try {
                // Malformed options leave the empty object created above in place, so the row is
                // still built and options are never null.
                options = new JSONObject(item.getOptions());
            } catch (JSONException ex) {
                Logger.logDebug(TAG, "Invalid options for menu item " + item.getId());
            }
        }

        return new DrawerMenuItem(item.getId(), item.getTitle(), item.getIcon(), new Nav(uri), query, options,
                item.getIndex());
    }

    /**
     * A section becomes a header entry with the section's title.
     */
    public DrawerMenuEntry createMenuSection(NavMenuSection section) {
        return new DrawerMenuTitledEntry(section.getTitle());
    }
}
