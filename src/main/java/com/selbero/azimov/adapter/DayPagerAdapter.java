/*
 * Holds the days a pager shows, built from the TopFilter serials by keeping enabled filters plus
 * the one with serial -1. It hands out each day's serial, color and name by position. refreshDays
 * rebuilds the list the same way and notifies the pager.
 */
package com.selbero.azimov.adapter;

import android.view.View;

import androidx.viewpager.widget.PagerAdapter;

import com.selbero.azimov.data.TopFilter;
import com.selbero.azimov.interfaces.DayProvider;

import java.util.ArrayList;
import java.util.List;

public class DayPagerAdapter extends PagerAdapter implements DayProvider {

    /**
     * Positions index straight into this list, so any pos outside 0 to getCount() - 1 makes the
     * getters throw IndexOutOfBoundsException.
     */
    List<TopFilter> days = new ArrayList<>();

    public DayPagerAdapter() {
        long[] serials = TopFilter.getSerials(true);
        for (long s : serials) {
            TopFilter filter = new TopFilter(s);
            // keep enabled days and the day with serial -1
            if (filter.isEnabled() || filter.getSerial() == -1) {
                days.add(filter);
            }
        }
    }

    /**
     * Reads the enabled days again and refreshes the pager.
     */
    public void refreshDays() {
        List<TopFilter> refreshed = new ArrayList<>();
        for (long s : TopFilter.getSerials(true)) {
            TopFilter filter = new TopFilter(s);
            // keep enabled days and the day with serial -1
            if (filter.isEnabled() || filter.getSerial() == -1) {
                refreshed.add(filter);
            }
        }
        // The new list is filled in full before it replaces the old one, so the getters never see
        // a half-built list.
        days = refreshed;
        notifyDataSetChanged();
    }

    public long getDayId(int pos) {
        return days.get(pos).getSerial();
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return true;
    }

    @Override
    public int getCount() {
        return days.size();
    }

    @Override
    public int getDayColor(int pos) {
        return days.get(pos).getColor();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        TopFilter filter = days.get(position);
        String title = filter.getName();
        return title;
    }
}
