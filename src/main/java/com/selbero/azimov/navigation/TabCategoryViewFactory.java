package com.selbero.azimov.navigation;

import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.selbero.azimov.R;
import com.selbero.azimov.Controller;
import com.selbero.azimov.interfaces.HighlightProvider;

/**
 * Builds tab views with a single-line title and an optional highlight bar.
 */
public class TabCategoryViewFactory implements TabViewFactory {

    private final LayoutInflater inflater = LayoutInflater.from(Controller.getContext());
    /**
     * Inflater and colors come from the application context, fixed when the factory is created.
     */
    private final ColorStateList tabTextColor = Controller.getContext().getResources().getColorStateList(R.color.topfilter_tab_text_color);

    @Override
    public View createTabView(int position, ViewGroup parent, PagerAdapter indicatorAdapter) {

        // get the row layout
        View row = inflater.inflate(R.layout.tab_category, parent, false);

        // get the title
        CharSequence title = indicatorAdapter.getPageTitle(position);
        TextView titleView = (TextView) row.findViewById(R.id.txt_title);
        // set the text colour
        titleView.setTextColor(tabTextColor);
        // set the title
        titleView.setText(title);
        titleView.setSingleLine();

        // The highlight is only touched for adapters that provide colors.
        if (indicatorAdapter instanceof HighlightProvider) {
            // get the highlight view
            HighlightProvider colorProvider = (HighlightProvider) indicatorAdapter;
            View highlightView = row.findViewById(R.id.view_highlight);
            // check the colour to be displayed
            int colour = colorProvider.getHighlightColor(position);

            // -1 means no highlight; the view then keeps its layout visibility.
            if (colour != -1) {
                // set the colour as the background
                highlightView.setBackgroundColor(colour);
                // make sure the view is visible
                highlightView.setVisibility(View.VISIBLE);
            }
        }

        return row;
    }

}
