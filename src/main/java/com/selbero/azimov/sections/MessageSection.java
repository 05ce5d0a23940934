/*
 * Fragment section for a session's live message stream: it gives FragmentSection the messages
 * placeholder image, the login title, the messages count type, the container id and a new
 * SessionLiveStreamFragment. The two handlers only delegate to the parent, and are redeclared here
 * with @Subscribe because Otto registers annotated methods declared on the concrete class, not
 * inherited ones.
 */
package com.selbero.azimov.sections;


import com.selbero.azimov.R;
import android.database.Cursor;

import androidx.fragment.app.Fragment;

import com.pritelor.config.LocalizedStrings;
import com.selbero.azimov.data.DataObject;
import com.selbero.azimov.fragments.SessionLiveStreamFragment;
import com.selbero.azimov.interfaces.DetailsCallbacks;
import com.selbero.azimov.services.AttendeeApi;
import com.selbero.azimov.types.SessionCountType;
import com.squareup.otto.Subscribe;

public class MessageSection extends FragmentSection {

    public MessageSection(Cursor cursor, DetailsCallbacks listener, DataObject item) {
        super(cursor, listener, item);
    }

    @Override
    protected int getPictureResId() {
        return R.drawable.placeholder_messages;
    }

    @Override
    public String getTitle() {
        return LocalizedStrings.getLiveStreamLoginTitle();
    }

    @Override
    protected Fragment createFragment() {
        return new SessionLiveStreamFragment();
    }

    @Override
    protected SessionCountType getCountType() {
        return SessionCountType.messages;
    }

    @Override
    protected int getContainerId() {
        return R.id.fragment_live_stream_section;
    }

    /**
     * Listen for updates to the attendee database
     *
     * @param event the event
     */
    @Override
    @Subscribe
    public void onAttendeeDbDownload(AttendeeApi.SyncCompletedEvent event) {
        // Attendee database sync results pass straight to FragmentSection's handling.
        super.onAttendeeDbDownload(event);
    }

    @Override
    @Subscribe
    public void onAttendeeLogin(AttendeeApi.LoginStateEvent event) {
        super.onAttendeeLogin(event);
    }
}
