/*
 * Match item view that takes no taps of its own: initViews turns off clickable and focusable,
 * onClick does nothing, and onBind drops the click listener.
 */
package com.pritelor.library.feature.matches;

import android.app.Activity;
import android.content.Context;
import android.view.View;

/**
 * Match views that cannot be tapped.
 *
 * @see TagItemView
 * @see TileItemView
 */
public class InertItemView extends MatchItemView {
    public InertItemView(Context context) {
        super(context);
    }

    @Override
    protected void initViews() {
        setClickable(false);
        setFocusable(false);
    }

    @Override
    public void onClick(View v) {
        // no-op
    }

    @Override
    protected void onBind(Activity activity) {
        setOnClickListener(null);
    }
}
