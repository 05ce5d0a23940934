package com.selbero.azimov.multievent;

import android.app.Activity;
import android.content.Intent;

import com.pritelor.config.AppConfig;
import com.pritelor.core.app.ProductBase;
import com.pritelor.multievent.view.MEGActivity;
import com.selbero.azimov.Controller;
import com.selbero.azimov.Loader;
import com.selbero.azimov.data.CacheSettings;
import com.selbero.azimov.data.StorageManager;
import com.selbero.azimov.menu.DialogController;
import com.selbero.azimov.services.AttendeeApi;

import java.lang.ref.WeakReference;

public class MultiEventLauncher {

    // weak ref
    private final WeakReference<Activity> activityRef;

    public MultiEventLauncher(final Activity activity) {
        this.activityRef = new WeakReference<>(activity);
    }

    /**
     * Helper static method to launch into Multi Event mode
     *
     * @param activity The {@link Activity} used as starting point
     */
    public static void launch(final Activity activity) {
        new MultiEventLauncher(activity)
                .openEventList();
    }

    public void openMainOrPending() {
        final Activity activity = activityRef.get();

        // Nothing happens if the activity has already been collected.
        if (activity == null) {
            return;
        }

        // check if the user is signed in
        final AttendeeApi api = AttendeeApi.getInstance();

        // show logout dialog
        if (api.isLoggedIn()
                && AppConfig.isAttendeeMultiProfile()
                && !ProductBase.getInstance().isDemoMode()) {
            DialogController
                    .showLogoutDialog(true);
        } else {
            // clear the cached settings
            CacheSettings.getInstance()
                    .clear();

            // make sure we are not entering into a pid
            StorageManager.clearDbName();

            // open the main activity
            final Intent intentRel = new Intent(Controller.getContext(), Loader.getMainActivityClass());
            intentRel.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            activity.startActivity(intentRel);
        }
    }

    public void openEventList() {
        final Activity activity = activityRef.get();

        if (activity == null) {
            return;
        }

        // obtain the correct class to launch
        final Class<?> cls = AppConfig.isMultiEventUseLegacy()
                ? AppConfig.getMultieventPickerClass()
                : MEGActivity.class;

        final Intent intent = new Intent(activity, cls);
        // CLEAR_TOP reuses a picker already in the stack and removes the activities above it.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
    }
}
