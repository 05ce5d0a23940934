/*
 * Base layout for one match cell. The constructor runs the subclass's initViews and then registers
 * the view as its own click listener. bind stores the source and match, tags the view with the
 * match's view type and calls onBind so the subclass fills its content. A click records an
 * analytics event from the source path and the data object's name, then asks the dispatcher to
 * refresh that object.
 */
package com.pritelor.library.feature.matches;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import com.pritelor.analytics.events.AnalyticsEvent;
import com.pritelor.core.app.ProductBase;
import com.pritelor.library.feature.match.viewmodel.MatchViewModel;
import com.selbero.azimov.navigation.Nav;
import com.selbero.azimov.util.ActionDispatcher;

abstract public class MatchItemView extends RelativeLayout implements View.OnClickListener {

    protected Nav source;
    protected MatchViewModel match;

    public MatchItemView(Context context) {
        super(context);
        setupListeners();
    }

    private void setupListeners() {
        // initViews runs inside the superclass constructor, before subclass field initializers, so
        // it should only set fields that have none.
        initViews();
        setOnClickListener(this);
    }

    abstract protected void initViews();

    abstract protected void onBind(Activity activity);

    public void bind(Activity activity, Nav source, MatchViewModel match) {
        this.source = source;
        this.match = match;
        setTag(this.match.getViewType());

        onBind(activity);
    }

    public MatchViewModel getMatch() {
        return this.match;
    }

    @Override
    public void onClick(View v) {
        ProductBase.getInstance().getAnalytics().track(
            new AnalyticsEvent(
                source.getPath(),
                "Recommendation",
                this.match.getDataObject().getName()
            )
        );

        ActionDispatcher.refreshEntity(match.getDataObject());
    }

    public void setOnRatingClickListener(RatingClickListener l){

    }

    public interface RatingClickListener {
        void onRatingClick(MatchItemView matchItemView);
    }
}
