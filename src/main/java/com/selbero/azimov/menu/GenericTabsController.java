package com.selbero.azimov.menu;

import android.net.Uri;

import androidx.viewpager.widget.ViewPager;

import com.selbero.azimov.adapter.TabPagerAdapter;
import com.selbero.azimov.navigation.Nav;
import com.selbero.azimov.util.Logger;
import com.selbero.azimov.util.Util;
import com.selbero.azimov.view.PagerSlidingTabStrip;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles the tabs inside of a tabbed fragment
 */
public class GenericTabsController {

    // Tabs for this given navigation
    private JSONArray tabs;

    /**
     * Create a new tabs controller
     *
     * @param nav the navigation path for the controller
     */
    public GenericTabsController(Nav nav) {

        // Save the tabs from the nav config
        tabs = nav.getTabs();
    }

    /**
     * Set up fragments for the tabs
     *
     * @param adapter the adapter
     * @param pager   the pager
     * @param tabs    the tabs
     */
    public void setupTabs(TabPagerAdapter adapter, ViewPager pager, PagerSlidingTabStrip tabs) {

        // Holder
        List<Nav> fragments = new ArrayList<Nav>();

        // Check selected
        int selected = 0;

        // Go over the tabs
        for (int i = 0; i < this.tabs.length(); i++) {
            // Get the tab
            try {
                // Get the tabs json object
                JSONObject tab = this.tabs.getJSONObject(i);

                // Get the url of the nav action
                String url = tab.getString("url");

                // Get the optional title override
                String title = tab.optString("title", null);

                // Get the selected status
                boolean isSelected = tab.optBoolean("selected");

                // Make a fresh one
                Nav nav = new Nav(Uri.parse(url));

                // The nav
                if (!nav.hasTabs()) {

                    // Set the title if it's present
                    if (title != null) {
                        // A tab title from the config overrides the title of the target
                        // navigation.
                        nav.setTitle(title);
                    }

                    // Make sure we can show the frame properly
                    if (Util.isNotBlank(nav.getDisplayTitle()) && nav.createFragment() != null) {

                        // Add the tabs
                        fragments.add(nav);

                        // Check the selected
                        if (isSelected) {

                            // Set the selection to the current index
                            selected = fragments.size() - 1;
                        }
                    }
                } else {

                    // Log that we attempted to create recursive tabs
                    Logger.warn("GenericTabsController", "Warning: Config attempting to load tabs recursively inside of tabs -- please don't do this!");

                }

            } catch (JSONException e) {

                // Warn us
                Logger.debug("GenericTabsController",
                        "Invalid Json for tab: " + this.tabs.optString(i));
            }
        }

        // Fill the tabs
        adapter.setFragments(fragments);
        // This refers to the tab strip parameter, not the tabs field; it must be notified after
        // the adapter gets its fragments.
        tabs.notifyDataSetChanged();

        // Check selected
        pager.setCurrentItem(selected);
    }
}
