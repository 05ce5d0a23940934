package com.selbero.azimov.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.selbero.azimov.R;
import com.selbero.azimov.component.EllipseContent;

import java.util.LinkedList;
import java.util.Queue;

/**
 * Flow layout with interior ellipsis.
 * 
 * This will take any view that is passed in to {@link #addView(View)} and
 * try to layout views next to each other according to the
 * amount of lines you set with {@link #setMaxLines(int)}. If the amount of
 * lines exceeds the max line amount, then the adjacent views will be hidden
 * and a ellipsis view will be added at the end. Further more views added will
 * be stacked until you remove them.
 * 
 * The controller also allows you to reinstate any views when there is free
 * space left.
 * 
 *
 */
public class EllipseFlowLayout extends ViewGroup {

    /**
     * Views waiting for space, shown one per draw in the order they were added.
     */
    private Queue<View> hiddenViews = new LinkedList<View>();

    // Horizontal / Vertical padding
    private int horizontalPadding, verticalPadding;

    // Max amount of lines
    private int maxLines = -1;

    // Amount of lines taken up
    private int lineCount;

    // Ellipse view to display at end of view
    private View ellipseChildView;

    // Ellipse view logic
    private EllipseContent ellipseContent;

    // Flag to see if ellipse is at the end
    private boolean ellipseAtEnd = true;

