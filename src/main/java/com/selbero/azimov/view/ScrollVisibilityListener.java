/*
 * Slides a header and/or footer off-screen while a list scrolls down and brings them back when it
 * scrolls up. The direction comes from comparing the first visible position and its top offset
 * with the values saved on the previous onScroll call. The hidden flag makes each change of
 * direction start only one animation.
 */
package com.selbero.azimov.view;

import android.view.View;
import android.widget.AbsListView;

/**
 * A list scroll listener that slides a header and/or footer view out of sight while the list is
 * scrolled down, and back in when it is scrolled up.
 */
public class ScrollVisibilityListener implements AbsListView.OnScrollListener {

    /** Which of the views the listener moves. */
    public enum Type {
        HEADER, FOOTER, BOTH
    }

    private final Type type;
    private final View header;
    private final int headerHeight;
    private final View footer;
    private final int footerHeight;

    /**
     * -1 means no earlier position is known, so the first callback only records the position.
     */
    private int lastFirstVisible = -1;
    private int lastTop;
    private boolean hidden;

    /**
     * @param type         which views to move
     * @param header       the header view (may be null)
     * @param headerHeight how far the header slides up, in pixels
     * @param footer       the footer view (may be null)
     * @param footerHeight how far the footer slides down, in pixels
     */
    public ScrollVisibilityListener(Type type, View header, int headerHeight, View footer, int footerHeight) {
        this.type = type;
        this.header = header;
        this.headerHeight = headerHeight;
        this.footer = footer;
        this.footerHeight = footerHeight;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        View first = view.getChildAt(0);
        // With no children, e.g. an empty list, the top counts as 0.
        int top = first != null ? first.getTop() : 0;

        if (lastFirstVisible >= 0) {
            // The same first item with a smaller top has moved up, which is a scroll down, e.g.
            // top going from -10 to -40.
            boolean scrollingDown = firstVisibleItem > lastFirstVisible
                    || (firstVisibleItem == lastFirstVisible && top < lastTop);
            boolean scrollingUp = firstVisibleItem < lastFirstVisible
                    || (firstVisibleItem == lastFirstVisible && top > lastTop);
            // Only a change of state animates, so repeated callbacks in the same direction start
            // no new animations.
            if (scrollingDown && !hidden) {
                setHidden(true);
            } else if (scrollingUp && hidden) {
                setHidden(false);
            }
        }
        lastFirstVisible = firstVisibleItem;
        lastTop = top;
    }

    private void setHidden(boolean hide) {
        hidden = hide;
        if (header != null && type != Type.FOOTER) {
            // A negative translation moves the header up by headerHeight, and 0 restores it. The
            // FOOTER type never moves the header, and BOTH moves whichever views are present.
            header.animate().translationY(hide ? -headerHeight : 0).start();
        }
        if (footer != null && type != Type.HEADER) {
            // A positive translation pushes the footer down by footerHeight, and 0 restores it.
            footer.animate().translationY(hide ? footerHeight : 0).start();
        }
    }
}
