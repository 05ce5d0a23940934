/*
 * A horizontal row of dot images, one per page of a bound ViewPager, where the current page's dot
 * uses the selected drawable. Outside the layout editor, setViewPager must be called before
 * selection does anything. It registers an observer on the pager's adapter and adds this view as a
 * page change listener, and both routes end in selectPage. Adapter changes rebuild the dots when
 * the page count differs. Page-selected events recolor the dots without moving the pager, while
 * tapping a dot or calling setCurrentItem moves it. Scroll events are only forwarded to an
 * optional listener.
 */
package com.pritelor.core.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.indicator.PageIndicator;
import com.selbero.azimov.R;
import com.selbero.azimov.util.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * Custom component for quickly tracking the view pager position with a pattern of dots.
 *
 **/
public class DotIndicatorView extends LinearLayout implements PageIndicator {

    private ViewPager.OnPageChangeListener pageChangeListener;
    private ViewPager viewPager;
    /**
     * Kept across adapter changes; syncWithAdapter resets it to 0 once it falls outside the new
     * page count.
     */
    private int currentPosition = 0;
    private int dotDrawableRes = R.drawable.dot_indicator;
    private int selectedDotDrawableRes = R.drawable.dot_indicator_selected;
    private final List<ImageView> dots = new ArrayList<>();
    private int dotMargin;
    private DataSetObserver adapterObserver = new DataSetObserver() {

        @Override
        public void onChanged() {
            super.onChanged();
            syncWithAdapter();
        }

        @Override
        public void onInvalidated() {
            super.onInvalidated();
            syncWithAdapter();
        }
    };

    public DotIndicatorView(Context context) {
        super(context);
        loadAttributes(context, null);
    }

    public DotIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadAttributes(context, attrs);
    }

    public DotIndicatorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        loadAttributes(context, attrs);
    }

    public DotIndicatorView(Context context, AttributeSet attrs, int defStyleAttr,
        int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        loadAttributes(context, attrs);
    }

    private void createDots(int count) {
        // Clears all child views, not just earlier dots, so afterwards the row holds only dots.
        removeAllViews();
        dots.clear();
        for (int i = 0; i < count; i++) {
            ImageView dot = new ImageView(getContext());
            // The index tag tells the shared click logic below which page this dot stands for.
            dot.setTag(i);
            dot.setImageDrawable(ContextCompat.getDrawable(getContext(), dotDrawableRes));
            dot.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

            dot.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Object tag = v.getTag();
                    // Taps made before a pager is bound, or on a view without an integer tag, are
                    // ignored.
                    if (viewPager != null && tag instanceof Integer) {
                        viewPager.setCurrentItem((Integer) tag);
                    }
                }
            });

            LinearLayout.LayoutParams params =
                new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
            params.gravity = Gravity.CENTER;
            // dotMargin must already be set, which is why loadAttributes computes it before its
            // own call to createDots.
            params.setMargins(dotMargin, 0, dotMargin, 0);
            addView(dot, params);
            dots.add(dot);
        }
    }

    public void syncWithAdapter() {
        if (viewPager == null) {
            return;
        }

        final int count = viewPager.getAdapter().getCount();

        // Dots are rebuilt only when the page count changes; a change that keeps the same count
        // just recolors them.
        if (count != dots.size()) {
            createDots(count);
        }

        // For example, if the view is on page 4 and the adapter drops to 3 pages, position 4 is
        // out of range and becomes 0.
        if (currentPosition >= count) {
            currentPosition = 0;
        }

        // Passing false keeps the pager where it is, so only the dots are redrawn.
        selectPage(currentPosition, false);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (pageChangeListener != null) {
            pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    public void selectPage(int position, boolean changePager) {
        // Stored before the binding check so that the edit-mode preview, which has no pager, still
        // recolors its dots.
        currentPosition = position;

        if (!isInEditMode() && viewPager == null) {
            Logger
                .error("DotIndicatorView", "ViewPager has not been bound.");
            return;
        }

        if ((viewPager != null) && changePager) {
            viewPager.setCurrentItem(position);
        }

        // Every dot is reset on each call, so the previous selection is cleared without being
        // tracked; a position outside the dots leaves none selected.
        for (int i = 0; i < dots.size(); i++) {
            ImageView dot = dots.get(i);
            if (dot != null) {
                int drawableRes = dotDrawableRes;
                if (i == position) {
                    drawableRes = selectedDotDrawableRes;
                }
                dot.setImageDrawable(ContextCompat.getDrawable(getContext(), drawableRes));
            }
        }
    }

    public void loadAttributes(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray a =
                context.obtainStyledAttributes(attrs, R.styleable.DotIndicatorView);
            dotDrawableRes = a.getResourceId(R.styleable.DotIndicatorView_dotIndicator,
                R.drawable.dot_indicator);
            selectedDotDrawableRes = a.getResourceId(R.styleable.DotIndicatorView_dotIndicatorSelected,
                R.drawable.dot_indicator_selected);
            a.recycle();
        }

        // 4dp converted to pixels for the current density, for example 8px per side at density
        // 2.0.
        dotMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
            4F,
            context.getResources().getDisplayMetrics());

        // For development, show some dots.
        if (this.isInEditMode()) {
            // Edit-mode preview only: five dots, with the second one selected.
            createDots(5);
            this.setCurrentItem(1);
            this.requestLayout();
        }

        this.setGravity(Gravity.CENTER_HORIZONTAL);
    }

    @Override
    public void onPageSelected(int position) {
        // The dots are updated before the listener hears of the selection.
        selectPage(position, false);
        if (pageChangeListener != null) {
            pageChangeListener.onPageSelected(position);
        }

    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (pageChangeListener != null) {
            pageChangeListener.onPageScrollStateChanged(state);
        }
    }

    public void setCurrentItem(int item) {
        selectPage(item, true);
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.pageChangeListener = listener;
    }

    public void setViewPager(ViewPager viewPager) {

        // Rebinding the same pager does nothing, so the observer and listener are not added twice.
        if (this.viewPager == viewPager) {
            return;
        }

        final PagerAdapter pagerAdapter = viewPager.getAdapter();
        if (pagerAdapter == null) {
            Logger
                .error("DotIndicatorView",
                    "ViewPager does not have adapter instance.");
            return;
        }

        // Assigned before syncing because syncWithAdapter does nothing while no pager is bound.
        this.viewPager = viewPager;

        pagerAdapter.registerDataSetObserver(adapterObserver);
        viewPager.addOnPageChangeListener(this);
        syncWithAdapter();
    }
}
