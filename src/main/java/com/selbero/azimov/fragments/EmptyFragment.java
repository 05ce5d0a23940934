/*
 * Shows a placeholder screen whose title text comes from the fragment arguments: newInstance
 * stores the text under ARG_EMPTY_TEXT and onViewCreated reads it back into the layout's
 * EmptyView.
 */
package com.selbero.azimov.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.selbero.azimov.R;
import com.selbero.azimov.view.emptyview.EmptyView;

/**
 * An empty fragment that can be used from a menu item
 *
 */
public class EmptyFragment extends BaseFragment {

    /**
     * Passing the text through arguments lets it survive the system recreating the fragment
     * through its no-argument constructor.
     */
    public static androidx.fragment.app.Fragment newInstance(final String emptyText) {
        EmptyFragment emptyFragment = new EmptyFragment();

        Bundle args = new Bundle();
        args.putString("ARG_EMPTY_TEXT", emptyText);

        emptyFragment.setArguments(args);

        return emptyFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_empty, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Without arguments or the key, the EmptyView is left untouched.
        if (getArguments() != null && getArguments().containsKey("ARG_EMPTY_TEXT")) {
            final EmptyView emptyView = (EmptyView) getView().findViewById(R.id.ev_empty);
            final String emptyText = getArguments().getString("ARG_EMPTY_TEXT");
            EmptyView.Builder.of(emptyView).setTitle(emptyText).build();
            emptyView.setState(0);
        }
    }

}
