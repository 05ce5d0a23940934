/*
 * Live radar section that plugs its own values into FragmentSection's hooks: a placeholder
 * picture, a localized title, a new RadarLiveFragment and the id of the container that hosts it.
 * Its two bus handlers only re-declare the superclass methods with @Subscribe and delegate to
 * them.
 */
package com.selbero.azimov.sections;


import com.selbero.azimov.R;
import android.database.Cursor;

import androidx.fragment.app.Fragment;

import com.pritelor.config.LocalizedStrings;
import com.selbero.azimov.data.DataObject;
import com.selbero.azimov.fragments.RadarLiveFragment;
import com.selbero.azimov.interfaces.DetailsCallbacks;
import com.selbero.azimov.services.AttendeeApi;
import com.selbero.azimov.types.SessionCountType;
import com.squareup.otto.Subscribe;

/**
 * Live radar section showing nearby people; reuses the FragmentSection flow with its own
 * placeholder, title and container.
 */
public class LiveRadarSection extends FragmentSection {
    public LiveRadarSection(Cursor cursor, DetailsCallbacks listener, DataObject item) {
        super(cursor, listener, item);
    }

    @Override
    protected int getPictureResId() {
        return R.drawable.placeholder_people;
    }

    @Override
    public String getTitle() {
        // Returns the same localized string on every call, and this method checks no login state.
        return LocalizedStrings.getLiveRadarLoginTitle();
    }

    /**
     * Badge is always empty here, so no count shows beside the title even though a users count
     * type is given.
     */
    @Override
    public String getBadgeText() {
        return "";
    }

    @Override
    protected Fragment createFragment() {
        // A new fragment instance is created on each call, and nothing here caches or reuses one.
        return new RadarLiveFragment();
    }

    @Override
    protected SessionCountType getCountType() {
        // users is the count type reported to the superclass; it has no effect on the badge
        // returned above.
        return SessionCountType.users;
    }

    @Override
    protected int getContainerId() {
        return R.id.fragment_live_radar_section;
    }

    /**
     * Kept so the bus annotation is present on this concrete class; without it the attendee sync
     * event is not received.
     */
    @Override
    @Subscribe
    public void onAttendeeDbDownload(AttendeeApi.SyncCompletedEvent event) {
        super.onAttendeeDbDownload(event);
    }

    /**
     * Kept for the same reason, so login changes still swap between the placeholder and the radar
     * fragment.
     */
    @Override
    @Subscribe
    public void onAttendeeLogin(AttendeeApi.LoginStateEvent event) {
        super.onAttendeeLogin(event);
    }
}
