/*
 * Shows a category list of events: the base category list class supplies the navigation filters,
 * and this subclass turns them into an event-category query. It also sets the list type key, the
 * header title and the row icon. Detail opens reuse this same fragment class, while leaf opens go
 * to FavoriteSessionsFragment.
 */
package com.selbero.azimov.fragments;

import android.graphics.drawable.Drawable;

import com.pritelor.config.LocalizedStrings;
import com.selbero.azimov.data.EventCategory;
import com.selbero.azimov.util.QueryCursorLoader;
import com.selbero.azimov.util.ViewUtils;

/**
 * List event categories
 */
public class EventCategoryFragment extends BaseCategoryListFragment {

	@Override
	protected String getListType() {
		return "event_category";
	}

	@Override
	protected QueryCursorLoader createLoader(long rootLevel, long topFilter,
			String categoryFilter, boolean shouldUseRootLevel) {

		// The last argument is passed as null, so the query uses only the level, top filter,
		// category filter and root-level flag.
		return EventCategory.buildListQueryWithFilters(getActivity(), rootLevel,
				topFilter, categoryFilter, shouldUseRootLevel, null);
	}

	@Override
	protected Class getDetailClass() {
		// getClass() keeps drilling into subcategories on this same runtime class, including any
		// subclass.
		return getClass();
	}

	@Override
	protected Class getListClass() {
		return FavoriteSessionsFragment.class;
	}

	@Override
	protected String getHeaderTitle() {
		// Wraps the base class title in the localized "all" text for event categories.
		return LocalizedStrings.getEventCategoryAllText(super.getHeaderTitle());
	}

    @Override
    protected Drawable getRowIcon() {
        return ViewUtils.getPlaceholder(getAppContext(), ViewUtils.PlaceholderType.EVENT);
    }
}
