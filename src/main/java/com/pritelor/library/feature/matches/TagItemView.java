/*
 * Match view that inflates the tag layout into itself once, at construction. On every bind it
 * passes itself, the match, the activity and the source to a new MatchItemBinder.
 */
package com.pritelor.library.feature.matches;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;

import com.pritelor.library.feature.recommendations.R;

/**
 * Tag view whose content is bound by MatchItemBinder.
 */
public class TagItemView extends MatchItemView {

    public TagItemView(Context context) {
        super(context);
    }

    @Override
    protected void initViews() {
        LayoutInflater.from(
            getContext()
        ).inflate(R.layout.match_tag, this, true);
    }

    @Override
    protected void onBind(Activity activity) {
        new MatchItemBinder(
            this,
            match,
            activity,
            source
        ).bind();
    }
}
