/*
 * Shows a favorites list view with a configured empty state, meaning a title, subtitle and
 * favorite icon, and ads enabled. Subclasses replace the empty texts and icon by overriding the
 * public getters. The list resumes and the fragment registers on the event bus in onStart, and
 * both are undone in reverse order in onStop. getTitleOrDefault takes the navigation's ad page
 * when it is non-blank and falls back to "favorites".
 */
package com.selbero.azimov.fragments;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.selbero.azimov.R;
import com.selbero.azimov.data.ThemeLookup;
import com.selbero.azimov.data.bus.BusProvider;
import com.selbero.azimov.navigation.Nav;
import com.selbero.azimov.util.Util;
import com.selbero.azimov.view.AzimovAdListView;
import com.selbero.azimov.view.emptyview.EmptyView;

public class FavoritesFragment extends BaseFragment {

    protected AzimovAdListView listView;

    public FavoritesFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_favorites, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        listView = (AzimovAdListView) view.findViewById(R.id.list_favorites);

        // The empty view is looked up inside the list view, not in the fragment root.
        EmptyView emptyView = (EmptyView) listView.findViewById(R.id.empty);

        // Each getter is called while the view is being created, so overrides must work once the
        // activity is attached.
        EmptyView.Builder
                .of(emptyView)
                .setTitle(getEmptyTitle())
                .setSubtitle(getEmptySubtitle())
                .setIcon(getEmptyIcon())
                .build();

        listView.setEmptyView(emptyView);

        listView.setEmptyState(0);
        listView.setAdsEnabled(true);

    }

    public String getEmptySubtitle() {
        return getString(R.string.no_favorites_subtitle);
    }

    public Drawable getEmptyIcon() {

        return ThemeLookup.DrawableBuilder.create(getActivity())
                .withResId(R.drawable.btn_favorite_0)
                .getDrawable();
    }

    protected String getTitleOrDefault() {
        Nav nav = getNavigation();

        String titleOverride = null;


        if (nav != null) {
            titleOverride = nav.getAdPage();

           // A blank ad page, whether null or whitespace, falls through to the default.
           if(Util.isNotBlank(titleOverride)){
               return titleOverride;
           }

        }

        return "favorites";
    }

    public String getEmptyTitle() {
        return getString(R.string.no_favorites_title);
    }

    @Override
    public void onStart() {
        super.onStart();

        // Null until onViewCreated has run, so a start before the view exists only registers on
        // the bus.
        if (listView != null) {
            listView.resume();
        }

        BusProvider.register(this);

    }

    @Override
    public void onStop() {
        // Unregisters before pausing the list, the reverse of onStart, so no bus event arrives
        // while the list is paused.
        BusProvider.unregister(this);

        if (listView != null) {
            listView.pause();
        }

        super.onStop();
    }
}
