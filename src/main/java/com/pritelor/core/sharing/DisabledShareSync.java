/*
 * Serves as the ActivityBinder when schedule sharing is off: it reports itself disabled and
 * inactive, binds nothing and refuses register and deregister. unregister alone reaches the
 * server, setting share_my_schedule to "0" in the profile and clearing the local share flag once
 * that succeeds.
 */
package com.pritelor.core.sharing;

import android.app.Activity;

import com.pritelor.core.mvp.ActivityBinder;
import com.pritelor.core.module.Friend;
import com.selbero.azimov.interfaces.FinishCallback;
import com.selbero.azimov.callbacks.SyncResultCallback;
import com.selbero.azimov.services.AttendeeApi;
import com.selbero.azimov.services.SyncPrefs;

import java.util.HashMap;

// sync implementation that does nothing except turning schedule sharing off on the profile
public class DisabledShareSync implements ActivityBinder {

    @Override
    public String getName() {
        return "";
    }

    @Override
    public String getId() {
        return "";
    }

    @Override
    public void bind(Activity activity) {

    }

    @Override
    public void bindListener(Activity activity, Friend friend) {

    }

    @Override
    public void bindRequest(Activity activity, FinishCallback callback) {
        // Reports success at once, without touching the activity.
        callback.onFinish(true);
    }


    @Override
    public void register(final SyncResultCallback callback) {
        // Registration is refused: false with no message.
        callback.onResult(false, null);
    }

    @Override
    public void unregister(final SyncResultCallback callback) {
        HashMap<String, String> params = new HashMap<>(3);
        params.put("share_my_schedule", "0");

        // update profile
        AttendeeApi.getInstance().updateProfile(params, null, AttendeeApi.getInstance().isAttendeeListEnabled(), new FinishCallback() {
            @Override
            public void onFinish(Boolean ok) {
                // ok may be null; only an explicit true clears the local flag, and the callback
                // receives ok unchanged, null included.
                if (ok != null && ok) {
                    SyncPrefs.setShareScheduleEnabled(false);
                }

                callback.onResult(ok, null);
            }
        });

    }

    @Override
    public boolean isEnabled() {
        return false;
    }

    @Override
    public void deregister(final SyncResultCallback callback) {
        // Refused the same way as register.
        callback.onResult(false, null);
    }

    @Override
    public boolean isActive() {
        return false;
    }
}
