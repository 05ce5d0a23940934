package com.selbero.azimov.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.selbero.azimov.R;
import com.selbero.azimov.data.ResourceHelper;
import com.selbero.azimov.data.ThemeLookup;

/**
 * Bottom bar view in which you can add any view you want.
 */
public class BottomBarView extends RelativeLayout {

    private static final String TAG = BottomBarView.class.toString();

    // Layout of bottom buttons
    private LinearLayout barLayout;

    // Stroke at top of view
    private View strokeView;

    public BottomBarView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);

        initViews();
    }

    public BottomBarView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        initViews();
    }

    public BottomBarView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initViews();
    }

    public BottomBarView(Context context) {
        super(context);

        initViews();
    }

    /**
     * Initialize views defined in XML layout
     * 
     */
    private void initViews() {
        // Inflating with attachToRoot true makes the returned view this layout itself, so the
        // lookups below search its new children.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.layout_bottom_bar, this, true);

        // Get layout
        barLayout = (LinearLayout) view.findViewById(R.id.lin_bottom_bar);

        strokeView = view.findViewById(R.id.lin_bottom_bar_stroke);
    }

    /**
     * Apply colors to view after it has been inflated
     */
    public void applyColors() {

        // Both colors must be applied after inflation, since initViews leaves the stroke and bar
        // without theme backgrounds.
        Drawable background = ThemeLookup.DrawableBuilder.ofResource(
                R.color.bottombar_strokeColor)
                .getDrawable();

        ResourceHelper.setBackground(strokeView, background);

        background = ThemeLookup.DrawableBuilder.ofResource(
                R.color.bottombar_bgColor)
                .getDrawable();

        ResourceHelper.setBackground(barLayout, background);
    }

    /**
     * Add a new view to the bar
     * 
     * @param view
     *            the view to add
     * @param layoutParams
     *            the layout parameters for the view
     * 
     */
    public void addBarView(View view, LinearLayout.LayoutParams layoutParams) {
        barLayout.addView(view, layoutParams);
    }

    /**
     * Remove a view from the bar
     * 
     * @param tag
     *            the tag of the view to remove
     */
    public void removeViewByTag(Object tag) {
        // Only the first view with an equal tag is found, so duplicate tags need one call per
        // view.
        View view = barLayout.findViewWithTag(tag);

        if (view == null) {
            return;
        }

        barLayout.removeView(view);
    }

    public void removeAllBarViews() {
        barLayout.removeAllViews();
    }

    /**
     * Set visibility of bar
     * 
     * @param visibility
     *            the view visibility
     */
    @Override
    public void setVisibility(int visibility) {
        // The bar and stroke are shown only when asked to be visible and the bar has at least one
        // child; an empty bar is always GONE. The layout itself keeps its own visibility.
        int viewVisibility = ((visibility == View.VISIBLE) && (barLayout.getChildCount() > 0)) ? View.VISIBLE
                : View.GONE;

        barLayout.setVisibility(viewVisibility);

        strokeView.setVisibility(viewVisibility);
    }

}
