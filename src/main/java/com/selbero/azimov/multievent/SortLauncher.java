/*
 * Responds to a category choice by opening the category screen, passing the category id and three
 * sort tab labels in the intent extras.
 */
package com.selbero.azimov.multievent;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.selbero.azimov.MultiEventCategoryActivity;
import com.selbero.azimov.cache.db.CachePidTable;

public class SortLauncher implements SortChangeListener {
    private Context context;

    public SortLauncher(Context context) {
        this.context = context;
    }

    @Override
    public void onSortChanged(int category) {
        final Bundle arguments = new Bundle();
        arguments.putInt("EXTRA_CATEGORY", category);
        // The label order date, distance, name matches the positions SortPagerAdapter.getItem maps
        // to those sort orders, and the keys match the ones it reads.
        arguments.putStringArray("KEY_ARRAY_NAMES",
                new String[]{
                        CachePidTable.SortOrder.DATE.getDisplayName(),
                        CachePidTable.SortOrder.DISTANCE.getDisplayName(),
                        CachePidTable.SortOrder.NAME.getDisplayName()
                });

        // open the category screen with one tab per sort order
        final Intent intent = new Intent(context, MultiEventCategoryActivity.class);
        intent.putExtras(arguments);
        context.startActivity(intent);
    }
}
