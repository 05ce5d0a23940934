/*
 * The constructor turns each array entry into a Tab, keeping source order, and every lookup reads
 * that list. Type-filtered methods take an array src and consider only tabs for which
 * ArrayUtils.containsAll(src, tab types) holds; an index then counts positions among those
 * matching tabs only. A null src means no filter, so the index is a position in the full list.
 */
package com.selbero.azimov.data.json;

import com.selbero.azimov.util.ArrayUtils;
import com.selbero.azimov.util.Logger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses a JSON array of tab definitions (name, types, sql table, style,
 * max degree, force login and empty view texts) and looks tabs up
 * by index, name and types.
 */
public class TabConfig {
    private static final String TAG = "com.selbero.azimov.model.json.TabConfig";
    protected List<Tab> tabs = new ArrayList<>();

    public TabConfig(JSONArray src) {
        // An entry that isn't an object or lacks tab_name throws and is skipped after logging, so
        // the tabs after it move up one index.
        for (int i = 0; i < src.length(); i++) {
            try {
                JSONObject rec = src.getJSONObject(i);
                String tabName = rec.getString("tab_name");
                String sqlTable = rec.optString("sql_table");
                // Spaces are removed before splitting on commas, so "news, event" gives
                // {"news","event"}; without a type key the tab has no types.
                String[] types = rec.has("type") ? rec.getString("type").replaceAll(
                        " ", "").split(",") : new String[0];
                String style = rec.optString("style");
                // Absent keys give defaults: 0, false, and an empty string for sql_table and
                // style.
                int maxDegree = rec.optInt("max_degree");
                boolean forceLogin = rec.optBoolean("force_login");

                String emptyViewTitle;
                try {
                    // The empty view texts stay null when absent instead of becoming empty
                    // strings.
                    emptyViewTitle = rec.getString("empty_view_title");
                } catch (JSONException ex) {
                    emptyViewTitle = null;
                }

                String emptyViewSubtitle;
                try {
                    emptyViewSubtitle = rec.getString("empty_view_subtitle");
                } catch (JSONException ex) {
                    emptyViewSubtitle = null;
                }

                this.tabs.add(new Tab(types, sqlTable, tabName, style, maxDegree, forceLogin, emptyViewTitle, emptyViewSubtitle));
            } catch (JSONException e) {
                Logger.error(TAG, "TabConfig", e);
            }
        }
    }

    /**
     * With a null src every tab counts, so three tabs give 3.
     */
    public int countMatchingTabs(String[] src) {
        if (src != null) {
            int result = 0;
            for (Tab tab : this.tabs) {
                if (ArrayUtils.containsAll(src, tab.getTypes())) {
                    result++;
                }
            }
            return result;
        }
        //noinspection ConstantConditions
        return tabs.size();
    }

    public String getTabName(int index) {
        return getTabNames()[index];
    }

    /**
     * Walks matching tabs until the index-th; when index is past the last match, i ends equal to
     * the match count and the name lookup throws ArrayIndexOutOfBoundsException, e.g. with two
     * matches and index 2.
     */
    public String getTabNameForTypes(int index, String[] src) {
        if (src != null) {
            int i = 0;
            for (Tab tab : this.tabs) {
                if (ArrayUtils.containsAll(src, tab.getTypes())) {
                    if (i == index) {
                        break;
                    }
                    i++;
                }
            }
            //noinspection ConstantConditions
            return getTabNamesForTypes(src)[i];
        }
        return getTabNames()[index];
    }

    /**
     * Compares names ignoring case and returns the first match, or -1 when none matches.
     */
    public int indexOfTab(String tabName) {
        for (int i = 0; i < this.tabs.size(); i++) {
            if (this.tabs.get(i).getName().equalsIgnoreCase(tabName)) {
                return i;
            }
        }
        return -1;
    }

    public Tab getTab(int index) {
        return this.tabs.get(index);
    }

    /**
     * If fewer than index + 1 tabs match, the loop ends and the tab at that position in the full
     * list is returned instead.
     */
    public Tab getTabForTypes(int index, String[] src) {
        if (src != null) {
            int i = 0;
            for (Tab tab : this.tabs) {
                if (ArrayUtils.containsAll(src, tab.getTypes())) {
                    if (i == index) {
                        return tab;
                    }
                    i++;
                }
            }
        }
        return this.tabs.get(index);
    }

    public String[] getTabNamesForTypes(String[] src) {
        // Sized by countMatchingTabs, which uses the same containsAll test, so every match fills
        // exactly one slot.
        String[] result = new String[countMatchingTabs(src)];

        int i = 0;
        for (Tab tab : this.tabs) {
            if (ArrayUtils.containsAll(src, tab.getTypes())) {
                result[i] = tab.getName();
                i++;
            }
        }
        return result;
    }

    public int getTabCount() {
        return this.tabs.size();
    }

    public String[] getTabNames() {
        String[] result = new String[this.tabs.size()];
        for (int i = 0; i < this.tabs.size(); i++) {
            result[i] = this.tabs.get(i).getName();
        }

        return result;
    }

    /**
     * Holds one parsed tab entry; its fields are set only in the constructor.
     */
    public class Tab {

        private String[] types;
        private String sqlTable;
        private String name;
        private String style;
        private int maxDegree;
        private boolean forceLogin;
        private String emptyViewTitle;
        private String emptyViewSubtitle;

        public Tab(String[] types, String sqlTable, String tabName, String style, int maxDegree, boolean forceLogin, String emptyViewTitle, String emptyViewSubtitle) {
            this.types = types;
            this.sqlTable = sqlTable;
            this.name = tabName;
            this.style = style;
            this.maxDegree = maxDegree;
            this.forceLogin = forceLogin;
            this.emptyViewTitle = emptyViewTitle;
            this.emptyViewSubtitle = emptyViewSubtitle;
        }

        /**
         * Returns the stored array itself, so a caller changing it changes this tab.
         */
        public String[] getTypes() {
            return types;
        }

        public String getSqlTable() {
            return sqlTable;
        }

        public String getName() {
            return name;
        }

        public String getStyle() {
            return style;
        }

        public int getMaxDegree() {
            return maxDegree;
        }

        public boolean isForceLogin() {
            return forceLogin;
        }

        public String getEmptyViewTitle() {
            return emptyViewTitle;
        }

        public String getEmptyViewSubtitle() {
            return emptyViewSubtitle;
        }
    }
}
