/*
 * Shows beacon-triggered alerts as an indefinite snackbar and reports analytics about them. While
 * the controller is registered on the event bus (from onStart to onDestroy), each posted
 * NavigationHolder reaches onAlertInfo. That method builds a snackbar whose action posts the
 * alert's navigation target and, when a cancel URL exists, adds a dismiss callback that posts that
 * URL instead. Shown, click-through and dismiss events are tracked only for alerts that carry a
 * beacon major. The remaining lifecycle methods are empty.
 */
package com.selbero.azimov.menu;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.pritelor.analytics.events.Event;
import com.pritelor.analytics.event.EventBuilder;
import com.pritelor.core.app.ProductBase;
import com.selbero.azimov.R;
import com.selbero.azimov.Controller;
import com.selbero.azimov.data.EventHub;
import com.selbero.azimov.data.ThemeLookup;
import com.selbero.azimov.interfaces.LifecycleListener;
import com.selbero.azimov.navigation.Nav;
import com.selbero.azimov.navigation.container.NavigationHolder;
import com.selbero.azimov.util.ActionDispatcher;
import com.selbero.azimov.util.Logger;
import com.selbero.azimov.util.Util;
import com.selbero.azimov.util.feedback.MessageBuilder;
import com.selbero.azimov.util.feedback.MessageFactory;
import com.selbero.azimov.util.feedback.SnackbarBuilder;

import java.util.ArrayList;
import java.util.List;
import com.squareup.otto.Subscribe;

/**
 * Controller which provides support for beacons alerts
 */
public class BeaconAlertController implements LifecycleListener {

    private final Activity activity;

    public BeaconAlertController(Activity activity) {
        this.activity = activity;
    }

    /**
     * With no target nav this returns null, so the snackbar action gets no listener. On a click,
     * nav is posted first, and "Click Throughs" is tracked only when beaconNav has a non-blank
     * major, using the beacon action id and the alert message.
     */
    private View.OnClickListener createClickListener(final Nav nav, final Nav beaconNav) {
        if(nav == null){
            return null;
        } else {
            return new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ActionDispatcher.post(nav);

                    if(Util.isNotBlank(beaconNav.getBeaconMajor())){
                        EventBuilder eventBuilder = new EventBuilder(
                                "Beacons",
                                "Click Throughs",
                                null,
                                null
                        );
                        Event event = eventBuilder.build(
                                eventBuilder.getCategory(),
                                beaconNav.getBeaconActionId(),
                                beaconNav.getAlertMessage()
                        );
                        postEvent(event);
                    }
                }
            };
        }
    }

    /**
     * Logs and swallows IllegalArgumentException, so a failed unregister does not break onDestroy.
     */
    private void unregisterFromBus() {
        try {
            EventHub.BusProvider.unregister(this);
        } catch (IllegalArgumentException ex) {
            Logger.error("AlertControllerImpl", "unregisterBus(). Error while unregistering from the bus", ex);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

    }

    @Override
    public void onSaveState(Bundle outState) {

    }

    @Override
    public void onRestoreState(Bundle savedInstanceState) {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onStart() {
        // Pairs with the unregister in onDestroy; the @Subscribe method receives alerts only while
        // the controller is registered.
        EventHub.BusProvider.register(this);
    }

    @Override
    public void onStop() {

    }

    @Override
    public void onDestroy() {
        unregisterFromBus();
    }

    @Override
    public void onFinish() {

    }

    @Override
    public boolean onBackPressed() {
        // Returns false so the back press is not consumed here.
        return false;
    }

    @Subscribe
    public void onAlertInfo(final NavigationHolder newNavigation) {
        final Nav nav = newNavigation.getNavigation();
        // Anchored to the cl_app view with an indefinite duration, so the snackbar stays until it
        // is acted on or dismissed.
        SnackbarBuilder snackbarBuilder = MessageFactory.forView(activity.findViewById(R.id.cl_app))
                .setSnackbarDuration(MessageBuilder.Duration.INDEFINITE)
                .setMessage(nav.getAlertMessage());

        // The action color is applied only when the theme lookup returns one; otherwise the
        // snackbar keeps its default.
        Integer alertActionColor = ThemeLookup.IntBuilder.create(Controller.getContext())
                .withResId(R.color.in_app_notif_interactive_btn_textColor)
                .getInteger();
        if (alertActionColor != null) {
            snackbarBuilder.setActionColor(alertActionColor);
        }

        final List<Nav> navList = new ArrayList<Nav>();

        Nav nOk = nav.getAlertNav();
        final String beaconMajor = nav.getBeaconMajor();
        final String beaconActionId = nav.getBeaconActionId();

        // A one-element array lets the click wrapper set a flag that the dismiss callback reads
        // later, since locals captured by anonymous classes must be effectively final.
        final boolean[] okTapped = new boolean[1];
        final View.OnClickListener okListener = createClickListener(nOk, nav);
        // Sets the flag before delegating, so the dismiss callback can tell an OK tap apart from
        // other dismissals. It stays null when there is no alert nav.
        View.OnClickListener clickListener = okListener == null ? null : new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                okTapped[0] = true;
                okListener.onClick(view);
            }
        };
        // The action label is the alert's own OK text, or the "view" string when that text is
        // empty.
        if (!TextUtils.isEmpty(nav.getAlertOk())) {
            snackbarBuilder.setActionText(nav.getAlertOk(), clickListener);
        } else {
            snackbarBuilder.setActionRes(R.string.view, clickListener);
        }

        final String alertCancelUrl = nav.getAlertCancelUrl();
        // The dismiss callback is registered only when a cancel URL exists; without one,
        // dismissing posts nothing and tracks nothing.
        if (!TextUtils.isEmpty(alertCancelUrl)) {
            final EventBuilder dismissActionBuilder = new EventBuilder(
                    "Beacons",
                    "Dismiss",
                    null,
                    null
            );
            snackbarBuilder.setCallback(new SnackbarBuilder.Callback() {
                @Override
                public void onDismissed(SnackbarBuilder.DismissReason reason) {
                    // Runs for every dismiss reason, including a swipe or replacement, except a
                    // tap on the OK action.
                    if (okTapped[0]) {
                        return;
                    }
                    ActionDispatcher.post(new Nav(alertCancelUrl));

                    // The "Dismiss" event is tracked only when the beacon major is non-empty.
                    if (!TextUtils.isEmpty(beaconMajor)) {
                        ProductBase.getInstance().getAnalytics().track(
                                dismissActionBuilder.build(dismissActionBuilder.getCategory(),
                                        nav.getBeaconActionId(),
                                        nav.getAlertMessage()
                                )
                        );
                    }
                }
            });
        }

        snackbarBuilder.show();

        // "Message Shown" is tracked after the snackbar is shown, again only for alerts with a
        // beacon major.
        if (!TextUtils.isEmpty(beaconMajor)) {
            EventBuilder eventBuilder = new EventBuilder(
                    "Beacons",
                    "Message Shown",
                    null,
                    null
            );
            Event event = eventBuilder.build(
                    eventBuilder.getCategory(),
                    nav.getBeaconActionId(),
                    nav.getAlertMessage()
            );
            postEvent(event);
        }
    }

    /**
     * Sends the event to the analytics tracker from ProductBase.
     */
    private void postEvent(Event event) {
        ProductBase.getInstance().getAnalytics().track(event);
    }

}
