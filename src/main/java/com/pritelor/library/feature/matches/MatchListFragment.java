/*
 * Matches list screen whose presenter comes from RecommendationsModule. onCreate fetches the
 * module before calling super, and createPresenter needs it set. onViewCreated adds banners for
 * the navigation's ad page and starts a list refresh. addHeader ignores the header it is passed
 * and lets the presenter fill a new container instead.
 */
package com.pritelor.library.feature.matches;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.pritelor.core.app.ProductBase;
import com.pritelor.library.feature.recommendations.settings.RecommendationsModule;
import com.selbero.azimov.screen.ScreenMode;
import com.selbero.azimov.fragments.TagMatchesFragment;
import com.selbero.azimov.menu.BannerController;
import com.selbero.azimov.navigation.MatchesQualifier;

public class MatchListFragment extends TagMatchesFragment {

    private RecommendationsModule component;

    @Override
    public void onResume() {
        // After the base resume the presenter is cast to Refreshable, so any presenter the module
        // creates must implement it or a ClassCastException is thrown.
        super.onResume();

        ((Refreshable) presenter).refresh();
    }

    @Override
    protected MatchListPresenter createPresenter() {
        return this.component.createController(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // inject banners
        listView.addBanner(
            BannerController.queryBanners(
                getNavigation().getAdPage(),
                MatchesQualifier.matchesQualifier()
            )
        );

        listView.startRefresh();
    }

    @Override
    public void setScreenMode(ScreenMode config) {
        super.setScreenMode(config);

        if (presenter != null) {
            // The adapter is detached during the refresh and set back afterwards, which makes the
            // list rebuild its rows for the new mode. With no presenter yet, only the base class
            // handles the change.
            listView.setAdapter(null);

            ((Refreshable) presenter).refresh();

            listView.setAdapter(presenter.getAdapter());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        this.component = ProductBase.getInstance().getScreen(RecommendationsModule.class);

        super.onCreate(savedInstanceState);
    }

    @Override
    protected void addHeader(View header) {

        final RelativeLayout container = new RelativeLayout(getContext());

        presenter.bindHeader(container);

        listView.addHeader(container);
    }
}
