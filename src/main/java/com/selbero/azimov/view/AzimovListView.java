/*
 * Lets a caller switch list scrolling off with setScrollEnabled: the list then stops taking touch
 * streams away from its children and swallows its own move events, so a drag inside a row stays
 * with that row.
 */
package com.selbero.azimov.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

/**
 * A ListView whose scrolling can be switched off (e.g. while a slider in one of its rows is
 * dragged); taps and the rows' own touch handling still work.
 */
public class AzimovListView extends ListView {

    private boolean scrollEnabled = true;

    public AzimovListView(Context context) {
        super(context);
    }

    public AzimovListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AzimovListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setScrollEnabled(boolean scrollEnabled) {
        this.scrollEnabled = scrollEnabled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!scrollEnabled) {
            // Never intercepting means a child that got ACTION_DOWN keeps the whole gesture.
            return false;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Moves are consumed without reaching ListView, so the list can't scroll; down and up
        // still pass through, so taps on rows still click.
        if (!scrollEnabled && ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
            return true;
        }
        return super.onTouchEvent(ev);
    }
}
