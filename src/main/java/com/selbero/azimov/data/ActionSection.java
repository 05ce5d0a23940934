/*
 * Splits the detail rows of one screen into tabs and builds a scrolling view for each tab.
 * loadSections must run first: it reads the tab list from the database and maps each display
 * serial to a tab position. setItems then places rows into those positions and drops tabs with
 * nothing to show, shifting the map to match. getView builds each tab's view once and caches it by
 * position. selectTab and the scroll listener report tab selection and scroll offsets outward.
 */
package com.selbero.azimov.data;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.pritelor.analytics.events.AnalyticsEvent;
import com.pritelor.core.app.ProductBase;
import com.selbero.azimov.R;
import com.selbero.azimov.Controller;
import com.selbero.azimov.filter.Counter;
import com.selbero.azimov.interfaces.DetailsRow;
import com.selbero.azimov.details.HeaderRow;
import com.selbero.azimov.interfaces.LifecycleListener;
import com.selbero.azimov.details.SectionsManager;
import com.selbero.azimov.sections.SectionGroup;
import com.selbero.azimov.sections.UrlDetailsSection;
import com.selbero.azimov.util.Logger;
import com.selbero.azimov.util.SqlQuery;
import com.selbero.azimov.util.Util;
import com.selbero.azimov.view.ObservableScrollView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import net.sqlcipher.database.SQLiteException;

public class ActionSection implements SectionsManager {

    private static final String TAG = ActionSection.class.toString();

    /**
     * Tabs in display order; its positions match sectionItems until setItems starts removing tabs.
     */
    List<Tab> sections = new Vector<Tab>();

    /**
     * Maps a details_display serial, as text, to the position of the tab holding it.
     */
    Map<String, Integer> sectionIndexes = new HashMap<String, Integer>();

    /**
     * Rows for each tab, at the same positions as sections.
     */
    List<List<DetailsRow>> sectionItems = new Vector<List<DetailsRow>>();

    /**
     * Built tab views by position, filled by getView and emptied by setItems.
     */
    Map<Integer, View> viewCache = new HashMap<Integer, View>();

    ObservableScrollView.OnScrollViewListener scrollListener = new ObservableScrollView.OnScrollViewListener() {
        @Override
        public void onScrollChanged(ObservableScrollView scrollView, int x, int y, int oldX, int oldY) {
            try {
                // Posts the new vertical offset so other code can follow the scroll; any failure
                // is logged and not rethrown.
                EventHub.BusProvider.post(new Counter(y));
            } catch (Exception e) {
                Logger.error(getTag(), e.getMessage());
            }
        }

    };

    private final Context context = Controller.getContext();

    /**
     * Returns the group the row belongs to, so getView can pass it back in for the next row.
     */
    private SectionGroup updateSection(LinearLayout root,
            SectionGroup prevGroup, DetailsRow item) {
        SectionGroup returnGroup = prevGroup;
        String newGroupName = item.getGroupName();

        if (TextUtils.isEmpty(newGroupName)) {
            // Rows without a group name are not grouped
            return prevGroup;
        } else if (!newGroupName.equalsIgnoreCase(prevGroup.getGroupName())) {
            returnGroup = new SectionGroup();
            View sectionView = returnGroup.getView(root);
            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            if (returnGroup.hasSideMargins()) {
                applySideMargins(param);
            }
            root.addView(sectionView, param);
        }

        returnGroup.addChild(item);
        return returnGroup;
    }

    /**
     * Reads the side margin from the theme, converts it to pixels and sets it on left and right
     * only, with top and bottom margins of zero.
     */
    private void applySideMargins(ViewGroup.MarginLayoutParams marginParams) {
        int sideMargin = Util.toDimensionPx(ThemeLookup.FloatBuilder
                .create(context)
                .withResId(R.dimen.details_side_margin).getFloat().intValue());
        marginParams.setMargins(sideMargin, 0, sideMargin, 0);
    }

    static String getTag() {
        return TAG;
    }

