/*
 * Lists venue categories for the base category list, building its loader from the parent filter,
 * filter text and search flag, and naming this class and VenueListFragment as the detail and list
 * screens. It also adds a tinted map action to the options menu that posts the map route.
 */
package com.selbero.azimov.fragments;

import android.graphics.drawable.Drawable;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import androidx.core.content.ContextCompat;

import com.pritelor.config.AppConfig;
import com.pritelor.config.LocalizedStrings;
import com.selbero.azimov.R;
import com.selbero.azimov.data.ThemeLookup;
import com.selbero.azimov.data.VenueCategory;
import com.selbero.azimov.navigation.Nav;
import com.selbero.azimov.util.ActionDispatcher;
import com.selbero.azimov.util.QueryCursorLoader;
import com.selbero.azimov.util.ViewUtils;

public class VenueCategoryFragment extends BaseCategoryListFragment {

    @Override
    protected String getListType() {
        return "venue_category";
    }

    @Override
    protected QueryCursorLoader createLoader(
            long topParentFilter,
            long parentFilter,
            String filter,
            boolean search) {
        // topParentFilter is not passed on; only the direct parent filter narrows the categories.
        return VenueCategory.buildLoader(getActivity(), parentFilter, filter, search);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        super.onCreateOptionsMenu(menu, menuInflater);
        addMapMenuItem(menu);
    }

    @Override
    protected Class getDetailClass() {
        // Returns the runtime class, so a subclass names itself rather than VenueCategoryFragment.
        return getClass();
    }

    @Override
    protected Class getListClass() {
        return VenueListFragment.class;
    }

    /**
     * @return the icon to be used for unknown list row icons
     */
    @Override
    protected Drawable getRowIcon() {
        return ViewUtils.getPlaceholder(getAppContext(), ViewUtils.PlaceholderType.VENUE);
    }

    /**
     * Adds support for the venue map menu item.
     *
     * @param menu the menu to set the item onto
     */
    protected void addMapMenuItem(
            final Menu menu) {
        Drawable mapIcon = ContextCompat.getDrawable(
                getContext(),
                R.drawable.ic_dialog_map);
        // The icon is tinted with the action bar icon color before it is attached.
        ThemeLookup.applyTint(
                getAppContext(),
                mapIcon, R.color.actionbar_icon);

        MenuItem mapMenuItem = menu
                .add(LocalizedStrings.getVenueMapActionBarText())
                .setIcon(mapIcon);
        // The item is always shown in the action bar, with its text too when the config flag is
        // on.
        androidx.core.view.MenuItemCompat.setShowAsAction(
                mapMenuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem menuItem) {
                        ActionDispatcher.post(new Nav("/map"));
                        // Returning false leaves the click to further handlers after the map route
                        // is posted.
                        return false;
                    }
                }),
                (AppConfig.isActionbarShowVenueMapText()) ?
                        MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT :
                        MenuItem.SHOW_AS_ACTION_ALWAYS);
    }
}
