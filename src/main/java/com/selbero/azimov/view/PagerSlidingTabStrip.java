/*
 * Registers a private PageListener on a ViewPager and rebuilds its tab row from the pager's
 * adapter in notifyDataSetChanged. The tabs are children of one horizontal LinearLayout in this
 * scroll view, and onDraw paints the indicator, underline and dividers from those children's
 * edges, so child i must be the tab for page i. Page scroll events update currentPosition and
 * currentPositionOffset, scroll the strip to keep the current tab in view and reach an optional
 * delegate listener. Style setters store a value and either reapply all tab styles or only redraw.
 */
package com.selbero.azimov.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.selbero.azimov.navigation.TabViewFactory;

/**
 * A tab strip for a ViewPager: one text tab per page (the adapter's page titles), an indicator
 * line under the current tab that follows the pager's scrolling, an underline across the strip
 * and dividers between tabs. The strip scrolls horizontally when the tabs don't fit, or the tabs
 * share the width when shouldExpand is set.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

    /**
     * Shared by every tab: wrap-content width by default, or zero width with weight 1 when
     * shouldExpand is set, so expanded tabs split the row equally.
     */
    private final LinearLayout.LayoutParams defaultTabLayoutParams;
    private final LinearLayout.LayoutParams expandedTabLayoutParams;

    private final PageListener pageListener = new PageListener();
    /**
     * The strip's own listener is the one registered on the pager, so a caller that needs page
     * events sets its listener here and gets every call after the strip has handled it.
     */
    private ViewPager.OnPageChangeListener delegatePageListener;

    private final LinearLayout tabsContainer;
    protected ViewPager viewPager;
    private TabViewFactory viewCreator;
    private int tabBackgroundResId = 0;

    /**
     * The adapter count at the last rebuild; updateTabStyles and onDraw loop over this rather than
     * over the container's children.
     */
    private int tabCount;
    private int currentPosition = 0;
    /**
     * How far, from 0 to 1, the pager has moved from currentPosition toward the next page, as
     * onPageScrolled reports it.
     */
    private float currentPositionOffset = 0f;

    private final Paint rectPaint;
    private final Paint dividerPaint;

    private int indicatorColor = 0xFF666666;
    private int underlineColor = 0x1A000000;
    private int dividerColor = 0x1A000000;

    private boolean shouldExpand = false;
    private boolean textAllCaps = true;

    /**
     * Pixels left to the left of the current tab when the strip scrolls, so part of the previous
     * tab stays visible.
     */
    private int scrollOffset;
    private int indicatorHeight;
    private int underlineHeight;
    private int dividerPadding;
    private int tabPadding;
    private int dividerWidth;

    private int tabTextSize;
    private ColorStateList tabTextColor = ColorStateList.valueOf(0xFF666666);
    private int tabTypefaceStyle = Typeface.BOLD;

    /**
     * The last scroll target, so repeated events asking for the same position skip scrollTo.
     */
    private int lastScrollX = 0;

    private StateListDrawable tabBackgroundStateListDrawable;

    public PagerSlidingTabStrip(Context context) {
        this(context, null);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // fillViewport makes the tab row at least as wide as the strip, so expanded tabs can fill
        // it; a ViewGroup skips onDraw unless willNotDraw is cleared, and the indicator is drawn
        // there.
        setFillViewport(true);
        setWillNotDraw(false);
        setHorizontalScrollBarEnabled(false);

        tabsContainer = new LinearLayout(context);
        tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        tabsContainer.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(tabsContainer);

        DisplayMetrics dm = getResources().getDisplayMetrics();
        // dp and sp values become whole pixels, truncated by the cast: at density 2.0, 52 dp gives
        // 104 px and the 8 dp indicator 16 px.
        scrollOffset = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 52, dm);
        indicatorHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, dm);
        underlineHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, dm);
        dividerPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, dm);
        tabPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, dm);
        dividerWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, dm);
        tabTextSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, dm);

        rectPaint = new Paint();
        rectPaint.setAntiAlias(true);
        rectPaint.setStyle(Paint.Style.FILL);

        dividerPaint = new Paint();
        dividerPaint.setAntiAlias(true);
        dividerPaint.setStrokeWidth(dividerWidth);

        defaultTabLayoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        expandedTabLayoutParams = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f);
    }

    public void setViewPager(ViewPager pager) {
        this.viewPager = pager;
        // The pager's adapter must be set before this call.
        if (pager.getAdapter() == null) {
            throw new IllegalStateException("ViewPager does not have adapter instance.");
        }
        // Added next to any other listeners on the pager rather than replacing them.
        viewPager.addOnPageChangeListener(pageListener);
        notifyDataSetChanged();
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.delegatePageListener = listener;
    }

    /**
     * Rebuilds the tabs from the pager's adapter.
     */
    public void notifyDataSetChanged() {
        // Does nothing until a pager with an adapter is attached, so setViewCreator can be called
        // first.
        if (viewPager == null || viewPager.getAdapter() == null) {
            return;
        }
        tabsContainer.removeAllViews();
        PagerAdapter adapter = viewPager.getAdapter();
        tabCount = adapter.getCount();
        for (int i = 0; i < tabCount; i++) {
            if (viewCreator != null) {
                addTab(i, viewCreator.createTabView(i, tabsContainer, adapter));
            } else {
                CharSequence title = adapter.getPageTitle(i);
                // A null page title gives an empty tab.
                addTextTab(i, title != null ? title.toString() : "");
            }
        }
        updateTabStyles();

        // Tab edges exist only after layout, so marking the selection and the first scroll wait
        // for the next global layout; the listener removes itself so this runs once per rebuild.
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                getViewTreeObserver().removeOnGlobalLayoutListener(this);
                currentPosition = viewPager.getCurrentItem();
                updateSelection(currentPosition);
                scrollToChild(currentPosition, 0);
            }
        });
    }

    private void addTextTab(final int position, String title) {
        TextView tab = new AzimovTextView(getContext());
        tab.setText(title);
        tab.setGravity(Gravity.CENTER);
        tab.setSingleLine();
        addTab(position, tab);
    }

    private void addTab(final int position, View tab) {
        tab.setFocusable(true);
        tab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The pager's own page-change events then move the indicator and the scroll.
                viewPager.setCurrentItem(position);
            }
        });
        tab.setPadding(tabPadding, 0, tabPadding, 0);
        // Inserted at its page index so child i is the tab for page i; a later shouldExpand change
        // is reapplied by updateTabStyles.
        tabsContainer.addView(tab, position, shouldExpand ? expandedTabLayoutParams : defaultTabLayoutParams);
    }

    private void updateTabStyles() {
        for (int i = 0; i < tabCount; i++) {
            View v = tabsContainer.getChildAt(i);
            // A background resource takes precedence over the state-list drawable, and with
            // neither the tab keeps its own background.
            if (tabBackgroundResId != 0) {
                v.setBackgroundResource(tabBackgroundResId);
            } else if (tabBackgroundStateListDrawable != null && tabBackgroundStateListDrawable.getConstantState() != null) {
                // Each tab gets its own mutated copy from the constant state, since one drawable
                // instance can't keep a separate selected state for several views.
                Drawable background = tabBackgroundStateListDrawable.getConstantState().newDrawable().mutate();
                v.setBackground(background);
            }
            // Only left and right padding change; a factory-made tab's top and bottom padding
            // stay.
            v.setPadding(tabPadding, v.getPaddingTop(), tabPadding, v.getPaddingBottom());
            v.setLayoutParams(shouldExpand ? expandedTabLayoutParams : defaultTabLayoutParams);
            // Tabs that aren't TextViews get only the background, padding and layout params above.
            if (v instanceof TextView) {
                TextView tab = (TextView) v;
                tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, tabTextSize);
                // Keeps the tab's current family and only changes its style.
                tab.setTypeface(tab.getTypeface(), tabTypefaceStyle);
                tab.setTextColor(tabTextColor);
                tab.setAllCaps(textAllCaps);
            }
        }
        updateSelection(currentPosition);
    }

    private void updateSelection(int position) {
        // The selected flag drives state-list backgrounds and ColorStateList text colours; this
        // loops over the real children, not tabCount.
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            tabsContainer.getChildAt(i).setSelected(i == position);
        }
    }

    private void scrollToChild(int position, int offset) {
        // Guards against a position with no tab, for example while a rebuild is under way.
        if (tabCount == 0 || position >= tabsContainer.getChildCount()) {
            return;
        }
        // Tab 2 at left 300 px with no offset and a 104 px scrollOffset scrolls to 196; tab 0 with
        // no offset scrolls to 0, flush left.
        int newScrollX = tabsContainer.getChildAt(position).getLeft() + offset;
        if (position > 0 || offset > 0) {
            newScrollX -= scrollOffset;
        }
        if (newScrollX != lastScrollX) {
            lastScrollX = newScrollX;
            scrollTo(newScrollX, 0);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Nothing is drawn in the layout editor, with no tabs, or when the current position has no
        // tab.
        if (isInEditMode() || tabCount == 0 || currentPosition >= tabsContainer.getChildCount()) {
            return;
        }
        final int height = getHeight();

        // indicator line under the current tab, sliding towards the next one while scrolling
        rectPaint.setColor(indicatorColor);
        View currentTab = tabsContainer.getChildAt(currentPosition);
        float lineLeft = currentTab.getLeft();
        float lineRight = currentTab.getRight();
        // Moves each edge linearly toward the next tab: at offset 0.25, a current tab spanning
        // 100–200 and a next tab spanning 200–350 give an indicator from 125 to 237.5.
        if (currentPositionOffset > 0f && currentPosition < tabCount - 1) {
            View nextTab = tabsContainer.getChildAt(currentPosition + 1);
            lineLeft = (currentPositionOffset * nextTab.getLeft() + (1f - currentPositionOffset) * lineLeft);
            lineRight = (currentPositionOffset * nextTab.getRight() + (1f - currentPositionOffset) * lineRight);
        }
        canvas.drawRect(lineLeft, height - indicatorHeight, lineRight, height, rectPaint);

        // underline across the whole strip
        rectPaint.setColor(underlineColor);
        // The underline runs across the whole tab row, wider than the strip when the tabs
        // overflow, and scrolls with the tabs.
        canvas.drawRect(0, height - underlineHeight, tabsContainer.getWidth(), height, rectPaint);

        // dividers between the tabs
        dividerPaint.setColor(dividerColor);
        // One divider at each tab's right edge except the last, inset by dividerPadding at top and
        // bottom.
        for (int i = 0; i < tabCount - 1; i++) {
            View tab = tabsContainer.getChildAt(i);
            canvas.drawLine(tab.getRight(), dividerPadding, tab.getRight(), height - dividerPadding, dividerPaint);
        }
    }

    private class PageListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            currentPosition = position;
            currentPositionOffset = positionOffset;
            if (position < tabsContainer.getChildCount()) {
                // Converts the page fraction into pixels of the current tab: 0.5 through a 200 px
                // tab calls scrollToChild(position, 100), so the strip scrolls along with the
                // swipe.
                scrollToChild(position, (int) (positionOffset * tabsContainer.getChildAt(position).getWidth()));
            }
            invalidate();
            if (delegatePageListener != null) {
                delegatePageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            if (state == ViewPager.SCROLL_STATE_IDLE) {
                // Once the pager settles, the strip snaps to the current page with no offset,
                // dropping any partial scroll left by the last drag frame.
                scrollToChild(viewPager.getCurrentItem(), 0);
            }
            if (delegatePageListener != null) {
                delegatePageListener.onPageScrollStateChanged(state);
            }
        }

        @Override
        public void onPageSelected(int position) {
            // Selection changes only when a page is selected, not on every scroll frame.
            updateSelection(position);
            if (delegatePageListener != null) {
                delegatePageListener.onPageSelected(position);
            }
        }
    }

    public void setIndicatorColor(int indicatorColor) {
        this.indicatorColor = indicatorColor;
        invalidate();
    }

    /**
     * Heights here are in pixels; onDraw reads them on the next draw.
     */
    public void setIndicatorHeight(int indicatorLineHeightPx) {
        this.indicatorHeight = indicatorLineHeightPx;
        invalidate();
    }

    public void setUnderlineHeight(int underlineHeightPx) {
        this.underlineHeight = underlineHeightPx;
        invalidate();
    }

    public void setDividerColorResource(int resId) {
        // The colour is resolved once, from the resource as it stands now.
        this.dividerColor = ContextCompat.getColor(getContext(), resId);
        invalidate();
    }

    public void setShouldExpand(boolean shouldExpand) {
        this.shouldExpand = shouldExpand;
        updateTabStyles();
        // Tab widths change between wrap-content and weighted, so a new layout pass is needed.
        requestLayout();
    }

    public void setAllCaps(boolean textAllCaps) {
        this.textAllCaps = textAllCaps;
        updateTabStyles();
    }

    /**
     * @param textSizePx the tab text size in pixels
     */
    public void setTextSize(int textSizePx) {
        // updateTabStyles applies it in COMPLEX_UNIT_PX, so the value isn't scaled again.
        this.tabTextSize = textSizePx;
        updateTabStyles();
    }

    public void setTextColor(ColorStateList textColor) {
        this.tabTextColor = textColor;
        updateTabStyles();
    }

    /**
     * @param style a Typeface style (Typeface.NORMAL, BOLD, ...)
     */
    public void setTextStyle(int style) {
        this.tabTypefaceStyle = style;
        updateTabStyles();
    }

    public void setTabBackgroundStateListDrawable(StateListDrawable drawable) {
        this.tabBackgroundStateListDrawable = drawable;
        updateTabStyles();
    }

    /**
     * Sets the factory that builds each tab's view (instead of a text tab with the page title).
     */
    public void setViewCreator(TabViewFactory viewCreator) {
        // Rebuilds at once when a pager is attached; otherwise setViewPager uses the factory
        // later.
        this.viewCreator = viewCreator;
        notifyDataSetChanged();
    }

    public void setTabBackground(int resId) {
        // Any nonzero id takes precedence over a state-list drawable; 0 falls back to it.
        this.tabBackgroundResId = resId;
        updateTabStyles();
    }

    public void setTabPaddingLeftRight(int paddingPx) {
        // addTab reads this too, so tabs built by a later rebuild get the same padding.
        this.tabPadding = paddingPx;
        updateTabStyles();
    }
}
