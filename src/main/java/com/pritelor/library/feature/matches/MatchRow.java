/*
 * Horizontal row holding the item views for one match group, splitting the width by each match's
 * span. The adapter sets the group and listeners, then calls bindItems. bindItems returns the
 * current children to the ItemFactory pool and adds a freshly obtained, bound view for every
 * match. Wide rows use a weight sum of 4, others 2.
 */
package com.pritelor.library.feature.matches;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

public class MatchRow extends LinearLayout {

    private final ItemFactory factory;
    private final boolean wide;

    private com.pritelor.library.feature.match.viewmodel.MatchRow group;

    private View.OnClickListener clickListener;
    private View.OnLongClickListener longClickListener;
    private MatchItemView.RatingClickListener ratingListener;

    public MatchRow(Context context, ItemFactory factory, boolean wide) {
        super(context);

        this.factory = factory;
        this.wide = wide;

        applyOrientation(wide);
    }

    private MatchItemView createItem(com.pritelor.library.feature.match.viewmodel.MatchViewModel match) {
        return factory.obtainItem(match);
    }

    public MatchItemView getItemView(int i) {
        return (MatchItemView) super.getChildAt(i);
    }

    public void bindItems() {
        // Recycling first empties the row, so repeated calls don't pile up children; setGroup must
        // have run already or group is null.
        factory.recycle(this);

        for (int i=0; i < group.getSize(); i++) {
            com.pritelor.library.feature.match.viewmodel.MatchViewModel match = group.getMatch(i);

            MatchItemView view = createItem(match);

            view.setOnLongClickListener(longClickListener);
            // Replaces the listener each item view set on itself in its constructor, so the row's
            // listener handles the click.
            view.setOnClickListener(clickListener);
            view.setOnRatingClickListener(ratingListener);

            final LayoutParams params = new LayoutParams(
                0,
                LayoutParams.MATCH_PARENT
            );

            // With weight sum 4, a span of 2 takes half the row and a span of 1 a quarter; with
            // sum 2, a span of 1 takes half.
            params.weight = match.getSpan();

            view.setLayoutParams(params);

            addView(view);
        }
    }

    public void applyOrientation(boolean wide) {
        setWeightSum(wide ? 4f : 2f);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.START);
    }

    public boolean isWide() {
        return wide;
    }

    @Override
    public View getChildAt(int index) {
        return getItemView(index);
    }

    public void setGroup(com.pritelor.library.feature.match.viewmodel.MatchRow group) {
        this.group = group;
    }

    public void setItemClick(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setItemLongClick(View.OnLongClickListener longClickListener) {
        this.longClickListener = longClickListener;
    }

    public void setOnRatingClickListener(MatchItemView.RatingClickListener ratingClickListener) {
        this.ratingListener = ratingClickListener;
    }
}
