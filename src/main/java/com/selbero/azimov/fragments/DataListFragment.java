/*
 * Supplies the tag matches screen with its presenter: the serial of this screen's navigation
 * target becomes an AttendeeTag, which AttendeeTagAdapter joins with the loader manager and this
 * fragment.
 */
package com.selbero.azimov.fragments;

import com.selbero.azimov.menu.AttendeeTagAdapter;
import com.selbero.azimov.navigation.AttendeeTag;
import com.pritelor.library.feature.matches.MatchListPresenter;

/**
 * Shows tag matches
 */
public class DataListFragment extends TagMatchesFragment {

    @Override
    protected MatchListPresenter createPresenter() {
        String mode = getNavigation().getSerial();
        return new AttendeeTagAdapter(
                getLoaderManager(),
                new AttendeeTag(mode),
                this);
    }
}
