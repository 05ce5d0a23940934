/*
 * Shows one share row for each share style named in the section's style options. The constructor
 * reads the share array from styleOptions, upper-cases each entry and maps it to a DetailsStyle,
 * logging and skipping names that don't match. createView turns the resulting list into a vertical
 * stack of rows built by ShareHelper. The section is hidden when no style was recognized.
 */
package com.selbero.azimov.sections;

import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentActivity;

import com.selbero.azimov.R;
import com.selbero.azimov.data.DataObject;
import com.selbero.azimov.data.DetailsDisplayQueries;
import com.selbero.azimov.data.ThemeLookup;
import com.selbero.azimov.interfaces.DetailsCallbacks;
import com.selbero.azimov.interfaces.DetailsRow;
import com.selbero.azimov.util.Logger;
import com.selbero.azimov.util.ShareHelper;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;

public class ShareSection extends DetailsSection {

    private static final String TAG = ShareSection.class.toString();

    /**
     * Kept in the order of the JSON array; duplicates are not removed, so a repeated name gives
     * repeated rows.
     */
    private ArrayList<DetailsDisplayQueries.DetailsStyle> shareStyles;

    @SuppressWarnings("unused")
    public ShareSection(Cursor cursor, DetailsCallbacks host, DataObject item) {
        super(cursor, host, item);
        shareStyles = new ArrayList<>();


        try {
            // A missing or non-array share value throws JSONException and leaves the list empty.
            JSONArray arraySharedStyles = styleOptions.getJSONArray("share");

            for (int i = 0; i < arraySharedStyles.length(); i++) {
                // Upper-casing lets a name written in lower case match the upper-case enum
                // constant of the same spelling.
                String shareStyle = arraySharedStyles.getString(i).toUpperCase(Locale.CANADA);
                try {
                    DetailsDisplayQueries.DetailsStyle sharedStyleEnum = DetailsDisplayQueries.DetailsStyle.valueOf(shareStyle);
                    shareStyles.add(sharedStyleEnum);
                } catch (IllegalArgumentException e) {
                    Logger.error(TAG, "Style not found", e);
                }

            }
        } catch (JSONException e) {
            Logger.error(TAG, "ShareSection", e);
        }


    }


    @Override
    protected View createView(ViewGroup parent) {

        LinearLayout linearLayout = new LinearLayout(parent.getContext());

        linearLayout.setOrientation(LinearLayout.VERTICAL);

        for (DetailsDisplayQueries.DetailsStyle shareStyle : shareStyles) {
            // each row gets its own background drawable
            Drawable drawable = ThemeLookup.getDrawableResource(context, R.drawable.details_row_bg);

            // Without an activity no rows are added, and an empty layout is returned.
            FragmentActivity fromCtx = getActivity();
            if (fromCtx != null) {
                View rowView = ShareHelper.buildShareRow(fromCtx, "", shareStyle, item, 0, "Details", drawable);

                linearLayout.addView(rowView);
            }
        }


        return linearLayout;
    }

    @Override
    public DetailsRow.VisibilityState getVisibility() {
        if (shareStyles.isEmpty()) {
            return DetailsRow.VisibilityState.HIDDEN;
        }

        return DetailsRow.VisibilityState.VISIBLE;
    }


}
