package com.pritelor.core.menu.drawer.model;

/**
 * One row of the drawer menu lists: a section title or a menu item.
 */
public interface DrawerMenuEntry {

    /**
     * The key the view holder factory uses to pick the row's view holder.
     */
    String getViewType();
}
