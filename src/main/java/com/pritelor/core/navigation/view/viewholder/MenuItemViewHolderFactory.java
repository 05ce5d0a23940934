/*
 * Chooses the view holder factory for a drawer row's view type in a fixed priority. The header
 * type always maps to the header row, then any factory registered for that type applies, and the
 * plain row is the fallback. createViewHolder resolves the factory and asks it to inflate into the
 * parent group.
 */
package com.pritelor.core.navigation.view.viewholder;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.pritelor.core.drawer.header.DrawerMenuBaseViewHolder;
import com.pritelor.core.drawer.header.DrawerMenuViewHolderFactory;
import com.pritelor.core.drawer.header.MenuHeaderViewHolder;
import com.pritelor.core.drawer.header.MenuRowViewHolder;
import com.pritelor.core.menu.drawer.model.DrawerMenuTitledEntry;

import java.util.HashMap;
import java.util.Map;

/**
 * Picks the drawer row view holder for an entry's view type: section headers get the header row,
 * a path registered by a screen gets that screen's row, anything else the plain menu row.
 */
public final class MenuItemViewHolderFactory {

    private final Map<String, DrawerMenuViewHolderFactory> factories = new HashMap<>();

    /**
     * Registers the row factory for a screen path; a later registration replaces an earlier one.
     */
    public void register(String viewType, DrawerMenuViewHolderFactory factory) {
        // A null factory is ignored, so registering can never remove a mapping or make a lookup
        // return null.
        if (factory != null) {
            factories.put(viewType, factory);
        }
    }

    public DrawerMenuViewHolderFactory getFactory(String viewType) {
        // This check runs before the map, so a factory registered under the header type is never
        // used.
        if (DrawerMenuTitledEntry.VIEW_TYPE_HEADER.equals(viewType)) {
            return MenuHeaderViewHolder.Factory;
        }
        DrawerMenuViewHolderFactory factory = factories.get(viewType);
        return factory != null ? factory : MenuRowViewHolder.factory;
    }

    public DrawerMenuBaseViewHolder createViewHolder(LayoutInflater inflater, ViewGroup group, String viewType) {
        return getFactory(viewType).createViewHolder(inflater, group);
    }
}
