/*
 * Hosts a SessionTwitterFragment inside the details screen for the item. createView makes a
 * FrameLayout with a fixed id and at once places the fragment into it with a fragment transaction,
 * passing the item's session key as an argument. getVisibility reports NOT_ATTACHED for an event
 * with no hashtag and VISIBLE otherwise. The section cannot be collapsed.
 */
package com.selbero.azimov.sections;

import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.selbero.azimov.data.DataObject;
import com.selbero.azimov.data.Event;
import com.selbero.azimov.fragments.SessionTwitterFragment;
import com.selbero.azimov.interfaces.DetailsCallbacks;
import com.selbero.azimov.interfaces.DetailsRow;
import com.selbero.azimov.services.SessionLiveApi;

public class SessionDetailsSection extends DetailsSection  {



    @SuppressWarnings("unused")
    public SessionDetailsSection(Cursor cursor, DetailsCallbacks host, DataObject item) {
        super(cursor, host, item);
    }

    // fixed id of the container the fragment is placed into
    private int getContainerId(){
        return 12452;
    }


    @Override
    protected View createView(ViewGroup parent) {

        // The id set here must match the one used in tx.replace, which is why both come from
        // getContainerId.
        FrameLayout rootView = new FrameLayout(parent.getContext());
        rootView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        rootView.setId(getContainerId());



        // The transaction is committed before the container is returned; commit does not run it at
        // once, so the container has to be in the activity's view tree by the time the transaction
        // executes.
        showDetails();

        return rootView;
    }

    @Override
    public DetailsRow.VisibilityState getVisibility() {

        //If it's attached to an event and the Event hashtag is not available
        if (item.isType("event")) {
            Event event = (Event) item;
            if (TextUtils.isEmpty(event.getHashtag())) {
                return DetailsRow.VisibilityState.NOT_ATTACHED;
            }
        }
        return DetailsRow.VisibilityState.VISIBLE;
    }


    protected void showDetails() {
        FragmentActivity fromCtx = getActivity();
        // Without an activity there is no fragment manager, so nothing is shown.
        if (fromCtx == null) {
            return;
        }

        SessionTwitterFragment sessionList = new SessionTwitterFragment();

        Bundle args = new Bundle();
        // The key is derived from the item by SessionLiveApi and stored under details_session_id.
        args.putString("details_session_id", SessionLiveApi.serialKey(item));

        sessionList.setArguments(args);

        FragmentTransaction tx = fromCtx.getSupportFragmentManager().beginTransaction();
        tx.replace(getContainerId(), sessionList);
        // A finishing activity skips the commit, so the replace never takes effect.
        if (!fromCtx.isFinishing()) {
            tx.commit();
        }
    }



    @Override
    public boolean isCollapsible() {
        return false;
    }
}