    public EllipseFlowLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPadding();
    }

    public EllipseFlowLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EllipseFlowLayout(Context context) {
        super(context);
        initPadding();
    }

    /**
     * Init padding inner view padding between views in layout
     * 
     */
    private void initPadding() {
        // Set will not draw to false
        setWillNotDraw(false);

        // Get resources for lookups inside {@link #onLayout}
        horizontalPadding = getResources().getDimensionPixelSize(
                R.dimen.flowlayout_horizontal_padding);
        verticalPadding = getResources().getDimensionPixelSize(R.dimen.flowlayout_vertical_padding);
    }

    /**
     * Update the size of the ellipse view
     * 
     * Called whenever there is a change in the size of the ellipse
     */
    private void updateEllipseSize() {
        ellipseContent.setEllipseSize(hiddenViews.size());
    }

    /**
     * Move the ellipse to the end
     * 
     */
    private void moveEllipseToEnd() {

        ellipseAtEnd = false;

        // The ellipse view is detached from any parent first, since a view cannot be added while
        // it still has one.
        if (ellipseChildView.getParent() != null) {
            ((ViewGroup) ellipseChildView.getParent()).removeView(ellipseChildView);
        }

        // Add view
        super.addView(ellipseChildView);
    }

    /**
     * Add a view to the layout
     * 
     * Only the first view is added directly; further views are queued as
     * hidden views and the ellipse size is updated.
     * 
     * @param child
     *            the child view
     * 
     */
    @Override
    public void addView(View child) {
        // First view
        if (getChildCount() == 0) {
            // The first child goes through the indexed addView with index -1, which appends it.
            addView(child, getChildCount() - 1);
            return;
        }

        // Every later view is only queued; onDraw reveals them one at a time while lines remain.
        hiddenViews.add(child);
        updateEllipseSize();
    }

    /**
     * Overridden to provide logic to add views
     * 
     * @param canvas
     *            the canvas
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Check if we are below max lines
        if (lineCount <= maxLines) {
            // Show any pending views
            if (hiddenViews.isEmpty() || !ellipseAtEnd) {
                return;
            }

            // Get view
            View child = hiddenViews.remove();

            if (child != null) {
                // Add view
                super.addView(child, getChildCount() - 1);
            }
        }
        else {
            // We cannot show the last view ... that is the ellipse
            View last = getChildAt(getChildCount() - 1);

            // Exclude ellipse view
            if (last == ellipseChildView) {
                // When the last child is the ellipse, the view before it is hidden instead.
                last = getChildAt(getChildCount() - 2);
            }

            // Found view
            if (last != null) {
                // Remove and add to hidden views
                removeView(last);
                hiddenViews.add(last);

                // Update ellipse
                updateEllipseSize();
            }

            // Move ellipse view to end
            if (ellipseAtEnd) {
                // The ellipse is moved only once; the flag is reset by removeAllViews.
                moveEllipseToEnd();
            }
        }
    }

    /**
     * Layout method that will keep track of amount of lines (line count
     * changes)
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int xpos = getPaddingLeft();
        int ypos = getPaddingTop();
        int childHeight = 0;
        int width = r - l;

        // Count lines as we layout
        lineCount = 1;

        // Iterate over children
        for (int i = 0; i < getChildCount(); i++) {
            final View child = getChildAt(i);

            // Skip GONE views
            if (child.getVisibility() == View.GONE) {
                continue;
            }
            // Get the maximum size of the child
            int childw = child.getMeasuredWidth();
            int childh = child.getMeasuredHeight();
            childHeight = Math.max(childh, childHeight);

            // A child that would pass the right padding wraps to a new line below the tallest
            // child so far.
            if ((xpos + childw + getPaddingRight()) > width) {
                xpos = getPaddingLeft();
                ypos += verticalPadding + childHeight;
                // Reset height and increase line count
                childHeight = childh;
                lineCount++;
            }

            // Layout child
            child.layout(xpos, ypos, xpos + childw, ypos + childh);

            // Increase width
            xpos += childw + horizontalPadding;
        }
    }

    /**
     * On Measure
     * 
     * Loop through children and sizing each view as they are laid out
     * 
     * @param widthMeasureSpec
     *            the width measurement
     * @param heightMeasureSpec
     *            the height measurement
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // height, width should be set properly
        int height = 0;
        int xpos = getPaddingLeft();
        int ypos = getPaddingTop();
        int childHeight = 0;
        // Width is resolved from the spec using the EXACTLY constant as the desired size.
        int width = resolveSize(MeasureSpec.EXACTLY, widthMeasureSpec);

        for (int i = 0; i < getChildCount(); i++) {

            final View child = getChildAt(i);

            // Skip GONE views -- we check on tag because we set this as a
            // way of hiding extra views
            boolean gone = (child.getVisibility() == View.GONE)
                    || ((child.getTag() instanceof Integer) && ((Integer) child.getTag()).intValue() == View.GONE);

            if (gone) {
                continue;
            }
            // 1.Measure Children
            final int childWidthSpec = getChildMeasureSpec(widthMeasureSpec, 0,
                    child.getLayoutParams().width);
            final int childHeightSpec = getChildMeasureSpec(heightMeasureSpec, 0,
                    child.getLayoutParams().height);

            child.measure(childWidthSpec, childHeightSpec);

            final int childw = child.getMeasuredWidth();
            final int childh = child.getMeasuredHeight();
            childHeight = Math.max(childh, childHeight);

            // 2.Increase xpos and ypos
            if ((xpos + childw + getPaddingRight()) > width) {
                xpos = getPaddingLeft();
                ypos += verticalPadding + childHeight;
                // Reset height
                childHeight = childh;
            }

            xpos += childw + horizontalPadding;
        }

        // Calculate height from children measurements
        height += ypos + childHeight + getPaddingBottom();

        // 3.Resolve size
        height = resolveSize(height, heightMeasureSpec);

        // 4.Measurement
        setMeasuredDimension(width, height);
    }

    /**
     * Remove all views from the layout
     */
    @Override
    public void removeAllViews() {
        ellipseAtEnd = true;
        hiddenViews.clear();
        super.removeAllViews();
    }

    /**
     * Remove single view from layout
     * 
     * @param view
     *            the view
     */
    @Override
    public void removeView(View view) {
        // Removes the view from the queue as well, so a hidden view is never shown after removal.
        hiddenViews.remove(view);
        super.removeView(view);
    }

    /***
     * The ellipse content whose view will be placed at the end to communicate
     * that there are more than {@link #maxLines} of views contained inside
     * the list.
     * 
     * @param ellipseView
     *            the ellipse view
     */
    public void setEllipseView(EllipseContent ellipseView) {
        this.ellipseContent = ellipseView;
        ellipseChildView = this.ellipseContent.getView();
    }

    /**
     * Set the amount of lines for this view that should be shown
     * 
     * @param maxLines
     *            the number of lines
     * 
     */
    public void setMaxLines(int maxLines) {
        this.maxLines = maxLines;
    }
}
