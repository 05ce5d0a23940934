/*
 * Inflates the long-category details header, styles its colors, and fills the name and subtitle
 * from the item. If the item, cast to Event, has a colored category whose background and text
 * colors are both non-empty, the category label is shown with those colors parsed from hex
 * strings.
 */
package com.selbero.azimov.sections;


import com.selbero.azimov.R;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selbero.azimov.data.DataObject;
import com.selbero.azimov.data.Event;
import com.selbero.azimov.data.EventCategory;
import com.selbero.azimov.interfaces.DetailsCallbacks;
import com.selbero.azimov.util.ViewUtils;

public class DetailsHeaderSection extends DetailsSection {

    public DetailsHeaderSection(
            Cursor cursor, DetailsCallbacks listener, DataObject item) {
        super(cursor, listener, item);
    }

    @Override
    protected View createView(ViewGroup container) {
        // Inflated with attachToRoot false, so the caller decides where the header is added.
        final View header = LayoutInflater.from(getContext()).inflate(R.layout.details_header_long_category, container, false);

        TextView nameTextView = (TextView) header.findViewById(R.id.header_name);
        TextView subtitleTextView = (TextView) header.findViewById(R.id.subtitle);

        // UPDATE CUSTOM COLORS
        ViewUtils.styleDetailsHeader(getActivity(), header, "", "",
                R.color.details_header_textColor,
                R.color.details_header_subtitle_textColor);

        // Set name and subtitle
        nameTextView.setText(item.getName());
        subtitleTextView.setText(item.getSubtitle());

        EventCategory category = ((Event) item).getColoredCategory();

        if (category != null) {
            String categoryBg = category.getBackgroundColor();
            String categoryFg = category.getTextColor();
            // Only show the category when both colors are set
            if (!TextUtils.isEmpty(categoryBg) && !TextUtils.isEmpty(categoryFg)) {
                TextView categoryTextView = (TextView) header.findViewById(R.id.details_header_text_category);

                // A color that fails to parse comes back null and is skipped, leaving the layout's
                // own color while the label is still shown.
                Integer bg = ViewUtils.parseHexColor(categoryBg);

                if (bg != null) {
                    categoryTextView.setBackgroundColor(bg);
                }

                Integer fg = ViewUtils.parseHexColor(categoryFg);
                if (fg != null) {
                    categoryTextView.setTextColor(fg);
                }

                categoryTextView.setText(category.getName());
                // The label is made visible only here, so with no category or with either color
                // empty it keeps whatever visibility the layout gives it.
                categoryTextView.setVisibility(View.VISIBLE);
            }
        }

        return header;
    }
}
