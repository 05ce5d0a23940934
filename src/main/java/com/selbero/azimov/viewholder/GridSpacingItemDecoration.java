/*
 * Sets item offsets so grid columns share the spacing evenly. It uses the GridLayoutManager span
 * lookup when that manager is present; for other managers it falls back to position modulo
 * spanCount with a span size of one. Only adapter position 0, with includeEdge set, gets zero
 * left, right and top; every item gets spacing below.
 */
package com.selbero.azimov.viewholder;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {

    private int spacing;
    private int spanCount;
    private final boolean includeEdge;

    public GridSpacingItemDecoration(int spanCount, int spacing, boolean includeEdge) {
        this.spanCount = spanCount;
        this.spacing = spacing;
        this.includeEdge = includeEdge;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State
            state) {
        int position = parent.getChildAdapterPosition(view);
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();

        int spanSize = 1;
        int column = position % spanCount;
        // Integer division already rounds down, so the floor call does not change the result.
        int row = (int) Math.floor(position / spanCount);

        if(layoutManager instanceof GridLayoutManager) {
            GridLayoutManager.SpanSizeLookup lookup = ((GridLayoutManager) layoutManager).getSpanSizeLookup();
            spanSize = lookup.getSpanSize(position);
            column = lookup.getSpanIndex(position, spanCount);
            row = lookup.getSpanGroupIndex(position, spanCount);
        }

        if (position == 0 && includeEdge){
            outRect.top = 0;
            outRect.left = 0;
            outRect.right = 0;
        }
        else{
            // Left shrinks and right grows across the row, so adjacent gaps add up to spacing.
            // Example with spacing 30 and spanCount 3: column 0 gets 30/10, column 1 gets 20/20,
            // and column 2 gets 10/30. A full-width item with spanSize 3 gets 30/30.
            outRect.left = spacing - (spacing * column / spanCount);
            outRect.right = (spacing * (column + spanSize)) / spanCount;

            // Only the first row gets a top gap; later rows rely on the bottom offset of the row
            // above.
            if (row == 0){
                outRect.top = spacing;
            }
        }

        outRect.bottom = spacing;
    }
}
