/*
 * Binds category rows from a cursor into checkable list rows with a color swatch and a name. A
 * category with no subcategories gets a checkmark; one with subcategories gets an arrow, a
 * selected count or an "all" label. Selection is read from the id set passed to the constructor,
 * and the shown code never adds to it or removes from it. Each row carries the category type tag
 * set in newView and the category id passed to bindTag in bindView.
 */
package com.selbero.azimov.adapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.selbero.azimov.R;
import com.selbero.azimov.data.ResourceHelper;
import com.selbero.azimov.data.ThemeLookup;
import com.selbero.azimov.util.Util;
import com.selbero.azimov.util.ViewUtils;

import java.util.HashSet;
import java.util.Set;

public class CheckableCategoryAdapter extends RowAdapter {

    private String categoryType;
    /**
     * The constructor replaces this empty set with the caller's own set object, so changes the
     * caller makes to it show up on the next bind.
     */
    private Set<Long> selectedIds = new HashSet<>();

    public CheckableCategoryAdapter(Context context, String catType, View.OnClickListener listener, Set<Long> selectedIds) {
        super(context, null, listener);

        this.categoryType = catType;
        this.selectedIds = selectedIds;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup viewGroup) {
        View rowView = super.newView(context, cursor, viewGroup);
        // The type is the same for every row, so it is tagged once when the view is created rather
        // than on each bind.
        rowView.setTag(R.id.tag_category_type, categoryType);
        return rowView;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {

        super.bindView(view, context, cursor);

        ImageView thumbnail = (ImageView) view.findViewById(R.id.thumbnail);
        TextView title = (TextView) view.findViewById(R.id.title);
        ImageButton checkmarkButton = (ImageButton) view.findViewById(R.id.checkmark);
        TextView selectionLabel = (TextView) view.findViewById(R.id.selection);
        View arrow = view.findViewById(R.id.arrow);

        // Cursor columns used: 0 is the category id, 2 the name, 5 the comma-separated subcategory
        // ids, and 6 the color as a hex string.
        long catId = cursor.getLong(0);
        String name = cursor.getString(2);
        cursor.getString(3);
        String subCatIds = cursor.getString(5);
        Set<Long> subCats = new HashSet<>();
        // An empty value and "0" both mean no subcategories. For example "4,7,9" gives {4, 7, 9};
        // each token must be a plain decimal number or Long.parseLong throws.
        if (!TextUtils.isEmpty(subCatIds) && !subCatIds.equals("0")) {
            String[] subCatsStr = TextUtils.split(subCatIds, ",");
            for (String subCatStr : subCatsStr) {
                subCats.add(Long.parseLong(subCatStr));
            }
        }

        String color = cursor.getString(6);

        bindTag(view, Long.valueOf(catId));

        // A null result hides the swatch instead of drawing a color.
        Integer colorInt = ViewUtils.parseHexColor(color);
        if (colorInt != null) {
            setRowBackground(thumbnail, new ColorDrawable(colorInt));
            thumbnail.setVisibility(View.VISIBLE);
        } else {
            thumbnail.setVisibility(View.GONE);
        }

        title.setText(name);

        // Counts how many of this category's subcategories are selected. With subcategories {4, 7,
        // 9} and selection {7, 9, 12}, the intersection is {7, 9} and the label reads "2"; if all
        // of 4, 7 and 9 were selected it would read the "all" string.
        Set<Long> intersect = Util.intersect(selectedIds, subCats);
        int selected = intersect.size();
        // A category with no subcategories is checked directly, by whether its own id is in the
        // selection.
        if (subCats.isEmpty()) {
            checkmarkButton.setImageDrawable(ThemeLookup.getDrawableResource(context, R.drawable.btn_checkmark));
            checkmarkButton.setSelected(isSelected(catId));
            checkmarkButton.setVisibility(View.VISIBLE);

            selectionLabel.setVisibility(View.GONE);
            arrow.setVisibility(View.GONE);
        } else {
            // No selected subcategories shows only the arrow.
            if (selected == 0) {
                selectionLabel.setVisibility(View.GONE);
                arrow.setVisibility(View.VISIBLE);

            } else {
                String label = (subCats.size() == selected) ? context.getString(R.string.all) : Integer.toString(selected);
                // Text color and background are resolved through ThemeLookup on every bind.
                int textColor = ThemeLookup.IntBuilder.create(context).withResId(R.color.filters_selection_textColor).getInteger();
                Drawable background = ThemeLookup.DrawableBuilder.create(context).withResId(R.drawable.filters_selection_bg).getDrawable();

                selectionLabel.setText(label);
                selectionLabel.setTextColor(textColor);
                ResourceHelper.setBackground(selectionLabel, background);

                arrow.setVisibility(View.GONE);
                selectionLabel.setVisibility(View.VISIBLE);
            }

            checkmarkButton.setVisibility(View.GONE);
        }
    }

    /**
     * Selection tests only the shared set; subclasses may override this check.
     */
    protected boolean isSelected(long catId) {
        return selectedIds.contains(catId);
    }

    @Override
    protected int getLayoutId(Cursor cursor) {
        // Every row uses the same layout, whatever the cursor holds.
        return R.layout.row_1or2lines_checkable;
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        return super.getView(position, convertView, parent);
    }
}
