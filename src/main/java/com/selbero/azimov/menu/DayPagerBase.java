/*
 * Drives a day-by-day schedule pager: a days query (loader id 1122) yields one row per local
 * calendar day, which loadDays parses off the main thread into day start times and month markers,
 * and onDaysLoaded then sizes the pager adapter, builds the day tabs, filter strip and month
 * popup, and selects a day. Each page registers its RowAdapter through attachView, which restarts
 * a loader whose id is the page index; onLoadFinished routes that cursor back to the page through
 * weakly held adapters. Filters, the selected day and the saved list position are shared state:
 * filter changes arrive on the event bus between onResume and onPause and restart every attached
 * page's loader, and all three survive through onSaveState and onRestoreState. load must run after
 * construction, since it creates the pager adapter that applying days relies on.
 */
package com.selbero.azimov.menu;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.viewpager.widget.ViewPager;

import com.pritelor.config.AppConfig;
import com.google.android.material.tabs.TabLayout;
import com.selbero.azimov.R;
import com.selbero.azimov.Controller;
import com.selbero.azimov.adapter.EventAdapter;
import com.selbero.azimov.adapter.RowAdapter;
import com.selbero.azimov.adapter.ScheduleDayPagerAdapter;
import com.selbero.azimov.data.DataObject;
import com.selbero.azimov.data.DatabaseManager;
import com.selbero.azimov.data.Event;
import com.selbero.azimov.data.EventHub;
import com.selbero.azimov.data.EventType;
import com.selbero.azimov.data.ThemeLookup;
import com.selbero.azimov.data.TopFilter;
import com.selbero.azimov.filter.FilterSettings;
import com.selbero.azimov.filter.Index;
import com.selbero.azimov.filter.PanelCommand;
import com.selbero.azimov.format.DayTabFormatter;
import com.selbero.azimov.fragments.ScheduleFilterFragment;
import com.selbero.azimov.access.Visibility;
import com.selbero.azimov.navigation.Nav;
import com.selbero.azimov.services.ThreadPools;
import com.selbero.azimov.ui.FilterTabHost;
import com.selbero.azimov.interfaces.LifecycleListener;
import com.selbero.azimov.util.DateUtil;
import com.selbero.azimov.util.HashUtils;
import com.selbero.azimov.util.QueryCursorLoader;
import com.selbero.azimov.util.SqlQuery;
import com.selbero.azimov.util.SqliteDB;
import com.selbero.azimov.util.TabLayoutUtils;
import com.selbero.azimov.util.Util;
import com.selbero.azimov.view.AzimovTextView;
import com.selbero.azimov.view.FilterTabStrip;
import com.selbero.azimov.view.ScheduleListView;

import java.lang.ref.WeakReference;
import java.text.DateFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import com.squareup.otto.Subscribe;

/**
 * Date pager base class for navigating between days
 */
@SuppressLint({ "UnknownNullness", "SyntheticAccessor" })
public class DayPagerBase implements LoaderManager.LoaderCallbacks<Cursor>, LifecycleListener {

	/**
	 * The date format
	 */
	private final String dateFormat = "yyyy-MM-dd";

	/**
	 * The days
	 */
	protected List<Long> dayStarts = new ArrayList<Long>();

	/**
	 * The months
	 */
	private List<MonthMarker> months = new ArrayList<MonthMarker>();

	/**
	 * The activity
	 */
	protected Activity activity;

	/**
	 * The host
	 */
	protected final FilterTabHost host;

	/**
	 * The context
	 */
	protected final Context context;

	/**
	 * The current displayed month
	 */
	private int titleMonth = -1;

	/**
	 * The page views
	 */
	private SparseArray<WeakReference<RowAdapter>> pageViews = new SparseArray<WeakReference<RowAdapter>>();

	/**
	 * Loader manager
	 */
	private LoaderManager loaderManager;

	/**
	 * The filters
	 */
	protected FilterSettings filters = new FilterSettings();

	/**
	 * The settings
	 */
	protected final Nav settings;

	/**
	 * The selected day
	 */
	private int selectedDay = -1;

