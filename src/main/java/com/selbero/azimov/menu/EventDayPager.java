/*
 * Extends the day pager so each day page can show a category list and drill into it before listing
 * events. Each day index keeps its own stack of tapped serials: tapping a list row pushes its
 * serial, back pops from the current page's stack, and both rebuild the pages through
 * refreshAdapter. createPage and createLoader ask showsCategoryList, which runs the category query
 * synchronously, whether a page is still a list; otherwise events load with the most recent non -1
 * selection as cutoff. Category queries on dated pages are limited to the configured hour window
 * of that day.
 */
package com.selbero.azimov.menu;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.view.View.OnClickListener;

import androidx.loader.content.Loader;
import androidx.viewpager.widget.ViewPager;

import com.pritelor.config.AppConfig;
import com.selbero.azimov.adapter.EventListItem;
import com.selbero.azimov.adapter.RowAdapter;
import com.selbero.azimov.data.EventCategory;
import com.selbero.azimov.data.TimeFilterPrefs;
import com.selbero.azimov.filter.FilterSettings;
import com.selbero.azimov.navigation.Nav;
import com.selbero.azimov.ui.FilterTabHost;
import com.selbero.azimov.util.DateUtil;
import com.selbero.azimov.util.QueryCursorLoader;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.Stack;
import java.util.TimeZone;
import com.squareup.otto.Subscribe;

public class EventDayPager extends DayPagerBase {

	/**
	 * Selection used by any page whose stack is empty.
	 */
	private long initialTime = -1L;
	/**
	 * Per day index, the serials tapped on that page; the top is the current selection.
	 */
	private Map<Integer, Stack<Long>> selectionStacks = new HashMap<>();

	public EventDayPager(FilterTabHost host, Nav settings) {
		super(host, settings);
		try {
			// A missing or non-numeric category leaves initialTime at -1.
			initialTime = Long.parseLong(settings.getCategory());
		} catch (Exception e) {
		}
	}

	private Pair<String, String> getDayRange(Context c, int day) {

		long millis = dayStarts.get(day);
		TimeZone tz = DateUtil.currentTimeZone();
		Calendar startTime = Calendar.getInstance(tz);
		startTime.setTimeInMillis(millis);

		Calendar endTime = Calendar.getInstance(tz);
		endTime.setTimeInMillis(millis);

		int startTimeValue = TimeFilterPrefs.getStartTime(c);
		int endTimeValue = TimeFilterPrefs.getEndTime(c);

		startTime.set(Calendar.HOUR_OF_DAY,startTimeValue);
		endTime.set(Calendar.HOUR_OF_DAY, endTimeValue);
		endTime.set(Calendar.MINUTE, 59);
		
		// The window runs from startTimeValue:00 to endTimeValue:59; e.g. start 20 and end 2 cross
		// midnight, so the end moves to the next day at 02:59, while a start hour below
		// firstDayOfWeek belongs to the next morning, so both move forward a day.
		if(startTimeValue < DateUtil.firstDayOfWeek()) {
			startTime.add(Calendar.DAY_OF_MONTH, 1);
			endTime.add(Calendar.DAY_OF_MONTH, 1);			
		}
		else if(endTimeValue < startTimeValue) {
			endTime.add(Calendar.DAY_OF_MONTH, 1);
		}

		String start = DateUtil.formatDatabaseDate(startTime.getTime());
		String endTimeString = DateUtil.formatDatabaseDate(endTime.getTime());

		return new Pair<String, String>(start, endTimeString);
	}
	
	private void pushSelection(long serial, int day) {
		Stack<Long> dayStack = selectionStacks.get(day);
		// An empty stack is replaced by a new one, so a fully popped page starts fresh.
		if(dayStack == null || dayStack.isEmpty()) {
			dayStack = new Stack<>();
			selectionStacks.put(day, dayStack);
		}
		
		try {
			dayStack.push(serial);
			// Rebuilding the pages makes createPage and createLoader pick up the new selection.
			refreshAdapter();
		}
		catch (Exception e) {
		}
	}
	
	/**
	 * Returns whether the page shows the category list of the current
	 * selection instead of the events
	 */
	private boolean showsCategoryList(int page) {

		Long t = currentSelection(page);

		if (t == null) {
			return true;
		}

		// Runs the category query on the calling thread just to count its rows.
		Cursor c = buildCursorQuery(context, filters.getDate(), t, false, page).loadInBackground();
		int count = c.getCount();

		if (c.moveToFirst()) {
			c.getLong(0);
		}

		c.close();

		// A -1 selection shows events; any other shows the list while the query returns at least
		// one row, so a selection with no rows switches the page to events.
		if (t == -1L) {
			return false;
		} else {
			return count >= 1;
		}

	}
	
