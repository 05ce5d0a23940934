/*
 * Builds a horizontal row of equal-width text tabs, each added through addTab and tied to an id
 * the caller gives. A click on a tab, or adding a tab as selected, runs select, which marks that
 * tab and clears every other child. On a click, select runs first and the id is then reported to
 * the listener if one is set.
 */
package com.selbero.azimov.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A row of segment buttons of which one is selected at a time (e.g. the filter choices
 * "All / 5 km / 10 km"). Each tab carries an id given when it is added, and the listener is told
 * that id when a tab is picked.
 */
public class SegmentedTabs extends LinearLayout {

    /**
     * Told when a tab is picked.
     */
    public interface OnTabSelectedListener {
        /**
         * @param v        the tab view
         * @param position the id the tab was added with
         */
        void onTabSelected(View v, int position);
    }

    /**
     * Null until setOnTabSelectedListener is called; clicks still change the selection without
     * one.
     */
    private OnTabSelectedListener onTabSelectedListener;

    public SegmentedTabs(Context context) {
        this(context, null);
    }

    public SegmentedTabs(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        // 8 dp turned into pixels by the screen density, so a density of 2.0 gives 16 px on each
        // side.
        int padding = (int) (8 * context.getResources().getDisplayMetrics().density);
        setPadding(padding, padding, padding, padding);
    }

    public void setOnTabSelectedListener(OnTabSelectedListener listener) {
        this.onTabSelectedListener = listener;
    }

    /**
     * Appends a tab.
     *
     * @param id       the id reported to the listener when the tab is picked
     * @param label    the tab's label
     * @param selected whether the tab starts selected
     */
    public void addTab(final int id, String label, boolean selected) {
        final TextView tab = new AzimovTextView(getContext());
        tab.setText(label);
        tab.setGravity(Gravity.CENTER);
        tab.setSingleLine();
        int padding = (int) (8 * getResources().getDisplayMetrics().density);
        tab.setPadding(padding, padding, padding, padding);
        tab.setBackgroundResource(android.R.drawable.btn_default);
        // The tag carries the id on the view, but the click handler reports the id captured from
        // the parameter instead.
        tab.setTag(id);
        tab.setClickable(true);
        tab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Selection changes before the listener runs, so the listener already sees the
                // picked tab as the selected one.
                select(v);
                if (onTabSelectedListener != null) {
                    onTabSelectedListener.onTabSelected(v, id);
                }
            }
        });
        // Width 0 with weight 1 shares the row equally, so three tabs each get a third of the
        // inner width.
        addView(tab, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        // If several tabs are added as selected, each later one clears the earlier, so the last
        // one stays selected.
        if (selected) {
            select(tab);
        }
    }

    private void select(View selectedTab) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Both the selected and the activated state follow the pick, so a background that
            // reacts to either state shows it.
            child.setSelected(child == selectedTab);
            child.setActivated(child == selectedTab);
        }
    }
}
