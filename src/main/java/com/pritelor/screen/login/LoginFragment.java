/*
 * Hands both view creation and view setup to the login service, obtained by casting the
 * AttendeeApi singleton, so the fragment keeps no state of its own. onCreateView must run first to
 * build the view that onViewCreated then passes to setupLoginView together with the activity.
 */
package com.pritelor.screen.login;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.selbero.azimov.fragments.BaseFragment;
import com.selbero.azimov.services.AttendeeApi;
import com.selbero.azimov.services.LoginService;

/**
 * The "/login" screen: the login form of the attendee login service, full screen. The login
 * service does the login and tells the app when the user is logged in.
 */
public class LoginFragment extends BaseFragment {

    /**
     * The cast throws ClassCastException when the singleton is not a LoginService.
     */
    private static LoginService getLoginService() {
        return (LoginService) AttendeeApi.getInstance();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return getLoginService().createView(inflater, container);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getLoginService().setupLoginView(getActivity(), view, result -> {
        });
    }
}
