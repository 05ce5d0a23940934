/*
 * Runs the multi-event login through the LoginService that the attendee API instance provides.
 * That service builds the view, sets up the login on it and reports back through a FinishCallback.
 * On success the fragment broadcasts a local login intent and, when the attendee list is enabled,
 * syncs it and posts SyncCompletedEvent on EventHub. On failure it shows a generic login error
 * toast.
 */
package com.selbero.azimov.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pritelor.config.LocalizedStrings;
import com.selbero.azimov.data.EventHub;
import com.selbero.azimov.interfaces.FinishCallback;
import com.selbero.azimov.services.AttendeeApi;
import com.selbero.azimov.services.LoginService;
import com.selbero.azimov.util.feedback.MessageFactory;

public class MultiEventLoginFragment extends AbstractScreenFragment {

    private LoginService getService() {
        // The attendee API instance is cast to LoginService, so it must implement that service.
        return (LoginService)AttendeeApi.getInstance();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view comes wholly from the service; this fragment adds nothing to it.
        return getService().createView(inflater, container);
    }

    @Override
    public void onInitialize() {
        title = "Multi-Event Picker";
    }

    @Override
    protected void onCreateState(Bundle savedInstanceState) {
        // onInitialize runs first, so the title is set before the login view is set up.
        onInitialize();

        // getView() is non-null only after onCreateView has returned, so this call needs the view
        // to exist already.
        getService().setupLoginView(getActivity(), getView(), new FinishCallback() {
            @Override
            public void onFinish(Boolean success) {
                // A null result is ignored; only true or false leads to a reaction.
                if (success != null) {

                    // On true, receivers must listen for the exact action
                    // "com.selbero.azimov.AttendeeAuthentication_Activity.INTENT_ACTION_LOGIN",
                    // which LocalBroadcastManager delivers only inside this app's process.
                    if (success) {
                        // Notify other fragments
                        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(getAppContext()).sendBroadcast(new Intent("com.selbero.azimov.AttendeeAuthentication_Activity" + "." + "INTENT_ACTION_LOGIN"));

                        final AttendeeApi service = AttendeeApi.getInstance();
                        // The attendee list is synced only when it is enabled, and the event is
                        // posted only on success.
                        if (service.isAttendeeListEnabled()) {
                            service.sync(getActivity(), new FinishCallback() {

                                @Override
                                public void onFinish(Boolean success) {
                                    if (success != null && success) {
                                        EventHub.getInstance().post(new AttendeeApi.SyncCompletedEvent());
                                    }
                                }
                            });
                        }
                    }
                    else {
                        // Show a toast with the error
                        MessageFactory.createToast()
                                .setMessage(LocalizedStrings.getGenericLoginErrorMessage())
                                .show();
                    }
                }
            }
        });
    }
}
