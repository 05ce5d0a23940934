/*
 * Pager of day pages, each holding a ScheduleListView whose adapter comes from the DayPagerBase
 * controller through createPage and then attachView. Pages are inflated on demand, pushed onto a
 * stack when destroyed for reuse, and tracked by position in listViews so callers can scroll,
 * pause or resume the live lists. The first bound page whose day matches today is remembered, and
 * updateScroll scrolls that page to the row whose start time is closest to now. The page count is
 * whatever setDayCount last set, and zero before that.
 */
package com.selbero.azimov.adapter;

import android.app.Activity;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.viewpager.widget.PagerAdapter;

import com.selbero.azimov.R;
import com.selbero.azimov.Controller;
import com.selbero.azimov.data.EventHub;
import com.selbero.azimov.filter.PanelCommand;
import com.selbero.azimov.menu.DayPagerBase;
import com.selbero.azimov.util.DateUtil;
import com.selbero.azimov.view.AzimovAdListView;
import com.selbero.azimov.view.ScheduleListView;

import java.lang.ref.WeakReference;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Stack;

public class ScheduleDayPagerAdapter extends PagerAdapter {

    /**
     * A weak reference, so this adapter does not keep the controller alive; once it is gone,
     * bindDay leaves lists without an adapter.
     */
    private final WeakReference<DayPagerBase> controllerRef;
    private int dayCount = 0;
    /**
     * Views removed in destroyItem are reused by instantiateItem and keep their old contents until
     * bindDay rebinds them.
     */
    private Stack<View> recycledViews = new Stack<>();
    private final Calendar today;
    /**
     * Stays -1 until a page on today's date is bound. After that it is never reset, not even by
     * setDayCount.
     */
    private int todayPosition = -1;
    private WeakReference<ScheduleListView> currentListRef;
    private Activity activity;
    private HashMap<Integer, ScheduleListView> listViews = new HashMap<>();

    public ScheduleDayPagerAdapter(Activity activity, DayPagerBase controller) {
        this.activity = activity;

        controllerRef = new WeakReference<>(controller);
        today = Calendar.getInstance(DateUtil.currentTimeZone());
        // Moves the reference time back by DateUtil.firstDayOfWeek() hours before isToday compares
        // dates.
        today.add(Calendar.HOUR_OF_DAY, -DateUtil.firstDayOfWeek());
    }

    /**
     * Returns -1 for a null cursor or a missing time_start column, and otherwise the index of the
     * row closest to now, or 0 if no date parses. With now at 12:00 and rows at 9:00, 11:30 and
     * 14:00, the gaps are 3 h, 30 min and 2 h, so it returns 1. The cursor is left past the last
     * row.
     */
    private int findClosestTimeIndex(Cursor c) {
        if (c == null) {
            return -1;
        }

        int timeIdx = c.getColumnIndex("time_start");
        if (timeIdx < 0) {
            return -1;
        }

        long closestDiff = Long.MAX_VALUE;
        int closestIdx = 0;
        long now = DateUtil.now().getTime();

        int i = 0;
        c.moveToFirst();

        while (!c.isAfterLast()) {

            Date date = DateUtil.parseDatabaseDate(c.getString(timeIdx));
            if (date != null) {

                // The strict comparison keeps the earlier row when two gaps are equal.
                if (closestDiff > Math.abs(date.getTime() - now)) {
                    closestDiff = Math.abs(date.getTime() - now);
                    closestIdx = i;
                }
            }

            i++;
            c.moveToNext();
        }

        return closestIdx;
    }

    private void setupEmptyView(AzimovAdListView listView) {
        // A new empty view is inflated on every bind, including for recycled lists.
        View view = LayoutInflater.from(Controller.getContext()).inflate(R.layout.empty_whatson, null);
        listView.setEmptyView(view);
        Button changeFilterBtn = (Button) view.findViewById(R.id.change_filter);

        changeFilterBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventHub.BusProvider.post(new PanelCommand(5, PanelCommand.PanelAction.open));
            }
        });
    }

    private boolean isToday(Calendar instance) {
        return (instance.get(Calendar.YEAR) == today.get(Calendar.YEAR)
                && instance.get(Calendar.DAY_OF_YEAR) == today.get(Calendar.DAY_OF_YEAR));
    }

    private void bindDay(View root, int position) {
        final ScheduleListView listView = (ScheduleListView) root.findViewById(R.id.list);
        listView.setTag(position);

        setupEmptyView(listView);

        DayPagerBase controller = getController();
        if (controller != null) {
            RowAdapter adapter = controller.createPage(position);
            listView.setAdapter(adapter);
            listView.setItemType("events");
            listView.setAdsEnabled(false);

            listViews.put(position, listView);

            // Today's date is only checked until some page matches it.
            if (todayPosition < 0) {
                Calendar day = Calendar.getInstance(DateUtil.currentTimeZone());
                day.setTimeInMillis(controller.getDayTime(position));
                if (isToday(day)) {
                    // this is today
                    todayPosition = position;
                    currentListRef = new WeakReference<>(listView);
                }

            } else if (todayPosition == position) {
                currentListRef = new WeakReference<>(listView);
            }

            // The controller is told about the adapter only after it is set on the list.
            controller.attachView(adapter, position);
        }
    }

    private DayPagerBase getController() {
        return this.controllerRef.get();
    }


    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        View itemView = null;
        if (recycledViews.isEmpty()) {
            itemView = LayoutInflater.from(activity).inflate(R.layout.adapter_day_pager, container, false);

        } else {
            itemView = recycledViews.pop();
        }

        bindDay(itemView, position);
        container.addView(itemView);

        return itemView;
    }

    public void setDayCount(int count) {
        this.dayCount = count;
        notifyDataSetChanged();
    }

    public void scrollDayTo(int day, int pos) {
        ScheduleListView listView = listViews.get(day);
        // Both row 0 and negative positions are ignored, and so is a day whose page is not
        // currently live.
        if (listView != null && pos > 0) {
            listView.scrollToRow(pos);
        }
    }

    public void updateScroll(int position, Cursor cursor) {
        // Only today's page scrolls, and only to a row above 0, so the -1 "no cursor" result and
        // row 0 do nothing.
        if (position == todayPosition) {
            int closestRow = findClosestTimeIndex(cursor);
            ScheduleListView listView = currentListRef.get();
            if (listView != null) {
                if (closestRow > 0) {
                    listView.scrollToRow(closestRow);
                }
            }
        }
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        View view = (View) object;
        container.removeView(view);
        // Dropped from listViews so that getListAt, pauseAll and resumeAll only reach attached
        // pages.
        listViews.remove(position);
        recycledViews.add(view);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return (view == object);
    }

    @Override
    public int getCount() {
        return this.dayCount;
    }

    public ScheduleListView getListAt(int position) {
        return listViews.get(position);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Titles are just the position as text, for example "3".
        return position + "";
    }

    public void pauseAll() {
        for (ScheduleListView list : listViews.values()) {
            list.pause();
        }
    }

    public void resumeAll() {
        for (ScheduleListView list : listViews.values()) {
            list.resume();
        }
    }

}
