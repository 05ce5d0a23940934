/*
 * Builds and reuses match item views, pooling them by the ordinal of each match's view type.
 * obtainItem takes a spare view of the right type from the pool, or makes one through createItem
 * when the pool has none, and binds it to the match every time. recycle hands back every child of
 * a row under the type of the match it last showed, then detaches them all from the row.
 */
package com.pritelor.library.feature.matches;

import android.app.Activity;

import com.pritelor.library.feature.recommendation2.ObjectTypeDTO;
import com.selbero.azimov.navigation.Nav;

import java.util.List;

public class ItemFactory {
    private final ViewRecycler<MatchItemView> pool = new ViewRecycler<MatchItemView>();

    protected final Activity activity;
    protected final Nav source;
    protected final String title;
    protected final List<ObjectTypeDTO> cells;

    public ItemFactory(
        Activity activity,
        Nav source,
        String title,
        List<ObjectTypeDTO> cells) {

        this.activity = activity;
        this.source = source;
        this.title = title;
        this.cells = cells;
    }

    public MatchItemView obtainItem(com.pritelor.library.feature.match.viewmodel.MatchViewModel match) {
        MatchItemView view = pool.obtain(match.getViewType().ordinal());

        if (view == null) {
            view = createItem(match);
        }

        view.bind(activity, source, match);


        return view;
    }

    public void recycle(MatchRow row) {
        if (row == null) {
            return;
        }

        for (int i=0; i < row.getChildCount(); i++) {
            final MatchItemView view = row.getItemView(i);
            // A view goes back under its last match's type, so it is only reused for that same
            // type.
            final int viewType = view.getMatch().getViewType().ordinal();

            pool.recycle(viewType, view);
        }

        row.removeAllViews();
    }

    protected MatchItemView createItem(com.pritelor.library.feature.match.viewmodel.MatchViewModel match) {
        switch (match.getViewType()) {
            case CELL:
                // Cell views get the subtype of the first cell, or null when the cell list is
                // empty.
                final String type = (cells.isEmpty())
                    ? null
                    : cells.get(0).getSubtype();

                return new MatchCellView(activity, type);

            case TILE:
                return new TileItemView(activity);

            case TAG:
                return new TagItemView(activity);

            default:
                return new InertItemView(activity);
        }
    }
}
