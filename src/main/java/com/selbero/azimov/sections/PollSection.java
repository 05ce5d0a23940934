/*
 * Fragment section for a session's live polls, giving FragmentSection the polls placeholder, the
 * polls login title, the polls count type, the container id and a new SessionLivePollsFragment.
 */
package com.selbero.azimov.sections;


import com.selbero.azimov.R;
import android.database.Cursor;

import androidx.fragment.app.Fragment;

import com.pritelor.config.LocalizedStrings;
import com.selbero.azimov.data.DataObject;
import com.selbero.azimov.fragments.SessionLivePollsFragment;
import com.selbero.azimov.interfaces.DetailsCallbacks;
import com.selbero.azimov.services.AttendeeApi;
import com.selbero.azimov.types.SessionCountType;
import com.squareup.otto.Subscribe;

public class PollSection extends FragmentSection {

    public PollSection(Cursor cursor, DetailsCallbacks listener, DataObject item) {
        super(cursor, listener, item);
    }

    @Override
    protected int getPictureResId() {
        return R.drawable.placeholder_polls;
    }

    @Override
    public String getTitle() {
        return LocalizedStrings.getLivePollsLoginTitle();
    }

    @Override
    protected Fragment createFragment() {
        return new SessionLivePollsFragment();
    }

    @Override
    protected SessionCountType getCountType() {
        return SessionCountType.polls;
    }

    @Override
    protected int getContainerId() {
        return R.id.fragment_live_poll_section;
    }

    @Override
    @Subscribe
    public void onAttendeeDbDownload(AttendeeApi.SyncCompletedEvent event) {
        super.onAttendeeDbDownload(event);
    }

    @Override
    @Subscribe
    public void onAttendeeLogin(AttendeeApi.LoginStateEvent event) {
        super.onAttendeeLogin(event);
    }
}