	private long currentSelection(int day) {		
		Stack<Long> eventIds = selectionStacks.get(day);
		// Falls back to initialTime when nothing was tapped on this day.
		if(eventIds == null || eventIds.isEmpty()) {
			return initialTime;
		}
		else {
			return eventIds.peek();
		}
	}
	
	private boolean popSelection() {		
		ViewPager pager = host.getViewPager();
		if(pager == null) {
			return false;
		}
		else {
			// Only the stack of the page currently shown is popped.
			int position = pager.getCurrentItem();
			Stack<Long> dayStack = selectionStacks.get(position);
			if(dayStack == null || dayStack.isEmpty()) {
				return false;
			}
			else {
				dayStack.pop();
				refreshAdapter();
				return true;
			}
		}
	
	}

	@Override
	protected Loader<Cursor> createLoader(int day) {

		if (showsCategoryList(day)) {
			long cutoffTime = currentSelection(day);
			return buildCursorQuery(context, filters.getDate(), cutoffTime, !AppConfig.isCategoryListHideAllCell(), day);
		} else {
			// Works on a copy so the cutoff does not leak into the shared filters used by other
			// pages.
			FilterSettings settingsCopy = filters.copy();
			Stack<Long> stack = selectionStacks.get(day);
			long target = -1L;
			if(stack == null || stack.isEmpty())  {
				target = initialTime;
			}
			else {
				// Walks down from the top for the most recent selection that is not -1; e.g. stack
				// [5, -1] gives 5, and only -1 entries fall back to initialTime.
				int i = stack.size() - 1;
				while(i >= 0) {
					long time = stack.get(i);
					if(time != -1L) {
						target = time;
						break;
					}
					i--;
				}
				
				if(target == -1L) {
					target = initialTime;
				}
			}
			
			settingsCopy.setCutoff(target);
			return settingsCopy.buildFilterQuery(dayStarts.get(day)).setExcludeChildren(settings.isShowChildEvents()).buildLoader();
		}
	}

	public QueryCursorLoader buildCursorQuery(Context c, long category, long cutoffTime, boolean showAllCell, int day) {

		String safeJoin = "";
		
		String joined = TextUtils.join(",", filters.getSelectedIds());
		String joinedCategories = TextUtils.join(",", EventCategory.loadSelection(c));
		if(TextUtils.isEmpty(joinedCategories)) {
		}

		// The -1 show-all page gets no date window join.
		boolean tabsOff = dayStarts.get(day) == -1L;

		if (!tabsOff) {
			Pair<String, String> pair = getDayRange(c, day);
			String safeStart = pair.first;
			String safeEnd = pair.second;
			String el_join = "event e";
			String el_on = "e.serial = links.event";

			String filterSource = String.format(" JOIN %s ON (%s) ", el_join, el_on);
			// The window bounds are compared as formatted database date strings.
			filterSource += "   AND e" + ".time_start  >= '" + safeStart + "'" + " AND e" + ".time_start < '" + safeEnd + "'";
			safeJoin = filterSource;
		}

		return EventCategory.buildListQueryWithFilters(c, category, cutoffTime, joined, showAllCell, safeJoin);
	}

	@Override
	@Subscribe
	public void onNewScheduleFilters(FilterSettings newFilters) {
		super.onNewScheduleFilters(newFilters);
	}

	@Override
	protected void restoreFilter() {
	}

	@Override
	public RowAdapter createPage(int day) {

		if (showsCategoryList(day)) {
			return new EventListItem(activity, null, new OnClickListener() {

				@Override
				public void onClick(View v) {
				
					// The row tag carries the tapped serial; day is the page this list was built
					// for.
					pushSelection(Long.parseLong(v.getTag().toString()), day);				
					
				}
			}, "event");
		} else {
			return super.createPage(day);
		}
	}
	
	@Override
	protected void selectDay(int day) {
		super.selectDay(day);
	}

	@Override
	public boolean onBackPressed() {
		// Back first pops the current page's selection; only with nothing to pop does it fall
		// through to the base, which does not consume it.
		if(popSelection()) {
			return true;
		}
		
		return super.onBackPressed();
	}

}