	/**
	 * The pager adapter
	 */
	protected ScheduleDayPagerAdapter pagerAdapter;

	/**
	 * Opens the tapped event, or its event type when detail views are not
	 * forced.
	 */
	private OnClickListener eventClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {

			// Reads the serial the adapter stored on the tapped row view; the plain event is the
			// default target.
			long serial = EventAdapter.getEventSerial(v);
			DataObject o = new Event(serial);

			if (!AppConfig.isForceDetailEventView()) {
				// A positive type serial means the event belongs to an event type, which is opened
				// instead; zero or below keeps the event itself.
				long typeSerial = Event.eventTypeOf(serial);
				if (typeSerial > 0) {

					o = new EventType(typeSerial);
				}
			}

			// Starts the asynchronous load of whichever object was chosen; the handler returns
			// without waiting.
			o.loadAsync();

		}
	};

	/**
	 * Saved first visible position of the selected day's list
	 */
	private int lastEventPosition = -1;

	/**
	 * Creates the pager for the given host and navigation settings
	 */
	public DayPagerBase(FilterTabHost host, Nav settings) {
		this.host = host;
		this.context = Controller.getContext();
		this.activity = host.getActivity();
		this.settings = settings;
		// The loader manager is captured once; the days loader and every page loader run through
		// it with this object as callbacks.
		this.loaderManager = host.getLoaderManager();
		loadSettings();
	}

	/**
	 * Applies the navigation settings to the filters
	 */
	private void loadSettings() {
		if (settings != null) {
			// A filter date of -1 means none was passed, so the default filter date stays.
			long cat = settings.getFilterDate();
			if (cat != -1)
				this.filters.setDate(cat, false);

			// Reached only with non-null settings; subclasses may override restoreFilter to drop
			// the category exclusion entirely.
			restoreFilter();
		}
	}

	protected void restoreFilter() {

		String excludeParam = settings.getCategory();
		// A category that does not parse as a long yields null, so no exclusion is added.
		Long parsed = HashUtils.parseLongOr(excludeParam, null);
		if (parsed != null) {
			this.filters.addExcluded(parsed);
		}
		return;
	}

	/**
	 * Returns the localized name of the given month
	 * 
	 * @param t
	 * @return
	 */
	private String monthName(Integer t) {
		// t is a zero-based Calendar.MONTH value, so 0 gives the first month name of the default
		// locale.
		return new DateFormatSymbols().getMonths()[t];
	}

	// Marks where a month begins in dayStarts: month is a Calendar.MONTH value and firstIndex is
	// the day index of that month's first loaded day. Value equality lets loadDays skip a rebuild
	// when a reload gives the same month layout.
	private class MonthMarker {
		public final int month;
		public final int firstIndex;

		public MonthMarker(int month, int first) {
			this.month = month;
			this.firstIndex = first;
		}

		@Override
		public boolean equals(Object o) {

			if (this == o) {
				return true;
			}

			if (!(o instanceof MonthMarker)) {
				return false;
			}

			MonthMarker other = (MonthMarker) o;

			if (this.month != other.month) {
				return false;
			}

			return this.firstIndex == other.firstIndex;

		}

		@Override
		public int hashCode() {

			// Combines the same two fields equals compares, so equal markers hash alike.
			return month * 31 + firstIndex;
		}
	}

	protected Loader<Cursor> createLoader(int day) {
		// The day start is passed to the filter query as is, including the -1 of a show-all page.
		long cutoffTime = dayStarts.get(day);
		return filters.buildFilterQuery(cutoffTime).setExcludeChildren(settings.isShowChildEvents()).buildLoader();
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {

		// Id 1122 is reserved for the days query and every other id is a page index, so page ids
		// and the days id share one loader id space.
		if (id != 1122) {
			return createLoader(id);
		} else {
			return createDaysLoader();
		}

	}

	@Override
	public void onRestoreState(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			if (savedInstanceState.containsKey("top_filter")) {
				// Replaces the filters built from the navigation settings in the constructor with
				// the saved ones.
				filters = (FilterSettings) savedInstanceState.getSerializable("top_filter");
			}

			// Both default to -1, meaning no saved day and no saved list position.
			selectedDay = savedInstanceState.getInt("state_last_selected_day", -1);
			lastEventPosition = savedInstanceState.getInt("state_last_event", -1);
		}

	}

	/**
	 * Rebuilds the tabs and the selection after the days were loaded
	 */
	private void onDaysLoaded() {

		// The first-element check keeps a day list that already starts with the sentinel from
		// getting a second one.
		if (AppConfig.isScheduleShowAll() && (dayStarts.isEmpty() || dayStarts.get(0) != -1L)) {
			// Prepends a -1 sentinel as the show-all page. This shifts every day index by one, so
			// the MonthMarker first indexes are shifted as well.
			dayStarts.add(0, -1L);
			List<MonthMarker> shifted = new ArrayList<MonthMarker>();
			for (MonthMarker mm : months) {
				shifted.add(new MonthMarker(mm.month, mm.firstIndex + 1));
			}
			months = shifted;
		}

		// The adapter's day count must match dayStarts before tabs and selection are built, since
		// both index pages by day.
		pagerAdapter.setDayCount(dayStarts.size());
		setupTabsAndFilters();
		updatePager();

	}

	@Override
	public void onDestroy() {

		EventHub.BusProvider.unregister(this);

		if (pagerAdapter != null) {
			pagerAdapter.pauseAll();
		}

	}

	/**
	 * Binds a cursor to the adapter of the given page
	 * 
	 * @param page
	 * @param c
	 */
	private void bindCursor(int page, final Cursor c) {

		// A null cursor leaves the page's current data in place.
		if (c == null) {
			return;
		}

		// A page whose adapter was collected is dropped from pageViews, so restartLoaders stops
		// reloading it.
		WeakReference<RowAdapter> adapter = pageViews.get(page);
		if (adapter != null) {

			RowAdapter rowAdapter = adapter.get();

			if (rowAdapter != null) {
				rowAdapter.swapCursor(c);

				// The saved position is restored only on the selected page and only when it lies
				// inside the new cursor; e.g. a saved position 12 with 8 rows falls back to
				// updateScroll.
				if (page == selectedDay && lastEventPosition > -1 && lastEventPosition < c.getCount()) {
					pagerAdapter.scrollDayTo(page, lastEventPosition);
				} else {
					pagerAdapter.updateScroll(page, c);
				}

			} else {
				pageViews.remove(page);
			}
		}

	}

	/**
	 * The bus registration of onResume ends here, so a resume after a pause registers again.
	 */
	@Override
	public void onPause() {

		EventHub.BusProvider.unregister(this);
	}

	@Override
	public void onResume() {

		// Registering here lets onNewScheduleFilters receive filter posts; resumeAll is skipped
		// until load has created the adapter.
		EventHub.BusProvider.register(this);

		if (pagerAdapter != null) {
			pagerAdapter.resumeAll();
		}

	}

	/**
	 * Reads the days and months from the days cursor in the background
	 */
	private void loadDays(final Cursor cursor) {

		// A null, closed or exhausted cursor leaves the current days unchanged.
		if (cursor == null || cursor.isClosed() || cursor.isAfterLast()) {
			return;
		}

		// Reading and parsing run on the IO pool; the results are applied on the main thread, so
		// dayStarts and months change only there.
		ThreadPools.getIoPool().execute(new Runnable() {
			@Override
			public void run() {

				// Each row holds a yyyy-MM-dd string from the days query; parsing it in the
				// current time zone gives that local day's midnight in millis.
				SimpleDateFormat formatter = new SimpleDateFormat(dateFormat, Locale.US);
				formatter.setTimeZone(DateUtil.currentTimeZone());
				String start;
				List<Long> timeDays = new ArrayList<Long>();
				List<MonthMarker> monthBlocks = new ArrayList<MonthMarker>();
				int day = 0;
				int lastMonth = -1;
				while (cursor.moveToNext()) {
					start = cursor.getString(0);

					try {

						Date date = formatter.parse(start);
						Calendar calendar = Calendar.getInstance(DateUtil.currentTimeZone());
						calendar.setTimeInMillis(date.getTime());
						int monthOfDate = calendar.get(Calendar.MONTH);
						// A marker is added whenever the month differs from the previous row; e.g.
						// rows 2024-03-30, 2024-03-31, 2024-04-01 give markers (2,0) and (3,2).
						if (lastMonth != monthOfDate) {
							lastMonth = monthOfDate;
							monthBlocks.add(new MonthMarker(monthOfDate, day));
						}

						long startOfDay = calendar.getTimeInMillis();
						timeDays.add(startOfDay);
						day++;

					} catch (ParseException e1) {
						// A row that fails to parse is skipped without advancing day, so day
						// indexes stay consecutive.
						e1.printStackTrace();
					}
				}

				// Apply the result on the main thread
				Util.runOnMainThread(new Runnable() {
					@Override
					public void run() {

						// Both lists are compared by value; when neither changed, tabs and
						// selection are left as they are.
						boolean diff = false;

						if (!monthBlocks.equals(months)) {
							months = monthBlocks;
							diff = true;
						}

						if (!timeDays.equals(dayStarts)) {
							dayStarts = timeDays;
							diff = true;
						}

						if (diff) {
							// Only do this if something changed
							onDaysLoaded();
						}

					}
				});

			}
		});

	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {

		// Only page loaders are unbound here; a reset of the days loader leaves dayStarts as it
		// is.
		if (loader.getId() != 1122) {
			int page = loader.getId();
			WeakReference<RowAdapter> adapter = pageViews.get(page);
			if (adapter != null) {

				RowAdapter rowAdapter = adapter.get();

				if (rowAdapter != null) {
					rowAdapter.swapCursor(null);
				} else {
					// A collected adapter is dropped instead of being cleared.
					pageViews.remove(page);
				}
			}
		}

	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {

		if (loader.getId() != 1122) {
			bindCursor(loader.getId(), data);
		} else {
			// For the days load.
			Activity a = host.getActivity();

			// Days are applied only while the host still has an activity; otherwise the cursor is
			// ignored.
			if (a != null) {
				loadDays(data);
			}

		}

	}

	/**
	 * Attaches a page to the adapter and loads its data
	 * 
	 * @param view
	 * @param page
	 */
	public void attachView(RowAdapter view, int page) {

		// The adapter is held weakly so a discarded page can be collected; the page index doubles
		// as its loader id.
		pageViews.put(page, new WeakReference<RowAdapter>(view));

		// restartLoader rather than initLoader, so a reattached page always queries again with the
		// current filters and day starts.
		loaderManager.restartLoader(page, null, this);

	}

	/**
	 * Creates the page at the given index
	 * 
	 * @param currentPage
	 * @return
	 */
	public RowAdapter createPage(int currentPage) {

		// Create the event adapter
		EventAdapter eventAdapter = EventAdapter.create((FragmentActivity) activity, null, eventClickListener, "");
		// Name index section headers follow the app config.
		eventAdapter.setShowNameHeaders(AppConfig.isScheduleEnableNameIndexSections());
		return eventAdapter;
	}

	/**
	 * Reattaches the adapter to reload the page views and keeps the current
	 * page
	 */
	protected void refreshAdapter() {

		// Setting the same adapter again makes the pager rebuild its pages, re-running createPage
		// and attachView; the current item is read first and set again so the visible day is kept.
		ViewPager pager = host.getViewPager();
		int currentItem = pager.getCurrentItem();
		pager.setAdapter(pagerAdapter);
		pager.setCurrentItem(currentItem);
	}

	/**
	 * Selects the closest day as today
	 */
	private void selectToday() {

		int index = -1;
		TimeZone tz = DateUtil.currentTimeZone();
		Calendar now = Calendar.getInstance(tz);
		now.setTime(DateUtil.now());
		// now is moved back by firstDayOfWeek hours, the same hour shift the days query applies,
		// so early hours count toward the previous day.
		now.add(Calendar.HOUR, -DateUtil.firstDayOfWeek());

		for (int i = 0; i < dayStarts.size(); i++) {

			long timeSelected = dayStarts.get(i);

			Calendar date = Calendar.getInstance(tz);
			date.setTimeInMillis(timeSelected);

			// The show-all sentinel is never picked as today.
			if (timeSelected == -1) {
				continue;
			}

			int dayVelocity = 0;
			int difference = date.get(Calendar.YEAR) - now.get(Calendar.YEAR);
			// A date in a later year is offset by the length of now's year; other dates use the
			// length of their own year.
			if (difference > 0) {
				// Future year
				dayVelocity = now.getActualMaximum(Calendar.DAY_OF_YEAR);

			} else {
				// Current or past year
				dayVelocity = date.getActualMaximum(Calendar.DAY_OF_YEAR);
			}

			if (difference == 0 && date.get(Calendar.DAY_OF_YEAR) == now.get(Calendar.DAY_OF_YEAR)) {
				// Today
				index = i;
				break;
			} else {
				// Picks the first day whose day-of-year, offset by whole years, lies after today;
				// e.g. now is day 364 of a 365-day year and the date is day 2 of next year:
				// 365*1+2 = 367 > 364, so it is chosen, while day 300 of last year gives
				// 365*-1+300 = -65 and is skipped.
				if (dayVelocity * difference + date.get(Calendar.DAY_OF_YEAR) > now.get(Calendar.DAY_OF_YEAR)) {
					// Next day
					index = i;
					break;
				}
			}

		}

		// With no day today or later, the last day is selected; an empty list falls back to index
		// 0.
		if (index == -1) {

			index = dayStarts.size() - 1;
			if (index < 0) {
				index = 0;
			}

		}

		goToDay(index);
		selectedDay = index;

	}

	/**
	 * Selects the stored day, or the day closest to today
	 */
	private void syncSelection() {

		// The closest-day pick runs only when no day was saved; a restored or earlier selection
		// takes priority.
		if (selectedDay < 0 && AppConfig.isScheduleSelectClosestDay()) {

			selectToday();

		} else {

			ViewPager pager = host.getViewPager();
			// When the pager already shows the day, setCurrentItem fires no page change, so the
			// title is updated here; otherwise onPageSelected reaches selectDay, which updates it.
			if (pager.getCurrentItem() == selectedDay) {
				titleMonth = getMonthIndex(selectedDay);
				updateTitle();
			} else {
				pager.setCurrentItem(selectedDay);
			}
		}
	}

	/**
	 * Selects the given day
	 */
	protected void selectDay(final int dayIndex) {

		// Bus subscribers receive the new index before the pager and title change.
		EventHub.BusProvider.post(new Index(dayIndex));

		ViewPager pager = host.getViewPager();
		pager.setCurrentItem(dayIndex);
		titleMonth = getMonthIndex(dayIndex);
		selectedDay = dayIndex;
		updateTitle();

	}

	/**
	 * Updates the title
	 */
	private void updateTitle() {

		TextView monthText = host.getMonthText();
		String titleString = monthName(titleMonth);
		monthText.setText(host.isUppercase() ? titleString.toUpperCase() : titleString);
	}

	/**
	 * Sets up the month menu
	 */
	private void setupMonthMenu() {

		final Activity a = host.getActivity();
		// Needs an activity for the popup and at least one month marker; otherwise the title is
		// left as it is.
		if (a == null) {
			return;
		}

		if (months.size() == 0) {
			return;
		}

		// A negative titleMonth means no title was set yet, so it is derived from the selected
		// day.
		if (titleMonth < 0) {
			titleMonth = getMonthIndex(selectedDay);
		}

		updateTitle();

		final View anchor = host.getMonthText();
		final PopupMenu menuPopup = new PopupMenu(a, anchor);
		Menu menu = menuPopup.getMenu();
		for (int i = 0; i < months.size(); i++) {
			// Each item id equals its index in months, which the click handler uses to find the
			// marker.
			menu.add(0, i, i, monthName(months.get(i).month));
		}

		menuPopup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {

				int index = item.getItemId();
				int newMonth = getMonthOf(index);

				// Choosing the month already shown leaves the selected day unchanged.
				if (newMonth == titleMonth) {
					return true;
				}

				titleMonth = newMonth;
				updateTitle();
				// Jumps to the first loaded day of the chosen month.
				int day = months.get(index).firstIndex;
				selectedDay = day;
				goToDay(day);

				return true;
			}

		});

		// With a single month the popup is built but never opened, as there is nothing else to
		// pick.
		if (months.size() > 1) {
			anchor.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {

					menuPopup.show();

				}
			});

		}

	}

	/**
	 * Returns the month of the given day index
	 * 
	 * @param item
	 * @return
	 */
	private int getMonthIndex(int item) {
		// Returns the month of the last marker whose firstIndex is at or below item, and the first
		// marker for anything before it; e.g. markers (0,0),(1,3) give 1 for item 4 and 0 for item
		// 2, and no markers give 0.
		MonthMarker last = null;
		for (int i = 0; i < months.size(); i++) {

			MonthMarker mm = months.get(i);
			if (last != null && mm.firstIndex > item) {
				return last.month;
			}

			last = mm;
		}

		if (last != null) {
			return last.month;
		} else {
			return 0;
		}
	}

	/**
	 * Returns the month of the given month menu entry
	 * 
	 * @param item
	 * @return
	 */
	private int getMonthOf(int item) {
		return months.get(item).month;
	}

	/**
	 * Restarts the loaders of all attached pages
	 */
	private void restartLoaders() {

		// Restarts by loader id, which is the page index, so only pages still in pageViews reload.
		for (int i = 0; i < pageViews.size(); i++) {
			loaderManager.restartLoader(pageViews.keyAt(i), null, this);
		}

	}

	@Subscribe
	public void onNewScheduleFilters(FilterSettings newFilters) {

		// The posted settings object is stored as is, the menu is rebuilt because its title and
		// icon depend on isDefault, and every attached page queries again.
		this.filters = newFilters;
		host.invalidateMenu();
		restartLoaders();

	}

	public Menu addFilterMenu(Menu menu) {

		// Check if filter available
		if (ScheduleFilterFragment.isFilterAvailable(context)) {
			// Add menu options

			boolean def = filters.isDefault();

			// Default filters show the off title and icon, changed filters the on variants.
			String title = context.getString(def ? R.string.filters_off : R.string.filters_on).toUpperCase();
			// Item id 234 is the id onFilterMenuClicked matches.
			MenuItem filterItem = menu.add(0, 234, 0, title);
			// mutate keeps changes to this icon from affecting other users of the same resource
			// drawable.
			Drawable icon = ContextCompat.getDrawable(context, def ? R.drawable.filter_icon_off : R.drawable.filter_icon_on).mutate();

			AzimovTextView iconOnly = new AzimovTextView(context, Typeface.BOLD);
			final int pad = Util.toDimensionPx(6);
			iconOnly.setPadding(pad, pad, pad, pad);
			iconOnly.setTextSize(12);
			iconOnly.setBackgroundColor(ThemeLookup.getColorResource(Controller.getContext(), R.color.actionbar_filters_bg_textColor));
			if (AppConfig.isScheduleShowFilterIcon()) {
				// Show icon only
				iconOnly.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);

			} else {
				// Show filter text
				iconOnly.setText(title);
				int textId = def ? R.color.actionbar_filters_off_textColor : R.color.actionbar_filters_on_textColor;
				iconOnly.setTextColor(ThemeLookup.getColorResource(context, textId));
				iconOnly.setGravity(Gravity.CENTER);

			}

			// The action view takes taps itself, so it posts the same panel toggle that
			// onFilterMenuClicked posts.
			iconOnly.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					EventHub.BusProvider.post(new PanelCommand(Gravity.END, PanelCommand.PanelAction.toggle));
				}
			});
			filterItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
			filterItem.setActionView(iconOnly);
		}

		return menu;
	}

	public void onFilterMenuClicked(MenuItem item) {
		if (item.getItemId() == 234) {
			EventHub.BusProvider.post(new PanelCommand(Gravity.END, PanelCommand.PanelAction.toggle));
		}

	}

	@Override
	public void onCreate(Bundle outState) {
	}

	/**
	 * Starts the loader
	 */
	public void load() {

		// getPager creates the adapter on first call and attaches it, so it must precede
		// setDayCount.
		getPager();
		pagerAdapter.setDayCount(dayStarts.size());

		// Days are queried only when none are loaded yet; otherwise the loaded days are applied
		// again.
		if (dayStarts.isEmpty()) {
			loaderManager.restartLoader(1122, null, this);
		} else {
			onDaysLoaded();
		}
	}

	protected Loader<Cursor> createDaysLoader() {

		long now = DateUtil.now().getTime();

		TimeZone currentTimeZone = DateUtil.currentTimeZone();
		// The offset is in whole hours: integer division truncates, so a +5:30 zone gives 5.
		int timeOffset = currentTimeZone.getOffset(now) / (3600 * 1000);

		// Subtracting firstDayOfWeek moves the day boundary back by that many hours, the same
		// shift selectToday applies.
		timeOffset -= DateUtil.firstDayOfWeek();

		// SQLite's date() applies the hour modifier and keeps only the date, giving the yyyy-MM-dd
		// strings that loadDays parses.
		SqlQuery query = new SqlQuery("SELECT date(time_start, '" + timeOffset + " hour') AS day");
		query.append(" FROM event");
		// Hidden events are left out only when the Allowed table exists and the config asks for
		// it.
		boolean applyVisibility = SqliteDB.tableExistsUncached(DatabaseManager.getOpenDatabase(), "Allowed") && AppConfig.isScrollCalendarShowAllDaysWithPermission();

		query.append(" WHERE time_start IS NOT NULL AND show_whatson=1");

		if (applyVisibility) {
			query.append(" AND event.serial NOT IN (SELECT id FROM Allowed WHERE allowed = " + Visibility.invisible.getColumnValue() + " AND type = 'event')");
		}

		// Grouping by day yields one row per local day, ordered by start time.
		query.append(" GROUP BY day");
		query.append(" ORDER BY time_start");

		return new QueryCursorLoader(context, query);

	}

	/**
	 * Gets the pager
	 * 
	 * @return
	 */
	private ViewPager getPager() {
		// The adapter is created once and reused; the pager gets it again on each call.
		if (pagerAdapter == null) {
			pagerAdapter = new ScheduleDayPagerAdapter(activity, this);
		}

		ViewPager pager = host.getViewPager();
		pager.setAdapter(pagerAdapter);

		return pager;

	}

	public long getDayTime(int index) {
		// Returns -1 for the show-all page.
		return dayStarts.get(index);
	}

	private void updatePager() {

		syncSelection();
		setupMonthMenu();

	}

	/**
	 * Populate the tabs strip
	 */
	private void populateTabs(TabLayout layout) {
		Calendar cal = Calendar.getInstance(DateUtil.currentTimeZone());
		DayTabFormatter tf = new DayTabFormatter();
		// Existing tabs are removed first so a reload does not append to them.
		layout.removeAllTabs();
		for (int i = 0; i < dayStarts.size(); i++) {
			TabLayout.Tab tab = layout.newTab();
			cal.setTimeInMillis(dayStarts.get(i));
			tab.setText(tf.format(cal));
			layout.addTab(tab);
		}
	}

	public void setupTabs() {

		TabLayout tabLayout = host.getTabLayout();
		if (tabLayout != null) {

			// Populate
			populateTabs(tabLayout);

			// The two listeners keep tab selection and pager position in step in both directions.
			host.getViewPager().addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
			tabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(host.getViewPager()));
			// A saved day is selected once its tabs exist.
			if (selectedDay > -1) {
				goToDay(selectedDay);
			}
			// Posted so the mode check runs after the current UI pass; the strip becomes visible
			// only after its mode is chosen.
			tabLayout.post(new Runnable() {
				@Override
				public void run() {

					configureTabs();
					tabLayout.setVisibility(View.VISIBLE);

				}
			});
		}

		// Added even without a tab layout, so every page change goes through selectDay.
		host.getViewPager().addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int index) {
				selectDay(index);

			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}

		});

	}

	private void configureTabs() {
		TabLayout tabLayout = host.getTabLayout();
		// When the tabs fit, fixed mode stretches them across the width; otherwise the current
		// mode is kept.
		if (!TabLayoutUtils.isScrollable(tabLayout)) {
			// Use fixed tabs that fill the width
			tabLayout.setTabMode(TabLayout.MODE_FIXED);
			tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
		}
	}

	/**
	 * Goes to the day
	 * 
	 * @param day
	 */
	private void goToDay(int day) {

		TabLayout layout = host.getTabLayout();

		// Without tabs the pager is moved directly.
		if (layout == null) {
			host.getViewPager().setCurrentItem(day);
			return;
		}

		// Indexes outside the tab range, including -1, are ignored.
		if (day >= 0 && day < layout.getTabCount()) {

			TabLayout.Tab tab = layout.getTabAt(day);
			if (tab != null) {

				if (day == 0) {
					// Manually trigger the select even when we are already on
					// position 0
					EventHub.BusProvider.post(new Index(day));
				}

				else {
					tab.select();
				}
			}
			host.getViewPager().setCurrentItem(day);

		}
	}

	/**
	 * Sets up the tab strip and the filter tab strip
	 */
	private void setupTabsAndFilters() {

		setupTabs();

		setupFilterStrip();
	}

	private void setupFilterStrip() {

		if (AppConfig.isEnableScheduleTabTopFilter() || AppConfig.isEnableScheduleTopfilterSelectorRollover()) {

			// The strip is held weakly across the background work so the task does not keep it
			// alive.
			final WeakReference<FilterTabStrip> stripRef = new WeakReference<>(host.getFilterTabStrip());
			ThreadPools.getIoPool().execute(new Runnable() {
				@Override
				public void run() {

					// Configure
					if (!TopFilter.hasNoFilters()) {

						// The strip starts on the tab whose serial equals the current filter date;
						// the last match wins and 0 is used when none match.
						long preSelected = filters.getDate();
						long[] serials = TopFilter.getSerials(true);
						int index = 0;
						for (int i = 0; i < serials.length; i++) {
							if (serials[i] == preSelected) {
								index = i;
							}
						}

						final int finalIndex = index;

						Util.runOnMainThread(new Runnable() {
							@Override
							public void run() {

								final FilterTabStrip strip = stripRef.get();

								if (strip != null) {

									strip.setVisibility(LinearLayout.VISIBLE);
									strip.setOnFilterChangeListener(new FilterTabStrip.FilterChangeListener() {
										@Override
										public void onFilterChanged(long serial, int filterIndex) {
											// Changing the tab updates the shared filters and
											// posts them, which reaches onNewScheduleFilters while
											// this pager is registered.
											filters.setDate(serial, false);
											EventHub.BusProvider.post(filters);
										}
									});

									strip.setCurrentItem(finalIndex);

								}
							}
						});
					}

				}
			});
		}
	}

	@Override
	public void onSaveState(Bundle seedBundle) {

		// These keys must match the ones onRestoreState reads.
		seedBundle.putSerializable("top_filter", filters);
		seedBundle.putInt("state_last_selected_day", selectedDay);
		seedBundle.putInt("state_last_event", lastEventPosition);

	}

	@Override
	public void onStart() {
	}

	@Override
	public void onStop() {
	}

	@Override
	public void rememberScrollPosition() {
		// Saves the first visible row of the selected day's list so bindCursor can scroll back to
		// it after the next load.
		ScheduleListView listView = pagerAdapter.getListAt(selectedDay);
		if (listView != null && listView.getAdapter() != null) {
			lastEventPosition = listView.getFirstVisiblePosition();
		}

	}

	@Override
	public void onReset() {
	}

	@Override
	public boolean onBackPressed() {
		// Back is not consumed here; subclasses override this to handle it first.
		return false;
	} 


}
