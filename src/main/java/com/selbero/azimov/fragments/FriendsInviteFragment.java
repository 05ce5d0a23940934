/*
 * Builds its layout in code, a centered button in a FrameLayout; a tap on the button creates a
 * tracking handler from ProductBase and binds it to the current activity.
 */
package com.selbero.azimov.fragments;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import com.pritelor.core.app.ProductBase;
import com.selbero.azimov.R;

/**
 * The "/friends_invite" screen: a button that opens the social network's invite dialog
 * (the sharing handler's invite, as the friends list's bottom bar does).
 */
public class FriendsInviteFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout root = new FrameLayout(inflater.getContext());
        Button invite = new Button(inflater.getContext());
        // The id lets onViewCreated find the button again with findViewById.
        invite.setId(R.id.btn_invite);
        invite.setText(R.string.bottom_invite_friends);
        root.addView(invite, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        view.findViewById(R.id.btn_invite).setOnClickListener(v -> {
            // A tap after the fragment is detached does nothing, since bind needs the activity.
            if (getActivity() != null) {
                ProductBase.getInstance().createTrackingHandler().bind(getActivity());
            }
        });
    }
}
