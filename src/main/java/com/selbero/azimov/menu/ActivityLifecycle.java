/*
 * Attaches app-wide work to an activity's lifecycle. On start it syncs the signed-in attendee,
 * uploads footfall records when they are enabled and refreshes the schedule cache; on resume it
 * syncs the attendee again. It registers itself on the event bus in onCreate and onAttach and
 * unregisters in onDetach, so the subscribed onLogin handler can answer Trigger events by
 * prompting for login. The activity is held weakly, so every handler that needs it checks for null
 * first.
 */
package com.selbero.azimov.menu;

import android.app.Activity;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.squareup.otto.Subscribe;
import com.selbero.azimov.data.bus.BusProvider;
import com.selbero.azimov.favorites.FootFallRecord;
import com.selbero.azimov.filter.Trigger;
import com.selbero.azimov.interfaces.FinishCallback;
import com.selbero.azimov.interfaces.LifecycleDelegate;
import com.selbero.azimov.services.AttendeeApi;
import com.selbero.azimov.services.ScheduleCache;

import java.lang.ref.WeakReference;

/**
 * activity lifecycle implementation which syncs the attendee, uploads footfall records and
 * listens for sign in requests
 */
public class ActivityLifecycle implements LifecycleDelegate {

    private static final String TAG = LifecycleDelegate.class.getSimpleName();
    /**
     * Weak so this delegate does not keep a destroyed activity reachable; get() returns null once
     * it has been collected.
     */
    private WeakReference<Activity> activityRef;

    public ActivityLifecycle(Activity activity) {
        this.activityRef = new WeakReference<>(activity);
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public void onResume() {
        if (AttendeeApi.getInstance().isLoggedIn()) {
            Activity activity = activityRef.get();
            if (activity != null) {
                AttendeeApi.getInstance().syncOnResume(activity);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Registration lets onLogin receive Trigger events posted on the bus; only onDetach undoes
        // it.
        BusProvider.register(this);
    }

    @Override
    public void onRestore(Bundle savedInstanceState) {
    }

    @Override
    public void onSaveState(Bundle savedInstanceState) {
    }

    @Override
    public void onStart() {

        Activity activity = activityRef.get();

        if (activity == null) {
            return;
        }

        // Sync runs only for a signed-in attendee, and onResume repeats it, so a start followed by
        // a resume syncs twice.
        if (AttendeeApi.getInstance().isLoggedIn()) {
            AttendeeApi.getInstance().hasDb();
            AttendeeApi.getInstance().syncOnResume(activity);
        }

        if (FootFallRecord.isEnabled()) {
            FootFallRecord.upload();
        }

        ScheduleCache.getInstance().refresh();
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onAttach() {
        BusProvider.register(this);
    }

    @Override
    public void onDetach() {
        BusProvider.unregister(this);
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Subscribe
    public void onLogin(final Trigger trigger) {
        final Activity activity = activityRef.get();
        if (activity == null) {
            return;
        }
        // The cast requires the activity to be a FragmentActivity; any other Activity throws
        // ClassCastException here.
        AttendeeApi.getInstance().promptLogin((FragmentActivity) activity, new FinishCallback() {
            @Override
            public void onFinish(Boolean success) {
                // The trigger fires whether or not login succeeded, because the success flag is
                // not checked.
                trigger.fire();
            }
        });
    }

}
