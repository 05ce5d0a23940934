/*
 * Lists the event types of one category, sorted by sort order, name index and case-insensitive
 * last name and name. Above them it can show a description row and a category header, and below
 * them a loading row. onActivityCreated reads the top filter, category id and all-leaves flag from
 * the navigation before calling super, so these fields are set for onCreateLoader and
 * onSetupAdapters. onSetupAdapters adds rows to mergeAdapter in display order and restarts loader
 * 0. When the load finishes, the loading row is hidden and the parent handles the cursor. The
 * fragment joins the event bus in onActivityCreated and leaves it in onDestroyView.
 */
package com.selbero.azimov.fragments;

import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.loader.content.Loader;

import com.pritelor.config.AppConfig;
import com.selbero.azimov.R;
import com.selbero.azimov.adapter.EventTypeRowAdapter;
import com.selbero.azimov.adapter.LoadingAdapter;
import com.selbero.azimov.data.EventType;
import com.selbero.azimov.data.EventTypeCategory;
import com.selbero.azimov.data.bus.BusProvider;
import com.selbero.azimov.navigation.Nav;
import com.selbero.azimov.screen.ScreenMode;
import com.selbero.azimov.util.ActionDispatcher;
import com.selbero.azimov.util.Logger;
import com.selbero.azimov.util.Util;
import com.selbero.azimov.util.ViewUtils;

public class CategoryListFragment extends CursorListFragment {
	private static final String TAG = CategoryListFragment.class.toString();

	/**
	 * Created in onSetupAdapters and hidden on every load result.
	 */
	private LoadingAdapter loadingAdapter;

	/**
	 * The category id
	 */
	protected long categoryId = -1;

	/**
	 * The top filter id
	 */
	protected long sortId = -1;

	/**
	 * The category name
	 */
	protected String categoryName;

	/**
	 * Whether the navigation asked for all leaves of the category
	 */
	private boolean includeAll = false;

	/**
	 * A null or empty name falls back to the localized "all" string, so the header always has a
	 * title.
	 */
	private void loadCategoryName() {
		categoryName = EventTypeCategory.getCategoryName(categoryId);

		if (categoryName == null || categoryName.length() == 0) {
			categoryName = getString(R.string.all);
		}
	}

	private void prepareExtras() {
		// Do nothing here
	}

	/**
	 * restartLoader drops any earlier result, so each setup queries with the current categoryId,
	 * sortId and includeAll.
	 */
	private void initLoader() {
		getLoaderManager().restartLoader(0, null, this);
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		switch (id) {
		case 0:
			// The sort columns apply in the order given. Both name columns compare without case.
			return EventType.buildEventTypeQuery(getActivity(), categoryId, sortId, includeAll, "sort_order", "name_index",
					"name_last COLLATE NOCASE", "name COLLATE NOCASE");
		}

		return null;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		// The loading row is hidden before the parent handles the data, whether or not the cursor
		// has rows.
		if (loadingAdapter != null) {
			loadingAdapter.hide();
		}
		super.onLoadFinished(loader, data);
	}

	/**
	 * Must run after loadCategoryName, because the header title is categoryName. A parent ref of 0
	 * skips the parent name lookup.
	 */
	protected void addCategoryHeader() {
		if (AppConfig.isEnableCategoryListHeaders()) {
			View header = null;

			if (AppConfig.isEnableSubcategoryListHeaders()) {
				String parentName = null;
				long curParentRef = EventTypeCategory.getParentRef(categoryId);

				if (curParentRef != 0) {
					parentName = EventTypeCategory.getCategoryName(curParentRef);
				}

				header = ViewUtils.createListHeader(getActivity(), categoryName, parentName);

			} else {
				header = ViewUtils.HeaderBuilder.create(getActivity(), categoryName).build();
			}

			mergeAdapter.addView(header);
		}
	}

	@Override
	public void onSetupAdapters() {
		super.onSetupAdapters();

		// The description row is added only for a real category (not -1) when its data-extension
		// text is not empty. The category id is cast to int here.
		if (AppConfig.isAlphabeticalListHeaderEnabled() && categoryId != -1) {
			// load the category
			EventTypeCategory category = new EventTypeCategory((int) categoryId);
			getAppContext();
			// get the text for header dataext
			String headerText = category.getDataExtensionByKey(AppConfig.getAlphabeticalListHeaderDataExtKey());
			// if not empty, add it
			if (!TextUtils.isEmpty(headerText)) {
				// create view
				View description = ViewUtils.createShowMoreDescription(getActivity(), headerText, AppConfig.getAlphabeticalListHeaderMaxLines());
				// 10 is converted to pixels by Util.toDimensionPx and used as the padding on all
				// four sides.
				int padding = Util.toDimensionPx(10);
				description.setPadding(padding, padding, padding, padding);
				// add
				mergeAdapter.addView(description);
			}
		}

		// The name is loaded before addCategoryHeader uses it. The rows end up in this order:
		// description, category header, event type rows, loading row.
		loadCategoryName();
		prepareExtras();
		addCategoryHeader();

		// cursor adapter
		final View.OnClickListener clickHandler = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The row tag must be a Long server id. Ids of 0 or less are ignored.
				long eventTypeServerId = (Long) v.getTag();

				if (eventTypeServerId > 0) {
					// The list position counts header views. For example, position 5 with 2
					// headers is stored as 3.
					selectedPosition = getListView().getPositionForView(v);
					// correct the position to ignore headers
					selectedPosition = selectedPosition - getListView().getHeaderViewsCount();
					// call the post
					ActionDispatcher.post(new EventType(eventTypeServerId));
				}
			}
		};

		cursorAdapter = new EventTypeRowAdapter(getActivity(), clickHandler, null);
		mergeAdapter.addAdapter(cursorAdapter);

		// add loading row
		loadingAdapter = new LoadingAdapter(getAppContext());
		loadingAdapter.setRow(ViewUtils.RowBuilder.create(getAppContext(), getString(R.string.loading) + "...").build());
		mergeAdapter.addAdapter(loadingAdapter);

		// init the loader
		initLoader();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		Nav nav = getNavigation();
		if (nav != null) {
			this.sortId = nav.getTopFilter();

			try {
				String categorySerial = nav.getCategory();
				if (!TextUtils.isEmpty(categorySerial)) {
					// A parse failure is logged and leaves categoryId unchanged.
					this.categoryId = Long.parseLong(categorySerial);
				}
			} catch (NumberFormatException nfe) {
				Logger.error(TAG, "invalid category serial", nfe);
			}

			this.includeAll = nav.isAllLeaves();
		}

		// The fields above are set before super runs, so anything super starts sees the navigation
		// values.
		super.onActivityCreated(savedInstanceState);
		
		// register to bus
		BusProvider.getBus().register(this);

	}

	@Override
	public ScreenMode getScreenMode() {
		return ScreenMode.MASTER;
	}

	@Override
	public void onDestroyView() {
		try {
			// Unregistering a fragment the bus does not hold throws IllegalArgumentException. It
			// is logged so that super.onDestroyView still runs.
			BusProvider.getBus().unregister(this);
		} catch (IllegalArgumentException iae) {
			Logger.error(this, "onDestroyView", iae);
		}

		super.onDestroyView();
	}
}