    /**
     * Keeps sectionIndexes in step after a tab at position removed is dropped: its entries are
     * removed and later positions move down by one. Example: {a:0, b:1, c:2} with removed 1
     * becomes {a:0, c:1}.
     */
    private void removeSectionIndex(int removed) {
        Iterator<Map.Entry<String, Integer>> it = sectionIndexes.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, Integer> entry = it.next();
            if (entry.getValue() == removed) {
                it.remove();
            } else if (entry.getValue() > removed) {
                entry.setValue(entry.getValue() - 1);
            }
        }
    }

    /**
     * Empties each tab's row list but keeps the lists, so positions from loadSections still hold.
     */
    private void clearItems() {
        for (List<DetailsRow> item : sectionItems) {
            item.clear();
        }
    }

    /**
     * A 1-pixel-wide spacer as tall as the header; its id lets getView tell whether one is already
     * at the top.
     */
    private View createHeaderDummy(int headerHeight) {
        View dummy = new View(context);
        dummy.setId(R.id.detail_header_dummy);

        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(1,
                headerHeight);
        dummy.setLayoutParams(params);

        return dummy;
    }

    @Override
    public int getCount() {
        return sectionItems.size();
    }

    @Override
    public View getView(Context ctx, int position, int headerHeight) {
        // A cached view is reused and not rebuilt, so rows added since caching only show after
        // setItems clears the cache.
        View root = viewCache.get(position);

        if (root == null) {
            ObservableScrollView wrapper = new ObservableScrollView(ctx);
            root = wrapper;

            wrapper.setFillViewport(true);

            LinearLayout scrollView = new LinearLayout(ctx);
            scrollView.setOrientation(LinearLayout.VERTICAL);

            List<DetailsRow> items = getItems(position);
            SectionGroup group = new SectionGroup();

            // A section holding only a header row sizes the header itself
            if (items.size() == 1 && items.get(0) instanceof HeaderRow) {
                HeaderRow headerRow = (HeaderRow) items.get(0);
                headerRow.setHeaderHeight(headerHeight);
            } else if (scrollView.getChildCount() == 0
                    || scrollView.getChildAt(0).getId() != R.id.detail_header_dummy) {
                scrollView.addView(createHeaderDummy(headerHeight));
                wrapper.setScrollViewListener(scrollListener);
            }

            // Row views
            for (DetailsRow item : items) {
                View rowView = item.getView(scrollView);
                ViewGroup.LayoutParams params = rowView.getLayoutParams();

                // Rows with no layout params get full width and wrapped height.
                if (params == null) {
                    params = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                }

                if (item.hasSideMargins()
                        && params instanceof ViewGroup.MarginLayoutParams) {
                    applySideMargins((ViewGroup.MarginLayoutParams) params);
                }

                // Only rows that start a group can open a new group view above themselves.
                if (item.startsGroup()) {
                    group = updateSection(scrollView, group, item);
                }
                scrollView.addView(rowView, params);

                // Notify lifecycle-aware rows that their view was added
                if (item instanceof LifecycleListener) {
                    ((LifecycleListener) item).onViewAdded();
                    ((LifecycleListener) item).onViewReady();
                }
            }

            // Add children of the screen
            wrapper.addView(scrollView);
            viewCache.put(position, root);
        } else {
            // Detaches a cached view from its former parent so the caller can add it again;
            // Android refuses to add a view that still has a parent.
            ViewGroup parent = (ViewGroup) root.getParent();

            if (parent != null) {
                parent.removeView(root);
            }
        }
        return root;
    }

    @Override
    public String getTitle(int position) {
        Tab section = sections.get(position);
        // The description is empty unless setItems gave the tab a section item.
        return section.getName() + " " + section.getDescription();
    }

    @Override
    public void loadSections(String parentUuid) {
        SqlQuery q = new SqlQuery();
        // One row per tab in sort order, with a comma list of the serials of details_display rows
        // of the given type that point to it.
        q.append("SELECT ddt.serial, ddt.name, GROUP_CONCAT(dd.serial) FROM details_display_tabs ddt JOIN details_display dd ON dd.tabs_ref_uid = ddt.serial AND dd.type = ? GROUP BY ddt.serial ORDER BY ddt.sort_order");
        q.addArgument(parentUuid);

        try {

            Cursor c = DatabaseManager.getOpenDatabase()
                                   .runQuery(
                                           q);

            int sectionIndex = 0;

            // Example: rows (10, "Info", "3,4") and (11, "Map", "5") give tabs 10 and 11 and the
            // map {3:0, 4:0, 5:1}.
            while (c.moveToNext()) {
                String sectionUuid = c.getString(0);
                String sectionTitle = c.getString(1);
                String itemUuids = c.getString(2);

                sections.add(new Tab(sectionUuid, sectionTitle));

                for (String uuid : itemUuids.split(",")) {
                    sectionIndexes.put(uuid, sectionIndex);
                }

                sectionItems.add(new ArrayList<DetailsRow>());
                sectionIndex++;
            }

            c.close();
        } catch (SQLiteException e) {
            Logger.error(TAG, "loadSections", e);
        }

        // Ensure this is always at least one section
        if (sections.isEmpty()) {
            sections.add(new Tab("Not shown"));
        }

        // Ensure this is always at least one section
        if (sectionItems.isEmpty()) {
            sectionItems.add(new ArrayList<DetailsRow>());
        }
    }

    @Override
    public void setItems(List<DetailsRow> items) {
        // Ensure that we clear before hand
        clearItems();
        viewCache.clear();

        // Put each row into its section, the first one by default
        for (DetailsRow item : items) {

            // The key is turned into text to match the serials split from the query; rows with an
            // unknown key go to the first tab.
            Integer index = sectionIndexes.get("" + item.getSectionKey());

            if (index == null) {
                index = 0;
            }

            try {
                sectionItems.get(index).add(item);

                if (item.isSectionItem()) {
                    sections.get(index).setItem(item);
                }
            } catch (IndexOutOfBoundsException e) {
                Logger.error(TAG, "IndexOutOfBoundsException", e);
            }
        }

        // Remove sections that have nothing to show
        for (int i = sectionItems.size() - 1; i >= 0; i--) {
            List<DetailsRow> detailRows = sectionItems.get(i);

            // A tab holding only a URL row is dropped when that row has a key whose value on its
            // item is empty.
            if (detailRows.size() == 1
                    && detailRows.get(0) instanceof UrlDetailsSection) {
                UrlDetailsSection section = (UrlDetailsSection) detailRows
                        .get(0);
                String key = section.getKey();

                if (!TextUtils.isEmpty(key)
                        && (TextUtils.isEmpty(section.getItem()
                                                   .lookupValue(key)))) {
                    sectionItems.remove(i);
                    sections.remove(i);
                    removeSectionIndex(i);
                }

            } else if (detailRows.size() == 0) {
                sectionItems.remove(i);
                sections.remove(i);
                removeSectionIndex(i);
            }
        }
    }

    @Override
    public int findSectionIndex(String display) {
        int sectionIndex = 0;
        // Try to match section id to the passed in display
        for (int i = 0; i < sections.size(); i++) {
            if (sections.get(i)
                        .getId()
                        .equals(display)) {
                sectionIndex = i;
                break;
            }
        }

        return sectionIndex;
    }

    @Override
    public View getCachedView(int position) {
        return viewCache.get(position);
    }

    @Override
    public void clear() {
        sectionItems.clear();
        sectionIndexes.clear();
        scrollListener = null;
    }

    @Override
    public void selectTab(int position) {
        // Out-of-range positions are ignored, checked against both lists since either may be
        // shorter.
        if (position < 0 || position >= sectionItems.size()
                || position >= sections.size()) {
            return;
        }

        List<DetailsRow> sectionItemsForPosition = sectionItems.get(position);
        for (DetailsRow detailRow : sectionItemsForPosition) {
            // Each row of the tab is told it is selected before the analytics event is sent with
            // the tab name.
            detailRow.select();
        }

        // Analytic on detail tab
        Tab sec = sections.get(position);
        ProductBase.getInstance()
                   .getAnalytics()
                   .track(new AnalyticsEvent("Details", "Select Tab", sec.getName()));

    }

    public List<DetailsRow> getItems(int index) {
        return sectionItems.get(index);
    }

    /**
     * One tab: its database serial, or "-1" for the placeholder, its title, and the row that
     * supplies its description.
     */
    private class Tab {

        private String id;

        private String name;

        private DetailsRow item;

        public Tab(String name) {
            this("-1", name);
        }

        public Tab(String tabId, String name) {
            this.id = tabId;
            this.name = name;
        }

        private String getDescription() {
            if (item != null) {
                return item.getDescription();
            }
            return "";
        }

        public String getName() {
            return name;
        }

        public void setItem(DetailsRow item) {
            this.item = item;
        }

        public String getId() {
            return id;
        }
    }
}
