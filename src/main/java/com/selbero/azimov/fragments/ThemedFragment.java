/*
 * Base fragment that, once its view exists, stores the screen's navigation and paints the view's
 * background from the navigation's interstitial background URL through ThemeLookup. Subclasses can
 * post a navigation to the redirect target. It does not join the event bus.
 */
package com.selbero.azimov.fragments;

import android.os.Bundle;
import android.view.View;

import com.selbero.azimov.data.ThemeLookup;
import com.selbero.azimov.navigation.Nav;
import com.selbero.azimov.util.ActionDispatcher;

public class ThemedFragment extends BaseFragment {

    /**
     * Navigation of this screen
     */
    protected Nav category;

    @Override
    public void onViewCreated(View v, Bundle savedState) {
        super.onViewCreated(v, savedState);
        // get navigation
        category = getNavigation();

        if (category != null) {
            // set background drawable
            v.setBackgroundDrawable(ThemeLookup.getDrawable(category
                    .getInterstitialBgUrl(), true));

        }
    }

    /**
     * category is null until onViewCreated runs, and stays null without navigation. Call this only
     * after onViewCreated has run with navigation present.
     */
    protected void openParentCategory() {
        Nav categoryNav = new Nav(category.getRedirect());
        ActionDispatcher.post(categoryNav);
    }

    @Override
    protected boolean shouldRegisterBus() {
        return false;
    }

}
