package com.selbero.azimov.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.selbero.azimov.R;

/**
 * Layouts it's child views in typical (multi-line) flow style as used in text
 * documents, i.e. left to right, "breaking" to the next line when it encounters
 * the right margin.
 */
public class FlowLayout extends ViewGroup {

    /**
     * Gap added after every child on a line, including the last, so a line's running x can exceed
     * its drawn width by this amount.
     */
    private int horizontalPadding;
    /**
     * Gap added between lines, on top of the tallest child of the line above.
     */
    private int verticalPadding;

    /**
     * The max. number of lines shown. If this number is not 0, any child views
     * that do not fit into these number of lines will not be laid out or
     * visible.
     */
    private int maxLines = 0;

    public FlowLayout(final Context context) {
        super(context);
        loadPaddings();
    }

    /**
     * Goes through the three-argument constructor, which already reads the attributes, so maxLines
     * is read twice with the same result.
     */
    public FlowLayout(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
        readAttributes(attrs);
    }

    public FlowLayout(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        readAttributes(attrs);
        loadPaddings();
    }

    private void loadPaddings() {
        horizontalPadding = getResources().getDimensionPixelSize(R.dimen.flowlayout_horizontal_padding);
        verticalPadding = getResources().getDimensionPixelSize(R.dimen.flowlayout_vertical_padding);
    }

    private void readAttributes(final AttributeSet attrs) {
        TypedArray a = getContext().getTheme().obtainStyledAttributes(attrs, R.styleable.FlowLayout, 0, 0);

        try {
            maxLines = a.getInteger(R.styleable.FlowLayout_maxLines, 0);
        } finally {
            a.recycle();
        }

    }

    @Override
    protected void onLayout(final boolean changed, final int l, final int t, final int r, final int b) {
        // Width in parent coordinates; children are positioned relative to this view, so only the
        // difference matters.
        final int width = r - l;

        int x = getPaddingLeft();
        int y = getPaddingTop();

        int lineHeight = 0;
        int lines = 0;

        // Update each child
        for (int i = 0; i < getChildCount(); i++) {
            View c = getChildAt(i);
            if (c.getVisibility() != GONE) {

                // Set the painting coordinates
                final int childw = c.getMeasuredWidth();
                final int childh = c.getMeasuredHeight();
                // Folded in before the wrap test, so a tall child that wraps still counts toward
                // the previous line's height when advancing y.
                lineHeight = Math.max(childh, lineHeight);

                // Wrap?
                if (x + childw + getPaddingRight() > width) {
                    // Counts wraps, not lines: with maxLines 2, the first wrap makes lines 1 and
                    // layout continues, and the second wrap stops it, leaving two lines shown.
                    lines += 1;

                    // Stop once maxLines is set and has been reached
                    if (maxLines != 0 && lines >= maxLines) {
                        // Children after this point keep their previous layout bounds; they are
                        // not hidden or moved.
                        return;
                    }

                    // Update the offset and the line height so that this child
                    // is placed on the new line
                    x = getPaddingLeft();
                    y += verticalPadding + lineHeight;
                    // The new line starts with only this child's height, dropping the taller
                    // values from the line above.
                    lineHeight = childh;
                }

                // A child wider than the available width still goes on its own line and overflows
                // the right edge; no line is ever left empty by wrapping.
                c.layout(x, y, x + childw, y + childh);
                x += childw + horizontalPadding;
            }
        }
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        int height = 0;

        int lineHeight = 0;
        int lines = 0;

        // Width and first line are fixed
        int width = getPaddingLeft();
        int line = getPaddingTop();

        // Uses 100 px as the wanted width when the spec is UNSPECIFIED; with EXACTLY or AT_MOST
        // the parent's size is taken, so the layout fills the allowed width.
        int size = getDefaultSize(100, widthMeasureSpec);

        // Space already used by the parent
        final int widthUsed = 0;
        final int heightUsed = 0;

        for (int i = 0; i < getChildCount(); i++) {
            View c = getChildAt(i);

            if (c.getVisibility() != GONE) {
                // measure the child
                c.measure(getChildMeasureSpec(widthMeasureSpec, widthUsed, c.getLayoutParams().width),
                        getChildMeasureSpec(heightMeasureSpec, heightUsed, c.getLayoutParams().height));

                final int childw = c.getMeasuredWidth();
                final int childh = c.getMeasuredHeight();

                lineHeight = Math.max(childh, lineHeight);

                // Wrap to a new line?
                if (width + childw + getPaddingRight() > size) {
                    lines += 1;

                    // Stop processing if we've reached the end of the visible
                    // area, identified by maxLines not being 0
                    if (maxLines != 0 && lines >= maxLines) {
                        // On stopping, lineHeight still includes the child that would have
                        // wrapped, so the measured height can be taller than the last shown line.
                        break;
                    }

                    width = getPaddingLeft();
                    line += verticalPadding + lineHeight;
                    lineHeight = childh;
                }

                // Increment the width
                width += childw + horizontalPadding;
            }
        }

        // Height of all measured lines plus the vertical padding
        height = resolveSize(line + lineHeight + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(size, height);
    }

}
