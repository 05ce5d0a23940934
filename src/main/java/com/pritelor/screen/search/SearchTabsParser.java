/*
 * Reads search tab definitions from a Nav's JSON array and loads the valid ones into the pager. An
 * entry is kept only if its "url" parses to a /search_results path with no nested tabs, it has a
 * non-blank display title, and the app's fragment factory can build a screen for it; other entries
 * are logged and skipped. The last kept entry flagged "selected" becomes the initial page, and the
 * default is 0.
 */
package com.pritelor.screen.search;

import android.net.Uri;

import androidx.viewpager.widget.ViewPager;

import com.pritelor.core.app.ProductBase;
import com.selbero.azimov.navigation.Nav;
import com.selbero.azimov.util.Logger;
import com.selbero.azimov.util.Util;
import com.selbero.azimov.view.PagerSlidingTabStrip;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchTabsParser {
    
    private static final String TAG = "c";
    
    private JSONArray tabsJson;
    
    public SearchTabsParser(final Nav nav) {
        this.tabsJson = nav.getSearchTabs();
    }
    
    public void setupTabs(final SearchPagerAdapter tabsAdapter,
        final ViewPager pager, final PagerSlidingTabStrip tabStrip) {
        
        final var tabs = new ArrayList<Nav>();
        var initialPosition = 0;
        
        // An empty array yields an empty adapter with initial position 0.
        for (var i = 0; i < tabsJson.length(); i++) {
            try {
                final var json = tabsJson.getJSONObject(i);
                final var navigation = json.getString("url");
                // A missing "title" gives null, so the Nav keeps its own title; a missing
                // "selected" reads as false.
                final var title = json.optString("title", null);
                final var selected = json.optBoolean("selected");
                
                final var tab = new Nav(Uri.parse(navigation));
                
                if (!"/search_results".equals(tab.getPath())) {
                    Logger.debug(TAG,
                        "Only /search_results are allowed as tabs within search.");
                } else if (tab.hasSearchTabs() || tab.hasTabs()) {
                    Logger.debug(TAG,
                        "Warning: Config attempting to load tabs recursively " +
                            "inside of tabs -- please don't do this!");
                } else {
                    if (title != null) {
                        tab.setTitle(title);
                    }
    
                    if (Util.isNotBlank(tab.getDisplayTitle())) {
                        // Make sure we have a screen.
                        final var screen = ProductBase.getInstance().createFragmentFactory().createFragment(tab);
    
                        if (screen != null) {
    
                            tabs.add(tab);
        
                            if (selected) {
                                // The index counts kept tabs, not JSON entries; for example, if
                                // entry 2 is selected but entry 0 was skipped, initialPosition
                                // becomes 1.
                                initialPosition = tabs.size() - 1;
                            }
                        }
                    }
                }
            } catch (final JSONException e) {
                // A malformed entry or a missing "url" lands here, and only that entry is skipped.
                Logger.debug(TAG, "Invalid Json for tab: " + tabsJson.optString(i));
            }
        }
        
        tabsAdapter.setTabs(tabs);
        
        // The strip is refreshed after setTabs, so it draws titles for the new tab count.
        tabStrip.notifyDataSetChanged();
        // Set the initial position.
        pager.setCurrentItem(initialPosition);
    }
}
