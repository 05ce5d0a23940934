/*
 * Holds a checked flag on a RelativeLayout so selector drawables can react to it: setChecked and
 * toggle change the flag and call refreshDrawableState, which leads the framework back into
 * onCreateDrawableState, where state_checked is appended whenever the flag is set.
 */
package com.selbero.azimov.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.RelativeLayout;

/** A {@link RelativeLayout} with Android {@link Checkable} API */
public class CheckableRelativeLayout extends RelativeLayout implements Checkable {

    /** States to use when checked */
    private static final int[] CHECKED_STATE_SET = {
        android.R.attr.state_checked
    };

    /** Flag describing the check status */
    private boolean checked;

    /** Constructor */
    public CheckableRelativeLayout(Context context) {
        super(context);
    }

    /** Constructor */
    public CheckableRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** @see Checkable#isChecked() */
    @Override
    public boolean isChecked() {
        return checked;
    }

    /** @see View#onCreateDrawableState(int) */
    @Override protected int[] onCreateDrawableState(int extraSpace) {
        // Asking the parent for extraSpace + 1 reserves the slot that mergeDrawableStates fills
        // with state_checked; without it the merge would have no room.
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
        if (isChecked()) {
            mergeDrawableStates(drawableState, CHECKED_STATE_SET);
        }
        return drawableState;
    }

    /** @see Checkable#setChecked(boolean) */
    @Override 
    public void setChecked(boolean checked) {
        // An unchanged value returns at once, skipping a redundant refreshDrawableState.
        if (this.checked == checked) {
            return;
        }

        this.checked = checked;
        refreshDrawableState();
    }

    /** @see Checkable#toggle() */
    @Override 
    public void toggle() {
        // Toggle always flips the flag and refreshes, with no same-value check.
        this.checked = !this.checked;
        refreshDrawableState();
    }
}
