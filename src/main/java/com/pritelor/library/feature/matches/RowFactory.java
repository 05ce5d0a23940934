/*
 * Supplies rows to the adapter: a recycled MatchRow is reused, and anything else leads to a new
 * row built with the shared ItemFactory.
 */
package com.pritelor.library.feature.matches;

import android.content.Context;
import android.view.View;

public class RowFactory {
    private final ItemFactory itemFactory;

    private boolean wide;

    public RowFactory(ItemFactory itemFactory, boolean wide) {
        this.itemFactory = itemFactory;
        this.wide = wide;
    }

    public MatchRow obtainRow(final Context context, View view) {
        final MatchRow row;

        if (view instanceof MatchRow) {
            final MatchRow match = (MatchRow) view;

            row = match;

            // Only the weight sum is reapplied; setWide affects rows obtained after it.
            if (wide != match.isWide()) {
                // if the wideness mode has changed, flip the layout accordingly
                match.applyOrientation(wide);
            }
        } else {
            row = new MatchRow(context, itemFactory, wide);
        }

        return row;
    }

    public void setWide(boolean wide) {
        this.wide = wide;
    }
}
