/*
 * Hosts the logout prompt as a child dialog on an empty FrameLayout and reacts to its answer.
 * onViewCreated shows the dialog unless one is already attached. onAttachFragment gives every
 * attached LogoutDialogFragment, new or restored, the listener that either restarts the app or
 * goes back.
 */
package com.selbero.azimov.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.selbero.azimov.fragments.dialogs.LogoutDialogFragment;
import com.selbero.azimov.util.LogoutHelper;

/**
 * The "/logout" screen: asks whether to log out (the logout prompt, with this screen's arguments)
 * and then starts the app again from its launcher; when the user declines, it closes.
 */
public class LogoutFragment extends BaseFragment {

    private static final String DIALOG_TAG = "logout_dialog";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new FrameLayout(inflater.getContext());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // the prompt is shown once; after a rotation the restored one stays
        if (getChildFragmentManager().findFragmentByTag(DIALOG_TAG) == null) {
            LogoutDialogFragment dialog = new LogoutDialogFragment();
            dialog.setArguments(getArguments());
            dialog.show(getChildFragmentManager(), DIALOG_TAG);
        }
    }

    @Override
    public void onAttachFragment(androidx.fragment.app.Fragment childFragment) {
        super.onAttachFragment(childFragment);
        // The listener is set here, not where the dialog is created, because a dialog restored
        // after re-creation is attached anew and would otherwise have none.
        if (childFragment instanceof LogoutDialogFragment) {
            ((LogoutDialogFragment) childFragment).setListener(loggedOut -> {
                // The answer can arrive after this fragment was detached, when there is no
                // activity to act on.
                if (getActivity() == null) {
                    return;
                }
                // A null answer counts as a decline.
                if (loggedOut != null && loggedOut) {
                    LogoutHelper.restart(getActivity());
                } else {
                    getActivity().onBackPressed();
                }
            });
        }
    }
}
